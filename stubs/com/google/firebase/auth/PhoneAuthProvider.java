/*
 * Stand-in for Firebase Auth (com.google.firebase.auth), whose sign-in service can't be had here.
 * Phone sign-in with a six-digit code that PhoneAuthProvider writes to the log in place of an SMS.
 */
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {

    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();
    private static final SecureRandom RANDOM = new SecureRandom();
    /** Verification id to the code sent with it and the number it was sent to. */
    private static final Map<String, String[]> SENT = new HashMap<>();

    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    /** Like the real one, refuses a missing verification id. */
    public static PhoneAuthCredential getCredential(String verificationId, String code) {
        if (verificationId == null || verificationId.isEmpty()) {
            throw new IllegalArgumentException("A credential needs the verification id from onCodeSent.");
        }
        return new PhoneAuthCredential(verificationId, code);
    }

    /** The number the credential's code was sent to, or null when no such code was sent. */
    static synchronized String numberFor(PhoneAuthCredential credential) {
        String[] sent = SENT.get(credential.verificationId);
        return sent != null && sent[0].equals(credential.code) ? sent[1] : null;
    }

    public void verifyPhoneNumber(final String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  final OnVerificationStateChangedCallbacks callbacks) {
        Handler main = new Handler(Looper.getMainLooper());
        if (phoneNumber == null || !phoneNumber.matches("\\+[0-9]+")) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    callbacks.onVerificationFailed(new FirebaseAuthInvalidCredentialsException(
                            "The format of the phone number provided is incorrect."));
                }
            });
            return;
        }
        final String verificationId = UUID.randomUUID().toString();
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        synchronized (PhoneAuthProvider.class) {
            SENT.put(verificationId, new String[]{code, phoneNumber});
        }
        Log.i("PhoneAuthProvider", "SMS to " + phoneNumber + ": your verification code is " + code);
        main.post(new Runnable() {
            @Override
            public void run() {
                callbacks.onCodeSent(verificationId, new ForceResendingToken());
            }
        });
    }

    public static class ForceResendingToken {
    }

    public abstract static class OnVerificationStateChangedCallbacks {

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }
}
