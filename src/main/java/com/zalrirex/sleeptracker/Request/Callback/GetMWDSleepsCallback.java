/*
 * Delivers a success flag, message string and a parsed GetAllStats statistics object.
 */
package com.zalrirex.sleeptracker.Request.Callback;

import com.zalrirex.sleeptracker.Request.Parsers.GetAllStats;

public interface GetMWDSleepsCallback {
    void onGetMWDSleeps(boolean success, String err, GetAllStats ms);
}
