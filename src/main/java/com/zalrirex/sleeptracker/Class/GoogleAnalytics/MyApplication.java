/*
 * Holds one process-wide static flag: activityResumed sets it to true, activityPaused sets it to
 * false, and the last call wins.
 */
package com.zalrirex.sleeptracker.Class.GoogleAnalytics;

import android.app.Application;

public class MyApplication extends Application {

    private static boolean activityVisible;

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }
}
