/*
 * Delivers a profile update's success flag, message string and the updated UserLogin object.
 */
package com.zalrirex.sleeptracker.Request.Callback;

import com.zalrirex.sleeptracker.Request.Parsers.UserLogin;

public interface UpdateUserCallback {
    void onUpdateProfile(boolean success, String err, UserLogin userLogin);
}
