/*
 * Posts a notification handed over in a broadcast. The sender packs a Notification under the
 * NOTIFICATION extra and an int id under NOTIFICATION_ID, and onReceive passes both to the system
 * NotificationManager.
 */
package com.zalrirex.sleeptracker.Class.Notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyReceiver extends BroadcastReceiver {

    public static final String NOTIFICATION_ID = "notification_id";
    public static final String NOTIFICATION = "notification";

    /**
     * Posts the Notification that the alarm's broadcast carries, under the id it carries.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = intent.getParcelableExtra(NOTIFICATION);
        // A missing id falls back to 0, so broadcasts without one share a single id and each
        // replaces the notification posted before it.
        notificationManager.notify(intent.getIntExtra(NOTIFICATION_ID, 0), notification);
    }
}
