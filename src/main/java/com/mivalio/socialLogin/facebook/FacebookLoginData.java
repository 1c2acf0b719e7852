/*
 * Holds the id, name and email read after a Facebook sign-in as final strings. Because it is
 * Serializable, it can be put into an Intent or Bundle, and toString joins the three values with
 * spaces.
 */
package com.mivalio.socialLogin.facebook;

import java.io.Serializable;

/**
 * The Facebook user that signed in: id, name and email.
 */
public class FacebookLoginData implements Serializable {

    private final String socialUserID;
    private final String name;
    private final String email;

    public FacebookLoginData(String socialUserID, String name, String email) {
        this.socialUserID = socialUserID;
        this.name = name;
        this.email = email;
    }

    public String getSocialUserID() {
        return socialUserID;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    @Override
    public String toString() {
        return socialUserID + " " + name + " " + email;
    }
}
