// Stand-in for the Facebook Android SDK (Facebook sign-in): no Facebook server, app id or
// account can be used here, so initialising the SDK does nothing.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
    }
}
