/*
 * Robolectric tests of what a guest does before sleep. A guest reaches Home through the launcher,
 * the splash and a declined GPS prompt, then drives the dial, alarm settings, soundscapes, notes
 * settings and the notes-before-sleep screen. Touch events are dispatched to the screens' windows,
 * and the tests check labels, saved prefs and the activities started. Further tests exercise the
 * clock rotators, animation timers and DownloadTask on their own. startHome fills the shared Home
 * controller: open stops it as a screen is opened, and back restarts and resumes it, so Home
 * rereads what that screen saved. shot renders windows into PNGs under target/screens.
 */
package com.zalrirex.sleeptracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.PixelCopy;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zalrirex.sleeptracker.Class.API;
import com.zalrirex.sleeptracker.CustomControls.ClockRotator;
import com.zalrirex.sleeptracker.CustomControls.Graphs.AnimationTimer;
import com.zalrirex.sleeptracker.CustomControls.Graphs.Background;
import com.zalrirex.sleeptracker.CustomControls.Graphs.Loader;
import com.zalrirex.sleeptracker.CustomControls.Graphs.NewClockRotator;
import com.zalrirex.sleeptracker.CustomControls.Graphs.SetClockRotater;
import com.zalrirex.sleeptracker.Main.Start.Home;
import com.zalrirex.sleeptracker.Main.Start.TrackingView;
import com.zalrirex.sleeptracker.Main.StartSettings.AddNotesSettings;
import com.zalrirex.sleeptracker.Request.Callback.DownloadCallback;
import com.zalrirex.sleeptracker.Request.Parsers.NotesOBJ;
import com.zalrirex.sleeptracker.Request.Task.DownloadTask;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import host.Host;
import servers.Servers;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** J7-J11, the jobs before sleep, run from Home as a guest reaches it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BeforeSleepTest {

    /**
     * Home's controller, set by startHome and stopped, restarted and resumed by open, back and
     * startFromDial.
     */
    private ActivityController<Home> home;
    /**
     * Every MediaPlayer created during a test, appended by the create listener, so the last entry
     * is the newest tone tryout.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    /**
     * Time of the last ACTION_DOWN, reused for the following move and up events so the view sees
     * them as one gesture.
     */
    private long downTime;

    @Test
    public void j7DialSetsWakeUpAndBedTimeAndTheNextStartKeepsIt() throws Exception {
        Home home = startHome();
        View dial = home.findViewById(R.id.img_controll_sleep);
        TextView hours = home.findViewById(R.id.txt_sun);
        // txt_moon holds the bed time, and txt_sun and txt_sun1 hold the wake-up hour and minutes:
        // 23:00 to 07:00 at the start.
        assertEquals("23 : 00 07:00", labels(home));
        // From 12 o'clock round to just past it again adds 15 minutes to the wake-up time, and the
        // bed time moves with it: 07:00 becomes 07:15 and 23:00 becomes 23:15.
        turn(dial, 0.75, 1.01); // minutes: a quarter turn
        assertEquals("23 : 15 07:15", labels(home));
        hours.performClick();
        // Tapping the hours label switches the dial to hours; the label's colour fades to the
        // highlight, so the test waits for it.
        assertTrue(Host.waitFor(() -> hours.getCurrentTextColor() == Color.argb(255, 108, 244, 211), 3000));
        turn(dial, 0.75, 0.75 + 6.5 / 12); // hours: on past noon
        // In hours, the wake-up time goes from 07:15 to 13:15, and the bed time follows it to
        // 05:15.
        assertEquals("05 : 15 13:15", labels(home));
        shot(home.getWindow(), "J7-home-dial");
        // Turning the dial starts no activity; only the tap in its centre that follows starts
        // TrackingView.
        assertNull(shadowOf(home).getNextStartedActivity());
        touch(dial, MotionEvent.ACTION_DOWN, dial.getWidth() / 2f, dial.getHeight() / 2f);
        touch(dial, MotionEvent.ACTION_UP, dial.getWidth() / 2f, dial.getHeight() / 2f);
        assertEquals(TrackingView.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // A fresh start from the launcher shows the same times, so the dial's setting was kept.
        assertEquals("05 : 15 13:15", labels(startHome()));
    }

    @Test
    public void j8AlarmSettingsAreSavedOnLeavingAndShownOnHome() throws Exception {
        Home home = startHome();
        assertEquals("Alarm Off", text(home, R.id.alarm_txt));
        Activity alarm = open(R.id.rl_alarm_settings);
        alarm.findViewById(R.id.AlarmSwitch).performClick();
        alarm.findViewById(R.id.rlAlarmTime).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(6, 30);
        shot(picker.getWindow(), "J8-time-picker");
        // The OK button of the picker stores 06:30 as the alarm time.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        alarm.findViewById(R.id.AlarmSwitchWakeUp).performClick();
        // Halfway along the wake-up bar gives the 30 minute window and 0.3 of the snooze bar gives
        // 9 minutes, as checked below; 0.6 of the volume bar is saved as volume 0.6.
        seek(alarm.findViewById(R.id.seekBarWakeUp), 0.5f);
        seek(alarm.findViewById(R.id.seekBarVolume), 0.6f);
        seek(alarm.findViewById(R.id.seekBarSnooze), 0.3f);
        alarm.findViewById(R.id.AlarmSwitchVibration).performClick();
        assertEquals("06:30 AM 30 min 9 min", text(alarm, R.id.txt_alarm_time) + " " + text(alarm, R.id.txt_am_pm)
                + " " + text(alarm, R.id.AlarmTxtWakeUpTime) + " " + text(alarm, R.id.AlarmTxtSnoozeTime));
        alarm.findViewById(R.id.AlarmRlTone).performClick();
        Dialog tones = ShadowDialog.getLatestDialog();
        ListView list = tones.findViewById(R.id.lwTones);
        shot(tones.getWindow(), "J8-tone-list");
        // Choosing a tone plays a tryout on a new player; OK stops it and keeps Chime.
        row(list, R.id.txtTones, "Chime").performClick();
        assertTrue(players.get(players.size() - 1).isPlaying());
        tones.findViewById(R.id.btnOk).performClick();
        assertFalse(players.get(players.size() - 1).isPlaying());
        alarm.findViewById(R.id.AlarmRlTone).performClick();
        tones = ShadowDialog.getLatestDialog();
        shot(tones.getWindow(), null);
        row(tones.findViewById(R.id.lwTones), R.id.txtTones, "Digital").performClick();
        assertTrue(players.get(players.size() - 1).isPlaying());
        tones.onBackPressed(); // closed with the back key: the tryout stops, Chime stays chosen
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(players.get(players.size() - 1).isPlaying());
        shot(alarm.getWindow(), "J8-alarm-settings");
        // Leaving the settings saves them; back then lets Home reread them.
        alarm.findViewById(R.id.AlarmRlBack).performClick();
        back();
        // The 30 minute wake-up window ends at the 06:30 alarm, so Home shows 06:00 - 06:30.
        assertEquals("06:00 - 06:30 AM", text(home, R.id.alarm_txt) + " " + text(home, R.id.alarm_txt_am_pm));
        SharedPreferences tone = home.getSharedPreferences("AlarmSettings", 0);
        assertEquals("Chime 0.6 true", tone.getString("CurrentAlarmTone", "") + " " + tone.getFloat("CurrentAlarmVolume", 0)
                + " " + tone.getString("VibrationActivated", ""));
        assertEquals(9, API.getSnooze_TIME());
        shot(home.getWindow(), "J8-home-alarm-on");
        alarm = open(R.id.rl_alarm_settings);
        assertEquals("06:30", text(alarm, R.id.txt_alarm_time));
        // Switching the alarm off and leaving with the back key still saves, and Home shows Alarm
        // Off.
        alarm.findViewById(R.id.AlarmSwitch).performClick();
        alarm.onBackPressed();
        back();
        assertEquals("Alarm Off", text(home, R.id.alarm_txt));
    }

    @Test
    public void j9SoundscapeLevelsSwitchAndTheCataloguesSoundLandInTheGrid() throws Exception {
        startHome();
        Activity sounds = open(R.id.rl_sound_scape);
        GridView grid = sounds.findViewById(R.id.gridV);
        // The catalogue offer is shown asynchronously after the screen opens, so the test polls up
        // to 5 seconds for it.
        assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000));
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Sound Scape", shadowOf(offer).getTitle());
        shot(offer.getWindow(), "J9-catalogue-offer");
        assertEquals(9, grid.getCount());
        View first = grid.getChildAt(0).findViewById(R.id.img_rain);
        View fifth = grid.getChildAt(4).findViewById(R.id.img_rain);
        // A tap at 30% of the first item's width gives it level 0.3 and plays one preview.
        touch(first, MotionEvent.ACTION_DOWN, first.getWidth() * 0.3f, first.getHeight() / 2f);
        touch(first, MotionEvent.ACTION_UP, first.getWidth() * 0.3f, first.getHeight() / 2f);
        assertEquals(1, players.stream().filter(MediaPlayer::isPlaying).count()); // its preview
        // A drag on the fifth item from 10% to 80% of its width leaves it at 0.8.
        touch(fifth, MotionEvent.ACTION_DOWN, fifth.getWidth() * 0.1f, fifth.getHeight() / 2f);
        touch(fifth, MotionEvent.ACTION_MOVE, fifth.getWidth() * 0.5f, fifth.getHeight() / 2f);
        touch(fifth, MotionEvent.ACTION_MOVE, fifth.getWidth() * 0.8f, fifth.getHeight() / 2f);
        touch(fifth, MotionEvent.ACTION_UP, fifth.getWidth() * 0.8f, fifth.getHeight() / 2f);
        sounds.findViewById(R.id.SoundSwitchSound).performClick();
        // Accepting the offer downloads the catalogue's sound, here Rain, which adds a tenth item
        // to the grid.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.waitFor(() -> "File downloaded".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 10000));
        assertEquals(10, grid.getCount());
        // The saved mp3 has the same length as the stub the test server serves, and both of its
        // images are saved.
        assertEquals(new File("stubs/servers/sounds/Rain.mp3").length(), new File(app(), "Soundscapes/Rain.mp3").length());
        assertTrue(new File(app(), "Soundscapes/Rain_b.png").exists() && new File(app(), "Soundscapes/Rain_f.png").exists());
        shot(sounds.getWindow(), "J9-soundscapes");
        sounds.findViewById(R.id.SoundRlTick).performClick();
        assertTrue(sounds.isFinishing() && API.getBool_SOUNDSCAPE());
        String saved = sounds.getSharedPreferences("SoundLevels", 0).getString("SoundLevels", "");
        List<Integer> levels = new ArrayList<>();
        // SoundLevels is stored as "name^level" entries joined by "#". Each level is scaled by 10,
        // rounded and sorted, so the two touched items give 3 and 8 and the rest, Rain included,
        // give 0.
        for (String entry : saved.split("#")) levels.add(Math.round(10 * Float.parseFloat(entry.split("\\^")[1])));
        Collections.sort(levels);
        assertTrue(saved, saved.contains("Rain^0.0") && levels.toString().equals("[0, 0, 0, 0, 0, 0, 0, 0, 3, 8]"));
        back();
        // Reopening shows the saved switch ON; a tick without touching it keeps it ON.
        sounds = open(R.id.rl_sound_scape); // the switch shows the saved ON; a tick without touching it keeps ON
        sounds.findViewById(R.id.SoundRlTick).performClick();
        assertTrue(API.getBoolean("ToogleSoundScape"));
    }

    @Test
    public void j10NotesAndFeelingsSwitchesAreSaved() throws Exception {
        startHome();
        Activity notes = open(R.id.rl_notes);
        notes.findViewById(R.id.Switch_CheckNotes).performClick();
        notes.findViewById(R.id.Switch_CheckFeelings).performClick();
        shot(notes.getWindow(), "J10-notes-settings");
        notes.findViewById(R.id.rel_notesSettingsSave).performClick();
        // Save finishes the screen and stores both switches as on.
        assertTrue(notes.isFinishing() && API.RecordOnNotes() && API.RecordOnFeelings());
        back();
        notes = open(R.id.rl_notes);
        // The feelings switch shows its saved state on reopening; turning it off leaves notes on.
        assertTrue(((ToggleButton) notes.findViewById(R.id.Switch_CheckFeelings)).isChecked());
        notes.findViewById(R.id.Switch_CheckFeelings).performClick();
        notes.findViewById(R.id.rel_notesSettingsSave).performClick();
        assertTrue(API.RecordOnNotes());
        assertFalse(API.RecordOnFeelings());
    }

    @Test
    public void j11NotesBeforeSleepGoToTrackingWithTheCheckedOnes() throws Exception {
        // The notes to send are kept in a static list that outlives a test, so it is emptied
        // first.
        NotesOBJ.arrayNotesToSend.clear();
        startHome();
        // With notes recorded, the tap in the dial's centre opens AddNotesSettings before
        // tracking.
        API.saveRecordOnNotes("ON");
        AddNotesSettings notes = startFromDial();
        ListView list = notes.findViewById(R.id.notes_list);
        addNote(notes, "Tea");
        addNote(notes, "  ");
        addNote(notes, "Late movie");
        // The blank note is not added; the two new notes show checked, marked with a star.
        assertEquals("Drank Coffee, Ate Late, Worked Out, Stressful Day, Muggy, Tea*, Late movie*", notes(list));
        // A press held for no time is a tap, which checks the note.
        press(row(list, R.id.txt_note_name, "Drank Coffee"), 0);
        // Held past the tap and long-press timeouts, the press opens the delete dialog for Muggy.
        press(row(list, R.id.txt_note_name, "Muggy"), ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100);
        Dialog delete = ShadowDialog.getLatestDialog();
        shot(delete.getWindow(), "J11-delete-note");
        assertEquals("Are you sure you want to Delete \"Muggy\"?", text(delete.getWindow().getDecorView(), R.id.txt_alertTitle));
        delete.findViewById(R.id.txt_option1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Muggy is gone, and Drank Coffee is now checked along with the two new notes.
        assertEquals("Drank Coffee*, Ate Late, Worked Out, Stressful Day, Tea*, Late movie*", notes(list));
        shot(notes.getWindow(), "J11-notes-before-sleep");
        notes.findViewById(R.id.rel_save_notes).performClick();
        assertEquals(TrackingView.class.getName(), shadowOf(notes).getNextStartedActivity().getComponent().getClassName());
        // Save starts TrackingView and hands over only the checked notes, in list order.
        assertEquals("Drank Coffee, Tea, Late movie", names(NotesOBJ.arrayNotesToSend));
        back(); // the night ended before anything was saved; the next start
        notes = startFromDial();
        list = notes.findViewById(R.id.notes_list);
        // On the next start the added notes are kept but none is checked.
        assertEquals("Drank Coffee, Ate Late, Worked Out, Stressful Day, Tea, Late movie", notes(list));
        press(row(list, R.id.txt_note_name, "Tea"), 0);
        notes.findViewById(R.id.rel_save_notes).performClick();
        assertEquals("Tea", names(NotesOBJ.arrayNotesToSend));
    }

    /** Home's alarm label: the wake-up window borrows an hour and wraps past midnight. */
    @Test
    public void alarmLabelCountsTheWindowBackAcrossTheHourAndMidnight() throws Exception {
        Home screen = startHome();
        API.saveBool_ALARM("ON");
        API.saveTime_AM_PM("AM");
        // Each case holds the alarm time, the wake-up window switch and the label expected: with a
        // 30 minute window, 07:10 gives 06:40 - 07:10, 00:10 wraps back to 23:40, and with the
        // window off only the time shows.
        String[][] cases = {{"07:10", "ON", "06:40 - 07:10"}, {"00:10", "ON", "23:40 - 00:10"}, {"00:10", "OFF", "00:10"}};
        for (String[] c : cases) {
            API.saveTimeAlarm(c[0]);
            API.saveWakeUpWindow_TIME(30);
            API.saveBool_WAKE_UP_WINDOW(c[1]);
            // Stopping and restarting Home makes it reread the saved alarm into its label.
            home.pause().stop();
            back();
            assertEquals(c[2], text(screen, R.id.alarm_txt));
        }
    }

    /** The dial turned back across its top goes back; a morning time set in code stays morning in hours. */
    @Test
    public void dialTurnsBackAcrossTheTopAndKeepsAMorningTimeSetInCode() throws Exception {
        Home home = startHome();
        View dial = home.findViewById(R.id.img_controll_sleep);
        TextView hours = home.findViewById(R.id.txt_sun), minutes = home.findViewById(R.id.txt_sun1);
        // From 07:00 the minutes turn back from 00 to 44, while the hour label stays 07.
        turn(dial, 0.1, -0.155); // minutes: back a quarter turn and a bit, across the top
        assertEquals("07:44", text(home, R.id.txt_sun) + ":" + text(home, R.id.txt_sun1));
        hours.performClick();
        assertTrue(Host.waitFor(() -> hours.getCurrentTextColor() == Color.argb(255, 108, 244, 211), 3000));
        turn(dial, 0.75, 0.75 + 6.5 / 12); // hours: on past noon
        minutes.performClick();
        assertTrue(Host.waitFor(() -> minutes.getCurrentTextColor() == Color.argb(255, 108, 244, 211), 3000));
        ((SetClockRotater) dial).setAlarmTime(9, 15);
        hours.performClick();
        assertTrue(Host.waitFor(() -> hours.getCurrentTextColor() == Color.argb(255, 108, 244, 211), 3000));
        turn(dial, 0.75, 0.76);
        assertEquals("09", text(home, R.id.txt_sun));
    }

    /** The set-alarm rotator: its arc, a tap, a drag begun inside the ring, a trembling rest (minutes), midnight. */
    @Test
    public void clockRotatorKeepsTheTimeThroughTapsRestsAndMidnight() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView view = new ImageView(activity);
        // A 400 pixel SET_ALARM rotator drawing into a plain ImageView; the time it reports is
        // caught in time.
        ClockRotator rotator = new ClockRotator(view, 400, ClockRotator.ControlType.SET_ALARM, activity);
        String[] time = new String[1];
        rotator.eventCallbacks = new ClockRotator.EventCallbacks() {
            public void clockRotated(float amountMoved) { }
            public void alarmTimeChanged(int h, int m) { time[0] = h + ":" + m; }
            public void startButtonTapped() { }
            public void alarmCancelled() { }
        };
        rotator.setAlarmTime(0, 12);
        rotator.setSleepPeriod(8, 0);
        // The alarm at 00:12 with an 8 hour sleep period, drawn as an arc into the view's bitmap.
        rotator.refresh();
        Bitmap arc = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // The sleep arc runs from 16:12 to 00:12: over 12 o'clock, not at 5 past 6 o'clock.
        assertTrue(Color.alpha(arc.getPixel(200, 50)) > 0);
        assertEquals(0, Color.alpha(arc.getPixel(174, 348)));
        // A tap on the ring, a down and an up at one point, leaves the time unchanged.
        ring(view, MotionEvent.ACTION_DOWN, 0.3);
        ring(view, MotionEvent.ACTION_UP, 0.3);
        // Down at 75 pixels from the centre, inside the ring of radius 150, then a move onto the
        // ring at 0.3 turn sets 0:10.
        touch(view, MotionEvent.ACTION_DOWN, 275, 200);
        ring(view, MotionEvent.ACTION_MOVE, 0.3);
        assertEquals("0:10", time[0]);
        // Ten moves alternating between 0.3 and 0.305 turn, 100 ms apart, stand for a trembling
        // finger at rest.
        for (int i = 0; i < 10; i++) {
            ring(view, MotionEvent.ACTION_MOVE, 0.3 + i % 2 * 0.005);
            Host.idleFor(100);
        }
        for (int i = 1; i <= 11; i++) ring(view, MotionEvent.ACTION_MOVE, 0.3 - 0.02 * i); // an hour a turn
        // Eleven steps of 0.02 turn back bring the time back across midnight to 23:56.
        assertEquals("23:56", time[0]);
        ring(view, MotionEvent.ACTION_UP, 0.08);
        Host.idleFor(500);
        ring(view, MotionEvent.ACTION_DOWN, 0.5);
        ring(view, MotionEvent.ACTION_MOVE, 0.499);
        // After a release and a pause, a slight move back from 0.5 to 0.499 turn takes one minute
        // off.
        assertEquals("23:55", time[0]);
    }

    /** The new rotator: a finger leaving or entering the ring moves nothing; a morning time set in hours stays morning. */
    @Test
    public void newClockRotatorIgnoresTheRingsEdgeAndKeepsAMorningTime() throws Exception {
        NewClockRotator dial = new NewClockRotator(Robolectric.buildActivity(Activity.class).setup().get());
        String[] time = new String[1];
        boolean[] hoursOn = new boolean[1];
        dial.eventCallbacks = new NewClockRotator.EventCallbacks() {
            public void timeChanged(int h, int m) { time[0] = h + ":" + m; }
            public void clockRotated(float friction) { }
            public void unitsSwitched(boolean setHours) { hoursOn[0] = setHours; }
            public void touchBegun() { }
            public void touchEnded() { }
            public void startButtonTapped() { }
        };
        // Laying out and drawing once at 400 pixels sizes the rotator before any touch.
        dial.layout(0, 0, 400, 400);
        dial.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
        dial.setAlarmTime(7, 30);
        ring(dial, MotionEvent.ACTION_DOWN, 0.02);
        // A finger moved off the ring, at 210 pixels from the centre, changes nothing; nor does
        // one coming back onto it.
        touch(dial, MotionEvent.ACTION_MOVE, 200, 410); // off the ring
        assertEquals("7:30", time[0]);
        ring(dial, MotionEvent.ACTION_MOVE, 0.05);
        assertEquals("7:30", time[0]);
        ring(dial, MotionEvent.ACTION_UP, 0.05);
        dial.switchUnits(true);
        // Switching to hours is reported through unitsSwitched, possibly later, so the test waits
        // for it.
        assertTrue(Host.waitFor(() -> hoursOn[0], 3000));
        // Twelve events from 0 to 0.55 turn in 0.05 steps move the hour from 7 on to 13 and keep
        // the minutes.
        for (int i = 0; i <= 11; i++) ring(dial, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 0.05 * i); // on past noon
        assertEquals("13:30", time[0]);
        ring(dial, MotionEvent.ACTION_UP, 0.55);
        // A morning time set while in hours stays morning on a small move.
        dial.setAlarmTime(9, 15);
        ring(dial, MotionEvent.ACTION_DOWN, 0.5);
        ring(dial, MotionEvent.ACTION_MOVE, 0.51);
        assertEquals("9:15", time[0]);
    }

    /** Animation timers: a frame count set before the start is the one run, once; the stars and the moon stop off the window. */
    @Test
    public void animationTimersRunTheirFramesOnceAndStopOffTheWindow() throws Exception {
        AnimationTimer timer = new AnimationTimer(60, 10);
        // The frame count set before start decides the run: five frames report 0.2 to 1.
        timer.setFrameCount(5);
        List<Float> progress = new ArrayList<>();
        timer.eventCallbacks = progress::add;
        timer.start();
        assertTrue(Host.waitFor(() -> !timer.isRunning(), 3000));
        // The extra 100 ms after the timer stops shows no further frame arrives.
        Host.idleFor(100);
        assertEquals(Arrays.asList(0.2f, 0.4f, 0.6f, 0.8f, 1f), progress);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (View view : new View[]{new Background(activity), new Loader(activity)}) {
            activity.setContentView(view, new ViewGroup.LayoutParams(300, 300));
            shadowOf(Looper.getMainLooper()).idle();
            view.draw(new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888))); // sizes it and starts its timer
            // animationTimer is read by reflection from each view's private field.
            Field field = view.getClass().getDeclaredField("animationTimer");
            field.setAccessible(true);
            AnimationTimer animation = (AnimationTimer) field.get(view);
            assertTrue(animation.isRunning());
            // Taking the view off the window stops its timer; putting it back restarts it.
            activity.setContentView(new View(activity));
            assertFalse(animation.isRunning());
            activity.setContentView(view);
            assertTrue(animation.isRunning());
        }
    }

    /** A catalogue file that is not there: the download reports the server's error and saves nothing; a cancelled one lets its wake lock go. */
    @Test
    public void aFailedDownloadReportsTheErrorAndSavesNothing() throws Exception {
        boolean[] finished = new boolean[1];
        DownloadCallback callback = new DownloadCallback() {
            public void started() {
            }

            public void progressUpdate(int percent) {
            }

            public void finished(String fileName, String duration) {
                finished[0] = true;
            }
        };
        // The test server answers 404 for this file; the callback still gets finished, a toast
        // reports the error and no file is written.
        new DownloadTask("Missing", RuntimeEnvironment.getApplication(), callback).execute(Servers.shared().soundsUrl + "files/Missing.mp3");
        assertTrue(Host.waitFor(() -> finished[0], 5000));
        assertEquals("Download error: Server returned HTTP 404 Not Found", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(app(), "Soundscapes/Missing.mp3").exists());
        DownloadTask cancelled = new DownloadTask("Missing", RuntimeEnvironment.getApplication(), callback);
        cancelled.execute(Servers.shared().soundsUrl + "files/Missing.mp3");
        // A task cancelled right after execute must still reach FINISHED and release the wake lock
        // it took.
        cancelled.cancel(false);
        assertTrue(Host.waitFor(() -> cancelled.getStatus() == AsyncTask.Status.FINISHED, 5000));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    // ---- the user's way through the host ----

    /** Home as a guest reaches it: the launcher, the splash let run, the GPS prompt declined. */
    private Home startHome() throws Exception {
        Host.grantPermissions();
        Application app = RuntimeEnvironment.getApplication();
        // The guest flag goes into the prefs named after the package, so the splash leads to Home
        // as for a guest.
        app.getSharedPreferences(app.getPackageName(), 0).edit().putBoolean(API.IM_GUEST, true).commit();
        // The phone plays every sound file the app has on its storage.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            for (String folder : new String[]{"Alarms", "Soundscapes"}) {
                for (File file : new File(app(), folder).listFiles()) {
                    if (source.equals(DataSource.toDataSource(app, Uri.fromFile(file)))) {
                        return new ShadowMediaPlayer.MediaInfo(60000, 0);
                    }
                }
            }
            return null;
        });
        // Every player the app creates is recorded in players.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        Activity splash = Host.launch();
        shot(splash.getWindow(), null); // its first frame starts the splash animation
        Intent[] next = new Intent[1];
        // The splash starts the next screen after its animation, so the test polls up to 15
        // seconds for the intent.
        assertTrue(Host.waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null, 15000));
        // Home is started only once the tone Gentle.mp3 is on storage.
        assertTrue(Host.waitFor(() -> new File(app(), "Alarms/Gentle.mp3").exists(), 5000));
        // Home is built from the splash's own intent; a GPS dialog shown on setup is declined.
        home = Robolectric.buildActivity(Home.class, next[0]).setup();
        Dialog gps = ShadowDialog.getLatestDialog();
        if (gps != null && gps.isShowing()) {
            gps.findViewById(R.id.txt_option2).performClick();
        }
        shot(home.get().getWindow(), null); // the first frame sizes the dial
        // 700 ms of looper time pass before any test touches the screen.
        Host.idleFor(700);
        return home.get();
    }

    private static File app() {
        // The app's folder on external storage, holding its Alarms and Soundscapes.
        return new File(Environment.getExternalStorageDirectory(), "Sleep Tracker UEVO");
    }

    private Activity open(int id) throws Exception {
        // Home is stopped after the click, as leaving it would; Host.next returns the screen it
        // started.
        home.get().findViewById(id).performClick();
        home.pause().stop();
        return Host.next(home.get());
    }

    private void back() {
        // Returning from another screen: Home restarts and resumes and rereads its settings.
        home.restart().resume();
    }

    private AddNotesSettings startFromDial() throws Exception {
        // A tap in the centre of the dial starts sleep; with notes on, the screen started is
        // AddNotesSettings.
        View dial = home.get().findViewById(R.id.img_controll_sleep);
        touch(dial, MotionEvent.ACTION_DOWN, dial.getWidth() / 2f, dial.getHeight() / 2f);
        touch(dial, MotionEvent.ACTION_UP, dial.getWidth() / 2f, dial.getHeight() / 2f);
        home.pause().stop();
        return (AddNotesSettings) Host.next(home.get());
    }

    private static void addNote(Activity notes, String name) throws Exception {
        notes.findViewById(R.id.rel_add_note).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.et_write_note)).setText(name);
        shot(add.getWindow(), "J11-add-note");
        // The second option adds the note; idling lets the list redraw with it.
        add.findViewById(R.id.txt_option2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A touch at x, y of the view, dispatched to its window as the screen does. */
    private void touch(View view, int action, float x, float y) {
        int[] at = new int[2];
        // x and y are relative to the view, so they are offset by its place in the window.
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        downTime = action == MotionEvent.ACTION_DOWN ? now : downTime;
        MotionEvent event = MotionEvent.obtain(downTime, now, action, at[0] + x, at[1] + y, 0);
        // Dispatched to the root view, the event is routed to whichever view lies under it, as on
        // the screen; idling then runs any handlers it posted.
        view.getRootView().dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger on the ring of the dial, turned from one angle to another (in turns, clockwise). */
    private void turn(View dial, double from, double to) {
        // The finger stays on a circle of 0.4 of the dial's width about its centre; an angle of
        // 0.75 turn is 12 o'clock, since screen y grows downward.
        float centre = dial.getWidth() / 2f, radius = dial.getWidth() * 0.4f;
        // Steps of at most 0.02 turn each. Event 0 is the down at from, events 1 to steps move
        // toward to, and the last event lifts at to.
        int steps = (int) Math.ceil(Math.abs(to - from) / 0.02);
        for (int i = 0; i <= steps + 1; i++) {
            double angle = 2 * Math.PI * (from + (to - from) * Math.min(i, steps) / steps);
            touch(dial, i == 0 ? MotionEvent.ACTION_DOWN : i > steps ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE,
                    centre + radius * (float) Math.cos(angle), centre + radius * (float) Math.sin(angle));
        }
    }

    /** A finger on the ring of a 400 pixel rotator, at the given angle (in turns, clockwise from 3 o'clock). */
    private void ring(View view, int action, double turn) {
        // Radius 150 about the centre (200, 200) of a 400 pixel view.
        touch(view, action, 200 + 150 * (float) Math.cos(2 * Math.PI * turn), 200 + 150 * (float) Math.sin(2 * Math.PI * turn));
    }

    private void seek(SeekBar bar, float fraction) {
        // The fraction is taken along the track inside the bar's padding; a tap there sets the
        // bar.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        touch(bar, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f);
    }

    /** A finger held on the view for the given time, then lifted. */
    private void press(View view, long millis) {
        touch(view, MotionEvent.ACTION_DOWN, 20, view.getHeight() / 2f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        touch(view, MotionEvent.ACTION_UP, 20, view.getHeight() / 2f);
        // After the finger lifts, 300 ms of idling let click and long-click handlers run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Draws the window as the phone's renderer does (each view on its own canvas) and saves its PNG. */
    private static void shot(Window window, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View root = window.getDecorView();
        // Every view is invalidated so all of them redraw into this copy.
        invalidate(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // The hardware render mode is set only around PixelCopy's request and cleared right after;
        // the request's result callback is ignored.
        System.setProperty("robolectric.pixelCopyRenderMode", "hardware");
        PixelCopy.request(window, bitmap, result -> { }, new Handler(Looper.getMainLooper()));
        System.clearProperty("robolectric.pixelCopyRenderMode");
        shadowOf(Looper.getMainLooper()).idle();
        // With no name, the window is only drawn: this runs first-frame work such as the splash
        // animation or sizing the dial.
        if (name != null) {
            new File("target/screens").mkdirs();
            try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    private static void invalidate(View view) {
        view.invalidate();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            invalidate(((ViewGroup) view).getChildAt(i));
        }
    }

    private static View row(ListView list, int label, String text) {
        // Only rows currently laid out in the list are searched; an unmatched text fails the test.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(label);
            if (view != null && view.getText().toString().equals(text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text);
    }

    private static String notes(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(R.id.txt_note_name) != null) {
                // Rows without a name view are left out; a checked note gets a star, shown by
                // note_on being visible.
                rows.add(text(row, R.id.txt_note_name) + (row.findViewById(R.id.note_on).getVisibility() == View.VISIBLE ? "*" : ""));
            }
        }
        return String.join(", ", rows);
    }

    private static String names(List<NotesOBJ> notes) {
        List<String> names = new ArrayList<>();
        notes.forEach(note -> names.add(note.getName()));
        return String.join(", ", names);
    }

    private static String labels(Activity home) {
        // Joined as bed time, then the wake-up hours and minutes, as in "23 : 00 07:00".
        return text(home, R.id.txt_moon) + " " + text(home, R.id.txt_sun) + ":" + text(home, R.id.txt_sun1);
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
