/*
 * Exercises the Settings screen reached from Home's settings button and the screens its rows open.
 * Tests that need an account sign up or log in through the app's own tasks against the local
 * servers; the others mark the user a guest. settings() starts Home and returns the SettingsUI it
 * opened, open() clicks a row, runs the main looper and returns the next activity, and alert()
 * reads the title of the dialog that is showing. Server answers arrive on background threads, so
 * tests poll with Host.waitFor for up to 10 seconds instead of asserting at once. setUp fills the
 * splash's screen-size statics, and tearDown zeroes the profile statics that EditProfile writes.
 */
package com.zalrirex.sleeptracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalrirex.sleeptracker.Class.API;
import com.zalrirex.sleeptracker.Intro.SplashScreenActivity;
import com.zalrirex.sleeptracker.Intro.WelcomeScreen;
import com.zalrirex.sleeptracker.Main.Settings.About;
import com.zalrirex.sleeptracker.Main.Settings.ChangePassword;
import com.zalrirex.sleeptracker.Main.Settings.EditProfile;
import com.zalrirex.sleeptracker.Main.Settings.HowItWorks;
import com.zalrirex.sleeptracker.Main.Settings.PrivacyPolicy;
import com.zalrirex.sleeptracker.Main.Settings.SettingsUI;
import com.zalrirex.sleeptracker.Main.Start.Home;
import com.zalrirex.sleeptracker.Request.Task.LoginTask;
import com.zalrirex.sleeptracker.Request.Task.SignUpTask;
import com.zalrirex.sleeptracker.Request.Task.UpdateUserTask;

import host.Host;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J18-J23: Settings (Home's imgSettings) and the screens its rows open. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The nanoTime suffix keeps each test's account apart from those that earlier tests signed up.
     */
    private final String email = "settings" + System.nanoTime() + "@example.com";

    @Before
    public void setUp() {
        Host.grantPermissions();
        API.init(app);
        // The screen size the splash measures.
        Point size = new Point();
        ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
        // Tests start at Home and never run the splash, so the size it would measure is copied
        // here from the default display.
        SplashScreenActivity.screenWidth = size.x;
        SplashScreenActivity.screenHeight = size.y;
    }

    /** EditProfile hands the profile's height and weight to these statics: leave them as found. */
    @After
    public void tearDown() {
        API.globalHeight = 0;
        API.globalWeight = 0;
    }

    /** Signs up on the server through the app's SignUpTask, as Signup does. */
    private void signUp(String password) throws Exception {
        // The callback is ignored; success is read from API.isLoggedIn turning true within 10
        // seconds.
        new SignUpTask(email, password, (ok, res, user) -> { }, app).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        assertTrue(Host.waitFor(API::isLoggedIn, 10000));
    }

    /** Logs in through the app's LoginTask; returns the error message, or null on success. */
    private String logIn(String password) throws Exception {
        String[] result = new String[1];
        // The one-element array lets the lambda write a result. It stays null until the answer
        // arrives, becomes "" on success and holds the server's message otherwise.
        new LoginTask(email, password, (ok, res, user) -> result[0] = ok ? "" : res, app).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        assertTrue(Host.waitFor(() -> result[0] != null, 10000));
        return result[0].isEmpty() ? null : result[0];
    }

    /** Home, then its settings button. */
    private SettingsUI settings() throws Exception {
        // Home starts with no intent, and Host.next returns the activity the click started, cast
        // to SettingsUI.
        Home home = Host.start(Home.class, null);
        home.findViewById(R.id.imgSettings).performClick();
        return (SettingsUI) Host.next(home);
    }

    private Activity open(SettingsUI settings, View row) throws Exception {
        row.performClick();
        // The main looper runs the click's posted work before the started activity is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return Host.next(settings);
    }

    /** The text of the custom_alert dialog showing now, or null. */
    private static String alert() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A dismissed dialog counts as none. The title is read from txt_alertTitle, so only
        // dialogs with that view fit here.
        return d == null || !d.isShowing() ? null : ((TextView) d.findViewById(R.id.txt_alertTitle)).getText().toString();
    }

    @Test
    public void signOutEndsLoggedOutOnWelcomeScreen() throws Exception {
        signUp("secret1");
        SettingsUI settings = settings();
        Host.screenshot(settings, "settings");
        settings.initSettings.rel_sign_out.performClick();
        // Peeking leaves the intent for Host.next below; FLAG_ACTIVITY_CLEAR_TASK means the back
        // stack is dropped rather than returning to Settings.
        Intent started = shadowOf(settings).peekNextStartedActivity();
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals(WelcomeScreen.class, Host.next(settings).getClass());
        // Signing out clears both the login state and the stored auth token.
        assertFalse(API.isLoggedIn());
        assertNull(API.getFromPrefs("auth_token"));
    }

    @Test
    public void deleteAccountEndsLoggedOutAndTheAccountIsGone() throws Exception {
        signUp("secret1");
        SettingsUI settings = settings();
        settings.initSettings.rel_delete_account.performClick();
        Activity[] next = new Activity[1];
        // Deletion waits on the server, so the next activity is polled for instead of being read
        // at once.
        assertTrue(Host.waitFor(() -> (next[0] = Host.nextOrNull(settings)) != null, 10000));
        assertEquals(WelcomeScreen.class, next[0].getClass());
        assertFalse(API.isLoggedIn());
        // The old password now gets the same refusal as an unknown address, which shows the
        // account is gone from the server.
        assertEquals("The user name or password is incorrect.", logIn("secret1"));
    }

    @Test
    public void guestSeesNoAccountRowsAndRemoveAdsStaysUnpaid() throws Exception {
        API.saveGuestBool(true);
        // It is cleared first so that the assertion below proves Home's billing set it again; the
        // billing processor initialises as soon as it is asked.
        Home.readyToPurchase = false;
        SettingsUI settings = settings();
        Host.screenshot(settings, "settings_guest");
        for (View row : new View[]{settings.initSettings.rel_account, settings.initSettings.rel_profile, settings.initSettings.rel_change_password,
                settings.initSettings.rel_delete_account, settings.initSettings.line_guest_gone2, settings.initSettings.line_guest_gone3}) {
            assertEquals(View.GONE, row.getVisibility());
        }
        assertEquals(View.VISIBLE, settings.initSettings.rel_sign_out.getVisibility());
        // Home's billing has initialised: the purchase is asked for and never completes.
        assertTrue(Home.readyToPurchase);
        // The purchase reports an error instead of completing, so after idling the ads stay
        // unpaid.
        settings.initSettings.rel_remove_ads.performClick();
        Host.idleFor(100);
        assertFalse(Home.userHasPurchasedForRemoveAds());
        settings.initSettings.rel_rate.performClick();
        // The rate row opens the Play Store page for the app's package.
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.zalrirex.sleeptracker"),
                shadowOf(settings).getNextStartedActivity().getData());
    }

    @Test
    public void editProfileFetchesAndSavesANewNameKeepingHeightAndWeight() throws Exception {
        signUp("secret1");
        boolean[] done = new boolean[1];
        // Puts a known profile on the server before the screen reads it.
        new UpdateUserTask("Ann", "30", "180", "75", "Female", (ok, err, user) -> done[0] = ok, app)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        assertTrue(Host.waitFor(() -> done[0], 10000));
        // With an empty cached response, EditProfile fetches the profile, and the wait below
        // covers that request.
        API.saveUserResponse(""); // nothing cached: the screen fetches the profile
        SettingsUI settings = settings();
        EditProfile edit = (EditProfile) open(settings, settings.initSettings.rel_profile);
        assertTrue(Host.waitFor(() -> edit.name_edit.getText().toString().equals("Ann"), 10000));
        assertEquals("30", edit.age_edit.getText().toString());
        Host.screenshot(edit, "edit_profile");
        // Edit mode must be on before the change; leaving with an unsaved change asks before
        // exiting.
        edit.rel_edit_profile.performClick();
        edit.name_edit.setText("Anna");
        edit.onBackPressed();
        assertEquals("Are you sure you want to exit without saving?", alert());
        // Dismissing the question keeps the screen open so the save can be clicked.
        ShadowDialog.getLatestDialog().dismiss();
        edit.rel_save_profile.performClick();
        assertTrue(Host.waitFor(edit::isFinishing, 10000));
        assertEquals("Your Profile was Successfully Updated!", ShadowToast.getTextOfLatestToast());
        // Only the name changed: the height of 180 and the weight of 75 from the profile set above
        // are kept.
        assertEquals("Anna", API.getUserInfo().getFullName());
        assertEquals("180", API.getUserInfo().getHeight());
        assertEquals("75", API.getUserInfo().getWeight());
    }

    @Test
    public void editProfileLeavesAnUnchangedProfileWithoutAsking() throws Exception {
        signUp("secret1");
        boolean[] done = new boolean[1];
        new UpdateUserTask("Bo", "40", "170", "80", "Male", (ok, err, user) -> done[0] = ok, app)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        assertTrue(Host.waitFor(() -> done[0], 10000));
        SettingsUI settings = settings();
        EditProfile edit = (EditProfile) open(settings, settings.initSettings.rel_profile);
        edit.rel_edit_profile.performClick();
        // Edit mode is on but nothing has changed, so going back finishes at once with no dialog.
        edit.onBackPressed();
        assertTrue(edit.isFinishing());
    }

    @Test
    public void editProfileRefusesToSaveClearedNameGenderAndAge() throws Exception {
        signUp("secret1");
        boolean[] done = new boolean[1];
        new UpdateUserTask("Cy", "50", "160", "60", "Female", (ok, err, user) -> done[0] = ok, app)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        assertTrue(Host.waitFor(() -> done[0], 10000));
        SettingsUI settings = settings();
        EditProfile edit = (EditProfile) open(settings, settings.initSettings.rel_profile);
        edit.rel_edit_profile.performClick();
        // Each clear button empties its field; going back then offers to save, and saving with
        // name, gender and age empty is refused.
        for (int clear : new int[]{R.id.rel_name_clear_edit, R.id.rel_gender_clear_edit, R.id.rel_age_clear_edit}) {
            edit.findViewById(clear).performClick();
        }
        edit.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_option2).performClick(); // Save!
        assertEquals("Please fill all the required fields!", alert());
    }

    @Test
    public void changePasswordChecksBothFieldsThenChangesItOnTheServer() throws Exception {
        signUp("secret1");
        SettingsUI settings = settings();
        ChangePassword change = (ChangePassword) open(settings, settings.initSettings.rel_change_password);
        // Each row holds the new password, its confirmation and the dialog expected: too short,
        // mismatch, then success.
        String[][] tries = {{"abc", "abc", "The Password must be at least 6 characters long."},
                {"secret2", "secret3", "Passwords do not match, please check again!"},
                {"secret2", "secret2", "Your password was changed successfully!"}};
        for (String[] t : tries) {
            change.email_change_password1.setText(t[0]);
            change.email_change_password2.setText(t[1]);
            // The confirmation field gets IME_ACTION_DONE, as a keyboard would send, before Done
            // is clicked.
            change.email_change_password2.onEditorAction(EditorInfo.IME_ACTION_DONE);
            change.rel_done_change_password.performClick();
            // The first two checks answer at once; the third waits for the server's reply.
            assertTrue(Host.waitFor(() -> t[2].equals(alert()), 10000));
            Host.screenshot(change, "change_password");
            ShadowDialog.getLatestDialog().dismiss();
        }
        // Logging in with the password just set succeeds.
        assertNull(logIn("secret2"));
        change.email_change_password1.setText("secret3");
        change.email_change_password2.setText("secret3");
        change.rel_done_change_password.performClick();
        change.onBackPressed(); // left before the answer: no dialog on the closed screen
        // Idling 1500 ms gives the request time to answer after the screen closed; the change
        // still reaches the server, as the last login shows.
        Host.idleFor(1500);
        assertNull(alert());
        assertNull(logIn("secret3"));
    }

    @Test
    public void howItWorksShowsFourPagesAndSkipCloses() throws Exception {
        // Guest mode stands in for an account, so no sign-up is made.
        API.saveGuestBool(true);
        SettingsUI settings = settings();
        HowItWorks tour = (HowItWorks) open(settings, settings.initSettings.rel_tour);
        ViewPager pager = tour.findViewById(R.id.IntroVpPager);
        assertEquals(4, pager.getAdapter().getCount());
        Host.screenshot(tour, "how_it_works");
        tour.findViewById(R.id.rl_skip).performClick();
        assertTrue(tour.isFinishing());
    }

    @Test
    public void privacyPolicyLoadsTheServersPage() throws Exception {
        API.saveGuestBool(true);
        SettingsUI settings = settings();
        PrivacyPolicy policy = (PrivacyPolicy) open(settings, settings.initSettings.rel_privacy);
        WebView web = policy.findViewById(R.id.webViewPP);
        // The page loaded is the tracker server's URL with "policy" appended.
        assertEquals(servers.Servers.shared().trackerUrl + "policy", shadowOf(web).getLastLoadedUrl());
        Host.screenshot(policy, "privacy_policy");
    }

    @Test
    public void aboutShowsNameAndVersionWithTheBannerHidden() throws Exception {
        API.saveGuestBool(true);
        SettingsUI settings = settings();
        About about = (About) open(settings, settings.initSettings.rel_about);
        Host.screenshot(about, "about");
        assertEquals("Sleep Tracker", ((TextView) about.findViewById(R.id.txt_app_name)).getText().toString());
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.txt_version)).getText().toString());
        // mAdView is a static field, read from the class rather than the activity.
        assertEquals(View.GONE, About.mAdView.getVisibility());
        // The back button finishes About.
        about.findViewById(R.id.rel_back_about).performClick();
        assertTrue(about.isFinishing());
    }
}
