/*
 * Delivers a signup's success flag, a result string and the resulting UserLogin object.
 */
package com.zalrirex.sleeptracker.Request.Callback;

import com.zalrirex.sleeptracker.Request.Parsers.UserLogin;

public interface SignupCallback {

    void onSignupResult(boolean success, String res, UserLogin userLogin);

}
