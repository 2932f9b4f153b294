/*
 * Stand-in for the Firebase Realtime Database (com.google.firebase.database), whose server can't be
 * had here: a small working in-memory database, one tree per process shared by every reference.
 */
package com.google.firebase.database;

public class OnDisconnect {

    private final FirebaseDatabase client;
    private final String path;

    OnDisconnect(FirebaseDatabase client, String path) {
        this.client = client;
        this.path = path;
    }

    /** Kept by the server and written when this client's connection ends (goOffline). */
    public void setValue(Object value) {
        client.keepForDisconnect(path, value);
    }
}
