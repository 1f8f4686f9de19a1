package com.zalrirex.sleeptracker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalrirex.sleeptracker.Class.API;
import com.zalrirex.sleeptracker.CustomControls.ClockRotator;
import com.zalrirex.sleeptracker.CustomControls.Core.AlarmToneManager;
import com.zalrirex.sleeptracker.CustomControls.Core.BackgroundTracking;
import com.zalrirex.sleeptracker.CustomControls.Core.Core;
import com.zalrirex.sleeptracker.CustomControls.Core.SleepAlgorithm;
import com.zalrirex.sleeptracker.CustomControls.Core.SoundscapeManager;
import com.zalrirex.sleeptracker.CustomControls.Core.StockSoundscapeLoader;
import com.zalrirex.sleeptracker.CustomControls.Graphs.ProgressClockRotator;
import com.zalrirex.sleeptracker.CustomControls.SlideAction;
import com.zalrirex.sleeptracker.Intro.WelcomeScreen;
import com.zalrirex.sleeptracker.Main.History.HistoryHolder;
import com.zalrirex.sleeptracker.Main.History.PostSleep;
import com.zalrirex.sleeptracker.Main.Start.Home;
import com.zalrirex.sleeptracker.Main.Start.TrackingView;
import com.zalrirex.sleeptracker.Main.UI.initWelcomeScreen;
import com.zalrirex.sleeptracker.Request.ENDPOINTS;
import com.zalrirex.sleeptracker.Request.Parsers.NotesOBJ;
import com.zalrirex.sleeptracker.Request.Task.SignUpTask;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicIntegerArray;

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
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** J12-J15: a night from Home's start: tracking, the alarm, the results, saving them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NightTest {
    // Nights as minutes, 'm' with movement, '.' still. A: asleep (light) at 6, deep at 11, 15 minutes.
    // B: as A, then turns over at 12 (light) and is awake from 14 until light again at 19, 20 minutes.
    private static final String NIGHT_A = "m" + "....." + "....." + "....";
    private static final String NIGHT_B = "m" + "....." + "....." + "mmm" + "....." + ".";
    private static final String WIFI = "Your sleep has been submitted, check next time you are on WiFi!";

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private final TimeZone zone = TimeZone.getDefault();
    private Sensor accelerometer;
    private BackgroundTracking service;

    /** The phone's part: what a user grants, a media decoder, an accelerometer, the battery, the service binder. */
    @Before
    public void phone() {
        Host.grantPermissions();
        API.init(app);
        // arrayNotesToSend is static and outlives a test, so it is emptied first.
        NotesOBJ.arrayNotesToSend.clear();
        // Every media file reports 60 seconds long and ready without delay, so players can reach
        // STARTED.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Every player the app creates is collected here; playing() and the source checks search
        // this list.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
        // The battery reports itself unplugged, so the tracking screen shows its battery hint.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, 0));
        // One service instance is built here and handed out as the bind result. The screens
        // therefore bind to the object this class inspects through service.
        service = Robolectric.buildService(BackgroundTracking.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BackgroundTracking.class), service.onBind(null));
    }

    @After
    public void clock() {
        // Restores the default zone, which is global to the JVM, after savedAsGuest and
        // fallAsleepTimeCountsFromTheStart change it.
        TimeZone.setDefault(zone);
    }

    /** J12: the soundscape plays when on, the battery hint hides for good, still minutes go light then deep; the end frees the accelerometer. */
    @Test
    public void tracking() throws Exception {
        API.saveBool_SOUNDSCAPE("ON");
        // Levels are saved as name^volume, so River gets a player volume of 0.5.
        app.getSharedPreferences("SoundLevels", 0).edit().putString("SoundLevels", "River^0.5").commit();
        TrackingView tracking = tracking(tapStart(home()));
        assertTrue(playing("Soundscapes/River.mp3"));
        View hint = tracking.findViewById(R.id.rlBatery);
        assertEquals(View.VISIBLE, hint.getVisibility());
        Host.screenshot(tracking, "night-tracking");
        tracking.findViewById(R.id.rlDontShow).performClick();
        assertEquals(View.GONE, hint.getVisibility());
        assertTrue(API.getBoolean("isPlugged"));
        night(service.getSleepAlgorithm(), NIGHT_A);
        // Pairs of minute and state: awake from 0, light from 6, deep from 11.
        assertArrayEquals(new int[]{0, 0, 6, 1, 11, 2}, service.getSleepAlgorithm().getStateArray());
        assertEquals(PostSleep.class, holdStop(tracking).getClass());
        // No sensor listeners are left: stopping the night unregistered the accelerometer.
        assertTrue(shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).getListeners().isEmpty());
    }

    /**
     * J13: in the wake-up window a movement rings (tone, vibration) until a swipe snoozes it; a never-moved snooze bar
     * does not ring again at once; it rings again after the snooze until a tap; a full turn ends a night too short to save,
     * and leaves no new core in the service: a movement afterwards rings nothing.
     */
    @Test
    public void alarm() throws Exception {
        alarmInTwoMinutes("ON");
        API.saveBool_SNOOZE("ON");
        app.getSharedPreferences("SoundLevels", 0).edit().putString("SoundLevels", "River^0.5").commit();
        TrackingView tracking = tracking(tapStart(home()));
        // The soundscape switch is not set here, so River stays silent even with its level saved.
        assertFalse(playing("Soundscapes/River.mp3"));
        move();
        Host.idleFor(3000);
        assertTrue(ringing());
        assertArrayEquals(new long[]{1500, 1000}, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
        TextView snooze = tracking.findViewById(R.id.txt_interval_second);
        assertEquals("Tap to Snooze", snooze.getText().toString());
        Host.screenshot(tracking, "night-alarm");
        View swipe = tracking.findViewById(R.id.rl_Swipe);
        // A swipe from x 20 to 300 across the bar snoozes the ringing alarm.
        touch(swipe, MotionEvent.ACTION_DOWN, 20, 10);
        touch(swipe, MotionEvent.ACTION_UP, 300, 20);
        assertFalse(ringing());
        Host.idleFor(3000);
        // Only one tone player in all: the snoozed alarm has not started a second one by now.
        assertEquals(1, players.stream().filter(p -> source("Alarms/Digital.mp3").equals(p.getDataSource())).count());
        alarmTimeReached();
        assertTrue(ringing());
        snooze.performClick();
        assertFalse(ringing());
        Host.idleFor(1000);
        // Kept to show that ending the night leaves this core in place rather than starting a new
        // one.
        Core core = service.getSleepTrackingCore();
        View clock = tracking.findViewById(R.id.img_controll_sleep_second);
        float c = clock.getWidth() / 2f, r = clock.getWidth() * 0.35f;
        // Forty-one points 10 degrees apart on a circle of 0.35 width around the centre, from 0 to
        // 400 degrees, which is more than a full turn. The same c serves for x and y, so the clock
        // is taken as square.
        for (int i = 0; i <= 40; i++) {
            touch(clock, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, c + r * (float) Math.cos(i * Math.PI / 18), c + r * (float) Math.sin(i * Math.PI / 18));
        }
        assertTrue(tracking.isFinishing());
        assertEquals("Your sleep was very short and couldn't be Saved!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(tracking).getNextStartedActivity());
        Host.idleFor(1500);
        assertSame(core, service.getSleepTrackingCore());
        move();
        Host.idleFor(1500);
        assertFalse(ringing());
    }

    /** J13: with the wake-up window switched off a movement does not ring; at its time the alarm rings until the stop button. */
    @Test
    public void windowOffRingsAtItsTimeUntilStopped() throws Exception {
        alarmInTwoMinutes("OFF");
        TrackingView tracking = tracking(tapStart(home()));
        move();
        assertFalse(ringing());
        alarmTimeReached();
        assertTrue(ringing());
        holdStop(tracking);
        assertFalse(ringing());
    }

    /** A service destroyed in the night (its task removed, or stopped by the system) ends the ringing alarm and frees the accelerometer. */
    @Test
    public void destroyedServiceEndsItsNight() throws Exception {
        alarmInTwoMinutes("ON");
        tracking(tapStart(home()));
        alarmTimeReached();
        assertTrue(ringing());
        service.onDestroy();
        assertFalse(ringing());
        assertTrue(shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).getListeners().isEmpty());
    }

    /**
     * Before the service has connected: the back dialog's Yes closes the screen, the stop button ends a night
     * too short to save, and a closed screen's clock thread ends.
     */
    @Test
    public void endedBeforeTheServiceConnects() throws Exception {
        // Binding to the service fails, so the screens never get a connected service.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, BackgroundTracking.class));
        // The screens are built directly, not through the splash, so the files are unpacked here.
        new StockSoundscapeLoader(app).updateStockResources(); // as the splash does
        assertTrue(Host.waitFor(() -> new File(Environment.getExternalStorageDirectory(), "Sleep Tracker UEVO/Soundscapes/River.mp3").exists(), 5000));
        // Threads already running are taken out later, so only the two new screens' clocks are
        // counted.
        List<Thread> before = clockThreads();
        ActivityController<TrackingView> left = Robolectric.buildActivity(TrackingView.class).setup();
        ActivityController<TrackingView> stopped = Robolectric.buildActivity(TrackingView.class).setup();
        // Lets each screen start its clock thread.
        Host.idleFor(200);
        List<Thread> clocks = clockThreads();
        clocks.removeAll(before);
        assertEquals(2, clocks.size());
        left.get().onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_option1).performClick();
        assertTrue(left.get().isFinishing());
        left.pause().stop().destroy();
        // Null, because the short night opens no next screen.
        assertNull(holdStop(stopped.get()));
        assertEquals("Your sleep was very short and couldn't be Saved!", ShadowToast.getTextOfLatestToast());
        stopped.pause().stop().destroy();
        // Each closed screen's clock thread must end within three seconds.
        for (Thread clock : clocks) {
            clock.join(3000);
            assertFalse(clock.isAlive());
        }
    }

    /** The tracking screens' clock threads running now. */
    private static List<Thread> clockThreads() {
        List<Thread> clocks = new ArrayList<>();
        Thread.getAllStackTraces().forEach((thread, stack) -> {
            // Clock threads are known by a TrackingView CountDownRunner frame anywhere in their
            // stack.
            if (Arrays.stream(stack).anyMatch(frame -> frame.getClassName().endsWith("TrackingView$CountDownRunner"))) clocks.add(thread);
        });
        return clocks;
    }

    /** J14: with feelings on, a night with an awakening goes to Feelings, then PostSleep shows its values and moods. */
    @Test
    public void results() throws Exception {
        API.saveRecordOnFeelings("ON");
        TrackingView tracking = tracking(tapStart(home()));
        night(service.getSleepAlgorithm(), NIGHT_B);
        Activity feelings = holdStop(tracking);
        feelings.findViewById(R.id.positive_feelings).performClick();
        feelings.findViewById(R.id.neutral_dreams).performClick();
        Host.screenshot(feelings, "night-feelings");
        feelings.findViewById(R.id.next_save_sleep).performClick();
        Activity post = Host.next(feelings);
        Host.screenshot(post, "night-postsleep");
        // NIGHT_B's 20 minutes are light 5+2+1 = 8 (40%), deep 1 (5%) and awake 6+5 = 11 (55%).
        // Efficiency is light plus deep, 9 of 20 = 45%.
        assertEquals("45.00%", text(post, R.id.txt_value_sleep_efficiency));
        assertEquals("40%", text(post, R.id.txt_value_light_sleep));
        assertEquals("5%", text(post, R.id.txt_value_deep_sleep));
        assertEquals("55%", text(post, R.id.txt_value_awake));
        assertEquals("00:20", text(post, R.id.txt_value_duration));
        assertEquals("2", text(post, R.id.txt_value_interruptions));
        assertEquals(R.mipmap.results_feeling_positive, shadowOf(post.findViewById(R.id.img_you_woke_up).getBackground()).getCreatedFromResId());
        assertEquals(R.mipmap.results_feeling_neutral, shadowOf(post.findViewById(R.id.img_you_dreamt).getBackground()).getCreatedFromResId());
        View rows = post.findViewById(R.id.rel_location);
        // Climbs from a row to the nearest ScrollView so the end of the results can be scrolled
        // into view.
        while (!(rows instanceof ScrollView)) {
            rows = (View) rows.getParent();
        }
        rows.scrollTo(0, rows.getHeight());
        Host.screenshot(post, "night-postsleep-end");
    }

    /** J15 signed in: a refused post offers to try again; Save posts the night, efficiency a percent, and asks for History. */
    @Test
    public void savedSignedIn() throws Exception {
        signUp();
        TrackingView tracking = tracking(tapStart(home()));
        night(service.getSleepAlgorithm(), NIGHT_A);
        Activity post = holdStop(tracking);
        // The working token is kept aside and replaced, so the first post is refused. It is put
        // back before the retry.
        String token = API.getFromPrefs("auth_token");
        API.save("auth_token", "expired");
        post.findViewById(R.id.save_results).performClick();
        assertTrue(Host.waitFor(() -> "An error has occurred.".equals(dialog()), 10000));
        API.save("auth_token", token);
        // Retries the post, now with the working token.
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_option1).performClick();
        assertTrue(Host.waitFor(post::isFinishing, 10000));
        assertEquals(HistoryHolder.class.getName(), shadowOf(post).getNextStartedActivity().getComponent().getClassName());
        JSONArray nights = serverNights();
        assertEquals(1, nights.length());
        // NIGHT_A is 6 awake, 5 light and 4 deep minutes, so 9 asleep of 15 gives 60.00.
        assertEquals("60.00", nights.getJSONObject(0).getString("Efficiency"));
        // The state pairs seen while tracking, closed by minute 15 with -1 when the night is
        // stopped.
        assertEquals("[0,0,6,1,11,2,15,-1]", nights.getJSONObject(0).getJSONArray("Graph").toString());
    }

    /** J15 offline: Save queues the night with the WiFi message; the next Home start online sends it. */
    @Test
    public void savedOffline() throws Exception {
        signUp();
        TrackingView tracking = tracking(tapStart(home()));
        night(service.getSleepAlgorithm(), NIGHT_B);
        Activity post = holdStop(tracking);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        ProxySelector proxies = ProxySelector.getDefault();
        // With no active network and every proxy lookup throwing, the save has to queue the night.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ProxySelector.setDefault(new ProxySelector() { // no network: no connection gets out
            @Override
            public List<Proxy> select(URI uri) {
                throw new IllegalStateException("offline");
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        // The network comes back in finally, even when a check fails, so later steps and tests are
        // online.
        try {
            post.findViewById(R.id.save_results).performClick();
            assertTrue(Host.waitFor(() -> WIFI.equals(dialog()), 10000));
            assertEquals(1, new JSONArray(API.getFailedMeasures()).length());
        } finally {
            ProxySelector.setDefault(proxies);
            shadowOf(connectivity).setActiveNetworkInfo(network);
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_option1).performClick();
        assertEquals(HistoryHolder.class.getName(), shadowOf(post).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, serverNights().length());
        // Starting Home online sends the queue, which afterwards is the empty string.
        Host.start(Home.class, null);
        assertTrue(Host.waitFor(() -> serverNights().length() == 1, 10000));
        // The queued NIGHT_B arrives with its 45.00 efficiency.
        assertEquals("45.00", serverNights().getJSONObject(0).getString("Efficiency"));
        assertEquals("", API.getFailedMeasures());
    }

    /** J15 guest, notes on: closing asks first, "Save!" keeps the night on the phone (percent, 24-hour Stop) and forgets its notes. */
    @Test
    public void savedAsGuest() throws Exception {
        // Shifts the default zone so the local hour is 18. Offsets over 14 are wrapped back a day:
        // at UTC 02:xx the offset 16 is used as -8, still 18:xx. At 18:xx a Stop written on a
        // 12-hour clock would fall before Start.
        int offset = 18 - ZonedDateTime.now(ZoneOffset.UTC).getHour(); // the phone's clock reads 18:xx
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset > 14 ? offset - 24 : offset)));
        API.saveRecordOnNotes("ON");
        Activity notes = tapStart(home());
        ((ListView) notes.findViewById(R.id.notes_list)).performItemClick(null, 0, 0);
        notes.findViewById(R.id.rel_save_notes).performClick();
        TrackingView tracking = tracking(Host.next(notes));
        night(service.getSleepAlgorithm(), NIGHT_A);
        Activity post = holdStop(tracking);
        assertEquals("Drank Coffee", text(post, R.id.txt_value_sleep_notes));
        post.findViewById(R.id.close_results).performClick();
        assertEquals("Are you sure you want to exit without saving?", dialog());
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_option1).performClick();
        assertEquals(HistoryHolder.class.getName(), shadowOf(post).getNextStartedActivity().getComponent().getClassName());
        JSONObject night = new JSONObject(API.getGuestSleep());
        // Here the efficiency is a number, 60 for NIGHT_A, where the server copy gives "60.00".
        assertEquals(60, night.getDouble("Efficiency"), 0.01);
        assertEquals("Drank Coffee", night.getString("Note"));
        assertFalse(LocalDateTime.parse(night.getString("Stop")).isBefore(LocalDateTime.parse(night.getString("Start"))));
        // The chosen notes are forgotten once the night is saved.
        assertTrue(NotesOBJ.arrayNotesToSend.isEmpty());
    }

    /** SleepAlgorithm: jolts (one reading a minute) and tremor (under the threshold) are no movement; one moving minute does not wake light sleep. */
    @Test
    public void sleepPhaseRules() throws Exception {
        // Six jolt minutes count as still: light sleep at 5, stopped at 6. In the second case the
        // moving minute 5 leaves light sleep on and puts deep sleep at 11.
        String[][] cases = {{"jjjjjj", "[0, 0, 5, 1, 6, -1]"}, {".....m.....", "[0, 0, 5, 1, 11, 2, 11, -1]"}};
        for (String[] night : cases) {
            SleepAlgorithm algorithm = new SleepAlgorithm(app);
            algorithm.startTracking();
            night(algorithm, night[0]);
            algorithm.stopTracking();
            // The night string is the failure message, naming the case.
            assertEquals(night[0], night[1], Arrays.toString(algorithm.getStateArray()));
        }
    }

    /** The slider: a quick swipe begun off its knob neither flings the knob nor completes the slide. */
    @Test
    public void slideBegunOffTheKnobDoesNotComplete() throws Exception {
        SlideAction slide = new SlideAction(Robolectric.buildActivity(Activity.class).setup().get());
        boolean[] complete = new boolean[1];
        slide.eventCallbacks = () -> complete[0] = true;
        // Laid out and drawn once, as on screen, before it is touched.
        slide.layout(0, 0, 600, 100);
        slide.draw(new Canvas(Bitmap.createBitmap(600, 100, Bitmap.Config.ARGB_8888)));
        // Pressed at mid-width, off the knob, then dragged quickly to 550 and released.
        touch(slide, MotionEvent.ACTION_DOWN, 300, 50);
        touch(slide, MotionEvent.ACTION_MOVE, 550, 50);
        touch(slide, MotionEvent.ACTION_UP, 550, 50);
        // Gives any fling time to finish before completion is checked.
        Host.idleFor(1000);
        assertFalse(complete[0]);
    }

    /** The tracking dial, a drag begun in its centre and turned back across the top: a full turn back cancels. */
    @Test
    public void trackingDialCancelsOnAFullTurnBack() throws Exception {
        ProgressClockRotator dial = new ProgressClockRotator(Robolectric.buildActivity(Activity.class).setup().get());
        boolean[] cancelled = new boolean[1];
        dial.eventCallbacks = new ProgressClockRotator.EventCallbacks() {
            public void touchBegun() { }
            public void touchEnded() { }
            public void alarmCanceled() { cancelled[0] = true; }
        };
        dial.layout(0, 0, 400, 400);
        dial.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
        // Pressed 75 px right of the centre (200, 200), inside the ring.
        touch(dial, MotionEvent.ACTION_DOWN, 275, 200);
        for (int i = 0; i <= 51; i++) { // 1.02 turns back
            // Angles fall from 0.05 to -0.97 turns in steps of 0.02. With y pointing down, falling
            // angles move up over the top of the ring of radius 150.
            double angle = 2 * Math.PI * (0.05 - 0.02 * i);
            touch(dial, MotionEvent.ACTION_MOVE, 200 + 150 * (float) Math.cos(angle), 200 + 150 * (float) Math.sin(angle));
        }
        assertTrue(cancelled[0]);
    }

    /** The in-progress rotator cancels on a full turn of one drag, not when a drag begins far from the last or off the ring. */
    @Test
    public void clockRotatorCancelsOnlyOnAFullTurn() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView view = new ImageView(activity);
        ClockRotator rotator = new ClockRotator(view, 400, ClockRotator.ControlType.ALARM_IN_PROGRESS, activity);
        boolean[] cancelled = new boolean[1];
        rotator.eventCallbacks = new ClockRotator.EventCallbacks() {
            public void clockRotated(float amountMoved) { }
            public void alarmTimeChanged(int h, int m) { }
            public void startButtonTapped() { }
            public void alarmCancelled() { cancelled[0] = true; }
        };
        // Points are in turns around the ring. The second drag begins 0.2 turns from where the
        // first ended, and the third crosses 0 after starting off the ring.
        double[][] drags = {{0.8, 0.85, 0.9}, {0.1, 0.12}, {-1, 0.95, 0.99, 0.03}}; // -1: begun in the centre, off the ring
        for (double[] drag : drags) {
            for (int i = 0; i < drag.length; i++) {
                float x = drag[i] < 0 ? 275 : 200 + 150 * (float) Math.cos(2 * Math.PI * drag[i]);
                float y = drag[i] < 0 ? 200 : 200 + 150 * (float) Math.sin(2 * Math.PI * drag[i]);
                touch(view, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y);
            }
            // Ends the drag, and the pause keeps the drags apart.
            touch(view, MotionEvent.ACTION_UP, 0, 0);
            Host.idleFor(500);
        }
        assertFalse(cancelled[0]);
    }

    /**
     * Core's alarm window. Each alarm: window closed, open, open but held by a soundscape, open
     * then snoozed, open then snoozed for 0 minutes. None rings at bed time; a movement rings only
     * in an open window, once; the soundscape holds it until a phase change; a snooze closes it;
     * a snooze time reached rings once; a new alarm after a snooze opens its window again.
     */
    @Test
    public void alarmWindowRules() throws Exception {
        // The first alarm, 3 minutes ahead with a 1-minute window, is not yet in its window. The
        // others, 2 minutes ahead with 30, are.
        int[][] alarms = {{3, 1, 0, 1}, {2, 30, 0, 1}, {2, 30, 1, 1}, {2, 30, 0, 1}, {2, 30, 0, 0}}; // minutes ahead, window, soundscape, snooze
        AtomicIntegerArray rings = new AtomicIntegerArray(alarms.length);
        SleepAlgorithm[] sleepers = new SleepAlgorithm[alarms.length];
        Core[] cores = new Core[alarms.length];
        for (int i = 0; i < alarms.length; i++) {
            sleepers[i] = new SleepAlgorithm(app);
            // Core takes the soundscape flag, the snooze minutes and then the window minutes.
            cores[i] = new Core(sleepers[i], alarms[i][2] == 1, alarms[i][3], alarms[i][1]);
            int n = i;
            cores[i].eventCallbacks = new Core.EventCallbacks() {
                public void valuesUpdated(int slept, int wasted, int alarmHours, int alarmMinutes, int bedHours, int bedMinutes) {
                }

                public void alarmTriggered() {
                    rings.incrementAndGet(n);
                }

                public void alarmStopped() {
                }

                public void alarmSnoozed() {
                }
            };
            Calendar at = Calendar.getInstance();
            at.add(Calendar.MINUTE, alarms[i][0]);
            cores[i].startAlarm(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        }
        Host.idleFor(1500);
        assertEquals("[0, 0, 0, 0, 0]", rings.toString());
        cores[3].snoozeAlarm();
        cores[4].snoozeAlarm();
        // Two movements each, so an alarm that rang twice would show 2.
        for (SleepAlgorithm sleeper : sleepers) {
            sleeper.eventCallbacks.movementDetectedCallback();
            sleeper.eventCallbacks.movementDetectedCallback();
        }
        Host.idleFor(1500);
        // Only the open window and the 0-minute snooze ring. The soundscape holds the third alarm,
        // and the snooze closes the fourth.
        assertEquals("[0, 1, 0, 0, 1]", rings.toString());
        // A phase change releases the soundscape's hold, so the next movement rings.
        sleepers[2].eventCallbacks.sleepPhaseChangedCallback(SleepAlgorithm.States.LIGHT_SLEEP);
        Host.idleFor(1500);
        sleepers[2].eventCallbacks.movementDetectedCallback();
        assertEquals("[0, 1, 1, 0, 1]", rings.toString());
        Calendar again = Calendar.getInstance();
        again.add(Calendar.MINUTE, 2);
        // A new alarm on the snoozed core opens its window again.
        cores[3].startAlarm(again.get(Calendar.HOUR_OF_DAY), again.get(Calendar.MINUTE));
        Host.idleFor(1500);
        sleepers[3].eventCallbacks.movementDetectedCallback();
        assertEquals(1, rings.get(3));
        // Ends every alarm started here.
        for (Core core : cores) {
            core.stopAlarm();
        }
    }

    /** Core: the time taken to fall asleep counts from the start of tracking, across midnight too (the clock moved on 1:30). */
    @Test
    public void fallAsleepTimeCountsFromTheStart() {
        // Tracking starts under GMT. Moving the zone to GMT+01:30 before falling asleep makes the
        // clock read 1:30 later, past midnight after a 22:30 start, and the count must still be
        // 01:30.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
        SleepAlgorithm algorithm = new SleepAlgorithm(app);
        Core core = new Core(algorithm, false, 1, 0);
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+01:30"));
        algorithm.eventCallbacks.fellAsleep();
        assertEquals("01:30", core.getFallAsleepTime());
    }

    /**
     * Sound files: with no app folder, or with a file whose name has no dot or that cannot be decoded, the soundscapes
     * load and play without a crash; played again during their fade-out they keep playing; an undecodable tone still
     * vibrates; a second tone tryout releases the first player.
     */
    @Test
    public void soundFileRules() throws Exception {
        // No app folder exists yet, so the list is empty.
        assertTrue(new SoundscapeManager(app).getSoundscapeList().isEmpty());
        for (String file : new String[]{"Soundscapes/River.mp3", "Soundscapes/Bad.mp3", "Soundscapes/notes", "Alarms/Digital.mp3", "Alarms/Chime.mp3"}) {
            File made = new File(Environment.getExternalStorageDirectory(), "Sleep Tracker UEVO/" + file);
            made.getParentFile().mkdirs();
            // Empty files. Bad.mp3 and Digital.mp3 are made undecodable below, and notes has no
            // dot.
            assertTrue(made.createNewFile());
        }
        app.getSharedPreferences("SoundLevels", 0).edit().putString("SoundLevels", "River^0.5").commit();
        ShadowMediaPlayer.addException(source("Soundscapes/Bad.mp3"), new IOException("undecodable"));
        ShadowMediaPlayer.addException(source("Alarms/Digital.mp3"), new IOException("undecodable"));
        SoundscapeManager soundscapes = new SoundscapeManager(app);
        // Three soundscape files, two listed: the dotless one is left out.
        assertEquals(2, soundscapes.getSoundscapeList().size());
        soundscapes.playAudio();
        Host.idleFor(2500);
        soundscapes.stopPlaying();
        // Replayed 250 ms after stopping, while the fade-out runs.
        Host.idleFor(250);
        soundscapes.playAudio();
        Host.idleFor(2500);
        assertTrue(playing("Soundscapes/River.mp3"));
        assertEquals(0.5f, players.stream().filter(p -> source("Soundscapes/River.mp3").equals(p.getDataSource())).findFirst().get().getLeftVolume(), 0);
        AlarmToneManager tones = new AlarmToneManager(app);
        // Digital.mp3 cannot be decoded, yet the tone still vibrates.
        tones.playAlarmTone();
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        tones.tryAlarmTone("Chime");
        tones.tryAlarmTone("Chime");
        // The first Chime player has been released once the second tryout began.
        assertEquals(ShadowMediaPlayer.State.END, players.stream().filter(p -> source("Alarms/Chime.mp3").equals(p.getDataSource())).findFirst().get().getState());
    }

    /** Starts the app from the launcher (drawn, so its splash plays) and returns Home, as a guest when not signed in. */
    private Activity home() throws Exception {
        Activity splash = Host.launch();
        Host.screenshot(splash, "night-splash");
        Activity[] next = new Activity[1];
        assertTrue(Host.waitFor(() -> (next[0] = Host.nextOrNull(splash)) != null, 30000));
        assertTrue(Host.waitFor(() -> new File(Environment.getExternalStorageDirectory(), "Sleep Tracker UEVO/Alarms/Digital.mp3").exists(), 5000));
        if (next[0] instanceof WelcomeScreen) {
            ((initWelcomeScreen) next[0].findViewById(R.id.initWelcomeScreen)).rel_guest.performClick();
            return Host.next(next[0]);
        }
        return next[0];
    }

    /** Taps the centre of Home's dial; returns what it opens. */
    private Activity tapStart(Activity home) throws Exception {
        Host.screenshot(home, "night-home"); // the dial's first frame sets it up
        // Idles 800 ms and draws again before the tap.
        Host.idleFor(800);
        Host.screenshot(home, "night-home");
        View dial = home.findViewById(R.id.img_controll_sleep);
        touch(dial, MotionEvent.ACTION_DOWN, dial.getWidth() / 2f, dial.getHeight() / 2f);
        return Host.next(home);
    }

    /** The tracking screen once its service is bound and tracking and the alarm's timer has ticked. */
    private TrackingView tracking(Activity tracking) throws Exception {
        // Waits for the bound service to start its core, then lets the alarm's timer tick.
        assertTrue(Host.waitFor(() -> service.getSleepTrackingCore() != null, 5000));
        Host.idleFor(1500);
        return (TrackingView) tracking;
    }

    /** Holds the stop button while the phone draws it until its circle is full; returns the next screen. */
    private static Activity holdStop(TrackingView tracking) throws Exception {
        View stop = tracking.findViewById(R.id.stopButton);
        touch(stop, MotionEvent.ACTION_DOWN, stop.getWidth() / 2f, stop.getHeight() / 2f);
        Canvas frame = new Canvas(Bitmap.createBitmap(stop.getWidth(), stop.getHeight(), Bitmap.Config.ARGB_8888));
        // Each drawn frame fills more of the circle. At most 200 frames are drawn, stopping as
        // soon as the screen finishes.
        for (int i = 0; i < 200 && !tracking.isFinishing(); i++) {
            stop.draw(frame);
        }
        // May be null, as when a short night opens nothing.
        return Host.next(tracking);
    }

    /**
     * Each minute of a night ('m' movement, 'j' one jolt and a tremor, '.' still): its readings,
     * then the algorithm's minute step, its clock moved on a minute.
     */
    private void night(SleepAlgorithm algorithm, String minutes) throws Exception {
        // minutePassed is private, so it is called through reflection.
        Method step = SleepAlgorithm.class.getDeclaredMethod("minutePassed");
        step.setAccessible(true);
        for (char minute : minutes.toCharArray()) {
            if (minute == 'm') {
                move();
            } else if (minute == 'j') {
                reading(0);
                // A jolt to 1, then a tremor falling back by 0.1 per reading. The bound -0.05
                // still takes the last step, where float error leaves x slightly off zero.
                for (float x = 1; x > -0.05f; x -= 0.1f) {
                    reading(x);
                }
            }
            // Moving both clocks back 60000 ms makes the algorithm see a full minute gone without
            // waiting for one.
            for (String clock : new String[]{"lastMovement", "alarmActivationTimestamp"}) {
                Field field = SleepAlgorithm.class.getDeclaredField(clock);
                field.setAccessible(true);
                field.setLong(algorithm, field.getLong(algorithm) - 60000);
            }
            Thread.sleep(2);
            step.invoke(algorithm);
        }
    }

    private void move() {
        // Gravity stays on z at 9.81 while x jumps to 1 and back.
        reading(0);
        reading(1);
        reading(0);
    }

    private void reading(float x) {
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{x, 0, 9.81f}).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
    }

    private DataSource source(String file) {
        return DataSource.toDataSource(app, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "Sleep Tracker UEVO/" + file)));
    }

    /** As Alarm settings saves it: the alarm on, two minutes ahead, its 30-minute wake-up window switched ON or OFF. */
    private static void alarmInTwoMinutes(String window) {
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, 2);
        API.saveBool_ALARM("ON");
        // HH:mm is the 24-hour form, so past midnight the alarm reads as 00:xx.
        API.saveTimeAlarm(new SimpleDateFormat("HH:mm").format(at.getTime()));
        API.saveBool_WAKE_UP_WINDOW(window);
        API.saveWakeUpWindow_TIME(30);
    }

    /** The alarm tone plays and the phone vibrates. */
    private boolean ringing() {
        return playing("Alarms/Digital.mp3") && shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
    }

    /** Moves the alarm's time to now, as when the alarm or snooze time is reached; returns once it has rung for 3 seconds. */
    private void alarmTimeReached() throws Exception {
        Field alarmTime = Core.class.getDeclaredField("alarmTime");
        alarmTime.setAccessible(true);
        // Setting alarmTime to now stands for the alarm or snooze time being reached.
        alarmTime.setLong(service.getSleepTrackingCore(), System.currentTimeMillis());
        Host.idleFor(3000);
    }

    private boolean playing(String file) {
        return players.stream().anyMatch(p -> source(file).equals(p.getDataSource()) && p.getState() == ShadowMediaPlayer.State.STARTED);
    }

    /** Signs a new user up on the tracker server through the app's SignUpTask. */
    private void signUp() throws Exception {
        // The nanoTime in the address gives a new account on every run.
        new SignUpTask("night" + System.nanoTime() + "@example.com", "secret1", (ok, message, user) -> { }, app).execute();
        assertTrue(Host.waitFor(API::isLoggedIn, 10000));
    }

    /** The signed-in user's nights on the tracker server. */
    private static JSONArray serverNights() {
        try {
            // Checked exceptions are wrapped so this can run inside waitFor lambdas. Element 2 of
            // the reply is parsed as the nights.
            return new JSONArray(API.getJSON(ENDPOINTS.SLEEPS, "GET", null, null).get(2));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog is showing, so waits keep polling.
        return dialog == null || !dialog.isShowing() ? null : ((TextView) dialog.findViewById(R.id.txt_alertTitle)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void touch(View view, int action, float x, float y) {
        // Each event starts at downTime 0 and is recycled after dispatch.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
