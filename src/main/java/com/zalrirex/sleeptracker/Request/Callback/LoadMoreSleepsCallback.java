/*
 * Delivers a success flag, message string and an additional list of GetSleeps records to the
 * listener.
 */
package com.zalrirex.sleeptracker.Request.Callback;

import com.zalrirex.sleeptracker.Request.Parsers.GetSleeps;

import java.util.ArrayList;

public interface LoadMoreSleepsCallback {
    void onLoadMoreSleeps(boolean success, String err, ArrayList<GetSleeps> arrayList);
}
