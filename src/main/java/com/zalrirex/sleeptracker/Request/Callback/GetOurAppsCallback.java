/*
 * Delivers a success flag, message string and the list of GetOurApps entries parsed from a
 * response.
 */
package com.zalrirex.sleeptracker.Request.Callback;

import com.zalrirex.sleeptracker.Request.Parsers.GetOurApps;

import java.util.ArrayList;

public interface GetOurAppsCallback {
    void ongetOurApps(boolean success, String err, ArrayList<GetOurApps> arrayList);
}
