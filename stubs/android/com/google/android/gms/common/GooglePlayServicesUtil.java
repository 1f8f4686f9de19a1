// Stand-in for Google Play services (common API): no Play services can run here, so the error
// dialog offers no fix; it is a plain Dialog.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        // Never null here, unlike Play services.
        Dialog dialog = new Dialog(activity);
        dialog.setTitle("Google Play services are not available");
        return dialog;
    }
}
