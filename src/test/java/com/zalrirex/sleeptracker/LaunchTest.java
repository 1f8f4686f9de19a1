package com.zalrirex.sleeptracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;

import com.zalrirex.sleeptracker.Intro.SplashScreenActivity;
import com.zalrirex.sleeptracker.Intro.WelcomeScreen;

import java.io.File;

import host.Host;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
        assertTrue(Host.waitFor(() -> (next[0] = Host.nextOrNull(splash)) != null, 10000));
        assertEquals(WelcomeScreen.class, next[0].getClass());
        File folder = new File(Environment.getExternalStorageDirectory(), "Sleep Tracker UEVO");
        assertTrue(Host.waitFor(() -> new File(folder, "Alarms/Digital.mp3").exists(), 5000));
        assertTrue(new File(folder, "Soundscapes/River.mp3").exists());
        assertTrue(new File(folder, "Soundscapes/River_f.png").exists());
    }

    @Test
    public void refusedStorageAsksForSettings() throws Exception {
        SplashScreenActivity splash = Host.start(SplashScreenActivity.class, null);
        splash.onRequestPermissionsResult(123, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
    }
}
