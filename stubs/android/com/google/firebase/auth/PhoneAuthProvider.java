// Stand-in for Firebase Authentication's PhoneAuthProvider: verification sends a code through
// FirebaseAuth, or completes at once for a number set in FirebaseAuthSettings, and reports to the
// callbacks on the main thread.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseException;

public class PhoneAuthProvider {

    public static void verifyPhoneNumber(PhoneAuthOptions options) {
        Handler main = new Handler(Looper.getMainLooper());
        OnVerificationStateChangedCallbacks callbacks = options.callbacks;
        String number = options.phoneNumber == null ? "" : options.phoneNumber;
        int digits = number.replaceAll("[^0-9]", "").length();
        // The number format is checked here, offline, against a fixed digit range, where
        // Firebase's servers reject a bad number.
        if (!number.startsWith("+") || digits < 8 || digits > 15) {
            main.post(() -> callbacks.onVerificationFailed(new FirebaseAuthInvalidCredentialsException(
                    "The phone number is not in international format: " + number)));
            return;
        }
        PhoneAuthCredential instant = options.auth.instantCredential(number);
        if (instant != null) {
            main.post(() -> callbacks.onVerificationCompleted(instant));
            return;
        }
        String verificationId = options.auth.sendCode(number);
        main.post(() -> callbacks.onCodeSent(verificationId, new ForceResendingToken()));
        main.postDelayed(() -> callbacks.onCodeAutoRetrievalTimeOut(verificationId), options.timeoutMillis);
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }

        public void onCodeAutoRetrievalTimeOut(String verificationId) {
        }
    }

    public static class ForceResendingToken {
        ForceResendingToken() {
        }
    }
}
