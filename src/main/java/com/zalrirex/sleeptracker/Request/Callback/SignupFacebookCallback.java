/*
 * Delivers a Facebook login's success flag, a message string and the resulting UserLogin object.
 */
package com.zalrirex.sleeptracker.Request.Callback;

import com.zalrirex.sleeptracker.Request.Parsers.UserLogin;

public interface SignupFacebookCallback {
    void onFacebookLogin(boolean success, String mess, UserLogin userLogin);
}
