/*
 * Drives the app's own request tasks against the servers Host starts and checks what each task's
 * callback receives. Every task reports through answer, which fills the shared ok, message and
 * data fields. assertAnswer waits for ok, checks it and clears it, so each execute needs its own
 * assertAnswer before the next task starts. The tests cover signing up, posting two nights and
 * reading the year's statistics back, then the server's refusals, then answers that are HTML
 * rather than JSON.
 */
package com.zalrirex.sleeptracker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;
import com.zalrirex.sleeptracker.Class.API;
import com.zalrirex.sleeptracker.Request.Parsers.GetAllStats;
import com.zalrirex.sleeptracker.Request.Parsers.GetSleeps;
import com.zalrirex.sleeptracker.Request.Parsers.YearMonthAverages;
import com.zalrirex.sleeptracker.Request.Task.FacebookTask;
import com.zalrirex.sleeptracker.Request.Task.GetMWDSleepsTask;
import com.zalrirex.sleeptracker.Request.Task.LoadMoreSleepsTask;
import com.zalrirex.sleeptracker.Request.Task.LoginTask;
import com.zalrirex.sleeptracker.Request.Task.PostSleepTask;
import com.zalrirex.sleeptracker.Request.Task.SignUpTask;
import com.zalrirex.sleeptracker.Request.Task.UpdateUserTask;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import host.Host;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The tracker replacement through the app's own tasks. */
@RunWith(RobolectricTestRunner.class)
public class ServersTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The nanoTime suffix gives each test its own address, because a second sign-up with a taken
     * address is refused, as the refusal test shows.
     */
    private final String email = "stats" + System.nanoTime() + "@example.com";
    /** The last task's answer: success, message, and what it brought. */
    private Boolean ok;
    private String message;
    private Object data;

    @Before
    public void startServersThenApp() throws Exception {
        Host.idleFor(0); // Host starts the servers before the app's classes read their addresses
        API.init(app);
    }

    @Test
    public void newUserSignsUpSignsInPostsNightsAndReadsThemInTheYearsStatistics() throws Exception {
        new SignUpTask(email, "secret1", this::answer, app).execute();
        assertAnswer(true, "Success");
        // Clears the stored login flag so the LoginTask below runs as a real sign-in rather than
        // on the state sign-up left.
        API.saveBool("login", false);
        new LoginTask(email, "secret1", this::answer, app).execute();
        assertAnswer(true, "Success");
        // The March night runs from 23:10 to 06:10, which is 420 minutes, as the March averages
        // below confirm.
        post("2025-03-14T23:10:00", 0, 0, 10, 1, 40, 2, 100, 1, 420, -1);
        assertAnswer(true, "Success");
        post("2025-07-02T22:00:00", 0, 0, 30, 2, 60, -1);
        assertAnswer(true, "Success");
        // After a post, data holds the stored sleeps; the July night, posted last, comes first and
        // ends at 23:00, an hour after its 22:00 start.
        @SuppressWarnings("unchecked") ArrayList<GetSleeps> sleeps = (ArrayList<GetSleeps>) data;
        assertEquals(2, sleeps.size());
        assertEquals("2025-07-02T23:00:00", sleeps.get(0).getStop());

        new GetMWDSleepsTask(this::answer, "2025", API.getCurrentTimezoneOffset(null), app).execute();
        assertAnswer(true, "Success");
        GetAllStats year = (GetAllStats) data;
        // 04:00 is the mean of the two nights: (420 + 60) / 2 = 240 minutes.
        assertEquals("04:00", year.getYearDuration());
        // The two nights' figures, about 97.62 and 50, average to 73.81.
        assertEquals(73.81, year.getYearEfficiency(), 0.001); // (350 + 60) / 420 and 30 / 60 asleep
        assertEquals(12, year.getArrayYearMonthAverages().size());
        // Months and days are zero-based indexes: get(2) is March, get(13) its 14th, and get(14)
        // is the 15th, which had no night and so holds zeros.
        YearMonthAverages march = year.getArrayYearMonthAverages().get(2);
        assertEquals(3, march.getMonth());
        assertEquals("07:00", march.getDuration());
        assertEquals("23:10", march.getBedTime());
        assertEquals("06:10", march.getRiseTime());
        // There is one entry per day of the month: 31 for March, and 30 for November at index 10
        // below.
        assertEquals(31, march.getAveragesArrays().size());
        // [deep, light, awake] percent of the night of the 14th: 60, 350 and 10 of 420 minutes
        assertArrayEquals(new float[]{14.29f, 83.33f, 2.38f}, march.getAveragesArrays().get(13).MonthAverages, 0.001f);
        assertArrayEquals(new float[]{0, 0, 0}, march.getAveragesArrays().get(14).MonthAverages, 0f);
        YearMonthAverages july = year.getArrayYearMonthAverages().get(6);
        // Index 1 is the 2nd of July; half the hour asleep and half awake gives 50 and 50 percent,
        // with no light sleep.
        assertArrayEquals(new float[]{50, 0, 50}, july.getAveragesArrays().get(1).MonthAverages, 0f);
        assertEquals("00:00", year.getArrayYearMonthAverages().get(0).getDuration());
        assertEquals(30, year.getArrayYearMonthAverages().get(10).getAveragesArrays().size());
    }

    @Test
    public void refusalsReachTheTasksAsTheServersMessage() throws Exception {
        new SignUpTask(email, "secret1", this::answer, app).execute();
        assertAnswer(true, "Success");
        // The same address in upper case counts as taken, so addresses are compared without regard
        // to case; the message quotes the address as it was sent.
        new SignUpTask(email.toUpperCase(), "secret2", this::answer, app).execute();
        assertAnswer(false, "Email '" + email.toUpperCase() + "' is already taken.");
        new LoginTask(email, "secret2", this::answer, app).execute();
        assertAnswer(false, "The user name or password is incorrect.");
        new LoginTask("nobody@example.com", "secret1", this::answer, app).execute();
        assertAnswer(false, "The user name or password is incorrect.");
        // A forged token is refused, and clearing the login flag as well ends in the same refusal.
        API.save("auth_token", "forged");
        post("2025-03-14T23:10:00", 0, 0, 10, 1, 20, -1);
        assertAnswer(false, "Authorization has been denied for this request.");
        API.saveBool("login", false);
        post("2025-03-14T23:10:00", 0, 0, 10, 1, 20, -1);
        assertAnswer(false, "Authorization has been denied for this request.");
    }

    /** A Wi-Fi sign-in page answers 200 in the server's place: each task fails, none crashes, no sleeps are stored. */
    @Test
    public void answersThatAreNotJsonAreFailures() throws Exception {
        // Port 0 lets the system pick a free loopback port; the handler answers every path with
        // the same 200 HTML page.
        HttpServer portal = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        portal.createContext("/", ex -> {
            byte[] page = "<html>Sign in to use the Wi-Fi</html>".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, page.length);
            ex.getResponseBody().write(page);
            ex.close();
        });
        portal.start();
        // The old selector is kept so the finally block can restore it and stop the portal, even
        // when an assertion fails, so later tests reach the real servers.
        ProxySelector proxies = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() { // every connection reaches the portal
            @Override
            public List<Proxy> select(URI uri) {
                return List.of(new Proxy(Proxy.Type.HTTP, portal.getAddress()));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            new LoginTask(email, "secret1", this::answer, app).execute();
            // Each task reports failure with "OK" as its message for a 200 answer whose body is
            // HTML.
            assertAnswer(false, "OK");
            new FacebookTask("fb-token", email, this::answer, app).execute();
            assertAnswer(false, "OK");
            new UpdateUserTask("Ann Lee", "34", "175", "70", "Female", this::answer, app).execute();
            assertAnswer(false, "OK");
            new LoadMoreSleepsTask("1", this::answer, app).execute();
            assertAnswer(false, "OK");
        } finally {
            ProxySelector.setDefault(proxies);
            portal.stop(0);
        }
        assertNull("no sleeps stored", API.getUserSleeps());
    }

    /**
     * The callback every task is given; a non-null ok marks that an answer arrived.
     */
    private void answer(boolean success, String message, Object data) {
        this.ok = success;
        this.message = message;
        this.data = data;
    }

    /**
     * Builds the graph from the ints in order; every other PostSleepTask argument is the same for
     * all nights, so only the start and the graph vary.
     */
    private void post(String start, int... graph) throws Exception {
        JSONArray g = new JSONArray();
        for (int v : graph) {
            g.put(v);
        }
        new PostSleepTask(start, "90.00", "1", "0", "0", "4", "", "", g, this::answer, app).execute();
    }

    /**
     * Waits up to 10000 ms for an answer. The message is compared before the outcome, and ok is
     * reset so that the next wait needs a fresh answer.
     */
    private void assertAnswer(boolean success, String text) throws Exception {
        assertTrue("no answer", Host.waitFor(() -> ok != null, 10000));
        assertEquals(text, message);
        assertEquals(success, ok);
        ok = null;
    }
}
