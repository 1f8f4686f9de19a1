/*
 * Delivers a success flag, message string and parsed GetAdvanced object to the listener.
 */
package com.zalrirex.sleeptracker.Request.Callback;

import com.zalrirex.sleeptracker.Request.Parsers.GetAdvanced;

public interface GetAdvancedCallback {
    void onGetAdvanced(boolean success, String err, GetAdvanced ga);
}
