/*
 * Builds, but does not post, a notification with the given text that opens TrackingView when
 * tapped, with vibration, a red light, a sound file from external storage and a bed-time icon.
 */
package com.zalrirex.sleeptracker.Class.Notifications;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.zalrirex.sleeptracker.Main.Start.TrackingView;
import com.zalrirex.sleeptracker.R;

import java.io.File;

public class CreateNotification {

    /**
     * getNotification's parameter shadows this field, so the method never reads it.
     */
    static Context ctx;

    public static @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    Notification getNotification(String content, Context ctx){

        File sdcard = Environment.getExternalStorageDirectory();
        // The Uri is built whether or not the file exists.
        File soundFile = new File(sdcard, "/SleepTracker/Sounds/River.mp3");
        Uri soundUri = Uri.fromFile(soundFile);

        Intent intent = new Intent(ctx,TrackingView.class);
        // Request code 0 and no flags, so repeated calls with the same context produce matching
        // PendingIntents.
        PendingIntent pIntent = PendingIntent.getActivity(ctx, 0, intent, 0);
        Notification.Builder builder = new Notification.Builder(ctx);
        builder.setContentTitle("Sleep Tracker"); builder.setContentText(content);
        // The first value is the delay before the first vibration, then off and on times
        // alternate: wait 1 s, vibrate 1 s, pause 1 s, then two zero-length steps.
        builder.setVibrate(new long[] { 1000, 1000, 1000, 0, 0 });
        builder.setLights(Color.RED, 1, 1);
        // Tapping the notification does not dismiss it.
        builder.setAutoCancel(false);
        builder.setSound(soundUri);
        builder.setSmallIcon(R.mipmap.bed_time);
        builder.setContentIntent(pIntent);

        Notification notification = builder.build();
        return notification;

    }

}
