// Stand-in for Google Analytics (Play services analytics): no analytics server can be reached
// here and there is no tracking id, so screen starts and stops are recorded nowhere.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

public final class GoogleAnalytics {

    private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();

    private GoogleAnalytics() {
    }

    public static GoogleAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    /** Records nothing. */
    public void reportActivityStart(Activity activity) {
    }

    /** Records nothing. */
    public void reportActivityStop(Activity activity) {
    }
}
