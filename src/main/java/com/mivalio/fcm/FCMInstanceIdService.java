package com.mivalio.fcm;

import android.app.Activity;

import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Fetches the device's push token from the instance-id service, off the main thread.
 */
public class FCMInstanceIdService {

    /**
     * The callback runs on the fetching thread.
     */
    public static void setCallback(final FCMTokenInterface callback, Activity activity) {
        // The activity is not used. The callback runs on this new thread, so UI work in it must be
        // posted to the main thread.
        new Thread(() -> {
            String token = null;
            try {
                token = FirebaseInstanceId.getInstance().getToken();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A thrown fetch, a null token and an empty token all end in onFailure. Exactly one
            // callback runs per call.
            if (token == null || token.isEmpty()) {
                callback.onFailure();
            } else {
                callback.onTokenReceived(token);
            }
        }).start();
    }
}
