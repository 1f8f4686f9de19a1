// Stand-in for the Facebook Android SDK (Facebook sign-in): the result of a successful sign-in.
// No Facebook server can be reached here; it only ever carries a token a test set.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {

    private final AccessToken accessToken;

    /** Made by the stand-in LoginButton from the token a test set. */
    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
