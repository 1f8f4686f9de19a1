/*
 * Drives the app's account flows end to end under Robolectric, each test starting from a launch
 * through the splash. The flows are guest entry, sign in with its validation alerts, sign up with
 * the gender, height and weight pickers, Facebook sign up followed by a later sign in, and forgot
 * password. Host launches the app, waits for the next screen and takes screenshots, while API
 * registers accounts on the tracker server and reads back the stored profile. The helpers imitate
 * a user: keys typed one at a time, alerts read and dismissed, and picker wheels turned with their
 * change listeners fired.
 */
package com.zalrirex.sleeptracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.zalrirex.sleeptracker.Class.API;
import com.zalrirex.sleeptracker.Intro.ForgotPassword;
import com.zalrirex.sleeptracker.Intro.Signup;
import com.zalrirex.sleeptracker.Intro.WelcomeScreen;
import com.zalrirex.sleeptracker.Main.Start.Home;
import com.zalrirex.sleeptracker.Main.UI.initSignup;
import com.zalrirex.sleeptracker.Main.UI.initWelcomeScreen;
import com.zalrirex.sleeptracker.Request.ENDPOINTS;

import java.time.Duration;
import java.util.ArrayList;

import host.Host;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** J2-J6: guest, sign in, sign up, Facebook and forgot password, each from the launcher. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {

    @After
    public void signOutOfFacebook() {
        // Cleared after each test so the next test's Facebook buttons start with no token.
        AccessToken.setCurrentAccessTokenForTest(null, null, null, null);
    }

    @Test
    public void guestReachesHomeAndStaysGuestOnTheNextLaunch() throws Exception {
        WelcomeScreen welcome = welcome();
        click(welcome.initWelcomeScreen.rel_guest);
        // Guest entry opens Home directly, storing the guest flag without a login.
        next(welcome, Home.class);
        assertTrue(API.getGuestBoolean());
        assertFalse(API.isLoggedIn());
        // A second launch must go straight to Home, which launch checks through next.
        Host.screenshot(launch(Home.class), "home-guest");
    }

    @Test
    public void signInShowsEachMistakeThenOpensHome() throws Exception {
        WelcomeScreen welcome = welcome();
        // nanoTime gives each run a new address on the shared server.
        String email = email("in");
        // Created through the server directly, so only the sign-in path goes through the UI.
        register(email, "secret1");
        initWelcomeScreen ui = welcome.initWelcomeScreen;
        click(ui.sign_in);
        assertEquals(View.VISIBLE, ui.signin_rel.getVisibility());
        type(ui.password_signin, "secret1");
        click(ui.rel_done_signin);
        // The loader appears on submit and is hidden only once the validation alert is dismissed.
        assertEquals(View.VISIBLE, welcome.rel_loadermex.getVisibility());
        assertEquals("Please enter an e-mail address!", alert());
        assertEquals(View.GONE, welcome.rel_loadermex.getVisibility());
        // An address with an @ but no domain suffix gets the validity alert rather than the
        // empty-field one.
        type(ui.email_signin, "someone@nowhere");
        click(ui.rel_done_signin);
        assertEquals("Please enter a valid e-mail address!", alert());
        // type appends, so each field is cleared before being retyped.
        ui.email_signin.setText("");
        type(ui.email_signin, email);
        ui.password_signin.setText("");
        type(ui.password_signin, "wrong12");
        click(ui.rel_done_signin);
        assertEquals("The user name or password is incorrect.", alert());
        Host.screenshot(welcome, "welcome-signin");
        ui.password_signin.setText("");
        type(ui.password_signin, "secret1");
        // The keyboard's Done action submits the form just as the button does.
        ui.password_signin.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(View.VISIBLE, welcome.rel_loadermex.getVisibility());
        Host.screenshot(next(welcome, Home.class), "home");
        assertTrue(API.isLoggedIn());
        // The server profile, read with the token the app stored, shows the sign-in reached the
        // server.
        assertEquals(email, profile().getString("Username"));
        // Relaunching must land on Home while the login is stored.
        launch(Home.class);
    }

    @Test
    public void signUpChecksEmailPasswordAndNameThenSavesTheProfile() throws Exception {
        WelcomeScreen welcome = welcome();
        initWelcomeScreen ui = welcome.initWelcomeScreen;
        String email = email("up");
        // Types the address up to its first dot, e.g. "up123@example", which is refused; the next
        // type appends the rest, ".com", completing the address.
        type(ui.email_signup, email.substring(0, email.indexOf('.')));
        click(ui.rel_signup_next);
        assertEquals("Please add a valid email!", alert());
        type(ui.email_signup, email.substring(email.indexOf('.')));
        Host.screenshot(welcome, "welcome-signup");
        click(ui.rel_signup_next);
        Signup signup = next(welcome, Signup.class);
        // With no sheet open, back finishes Signup, and the next tap opens a fresh one.
        signup.onBackPressed();
        assertTrue("Back leaves Signup when no sheet is open", signup.isFinishing());
        click(ui.rel_signup_next);
        signup = next(welcome, Signup.class);
        initSignup form = signup.initSignup;
        assertEquals(email, form.email_signup.getText().toString());
        // Five characters. The name check fires before the password check, and appending "6" later
        // makes "123456", six characters.
        type(form.password_signup, "12345");
        click(form.rel_doneSignup);
        assertEquals("Please add your Name!", alert());
        type(form.name_signup, "Ann Lee");
        click(form.rel_doneSignup);
        assertEquals("Your password should contain at least 6 characters!", alert());
        type(form.password_signup, "6");
        click(form.rel_gender_signup);
        // 500 ms of looper time lets the sheet's animation finish.
        animate();
        assertEquals(View.VISIBLE, form.select_gender_dialog.getVisibility());
        Host.screenshot(signup, "signup-gender");
        // Back first closes the open gender sheet, leaving Signup running.
        signup.onBackPressed();
        animate();
        assertFalse("Back closes the gender sheet first", signup.isFinishing());
        assertEquals(View.INVISIBLE, form.select_gender_dialog.getVisibility());
        click(form.rel_gender_signup);
        animate();
        assertEquals(View.VISIBLE, form.genderButtons.getVisibility());
        // A translation of 0 means the buttons have slid fully into place.
        assertEquals(0f, form.genderButtons.getTranslationY(), 0f);
        click(form.select_female_button_createprofile);
        animate();
        assertEquals("Female", form.gender_signup.getText().toString());
        type(form.age_signup, "34");
        click(form.rel_height_signup);
        pick(R.id.unit_picker, 0);
        pick(R.id.feetPicker, 30); // 5'09"
        ok();
        assertEquals("5'09\"", form.height_signup.getText().toString());
        click(form.rel_height_signup);
        // Switching to centimetres and back must rewrite the field from the cm value: 180 cm shows
        // as 5'11".
        pick(R.id.unit_picker, 1);
        pick(R.id.cmPicker, 80); // 180 cm
        pick(R.id.unit_picker, 0);
        assertEquals("the field follows the switch back", "5'11\"", form.height_signup.getText().toString());
        // Back to 5'09" before confirming; its 69 inches are 175.26 cm, stored as "175" below.
        pick(R.id.feetPicker, 30);
        ok();
        click(form.rel_weight_signup);
        pick(R.id.unit_picker_weight, 1);
        pick(R.id.kg_picker, 40); // 70 kg
        ok();
        assertEquals("70 kg", form.weight_signup.getText().toString());
        Host.screenshot(signup, "signup");
        click(form.rel_doneSignup);
        // Done with every field valid saves the profile and opens Home.
        next(signup, Home.class);
        JSONObject p = profile();
        assertEquals(email, p.getString("Username"));
        assertEquals("Ann Lee", p.getString("FullName"));
        assertEquals("Female", p.getString("Gender"));
        assertEquals("34", p.getString("Age"));
        assertEquals("175", p.getString("Height"));
        assertEquals("70", p.getString("Weight"));
    }

    @Test
    public void facebookSignsUpANewUserThenSignsTheKnownUserIn() throws Exception {
        WelcomeScreen welcome = welcome();
        String email = email("fb");
        click(welcome.initWelcomeScreen.signup_fb);
        // Without a token the Facebook tap must leave the screen in place and the loader hidden.
        Host.idleFor(100);
        assertNull("no token: the sign-in is cancelled", Host.nextOrNull(welcome));
        assertEquals(View.GONE, welcome.rel_loadermex.getVisibility());
        // A token whose user shares no e-mail must end in the required-field alert.
        AccessToken.setCurrentAccessTokenForTest("fb-token", "1000", "No Mail", null); // e-mail not shared
        click(welcome.initWelcomeScreen.signup_fb);
        assertEquals("The Email field is required.", alert());
        assertEquals(View.GONE, welcome.rel_loadermex.getVisibility());
        // With an e-mail, the new user goes to Signup, where the password row is hidden.
        AccessToken.setCurrentAccessTokenForTest("fb-token", "1001", "Fay Bee", email);
        click(welcome.initWelcomeScreen.signup_fb);
        Signup signup = next(welcome, Signup.class);
        assertEquals(View.GONE, signup.initSignup.rel_password_signup.getVisibility());
        Host.screenshot(signup, "signup-facebook");
        click(signup.initSignup.rel_doneSignup);
        assertEquals("Please add your Name!", alert());
        type(signup.initSignup.name_signup, "Fay Bee");
        click(signup.initSignup.rel_doneSignup);
        next(signup, Home.class);
        assertEquals("Fay Bee", profile().getString("FullName"));
        // The same Facebook user on a new phone: the sign-in tab's button, a known account.
        API.prefs.edit().clear().commit();
        // A fresh launch after the stored preferences were wiped.
        welcome = welcome();
        click(welcome.initWelcomeScreen.sign_in);
        // The sign-in tab's Facebook button finds the existing account and goes straight to Home.
        click(welcome.initWelcomeScreen.signin_fb);
        next(welcome, Home.class);
        assertTrue(API.getBoolean("ImLoggedWithFacebook"));
        assertEquals("Fay Bee", profile().getString("FullName"));
    }

    @Test
    public void forgotPasswordAnswersKnownAndUnknownAddresses() throws Exception {
        WelcomeScreen welcome = welcome();
        String email = email("forgot");
        register(email, "secret1");
        click(welcome.initWelcomeScreen.sign_in);
        click(welcome.initWelcomeScreen.rel_forgot_password);
        ForgotPassword forgot = next(welcome, ForgotPassword.class);
        // The answers are checked in order: empty field, then unknown address, then the known
        // address, after which the screen finishes.
        click(forgot.rel_send_forgot);
        assertEquals("Please enter your email!", alert());
        type(forgot.email_forgot, "nobody@example.com");
        click(forgot.rel_send_forgot);
        assertEquals("Invalid email address!", alert());
        // An error alert keeps ForgotPassword open.
        assertFalse(forgot.isFinishing());
        forgot.email_forgot.setText("");
        type(forgot.email_forgot, email);
        Host.screenshot(forgot, "forgot");
        click(forgot.rel_send_forgot);
        assertEquals("An email was sent to " + email + " with additional information to change your password!", alert());
        assertTrue(forgot.isFinishing());
    }

    // ---- helpers ----

    private static String email(String what) {
        // A new address on each call, so accounts do not clash with those made by earlier runs.
        return what + System.nanoTime() + "@example.com";
    }

    /**
     * Launches the app and returns the screen the splash opens. With native
     * graphics the host draws no frame by itself: the first frame, which starts the splash
     * animation, is drawn here as the phone's screen would draw it.
     */
    private static <T extends Activity> T launch(Class<T> type) throws Exception {
        // Permissions are granted before launch so no permission prompt stops the splash.
        Host.grantPermissions();
        Activity splash = Host.launch();
        // This screenshot draws the splash's first frame, which starts its animation.
        Host.screenshot(splash, "splash");
        return next(splash, type);
    }

    private static WelcomeScreen welcome() throws Exception {
        return launch(WelcomeScreen.class);
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        Activity[] next = new Activity[1];
        // The one-slot array lets the lambda keep the screen it found; the wait lasts up to 10000
        // ms and then fails with the message.
        assertTrue("no next screen", Host.waitFor(() -> (next[0] = Host.nextOrNull(from)) != null, 10000));
        // The exact class must match; a subclass fails.
        assertEquals(type, next[0].getClass());
        return type.cast(next[0]);
    }

    /** A tap; what it posts runs when the test next idles the main looper. */
    private static void click(View view) {
        // performClick returns true only when a click listener ran, so a view without one fails
        // the test.
        assertTrue(view.performClick());
    }

    /** Types key by key, as a user does, so the fields' watchers see each change. */
    private static void type(TextView field, String text) {
        field.requestFocus();
        for (char c : text.toCharArray()) {
            field.append(String.valueOf(c));
        }
        // Runs the work the field's watchers posted before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void animate() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Waits for the app's alert, reads it and taps its OK. */
    private static String alert() throws Exception {
        // Polls for up to 10000 ms until the most recently created dialog is showing.
        assertTrue("no alert", Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Reads the title view of the app's custom alert layout.
        String text = ((TextView) dialog.findViewById(R.id.txt_alertTitle)).getText().toString();
        dialog.findViewById(R.id.txt_option1).performClick();
        // Idling lets the dismissal and anything it posted run.
        shadowOf(Looper.getMainLooper()).idle();
        return text;
    }

    /** Turns a wheel of the open picker dialog to the given row, as a user's swipe does. */
    private static void pick(int id, int value) {
        NumberPicker picker = ShadowDialog.getLatestDialog().findViewById(id);
        int old = picker.getValue();
        // setValue does not call the change listener, so the test calls it with the old and new
        // values, as a swipe would.
        picker.setValue(value);
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
    }

    /**
     * The picker dialog's neutral button confirms the choice, and idling applies its result to the
     * form.
     */
    private static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An account made on the tracker server, as another phone would make it. */
    private static void register(String email, String password) throws Exception {
        JSONObject body = new JSONObject().put("Email", email).put("Password", password);
        // A 200 status is required, or the test fails before touching the UI.
        assertEquals(200, API.getStatusCode(API.getJSON(ENDPOINTS.SIGN_UP, "POST", body, null)));
    }

    /** The server's profile of the signed-in user, read with the token the app stored. */
    private static JSONObject profile() throws Exception {
        ArrayList<String> answer = API.getJSON(ENDPOINTS.USER, "GET", null, null);
        assertEquals(200, API.getStatusCode(answer));
        // Element 2 of the answer is parsed as the profile JSON; getStatusCode reads the status
        // from the same list.
        return new JSONObject(answer.get(2));
    }
}
