/* Stand-in for Firebase's FirebaseInstanceId (push SDK, not served here): the members the app calls. */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    /** The device's push token: one generated for this run. */
    public String getToken() {
        return token;
    }
}
