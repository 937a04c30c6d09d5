// Stand-in for Firebase Authentication's FirebaseAuthSettings: a phone number given a code here is
// verified at once by the device, with no text message, as Firebase's own test setting does.
package com.google.firebase.auth;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAuthSettings {
    /** Phone number (digits and +) -> code. */
    final Map<String, String> autoRetrievedCodes = new HashMap<>();

    public void setAutoRetrievedSmsCodeForPhoneNumber(String phoneNumber, String smsCode) {
        autoRetrievedCodes.put(phoneNumber.replaceAll("[^0-9+]", ""), smsCode);
    }
}
