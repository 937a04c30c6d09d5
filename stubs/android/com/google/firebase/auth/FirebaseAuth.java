// Stand-in for Firebase Authentication's FirebaseAuth, phone sign-in only: it issues one code per
// verification id (see PhoneAuthProvider) and signs in only with that code.
package com.google.firebase.auth;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    private static FirebaseAuth instance;

    private final SecureRandom random = new SecureRandom();
    /** Verification id -> {phone number, code}. */
    private final Map<String, String[]> issued = new HashMap<>();
    private FirebaseUser currentUser;
    private final FirebaseAuthSettings settings = new FirebaseAuthSettings();

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    public FirebaseAuthSettings getFirebaseAuthSettings() {
        return settings;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized Task<FirebaseUser> signInWithCredential(PhoneAuthCredential credential) {
        String[] sent = issued.get(credential.verificationId);
        if (sent == null || !sent[1].equals(credential.smsCode)) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException(
                    "The SMS code does not match the one sent for this verification."));
        }
        // One phone number keeps one uid, 28 characters long as Firebase's are.
        String uid = UUID.nameUUIDFromBytes(sent[0].replaceAll("[^0-9+]", "").getBytes())
                .toString().replace("-", "").substring(0, 28);
        currentUser = new FirebaseUser(uid);
        return Tasks.forResult(currentUser);
    }

    /** Sends a fresh six-digit code, logged under the tag "SMS" as the text message would read. */
    synchronized String sendCode(String phoneNumber) {
        String verificationId = UUID.randomUUID().toString();
        String code = String.format("%06d", random.nextInt(1000000));
        issued.put(verificationId, new String[]{phoneNumber, code});
        Log.i("SMS", "To " + phoneNumber + ": " + code + " is your verification code.");
        return verificationId;
    }

    /** The credential of a number the device verifies at once (see FirebaseAuthSettings), else null. */
    synchronized PhoneAuthCredential instantCredential(String phoneNumber) {
        String code = settings.autoRetrievedCodes.get(phoneNumber.replaceAll("[^0-9+]", ""));
        if (code == null)
            return null;
        String verificationId = UUID.randomUUID().toString();
        issued.put(verificationId, new String[]{phoneNumber, code});
        return new PhoneAuthCredential(verificationId, code);
    }
}
