package com.mivalio.structure;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.mivalio.appdata.AppManager;
import com.mivalio.appdata.Dependencies;

/**
 * Base of the app's screens: keeps the screen as mActivity, sets up analytics and tells
 * AppManager which screen is in front.
 */
public class BaseActivity extends AppCompatActivity {

    protected Activity mActivity;
    /**
     * Taken from the runtime class, so each subclass logs under its own name.
     */
    protected String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        // Reassigned each time a screen is created.
        Dependencies.mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        AppManager.getInstance().setActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeated on resume, so returning to a screen makes it current again.
        AppManager.getInstance().setActivity(this);
    }

    /**
     * A launch from a chat notification would open its conversation; the chat SDK is a stand-in
     * here with no conversations, so the launch extras kept for it are only let go.
     */
    protected void hippoNotificationHandle() {
        Dependencies.setHippoBundle(null);
    }
}
