/*
 * Robolectric tests that start app screens through the Host helper and check what they show, store
 * or start. The screens covered are the location region kept in API prefs and shown on PostSleep,
 * the GPS and permission prompts, ad banners and the remove-ads product, the TestA alarm and its
 * notification, Google Fit, the new login screen, and GetAdvancedTask against a server reached
 * through the app's own HTTP client. Each test begins with prefs and the screen size set up as the
 * splash would, so screens can be started directly. Afterwards the owned billing products are
 * emptied, so a purchase made in one test does not carry into the next.
 */
package com.zalrirex.sleeptracker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.zalrirex.sleeptracker.Class.API;
import com.zalrirex.sleeptracker.Class.GoogleFit;
import com.zalrirex.sleeptracker.Class.Notifications.TestA;
import com.zalrirex.sleeptracker.Class.Notifications.TestB;
import com.zalrirex.sleeptracker.Intro.Signup;
import com.zalrirex.sleeptracker.Intro.SplashScreenActivity;
import com.zalrirex.sleeptracker.Intro.WelcomeScreen;
import com.zalrirex.sleeptracker.Main.History.PostSleep;
import com.zalrirex.sleeptracker.Main.Settings.ChangePassword;
import com.zalrirex.sleeptracker.Main.Settings.EditProfile;
import com.zalrirex.sleeptracker.Main.Start.Home;
import com.zalrirex.sleeptracker.Main.StartSettings.NotesSettings;
import com.zalrirex.sleeptracker.Request.ENDPOINTS;
import com.zalrirex.sleeptracker.Request.Parsers.GetAdvanced;
import com.zalrirex.sleeptracker.Request.Task.GetAdvancedTask;
import com.zalrirex.sleeptracker.new_version.MainLogIn_Screen;
import com.zalrirex.sleeptracker.utils.BillingHelper;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import host.Host;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J24-J29: location, ads and billing, the notification test screens, Google Fit, the new login screen, GetAdvancedTask. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AroundTest {
    /**
     * The application of the current test, fetched again before each test.
     */
    Application app;

    /** What the splash does before any screen: prefs and the screen size the layouts scale from. */
    @Before
    public void asTheSplashDoes() {
        app = RuntimeEnvironment.getApplication();
        // API is initialised with the application before any API save or read in a test.
        API.init(app);
        Point size = new Point();
        // The layouts scale from SplashScreenActivity's static width and height, so they are
        // filled from the default display even when no splash runs.
        app.getSystemService(android.view.WindowManager.class).getDefaultDisplay().getSize(size);
        SplashScreenActivity.screenWidth = size.x;
        SplashScreenActivity.screenHeight = size.y;
    }

    @After
    public void nothingOwned() {
        // Called with no product, this leaves nothing owned and undoes j25's purchase, so later
        // tests start without remove-ads.
        BillingProcessor.setOwnedProductsForTest();
    }

    /** The GPS's last known location, as the phone keeps it. */
    void lastKnown(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        // The shadow LocationManager hands this GPS fix to the provider, so a screen started
        // afterwards finds it.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(l);
    }

    @Test
    public void j24LocationRegionIsKeptAndShownOnPostSleep() throws Exception {
        Host.grantPermissions();
        lastKnown(48.14, 11.58);
        Host.start(Home.class, null);
        // The region is looked up after Home starts, so the test polls up to 5 seconds for API to
        // hold it.
        assertTrue(Host.waitFor(() -> "Bavaria".equals(API.getLocationAddress()), 5000));
        PostSleep post = Host.start(PostSleep.class, new Intent().putExtra("getStateArray", new int[]{1, 1, 2, 2}));
        assertEquals("Bavaria", ((TextView) post.findViewById(R.id.txt_value_location)).getText().toString());
        Host.screenshot(post, "postsleep-location");

        // A second fix replaces the stored region; for this one the test expects the placeholder
        // "- -" instead of a name.
        lastKnown(0.5, 0.5);
        Host.start(Home.class, null);
        assertTrue(Host.waitFor(() -> "- -".equals(API.getLocationAddress()), 5000));

        // With location turned off, starting Home opens the GPS dialog whose title is checked
        // below.
        shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(false);
        Home home = Host.start(Home.class, null);
        Host.screenshot(home, "home-gps");
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.txt_alertTitle);
        assertEquals("Please turn ON GPS if you want to track your sleep!", title.getText().toString());
    }

    @Test
    public void regionWithoutAStateIsTheCountryAndTheGpsPromptIsAskedUntilDeclined() throws Exception {
        Host.grantPermissions();
        lastKnown(43.74, 7.42);
        Host.start(Home.class, null);
        assertTrue(Host.waitFor(() -> "Monaco".equals(API.getLocationAddress()), 5000));

        shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(false);
        Home home = Host.start(Home.class, null);
        // The first option sends the user to the system's location settings screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_option1).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
        Host.start(Home.class, null);
        Dialog declined = ShadowDialog.getLatestDialog();
        // The second option declines; the next start of Home opens no new dialog, so the latest
        // dialog is still the declined one.
        declined.findViewById(R.id.txt_option2).performClick();
        Host.start(Home.class, null);
        assertSame(declined, ShadowDialog.getLatestDialog());

        // With coarse location refused, Home asks for it on setup and the request is captured to
        // compare against later.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<Home> refusing = Robolectric.buildActivity(Home.class).setup();
        home = refusing.get();
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertNotNull(asked);
        // A denied result stores the "- -" placeholder, the same as a fix with no region.
        home.onRequestPermissionsResult(123, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("- -", API.getLocationAddress());
        refusing.pause().resume(); // back from the refused prompt: it is not asked again
        assertSame(asked, shadowOf(home).getLastRequestedPermission());
    }

    @Test
    public void j25NoBannerShowsAndOnlyATestOwnsRemoveAds() throws Exception {
        Host.grantPermissions();
        noBannerShows();
        assertFalse(Home.userHasPurchasedForRemoveAds());
        // Marking the product owned makes Home report the purchase; the banners stay hidden
        // whether or not it is owned.
        BillingProcessor.setOwnedProductsForTest(BillingHelper.RemoveAds.PRODUCT_ID);
        assertTrue(Home.userHasPurchasedForRemoveAds());
        noBannerShows();
    }

    /** Home and every screen with a banner slot, started in turn: none shows its banner. */
    static void noBannerShows() {
        // Each screen is started afresh and its adView must not be VISIBLE.
        for (Class<? extends Activity> c : List.of(Home.class, NotesSettings.class, ChangePassword.class, EditProfile.class))
            assertNotEquals(View.VISIBLE, Host.start(c, null).findViewById(R.id.adView).getVisibility());
    }

    /** Picks a time on TestA's picker as a user does. */
    static void pick(TestA a, int hour, int minute) {
        a.findViewById(R.id.textTime).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime then the positive click delivers the hour and minute to the picker's
        // listener, as the OK button would.
        picker.updateTime(hour, minute);
        picker.onClick(picker, TimePickerDialog.BUTTON_POSITIVE);
    }

    @Test
    public void j26TestASetsTheAlarmWhoseBroadcastPostsTheNotificationAndTestBClearsIt() throws Exception {
        TestA a = Host.start(TestA.class, null);
        pick(a, 23, 59);
        Host.screenshot(a, "testa");
        a.findViewById(R.id.button).performClick();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // The alarm is captured before any idling so its PendingIntent can be fired by hand below.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // Two seconds of main-looper time tick the label's countdown; the test expects it to go
        // from 00:03:00 to 00:02:58, and Stop puts it back to 00:03:00.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("00:02:58", ((TextView) a.findViewById(R.id.textView)).getText().toString());

        // Sending the alarm's PendingIntent stands in for the alarm going off; idling lets the
        // receiver post notification 1.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        assertEquals("Notifications after 5 seconds !!!!!!!", shadowOf(nm).getNotification(1).extras.getString(Notification.EXTRA_TEXT));

        // Stop cancels the alarm, so none is scheduled afterwards; starting TestB then leaves no
        // notification.
        a.findViewById(R.id.btnStop).performClick();
        assertNull(alarms.peekNextScheduledAlarm());
        assertEquals("00:03:00", ((TextView) a.findViewById(R.id.textView)).getText().toString());
        Host.screenshot(Host.start(TestB.class, null), "testb");
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void testAAlarmIsAlwaysInTheFutureAndNeedsAPickedHour() throws Exception {
        TestA a = Host.start(TestA.class, null);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        TextView getAlarm = (TextView) a.findViewById(R.id.getAlarm);
        getAlarm.performClick();
        // The first argument is only the assertion's message: with no alarm set, the label keeps
        // its text.
        assertEquals("no alarm set yet", "Get Alarm", getAlarm.getText().toString());
        a.findViewById(R.id.button).performClick();
        // Set without a picked time, TestA only toasts and schedules nothing.
        assertEquals("Please pick a hour.", ShadowToast.getTextOfLatestToast());
        assertNull(alarms.peekNextScheduledAlarm());

        // Picking the current hour and minute gives a time not after now, so the alarm must go to
        // the same time tomorrow at second 0. For example, at 14:37:25 it is due tomorrow at
        // 14:37:00; comparing whole seconds drops the milliseconds.
        Calendar now = Calendar.getInstance();
        Calendar tomorrow = (Calendar) now.clone();
        tomorrow.add(Calendar.DATE, 1);
        tomorrow.set(Calendar.SECOND, 0);
        pick(a, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        a.findViewById(R.id.button).performClick();
        assertEquals(tomorrow.getTimeInMillis() / 1000, alarms.peekNextScheduledAlarm().getTriggerAtMs() / 1000);

        // 00:00 picked now is due at the coming midnight, the start of tomorrow; only one alarm
        // stays scheduled, so each set replaces the one before.
        tomorrow.set(Calendar.HOUR_OF_DAY, 0);
        tomorrow.set(Calendar.MINUTE, 0);
        pick(a, 0, 0);
        a.findViewById(R.id.button).performClick();
        assertEquals(tomorrow.getTimeInMillis() / 1000, alarms.peekNextScheduledAlarm().getTriggerAtMs() / 1000);
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void j27GoogleFitReadsTheWeekWithoutFailing() throws Exception {
        // Fit recording on and a login flag set let GoogleFit read the week; the test only checks
        // the screen does not finish.
        API.saveRecordOnFit("ON");
        API.saveBool("login", true);
        GoogleFit fit = Host.start(GoogleFit.class, null);
        Host.screenshot(fit, "googlefit");
        assertFalse(fit.isFinishing());
    }

    @Test
    public void j28MainLogInScreenButtonsLeadWhereTheirNamesSay() throws Exception {
        MainLogIn_Screen s = Host.start(MainLogIn_Screen.class, null);
        Host.screenshot(s, "mainlogin");
        s.findViewById(R.id.loginButton).performClick();
        // Host.next returns the activity the screen started last, here one for each button.
        assertEquals(WelcomeScreen.class, Host.next(s).getClass());
        s.findViewById(R.id.createButton).performClick();
        assertEquals(Signup.class, Host.next(s).getClass());
        s.findViewById(R.id.GuestButton).performClick();
        assertEquals(Home.class, Host.next(s).getClass());
        // The guest button also stores the guest flag.
        assertTrue(API.getGuestBoolean());
    }

    /** A signed-in account with one night posted, through the app's own HTTP client. */
    static void signedInWithANight(String start, String graph) throws Exception {
        // The nanoTime in the e-mail keeps each sign-up a new account; element 2 of getJSON's
        // result is parsed as the JSON body, and its access token is saved as the auth token.
        JSONObject account = new JSONObject().put("Email", "around" + System.nanoTime() + "@example.com").put("Password", "secret1");
        API.save("auth_token", new JSONObject(API.getJSON(ENDPOINTS.SIGN_UP, "POST", account, null).get(2)).getString("access_token"));
        API.saveBool("login", true);
        JSONObject night = new JSONObject().put("Start", start).put("Efficiency", "76.67").put("Interruptions", "1").put("Graph", new JSONArray(graph));
        // Posting the night must return HTTP 200 before a test reads it back.
        assertEquals(200, API.getStatusCode(API.getJSON(ENDPOINTS.POST_SLEEP, "POST", night, null)));
    }

    @Test
    public void j29GetAdvancedTaskFetchesAPostedNight() throws Exception {
        signedInWithANight("2024-03-01T23:10:00", "[0,0,7,1,20,2,30,-1]");
        AtomicReference<GetAdvanced> got = new AtomicReference<>();
        // The callback stores the parsed GetAdvanced; the task runs asynchronously, so the test
        // polls up to 5 seconds for it.
        new GetAdvancedTask((ok, err, ga) -> got.set(ga), app, "2024-03-01").execute();
        assertTrue(Host.waitFor(() -> got.get() != null, 5000));
        assertEquals("23:10", got.get().getBedTime());
        assertEquals("00:30", got.get().getDuration());
        assertEquals(3, got.get().getGraphAdvanced().size());
        assertArrayEquals(new int[]{7, 20, 1}, got.get().getGraphAdvanced().get(1));
        // The fetched night is also cached in prefs under "Advanced".
        assertTrue(API.getFromPrefs("Advanced").contains("23:10"));
    }
}
