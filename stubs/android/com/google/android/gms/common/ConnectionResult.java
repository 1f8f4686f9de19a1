// Stand-in for Google Play services (common API): the result of a failed connection. No Play
// services can run here, and the stand-in GoogleApiClient's connection never completes, so none
// is ever produced; it would carry no resolution.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public class ConnectionResult {

    private final int errorCode;

    private ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    /** Nothing here can resolve a failure (no Play services, no account to sign in with). */
    public boolean hasResolution() {
        return false;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /** Without a resolution there is nothing to start. */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
    }
}
