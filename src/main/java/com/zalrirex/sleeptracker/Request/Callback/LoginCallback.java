/*
 * Delivers a login's success flag, a result string and the resulting UserLogin object.
 */
package com.zalrirex.sleeptracker.Request.Callback;

import com.zalrirex.sleeptracker.Request.Parsers.UserLogin;

public interface LoginCallback {
    void onLoginResult(boolean success, String res, UserLogin userLogin);
}
