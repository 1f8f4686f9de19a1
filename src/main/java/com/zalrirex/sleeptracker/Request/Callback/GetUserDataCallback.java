/*
 * Delivers a success flag, message string and the UserLogin object holding user data.
 */
package com.zalrirex.sleeptracker.Request.Callback;

import com.zalrirex.sleeptracker.Request.Parsers.UserLogin;

public interface GetUserDataCallback {
    void onUserDataResult(boolean success, String err, UserLogin userLogin);
}
