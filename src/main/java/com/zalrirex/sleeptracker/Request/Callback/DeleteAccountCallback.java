/*
 * Receives the outcome of an account deletion as a success flag and message string.
 */
package com.zalrirex.sleeptracker.Request.Callback;

public interface DeleteAccountCallback {
    void onDeleteAccount(boolean success, String err);
}
