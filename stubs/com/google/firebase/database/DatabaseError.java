/*
 * Stand-in for the Firebase Realtime Database (com.google.firebase.database), whose server can't be
 * had here: a small working in-memory database, one tree per process shared by every reference.
 * Nothing here fails, so no DatabaseError is ever raised.
 */
package com.google.firebase.database;

public class DatabaseError {
}
