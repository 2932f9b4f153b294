/*
 * Stand-in for Firebase Auth (com.google.firebase.auth), whose sign-in service can't be had here.
 * Phone sign-in with a six-digit code that PhoneAuthProvider writes to the log in place of an SMS.
 */
package com.google.firebase.auth;

public class PhoneAuthCredential {

    final String verificationId;
    final String code;

    PhoneAuthCredential(String verificationId, String code) {
        this.verificationId = verificationId;
        this.code = code;
    }

    @Override
    public String toString() {
        return "PhoneAuthCredential{verificationId='" + verificationId + "'}";
    }
}
