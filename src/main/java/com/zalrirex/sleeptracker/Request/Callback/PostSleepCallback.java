/*
 * Reports the result of posting a sleep as a success flag, message string and a list of GetSleeps
 * records.
 */
package com.zalrirex.sleeptracker.Request.Callback;

import com.zalrirex.sleeptracker.Request.Parsers.GetSleeps;

import java.util.ArrayList;

public interface PostSleepCallback {
    void onPostSleep(boolean success, String err, ArrayList<GetSleeps> arrayList);
}
