/*
 * Delivers a success flag, message string and the list of SoundList entries to the listener.
 */
package com.zalrirex.sleeptracker.Request.Callback;

import com.zalrirex.sleeptracker.Request.Parsers.SoundList;

import java.util.ArrayList;

public interface SoundListCallback {
    void onSoundList(boolean success, String err, ArrayList<SoundList> arrayList);
}
