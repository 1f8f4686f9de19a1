/*
 * Shows the tracking layout and, on creation, cancels every notification the app has posted.
 */
package com.zalrirex.sleeptracker.Class.Notifications;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.zalrirex.sleeptracker.R;

public class TestB extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tracking_view);

        NotificationManager nManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes all of this app's notifications that are still shown, not only the one
        // that opened this screen.
        nManager.cancelAll();
    }

}
