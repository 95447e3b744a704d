package com.google.firebase.iid;

import java.security.SecureRandom;

/**
 * Stand-in for Firebase Instance ID's FirebaseInstanceId: issues one registration token for this
 * app instance (the real SDK gets it from Firebase's servers) and returns it on each call.
 */
public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;
    private String token;

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public synchronized String getToken() {
        if (token == null) {
            byte[] bytes = new byte[48];
            new SecureRandom().nextBytes(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b));
            }
            token = sb.toString();
        }
        return token;
    }
}
