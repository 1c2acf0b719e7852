// Stand-in for Firebase's instance-id token service (com.google.firebase.iid.FirebaseInstanceId).
// The real service needs Google Play services on the device, which is absent here. This stand-in
// issues a random token, made once and kept in memory for the life of the process.
package com.google.firebase.iid;

import java.util.UUID;

public final class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String token;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        // The token is never null here; the Firebase call can return null before a token exists.
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return token;
    }
}
