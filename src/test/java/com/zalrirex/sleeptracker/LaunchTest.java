/*
 * Robolectric tests of the launch path, run through the Host helper: one starts from the launcher
 * and waits for the welcome screen and the unpacked sound files, the other hands the splash a
 * refused storage permission and follows its dialog to the settings page and back.
 */
package com.zalrirex.sleeptracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;
import android.provider.Settings;

import com.zalrirex.sleeptracker.Intro.SplashScreenActivity;
import com.zalrirex.sleeptracker.Intro.WelcomeScreen;

import java.io.File;

import host.Host;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** J1: the launcher unpacks the resources and opens the next screen once the splash has played. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void newUserReachesWelcomeScreenWithResourcesUnpacked() throws Exception {
        Host.grantPermissions();
        Activity splash = Host.launch();
        Host.screenshot(splash, "splash");
        Activity[] next = new Activity[1];
        // The one-element array lets the polling lambda keep the activity it found, so the next
        // assert can check its class.
        assertTrue(Host.waitFor(() -> (next[0] = Host.nextOrNull(splash)) != null, 10000));
        assertEquals(WelcomeScreen.class, next[0].getClass());
        File folder = new File(Environment.getExternalStorageDirectory(), "Sleep Tracker UEVO");
        // The tone file gets its own 5-second wait because the screen change alone does not show
        // the files are unpacked; the soundscape files are then checked once.
        assertTrue(Host.waitFor(() -> new File(folder, "Alarms/Digital.mp3").exists(), 5000));
        assertTrue(new File(folder, "Soundscapes/River.mp3").exists());
        assertTrue(new File(folder, "Soundscapes/River_f.png").exists());
    }

    /** Refused storage asks for the settings page; granted there, the splash goes on once the user is back. */
    @Test
    public void refusedStorageAsksForSettings() throws Exception {
        ActivityController<SplashScreenActivity> controller = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        SplashScreenActivity splash = controller.get();
        // Calls the permission callback directly with a denial, as if the user had refused the
        // system prompt.
        splash.onRequestPermissionsResult(123, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // Clicking txt_option1 must start the app-details settings intent checked next.
        dialog.findViewById(R.id.txt_option1).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());
        // Stopping, granting, then restarting and resuming stands in for a trip to settings and
        // back; the resume lets the splash open the welcome screen.
        controller.pause().stop();
        Host.grantPermissions();
        controller.restart().resume();
        assertEquals(WelcomeScreen.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
