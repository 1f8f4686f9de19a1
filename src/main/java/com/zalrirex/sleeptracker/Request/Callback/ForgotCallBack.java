/*
 * Receives the outcome of a forgotten-password request as a success flag and message.
 */
package com.zalrirex.sleeptracker.Request.Callback;

public interface ForgotCallBack {
    void onForgot(boolean success, String err);
}
