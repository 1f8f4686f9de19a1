/*
 * Receives the outcome of a password change as a success flag and message string.
 */
package com.zalrirex.sleeptracker.Request.Callback;

public interface ChangePasswordCallback {
    void onPasswordChange(boolean success, String err);
}
