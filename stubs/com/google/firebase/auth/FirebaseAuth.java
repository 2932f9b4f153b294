/*
 * Stand-in for Firebase Auth (com.google.firebase.auth), whose sign-in service can't be had here.
 * Phone sign-in with a six-digit code that PhoneAuthProvider writes to the log in place of an SMS.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Succeeds only for the code that PhoneAuthProvider sent with the credential's verification id;
     * the same number always signs in as the same uid.
     */
    public synchronized Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        String number = PhoneAuthProvider.numberFor(credential);
        if (number == null) {
            source.setException(new FirebaseAuthInvalidCredentialsException("The verification code is invalid."));
        } else {
            currentUser = new FirebaseUser(UUID.nameUUIDFromBytes(number.getBytes(StandardCharsets.UTF_8))
                    .toString().replace("-", ""));
            source.setResult(new AuthResult() {
            });
        }
        return source.getTask();
    }
}
