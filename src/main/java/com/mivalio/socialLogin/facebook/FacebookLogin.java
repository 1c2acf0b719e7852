/*
 * Runs a Facebook sign-in in two steps. loginViaFacebook registers a callback on a new
 * CallbackManager and has to come first; doLogin then starts the sign-in with the public_profile
 * and email permissions. The activity must pass its onActivityResult data to the returned manager.
 * On success, a Graph "me" request fetches the id, name and email and hands them to the listener,
 * while a cancel goes to onCancel and an error to onError.
 */
package com.mivalio.socialLogin.facebook;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

/**
 * Signs the user in with Facebook and reads their id, name and email.
 */
public class FacebookLogin {

    public static final int LOGIN_TYPE_FACEBOOK = 1;

    private final Activity activity;

    public FacebookLogin(Activity activity) {
        this.activity = activity;
    }

    /**
     * The returned manager must be handed the activity's results, which end in the listener.
     */
    public CallbackManager loginViaFacebook(final OnFacebookLoginListener listener) {
        CallbackManager callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The Graph request completes asynchronously, after onSuccess has returned; a null
                // user object is reported to the listener as an error.
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), (user, response) -> {
                    if (user == null) {
                        listener.onError();
                        return;
                    }
                    // optString yields an empty string rather than null for a field the response
                    // lacks, such as an email the account does not share.
                    listener.onSocialLogin(LOGIN_TYPE_FACEBOOK, new FacebookLoginData(user.optString("id"),
                            user.optString("name"), user.optString("email")));
                });
                Bundle parameters = new Bundle();
                // Names exactly the three fields the listener receives, so the request asks for
                // id, name and email.
                parameters.putString("fields", "id,name,email");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                listener.onError();
            }
        });
        return callbackManager;
    }

    public void doLogin() {
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
    }
}
