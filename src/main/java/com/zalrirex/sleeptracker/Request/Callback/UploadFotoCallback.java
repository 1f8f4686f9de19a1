/*
 * Delivers a photo upload's success flag, message string and the resulting UserLogin object.
 */
package com.zalrirex.sleeptracker.Request.Callback;

import com.zalrirex.sleeptracker.Request.Parsers.UserLogin;

public interface UploadFotoCallback {
    void onPhotoUpload(boolean success, String err, UserLogin userLogin);
}
