// Stand-in for Google Mobile Ads (Play services ads): no ad server can be reached here, so
// initialising the ads SDK does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

    private MobileAds() {
    }

    /** Called once by SplashScreenActivity with the banner unit id; nothing to set up here. */
    public static void initialize(Context context, String applicationCode) {
    }
}
