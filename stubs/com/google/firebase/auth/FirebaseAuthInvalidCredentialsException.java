/*
 * Stand-in for Firebase Auth (com.google.firebase.auth), whose sign-in service can't be had here.
 * Phone sign-in with a six-digit code that PhoneAuthProvider writes to the log in place of an SMS.
 */
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthInvalidCredentialsException extends FirebaseException {

    public FirebaseAuthInvalidCredentialsException(String message) {
        super(message);
    }
}
