package com.mivalio.socialLogin.facebook;

/**
 * Hears how a Facebook sign-in ended.
 */
public interface OnFacebookLoginListener {
    /**
     * Each sign-in attempt ends in exactly one of these three.
     */
    void onSocialLogin(int loginType, FacebookLoginData facebookLoginData);

    void onCancel();

    void onError();
}
