/*
 * Robolectric tests for the sleep history screens and the drawing controls behind them.
 * historyWithTwoNights signs up a fresh account, posts nights A and B through the request tasks,
 * and opens History from Home. The list, month, year and detail checks then read the same two
 * posted nights. The guest test instead stores a night locally through PostSleep. The remaining
 * tests draw BarGraph, OverallSleepPhasesGraph, HistoryGraph and SleepEfficiency into bitmaps or
 * count their frames, and check the month grid that GetWeeksOfMonth builds. setUp runs first in
 * every test because screens read the display size from static fields on SplashScreenActivity.
 */
package com.zalrirex.sleeptracker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.AsyncTask;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrirex.sleeptracker.Class.API;
import com.zalrirex.sleeptracker.Class.calendar.GetWeeksOfMonth;
import com.zalrirex.sleeptracker.CustomControls.BarGraph;
import com.zalrirex.sleeptracker.CustomControls.HistoryGraph;
import com.zalrirex.sleeptracker.CustomControls.OverallSleepPhasesGraph;
import com.zalrirex.sleeptracker.CustomControls.SleepEfficiency;
import com.zalrirex.sleeptracker.Intro.SplashScreenActivity;
import com.zalrirex.sleeptracker.Intro.WelcomeScreen;
import com.zalrirex.sleeptracker.Main.History.HistoryDetail;
import com.zalrirex.sleeptracker.Main.History.HistoryHolder;
import com.zalrirex.sleeptracker.Main.History.HistoryMonthly;
import com.zalrirex.sleeptracker.Main.History.HistoryYearly;
import com.zalrirex.sleeptracker.Main.History.PostSleep;
import com.zalrirex.sleeptracker.Main.Start.Home;
import com.zalrirex.sleeptracker.Request.Parsers.NotesOBJ;
import com.zalrirex.sleeptracker.Request.Task.PostSleepTask;
import com.zalrirex.sleeptracker.Request.Task.SignUpTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import host.Host;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** J16 (History: nights, month, year; guests) and J17 (one night's detail). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HistoryTest {

    // Two nights of this month as (minute, state) pairs closed by (total, -1).
    // A, the 1st at 23:10: 50 awake, 310 light, 120 deep of 480 minutes = 89.58 %.
    static final int[] A = {0, 0, 20, 1, 200, 2, 320, 1, 450, 0, 480, -1};
    // B, the 2nd at 22:30: 30 awake, 240 light, 150 deep of 420 minutes = 92.86 %.
    static final int[] B = {0, 0, 30, 1, 150, 2, 300, 1, 420, -1};
    /**
     * The current year and month; it dates the posted nights and, through its MM part, picks the
     * month row in the yearly tab.
     */
    static final String MONTH = new SimpleDateFormat("yyyy-MM").format(new Date());
    /**
     * The quoted '%s' passes through SimpleDateFormat as a literal, so String.format(DAY, "02")
     * later fills in the day and gives the date text of the current month.
     */
    static final String DAY = new SimpleDateFormat("MM/'%s'/yyyy").format(new Date());

    @Before
    public void setUp() {
        // Permissions are granted before any activity starts, so no screen stops on a permission
        // request.
        Host.grantPermissions();
        // As the splash does: screens size themselves from the display.
        Point size = new Point();
        ((WindowManager) RuntimeEnvironment.getApplication().getSystemService(Activity.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
        // These statics are set before each test, because screens read them when they size
        // themselves.
        SplashScreenActivity.screenWidth = size.x;
        SplashScreenActivity.screenHeight = size.y;
    }

    @Test
    public void historyShowsPostedNightsMonthAndYear() throws Exception {
        HistoryHolder history = historyWithTwoNights();
        Host.screenshot(history, "history_nights");
        // The list shows the newest night first, so night B on the 2nd is row 0.
        assertEquals(String.format(DAY, "02") + " 92.86 %", row(history, 0));
        assertEquals(String.format(DAY, "01") + " 89.58 %", row(history, 1));

        history.findViewById(R.id.rel_tab_month).performClick();
        Host.idleFor(100);
        HistoryMonthly month = (HistoryMonthly) history.getSupportFragmentManager().findFragmentById(R.id.history_container);
        // The month data loads in the background, so the test waits up to ten seconds for
        // monthArray to be filled.
        assertTrue(Host.waitFor(() -> month.monthArray != null, 10000));
        Host.idleFor(200);
        Host.screenshot(history, "history_month");
        // Averages of A and B: (89.58 + 92.86) / 2 = 91.22; bed times 23:10 and 22:30 give 22:50;
        // rise times 07:10 and 05:30 give 06:20; durations 8:00 and 7:00 give 7:30.
        assertEquals("91.22 % 22:50 06:20 07:30", texts(month.average_efficiency_value_Monthly,
                month.average_bed_time_Monthly_value, month.average_rise_Monthly_value, month.txt_duration_Monthly_content));
        // Each entry is deep, light, awake in per cent of the night: 120/480 = 25, 310/480 =
        // 64.58, 50/480 = 10.42.
        assertArrayEquals(new float[]{25f, 64.58f, 10.42f}, month.monthArray[0], 0.001f);
        assertArrayEquals(new float[]{35.71f, 57.14f, 7.14f}, month.monthArray[1], 0.001f);
        // No night was posted for the 3rd, so its entry holds exact zeros and needs no tolerance.
        assertArrayEquals(new float[]{0, 0, 0}, month.monthArray[2], 0f);

        history.findViewById(R.id.rel_tab_year).performClick();
        Host.idleFor(100);
        HistoryYearly year = (HistoryYearly) history.getSupportFragmentManager().findFragmentById(R.id.history_container);
        assertTrue(Host.waitFor(() -> year.getArrayYearMonthAverages.size() == 12, 10000));
        Host.screenshot(history, "history_year");
        assertEquals("91.22 % 22:50 06:20 07:30", texts(year.average_efficiency_value_Yearly,
                year.average_bed_time_Yearly_value, year.average_rise_Yearly_value, year.txt_duration_Yearly_content));
        // substring(5) is the MM part, so m is the zero-based month index.
        int m = Integer.parseInt(MONTH.substring(5)) - 1;
        View monthRow = year.list_yearlyHistory.getAdapter().getView(1 + m, null, year.list_yearlyHistory); // after the header
        assertEquals("91.22 % Avg: 07:30", texts(monthRow.findViewById(R.id.value_yearly), monthRow.findViewById(R.id.avg_duration_value)));
        // Entry 1 of this month's list carries night B's shares, the same values as monthArray[1].
        assertArrayEquals(new float[]{35.71f, 57.14f, 7.14f}, year.getArrayYearMonthAverages.get(m).getAveragesArrays().get(1).MonthAverages, 0.001f);
    }

    @Test
    public void nightOpensItsDetail() throws Exception {
        HistoryHolder history = historyWithTwoNights();
        HistoryDetail b = openRow(history, 0);
        Host.screenshot(b, "history_detail");
        // Phase shares show their whole part only: light 57.14 shows 57, deep 35.71 shows 35, and
        // for A light 64.58 shows 64, not 65. The interruption count is the third PostSleepTask
        // argument, and B's empty notes string shows the placeholder text.
        assertEquals(String.format(DAY, "02") + " 57 % 35 % 7 % 92.86 % 22:30 05:30 07:00 1 No notes were added Bavaria", details(b));
        HistoryDetail a = openRow(history, 1);
        assertEquals(String.format(DAY, "01") + " 64 % 25 % 10 % 89.58 % 23:10 07:10 08:00 3 Coffee, Tea Prague", details(a));
    }

    @Test
    public void guestSeesZerosGuestGraphAndStoredNight() throws Exception {
        Activity welcome = Host.start(WelcomeScreen.class, null);
        welcome.findViewById(R.id.rel_guest).performClick();
        assertEquals(Home.class, Host.next(welcome).getClass());
        // This start date dates the guest's night on the 3rd of this month.
        API.save("StartDate", MONTH + "-03T22:15:00");
        // The notes list is static, so it is emptied first; otherwise notes left by another test
        // would be saved with this night.
        NotesOBJ.arrayNotesToSend.clear();
        NotesOBJ note = new NotesOBJ();
        note.name = "Late dinner";
        NotesOBJ.arrayNotesToSend.add(note);
        Intent night = new Intent(welcome, PostSleep.class).putExtra("getStateArray", A).putExtra("getSleepEfficiency", 0.8958f)
                .putExtra("BedTime", "22:15").putExtra("RiseTime", "06:15").putExtra("Duration", "08:00").putExtra("Interrupt", 3);
        PostSleep post = Host.start(PostSleep.class, night);
        // The efficiency is read as PostSleep shows it and rewritten with " %" to match the list
        // row's format.
        String shown = ((TextView) post.findViewById(R.id.txt_value_sleep_efficiency)).getText().toString().replace("%", " %");
        post.findViewById(R.id.save_results).performClick();
        // The list is cleared again after saving, so the note does not reach later tests.
        NotesOBJ.arrayNotesToSend.clear();
        HistoryHolder history = (HistoryHolder) Host.next(post);
        Host.idleFor(200);
        assertEquals(String.format(DAY, "03") + " " + shown, row(history, 0));
        // Only the locally stored night is listed for a guest.
        assertEquals(1, history.list_nights.getCount());
        assertEquals("Late dinner", ((TextView) openRow(history, 0).findViewById(R.id.txt_value_sleep_notes)).getText().toString());

        history.findViewById(R.id.rel_tab_month).performClick();
        Host.idleFor(200);
        HistoryMonthly month = (HistoryMonthly) history.getSupportFragmentManager().findFragmentById(R.id.history_container);
        assertEquals("0.0 % 00:00 00:00 00:00", texts(month.average_efficiency_value_Monthly,
                month.average_bed_time_Monthly_value, month.average_rise_Monthly_value, month.txt_duration_Monthly_content));
        // A guest gets zeros and the guest_graph image as the graph background instead of drawn
        // bars.
        assertEquals(R.mipmap.guest_graph, shadowOf(month.graphContainerMonthly.getBackground()).getCreatedFromResId());
        history.findViewById(R.id.rel_tab_year).performClick();
        Host.idleFor(200);
        Host.screenshot(history, "history_guest_year");
        HistoryYearly year = (HistoryYearly) history.getSupportFragmentManager().findFragmentById(R.id.history_container);
        assertEquals("0.0 % 00:00 00:00 00:00", texts(year.average_efficiency_value_Yearly,
                year.average_bed_time_Yearly_value, year.average_rise_Yearly_value, year.txt_duration_Yearly_content));
        assertEquals(R.mipmap.guest_graph, shadowOf(year.graphContainerYearly.getBackground()).getCreatedFromResId());
    }

    /** A stacked (dense) bar is scaled to its whole stack: no phase overflows the box or hides another. */
    @Test
    public void denseBarShowsEveryPhaseInsideItsBox() {
        BarGraph graph = new BarGraph(RuntimeEnvironment.getApplication());
        // The rows stack to 100 and 50; each lists deep, light, awake.
        graph.loadDataSet(new float[][]{{30, 50, 20}, {10, 20, 20}}, BarGraph.GraphType.DENSE);
        // layout gives the view its size before drawing; with a height of 100 and a tallest stack
        // of 100, each unit takes one pixel.
        graph.layout(0, 0, 999, 100);
        Bitmap bitmap = Bitmap.createBitmap(999, 100, Bitmap.Config.ARGB_8888);
        graph.draw(new Canvas(bitmap));
        // Bottom up: awake 20 %, light 50 %, deep 30 %, in the bar at x = 333.
        assertEquals(Color.rgb(108, 244, 211), bitmap.getPixel(333, 90));
        assertEquals(Color.rgb(15, 200, 214), bitmap.getPixel(333, 50));
        assertEquals(Color.rgb(65, 80, 127), bitmap.getPixel(333, 10));
        // The second row stacks to half the first: deep from 50 % to 60 %, nothing above.
        assertEquals(Color.rgb(65, 80, 127), bitmap.getPixel(666, 55));
        // 0 is a fully transparent pixel, so nothing is drawn above the shorter stack.
        assertEquals(0, bitmap.getPixel(666, 10));
    }

    /** The day's hour bars stack deep under light under awake sleep, each by its own share. */
    @Test
    public void hourBarsStackEachPhaseByItsShare() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        float[] light = new float[24], deep = new float[24];
        // Only hour 0 has sleep; the other 23 hours stay at zero.
        light[0] = 0.5f;
        deep[0] = 0.25f;
        ImageView view = new ImageView(activity);
        // The constructor puts its drawing on the given view, which is read back as a
        // BitmapDrawable.
        new OverallSleepPhasesGraph(view, 585, 100, light, deep, activity);
        Bitmap bars = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // The first bar (bars 78 high): deep up to y = 80, light up to 41, awake above.
        assertEquals(Color.rgb(108, 244, 211), bars.getPixel(5, 90));
        assertEquals(Color.rgb(15, 200, 214), bars.getPixel(5, 70));
        assertEquals(Color.rgb(65, 80, 127), bars.getPixel(5, 30));
    }

    /** The line graph (over seven nights): the selected tag shows the efficiency in per cent; a missed night is bridged forward only. */
    @Test
    public void lineGraphTagsInPerCentAndBridgesAMissedNightForward() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Index 6 is the missed night, zero in both duration and efficiency.
        float[] duration = {400, 400, 400, 300, 300, 300, 0, 400};
        Bitmap[] drawn = new Bitmap[2];
        // The graph is drawn twice, first with the values as given and then halved; halving keeps
        // the gap at zero.
        for (int k = 0; k < 2; k++) {
            float[] efficiency = {0.8f, 0.8f, 0.8f, 0.9f, 0.7f, 0.9f, 0, 0.8f};
            for (int i = 0; i < 8; i++) efficiency[i] /= k + 1;
            ImageView view = new ImageView(activity);
            // The same arrays fill all three value and duration pairs, and redrawControl(0) draws
            // with index 0 selected.
            new HistoryGraph(efficiency, duration, efficiency, duration, efficiency, duration, 900, 300, view, activity).redrawControl(0);
            drawn[k] = ((BitmapDrawable) view.getDrawable()).getBitmap();
        }
        // The same curve at half the values: only the tag differs, 80 % against 40 %.
        assertFalse(drawn[0].sameAs(drawn[1]));
        // Nights at x = 100, 200, ...; the gap at x = 700 is bridged from x = 600 on, so no dash runs
        // back over the dip at x = 500, at the height (y = 59) of its neighbours.
        for (int x = 488; x <= 512; x++) assertEquals(Color.rgb(185, 131, 182), drawn[0].getPixel(x, 59));
    }

    /** The efficiency bar eases to its value over frames 0 to 30 and then stops drawing, however many ticks were due. */
    @Test
    public void efficiencyBarDrawsItsThirtyOneFramesOnce() throws Exception {
        int[] frames = new int[1];
        SleepEfficiency bar = new SleepEfficiency(100, 10, new ImageView(RuntimeEnvironment.getApplication()), 0.8f);
        bar.valueUpdatedCallback = value -> frames[0]++;
        bar.startAnimation();
        // The sleep lets more animation ticks fall due than there are frames; idling the main
        // looper then runs them all at once.
        Thread.sleep(800);
        shadowOf(Looper.getMainLooper()).idle();
        Host.idleFor(100);
        // Frames 0 to 30 inclusive make 31 callbacks, and no more follow however many ticks were
        // queued.
        assertEquals(31, frames[0]);
    }

    /** March 2025 starts on a Saturday: its month grid starts on Sunday, February 23rd, and ends on April 5th. */
    @Test
    public void monthGridStartsInTheMonthBefore() throws Exception {
        float[][] feb = new float[28][3], march = new float[31][3], april = new float[30][3];
        ArrayList<?> grid = new GetWeeksOfMonth().getWeeks(feb, march, april, "03/2025", 6);
        // Six weeks of seven days.
        assertEquals(42, grid.size());
        assertSame(feb[22], grid.get(0));
        // The six February days, the 23rd to the 28th, fill indices 0 to 5, so March's first day
        // is at index 6.
        assertSame(march[0], grid.get(6));
        // 6 + 31 = 37, so April's first day is at index 37 and its fifth at 41. assertSame shows
        // that the grid holds the month arrays' own rows.
        assertSame(april[4], grid.get(41));
    }

    /** Signs up, posts nights A and B through PostSleepTask, and opens History from Home. */
    static HistoryHolder historyWithTwoNights() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        API.init(app);
        // There is one flag per task, because the callbacks cannot assign local variables.
        boolean[] done = new boolean[3];
        // The nanoTime suffix gives every run a new address, so sign-up does not meet an existing
        // account.
        new SignUpTask("history" + System.nanoTime() + "@example.com", "secret1", (ok, msg, user) -> done[0] = ok, app)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        assertTrue(Host.waitFor(() -> done[0], 10000));
        // A is posted before B; both tasks run on the thread pool and report through their
        // callbacks.
        new PostSleepTask(MONTH + "-01T23:10:00", "89.58", "3", "0", "0", "1", "Prague", "Coffee, Tea", graph(A),
                (ok, msg, list) -> done[1] = ok, app).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        assertTrue(Host.waitFor(() -> done[1], 10000));
        new PostSleepTask(MONTH + "-02T22:30:00", "92.86", "1", "0", "2", "4", "Bavaria", "", graph(B),
                (ok, msg, list) -> done[2] = ok, app).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        assertTrue(Host.waitFor(() -> done[2], 10000));

        Home home = Host.start(Home.class, null);
        home.findViewById(R.id.imgHistory).performClick();
        HistoryHolder history = (HistoryHolder) Host.next(home);
        // The test waits until both nights are listed and loadingMore is set before it reads rows.
        assertTrue(Host.waitFor(() -> history.list_nights.getCount() == 2 && history.loadingMore, 10000));
        Host.idleFor(300);
        return history;
    }

    static JSONArray graph(int[] pairs) {
        JSONArray a = new JSONArray();
        // The pairs are flattened in order as plain integers, closing pair included.
        for (int v : pairs) a.put(v);
        return a;
    }

    static String row(HistoryHolder history, int position) {
        // This reads the laid-out child view, not the adapter, so the row must be visible and the
        // list unscrolled for position to match.
        View row = history.list_nights.getChildAt(position);
        return texts(row.findViewById(R.id.txt_night_date), row.findViewById(R.id.txt_night_efficiency));
    }

    static HistoryDetail openRow(HistoryHolder history, int position) throws Exception {
        ListView list = history.list_nights;
        // The position doubles as the item id; the activity that the click starts is returned as
        // HistoryDetail.
        list.performItemClick(list.getChildAt(position), position, position);
        return (HistoryDetail) Host.next(history);
    }

    static String details(Activity d) {
        // The order of these ids fixes the order of the words in the expected detail strings.
        int[] ids = {R.id.txt_date_results, R.id.txt_value_light_sleep, R.id.txt_value_deep_sleep, R.id.txt_value_awake,
                R.id.txt_value_sleep_efficiency, R.id.txt_time_in_bed, R.id.txt_value_rise_time, R.id.txt_value_duration,
                R.id.txt_value_interruptions, R.id.txt_value_sleep_notes, R.id.txt_value_location};
        View[] views = new View[ids.length];
        for (int i = 0; i < ids.length; i++) views[i] = d.findViewById(ids[i]);
        return texts(views);
    }

    static String texts(View... views) {
        StringBuilder b = new StringBuilder();
        // A space is added only once the builder holds text, so an empty first text also drops the
        // space before the next one. A view that is not a TextView throws ClassCastException.
        for (View v : views) b.append(b.length() > 0 ? " " : "").append(((TextView) v).getText());
        return b.toString();
    }
}
