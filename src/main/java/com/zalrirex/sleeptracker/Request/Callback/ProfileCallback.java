/*
 * Delivers a success flag, message string and a list of Tips entries to the listener.
 */
package com.zalrirex.sleeptracker.Request.Callback;

import com.zalrirex.sleeptracker.Request.Parsers.Tips;

import java.util.ArrayList;

public interface ProfileCallback {
    void onStressTipsResult(boolean success, String err, ArrayList<Tips> array);
}
