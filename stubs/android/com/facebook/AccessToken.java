// Stand-in for the Facebook Android SDK (Facebook sign-in): no Facebook server or account can be
// used here, so nobody is signed in unless a test sets a current token (with the profile the
// Graph "me" request then returns) through setCurrentAccessTokenForTest.
package com.facebook;

public final class AccessToken {

    private static AccessToken current;

    private final String token;
    /** The profile the "me" request returns for this token. */
    final String userId;
    final String name;
    final String email;

    private AccessToken(String token, String userId, String name, String email) {
        this.token = token;
        this.userId = userId;
        this.name = name;
        this.email = email;
    }

    /**
     * Test hook: signs in the given Facebook user (token null: nobody is signed in). A click on a
     * LoginButton then succeeds with this token and GraphRequest.newMeRequest returns id, name
     * and email. Tracking AccessTokenTrackers are told of the change.
     */
    public static void setCurrentAccessTokenForTest(String token, String userId, String name, String email) {
        AccessToken old;
        AccessToken now = token == null ? null : new AccessToken(token, userId, name, email);
        synchronized (AccessToken.class) {
            old = current;
            current = now;
        }
        AccessTokenTracker.notifyChanged(old, now);
    }

    public static AccessToken getCurrentAccessToken() {
        synchronized (AccessToken.class) {
            return current;
        }
    }

    public String getToken() {
        return token;
    }
}
