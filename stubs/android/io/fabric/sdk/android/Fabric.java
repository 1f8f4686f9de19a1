// Stand-in for Fabric (the Crashlytics crash-reporting platform): no Fabric server can be reached
// here and there is no API key, so starting the kits does nothing.
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public final class Fabric {

    private Fabric() {
    }

    /** Called by SplashScreenActivity with new Crashlytics(); nothing is started or sent. */
    public static void with(Context context, Crashlytics... kits) {
    }
}
