/*
 * Replaces the tracker API at ENDPOINTS.BASE_URL (https://tracker-service.example/; the app's
 * fixed advanced-stats address http://203.0.113.10:8005/ is the same API). Keeps everything in
 * memory: accounts by e-mail and password or by Facebook e-mail, bearer tokens, profiles, sleeps,
 * and computes the statistics from the stored sleeps. Paths, fields and errors follow the app's
 * tasks (Request/Task) and parsers (Request/Parsers).
 *
 * Errors are a non-200 status with {"Message": "..."}, which API.getMessage shows. A sleep's Graph
 * is (minute, state) pairs, state 0 awake, 1 light, 2 deep, closed by (total minutes, -1); each
 * period's minutes count for the night's Start date. Sleeps are listed newest first, PAGE a page.
 */
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * Serves every tracker route from one synchronized handler, so requests read and change the shared
 * state one at a time. That state is the accounts keyed by trimmed lower-case e-mail, the bearer
 * tokens mapped to their account, and the counters for sleep ids and medical ids, which clear()
 * leaves running. Each login adds a token, and deleting an account drops all of its tokens. handle
 * trims slashes, lower-cases the path, checks the method, then resolves the caller through user()
 * before reading any fields; any Fail becomes its status with a Message. Statistics are recomputed
 * from the stored sleeps on each request.
 */
public final class TrackerServer {
    /** Sleeps per page: GET api/sleep gives the newest PAGE, loadmore/{Id} the PAGE after Id. */
    public static final int PAGE = 10;
    static final DateTimeFormatter LOCAL = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    static final long TOKEN_SECONDS = 14 * 24 * 3600;

    static final class Account {
        String id, email, password, created, medicalId;
        String fullName = "", age = "", height = "", weight = "", gender = "", picUrl = "", notifications = "";
        boolean facebook, useFacebookPic;
        String resetCode;
        final List<Sleep> sleeps = new ArrayList<>();
    }

    static final class Sleep {
        int id;
        LocalDateTime start;
        int[] graph;
        int total, awake, light, deep;
        String efficiency, interruptions, debt, youWokeUp, youDreamt, location, note;

        LocalDateTime stop() { return start.plusMinutes(total); }

        double efficiencyPercent() { return total == 0 ? 0 : 100.0 * (light + deep) / total; }
    }

    final HttpServer http;
    public final String base;
    private final Map<String, Account> accounts = new HashMap<>(); // by lower-case e-mail
    private final Map<String, Account> tokens = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextSleepId = 1, nextUserNumber = 1;

    public TrackerServer(int port) throws IOException {
        http = Servers.bind(port, this::handle);
        base = Servers.base(http);
    }

    public void stop() {
        http.stop(0);
    }

    /** Forgets every account, token and sleep. */
    public synchronized void clear() {
        accounts.clear();
        tokens.clear();
    }

    /** A request the app can't go on from: answered with its status and {"Message"}. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    synchronized void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        String path = ex.getRequestURI().getPath().replaceAll("^/+", "");
        String lower = path.toLowerCase(Locale.ROOT);
        String route = lower.replaceAll("/+$", "");
        try {
            if (route.equals("policy")) {
                allow(method, "GET");
                Servers.send(ex, 200, "text/html; charset=utf-8", POLICY.getBytes(StandardCharsets.UTF_8));
            } else if (route.equals("token")) {
                allow(method, "POST");
                token(ex, fields(ex));
            } else if (route.equals("api/account/register")) {
                allow(method, "POST");
                register(ex, fields(ex));
            } else if (route.equals("api/account/register/facebook")) {
                allow(method, "POST");
                facebook(ex, fields(ex));
            } else if (route.equals("api/account/forgotpassword")) {
                allow(method, "POST");
                forgot(ex, fields(ex));
            } else if (route.equals("api/account/changepassword")) {
                allow(method, "POST");
                changePassword(ex, user(ex), fields(ex));
            } else if (route.equals("api/account")) {
                allow(method, "DELETE");
                delete(ex, user(ex));
            } else if (route.equals("api/users")) {
                allow(method, "GET");
                Servers.json(ex, 200, profile(user(ex)));
            } else if (route.equals("api/users/update")) {
                allow(method, "PUT", "POST");
                update(ex, user(ex), fields(ex));
            } else if (route.equals("api/sleep")) {
                allow(method, "GET", "POST");
                Account a = user(ex);
                if (method.equals("POST")) addSleep(a, fields(ex));
                Servers.json(ex, 200, page(a, 0));
            } else if (route.equals("api/sleep/loadmore") || lower.startsWith("api/sleep/loadmore/")) {
                allow(method, "GET");
                loadMore(ex, user(ex), path.substring("api/sleep/loadmore".length()).replaceAll("^/+|/+$", ""));
            } else if (route.equals("api/sleep/stats")) {
                allow(method, "GET");
                Account a = user(ex);
                Map<String, String> q = Servers.query(ex);
                Servers.json(ex, 200, stats(a, year(q.get("year")), offset(q.get("utcOffset"))));
            } else if (route.equals("api/sleep/stats/advanced")) {
                allow(method, "GET");
                Account a = user(ex);
                Servers.json(ex, 200, advanced(a, date(Servers.query(ex).get("date"))));
            } else {
                throw new Fail(404, "No HTTP resource was found that matches the request URI '/" + path + "'.");
            }
        } catch (Fail f) {
            Servers.message(ex, f.status, f.getMessage());
        }
    }

    static void allow(String method, String... allowed) {
        for (String a : allowed) if (a.equals(method)) return;
        throw new Fail(405, "The requested resource does not support http method '" + method + "'.");
    }

    /** The request's fields: a JSON object body or a form body, values as text. */
    static Map<String, Object> fields(HttpExchange ex) throws IOException {
        String body = Servers.body(ex).trim();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase(Locale.ROOT);
        if (type.contains("json") || body.startsWith("{")) {
            Object v;
            try {
                v = Json.parse(body);
            } catch (IllegalArgumentException e) {
                throw new Fail(400, "The request body is not valid JSON: " + e.getMessage());
            }
            if (!(v instanceof Map)) throw new Fail(400, "The request body must be a JSON object.");
            @SuppressWarnings("unchecked") Map<String, Object> m = (Map<String, Object>) v;
            return m;
        }
        return new LinkedHashMap<>(Servers.form(body));
    }

    /** A field as text ("" when absent or null; numbers and booleans as written). */
    static String text(Map<String, Object> f, String key) {
        Object v = f.get(key);
        if (v == null) return "";
        if (v instanceof Double) return Json.write(v);
        return String.valueOf(v);
    }

    // ---- accounts ----

    Account user(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        if (h == null || !h.regionMatches(true, 0, "Bearer ", 0, 7) || h.substring(7).isBlank())
            throw new Fail(401, "Authorization has been denied for this request.");
        Account a = tokens.get(h.substring(7).trim());
        if (a == null) throw new Fail(401, "Authorization has been denied for this request.");
        return a;
    }

    static String key(String email) {
        return email.trim().toLowerCase(Locale.ROOT);
    }

    static void checkEmail(String email) {
        if (email.isBlank()) throw new Fail(400, "The Email field is required.");
        if (!email.trim().matches("^[\\w.+-]+@([\\w-]+\\.)+[A-Za-z]{2,}$"))
            throw new Fail(400, "The Email field is not a valid e-mail address.");
    }

    static void checkPassword(String password) {
        if (password.length() < 6) throw new Fail(400, "The Password must be at least 6 characters long.");
    }

    Account create(String email) {
        Account a = new Account();
        a.id = UUID.randomUUID().toString();
        a.email = email.trim();
        a.created = LocalDateTime.now(ZoneOffset.UTC).withNano(0).format(LOCAL);
        a.medicalId = String.format("ST-%06d", nextUserNumber++);
        accounts.put(key(email), a);
        return a;
    }

    /** The user fields UserLogin reads, as strings. */
    static Map<String, Object> profile(Account a) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("created", a.created);
        m.put("Username", a.email);
        m.put("Id", a.id);
        m.put("MedicalId", a.medicalId);
        m.put("FullName", a.fullName);
        m.put("Height", a.height);
        m.put("Weight", a.weight);
        m.put("Age", a.age);
        m.put("Gender", a.gender);
        m.put("PicUrl", a.picUrl);
        m.put("Notifications", a.notifications);
        m.put("UseFacebookPic", String.valueOf(a.useFacebookPic));
        return m;
    }

    /** A new bearer token for the account, with the user fields (LoginTask stores it whole). */
    Map<String, Object> login(Account a) {
        byte[] b = new byte[24];
        random.nextBytes(b);
        String token = java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(b);
        tokens.put(token, a);
        ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC).withNano(0);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("access_token", token);
        m.put("token_type", "bearer");
        m.put("expires_in", String.valueOf(TOKEN_SECONDS));
        m.put("userName", a.email);
        m.put("issued", DateTimeFormatter.RFC_1123_DATE_TIME.format(now));
        m.put("expires", DateTimeFormatter.RFC_1123_DATE_TIME.format(now.plusSeconds(TOKEN_SECONDS)));
        m.putAll(profile(a));
        return m;
    }

    void token(HttpExchange ex, Map<String, Object> f) throws IOException {
        if (!text(f, "grant_type").equals("password"))
            throw new Fail(400, "The grant_type must be \"password\".");
        Account a = accounts.get(key(text(f, "username")));
        if (a == null || a.password == null || !a.password.equals(text(f, "password")))
            throw new Fail(400, "The user name or password is incorrect.");
        Servers.json(ex, 200, login(a));
    }

    void register(HttpExchange ex, Map<String, Object> f) throws IOException {
        String email = text(f, "Email"), password = text(f, "Password");
        checkEmail(email);
        checkPassword(password);
        if (accounts.containsKey(key(email))) throw new Fail(400, "Email '" + email.trim() + "' is already taken.");
        Account a = create(email);
        a.password = password;
        Servers.json(ex, 200, login(a));
    }

    void facebook(HttpExchange ex, Map<String, Object> f) throws IOException {
        String email = text(f, "Username");
        if (text(f, "ExternalAccessToken").isBlank()) throw new Fail(400, "The ExternalAccessToken field is required.");
        checkEmail(email);
        Account a = accounts.get(key(email));
        boolean existed = a != null;
        if (a == null) {
            a = create(email);
            a.facebook = true;
        }
        Map<String, Object> m = login(a);
        m.put("exists", String.valueOf(existed));
        Servers.json(ex, 200, m);
    }

    void forgot(HttpExchange ex, Map<String, Object> f) throws IOException {
        String email = text(f, "Username");
        if (email.isBlank()) throw new Fail(400, "The Username field is required.");
        Account a = accounts.get(key(email));
        if (a == null) throw new Fail(404, "There is no account with the address " + email.trim() + ".");
        // No mail leaves this machine: the reset code is only kept, as a real server would mail it.
        a.resetCode = UUID.randomUUID().toString();
        Servers.message(ex, 200, "A password reset link has been sent to " + a.email + ".");
    }

    void changePassword(HttpExchange ex, Account a, Map<String, Object> f) throws IOException {
        String p = text(f, "NewPassword");
        checkPassword(p);
        if (!p.equals(text(f, "ConfirmPassword")))
            throw new Fail(400, "The new password and confirmation password do not match.");
        a.password = p;
        a.resetCode = null;
        Servers.message(ex, 200, "Your password has been changed.");
    }

    void delete(HttpExchange ex, Account a) throws IOException {
        accounts.remove(key(a.email));
        tokens.values().removeIf(t -> t == a);
        Servers.message(ex, 200, "The account " + a.email + " has been deleted.");
    }

    void update(HttpExchange ex, Account a, Map<String, Object> f) throws IOException {
        for (String k : new String[]{"Age", "Height", "Weight"}) {
            String v = text(f, k).trim();
            if (!v.isEmpty() && !v.matches("\\d{1,3}(\\.\\d+)?")) throw new Fail(400, "The " + k + " must be a number.");
        }
        // Only the fields sent change (UpdateUserTask leaves Notifications out when it is null).
        if (f.containsKey("FullName")) a.fullName = text(f, "FullName").trim();
        if (f.containsKey("Age")) a.age = text(f, "Age").trim();
        if (f.containsKey("Height")) a.height = text(f, "Height").trim();
        if (f.containsKey("Weight")) a.weight = text(f, "Weight").trim();
        if (f.containsKey("Gender")) a.gender = text(f, "Gender").trim();
        if (f.containsKey("Notifications")) a.notifications = text(f, "Notifications");
        if (f.containsKey("UseFacebookPic")) a.useFacebookPic = Boolean.parseBoolean(text(f, "UseFacebookPic"));
        Servers.json(ex, 200, profile(a));
    }

    // ---- sleeps ----

    void addSleep(Account a, Map<String, Object> f) {
        Sleep s = new Sleep();
        try {
            s.start = LocalDateTime.parse(text(f, "Start").trim()).withNano(0);
        } catch (DateTimeParseException e) {
            throw new Fail(400, "Start must be a local time yyyy-MM-ddTHH:mm:ss, not '" + text(f, "Start") + "'.");
        }
        s.graph = graph(f.get("Graph"));
        // Sum each period's minutes by state, as SleepAlgorithm.calculateEfficiency does.
        for (int i = 0; i + 3 < s.graph.length; i += 2) {
            int minutes = s.graph[i + 2] - s.graph[i];
            int state = s.graph[i + 1];
            if (state == 0) s.awake += minutes;
            else if (state == 1) s.light += minutes;
            else s.deep += minutes;
        }
        s.total = s.graph[s.graph.length - 2];
        s.efficiency = text(f, "Efficiency");
        s.interruptions = text(f, "Interruptions");
        s.debt = text(f, "Debt");
        s.youWokeUp = text(f, "YouWokeUp");
        s.youDreamt = text(f, "YouDreamt");
        s.location = text(f, "Location");
        s.note = text(f, "Note");
        s.id = nextSleepId++;
        a.sleeps.add(s);
    }

    /** Reads the Graph: a JSON array of ints, or the same written as a string ("[0,0,7,1,...]" or "0,0,7,1,..."). */
    static int[] graph(Object v) {
        List<?> list;
        if (v instanceof List) {
            list = (List<?>) v;
        } else if (v instanceof String) {
            String t = ((String) v).trim();
            try {
                Object parsed = Json.parse(t.startsWith("[") ? t : "[" + t + "]");
                list = (List<?>) parsed;
            } catch (IllegalArgumentException e) {
                throw new Fail(400, "Graph must be a list of numbers.");
            }
        } else {
            throw new Fail(400, "Graph is required: (minute, state) pairs ending with (total minutes, -1).");
        }
        int[] g = new int[list.size()];
        for (int i = 0; i < g.length; i++) {
            Object o = list.get(i);
            if (!(o instanceof Number) || ((Number) o).doubleValue() != Math.rint(((Number) o).doubleValue()))
                throw new Fail(400, "Graph must hold whole numbers only.");
            g[i] = ((Number) o).intValue();
        }
        if (g.length < 4 || g.length % 2 != 0)
            throw new Fail(400, "Graph must hold (minute, state) pairs ending with (total minutes, -1).");
        if (g[0] != 0) throw new Fail(400, "Graph must start at minute 0.");
        for (int i = 0; i < g.length; i += 2) {
            boolean last = i == g.length - 2;
            if (last ? g[i + 1] != -1 : g[i + 1] < 0 || g[i + 1] > 2)
                throw new Fail(400, "Graph states are 0 awake, 1 light, 2 deep, and -1 only in the closing pair.");
            if (i > 0 && g[i] < g[i - 2]) throw new Fail(400, "Graph minutes must not go backwards.");
        }
        if (g[g.length - 2] <= 0) throw new Fail(400, "A sleep must last at least one minute.");
        return g;
    }

    static Map<String, Object> json(Sleep s) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Id", s.id);
        m.put("Start", s.start.format(LOCAL));
        m.put("Stop", s.stop().format(LOCAL));
        m.put("Efficiency", s.efficiency);
        m.put("Interruptions", s.interruptions);
        m.put("Debt", s.debt);
        m.put("YouWokeUp", s.youWokeUp);
        m.put("YouDreamt", s.youDreamt);
        m.put("Location", s.location);
        m.put("Note", s.note);
        m.put("Graph", s.graph);
        return m;
    }

    static List<Sleep> newestFirst(Account a) {
        List<Sleep> l = new ArrayList<>(a.sleeps);
        l.sort(Comparator.comparing((Sleep s) -> s.start).thenComparingInt(s -> s.id).reversed());
        return l;
    }

    static List<Object> page(Account a, int from) {
        List<Sleep> all = newestFirst(a);
        List<Object> out = new ArrayList<>();
        for (int i = from; i < Math.min(all.size(), from + PAGE); i++) out.add(json(all.get(i)));
        return out;
    }

    void loadMore(HttpExchange ex, Account a, String id) throws IOException {
        if (id.isEmpty()) { // LoadMoreSleepsTask's default empty Id: the first page
            Servers.json(ex, 200, page(a, 0));
            return;
        }
        List<Sleep> all = newestFirst(a);
        for (int i = 0; i < all.size(); i++) {
            if (String.valueOf(all.get(i).id).equals(id)) {
                Servers.json(ex, 200, page(a, i + 1));
                return;
            }
        }
        throw new Fail(404, "There is no sleep with Id " + id + ".");
    }

    // ---- statistics ----

    static int year(String y) {
        try {
            int v = Integer.parseInt(y == null ? "" : y.trim());
            if (v >= 1900 && v <= 9999) return v;
        } catch (NumberFormatException ignored) {
        }
        throw new Fail(400, "The year must be a four-digit year, not '" + y + "'.");
    }

    /**
     * Reads utcOffset: "+02:00" (its '+' arrives as a space when not encoded) or "-05:00"; absent:
     * UTC.
     */
    static ZoneOffset offset(String o) {
        if (o == null || o.isBlank()) return ZoneOffset.UTC;
        String t = o.trim();
        if (Character.isDigit(t.charAt(0))) t = "+" + t;
        try {
            return ZoneOffset.of(t);
        } catch (Exception e) {
            throw new Fail(400, "The utcOffset must look like +HH:MM, not '" + o + "'.");
        }
    }

    static String hhmm(long minutes) {
        return String.format("%02d:%02d", minutes / 60, minutes % 60);
    }

    static double r2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    /** Average clock time, counted from pivot so times around midnight average sensibly. */
    static String clock(List<Sleep> l, boolean bed) {
        if (l.isEmpty()) return "00:00";
        int pivot = bed ? 12 * 60 : 18 * 60;
        double sum = 0;
        for (Sleep s : l) {
            LocalDateTime t = bed ? s.start : s.stop();
            sum += (t.getHour() * 60 + t.getMinute() - pivot + 1440) % 1440;
        }
        return hhmm((Math.round(sum / l.size()) + pivot) % 1440);
    }

    static double meanEfficiency(List<Sleep> l) {
        return l.isEmpty() ? 0 : r2(l.stream().mapToDouble(Sleep::efficiencyPercent).average().orElse(0));
    }

    static String meanDuration(List<Sleep> l) {
        return l.isEmpty() ? "00:00" : hhmm(Math.round(l.stream().mapToInt(s -> s.total).average().orElse(0)));
    }

    /** [deep%, light%, awake%] of the nights started on that date; [0,0,0] when there are none. */
    static List<Object> dayRow(List<Sleep> l, LocalDate d) {
        long deep = 0, light = 0, awake = 0;
        for (Sleep s : l) {
            if (s.start.toLocalDate().equals(d)) {
                deep += s.deep;
                light += s.light;
                awake += s.awake;
            }
        }
        long t = deep + light + awake;
        if (t == 0) return List.of(0, 0, 0);
        return List.of(r2(100.0 * deep / t), r2(100.0 * light / t), r2(100.0 * awake / t));
    }

    static List<Sleep> where(Account a, Predicate<LocalDate> p) {
        List<Sleep> l = new ArrayList<>();
        for (Sleep s : a.sleeps) if (p.test(s.start.toLocalDate())) l.add(s);
        return l;
    }

    Map<String, Object> stats(Account a, int year, ZoneOffset offset) {
        List<Object> months = new ArrayList<>();
        for (int m = 1; m <= 12; m++) {
            LocalDate first = LocalDate.of(year, m, 1);
            List<Sleep> l = where(a, d -> d.getYear() == year && d.getMonth() == first.getMonth());
            long awake = 0, light = 0, deep = 0;
            for (Sleep s : l) {
                awake += s.awake;
                light += s.light;
                deep += s.deep;
            }
            long t = Math.max(1, awake + light + deep);
            List<Object> days = new ArrayList<>();
            for (int d = 1; d <= first.lengthOfMonth(); d++) days.add(dayRow(l, first.withDayOfMonth(d)));
            Map<String, Object> mm = new LinkedHashMap<>();
            mm.put("Month", m);
            mm.put("Efficiency", meanEfficiency(l));
            mm.put("BedTime", clock(l, true));
            mm.put("RiseTime", clock(l, false));
            mm.put("Duration", meanDuration(l));
            mm.put("AverageAwake", r2(100.0 * awake / t));
            mm.put("AverageLightSleep", r2(100.0 * light / t));
            mm.put("AverageDeepSleep", r2(100.0 * deep / t));
            mm.put("Averages", days);
            months.add(mm);
        }
        List<Sleep> inYear = where(a, d -> d.getYear() == year);
        Map<String, Object> y = new LinkedHashMap<>();
        y.put("Efficiency", meanEfficiency(inYear));
        y.put("BedTime", clock(inYear, true));
        y.put("RiseTime", clock(inYear, false));
        y.put("Duration", meanDuration(inYear));
        y.put("MonthAverages", months);

        // The week: the 7 days ending today (at the caller's utcOffset), or on Dec 31 of another year.
        LocalDate today = LocalDate.now(offset);
        LocalDate end = today.getYear() == year ? today : LocalDate.of(year, 12, 31);
        LocalDate begin = end.minusDays(6);
        List<Sleep> week = where(a, d -> !d.isBefore(begin) && !d.isAfter(end));
        List<Object> letters = new ArrayList<>(), rows = new ArrayList<>(), eff = new ArrayList<>(), dur = new ArrayList<>();
        for (LocalDate d = begin; !d.isAfter(end); d = d.plusDays(1)) {
            LocalDate day = d;
            List<Sleep> l = where(a, x -> x.equals(day));
            letters.add(d.getDayOfWeek().getDisplayName(TextStyle.NARROW, Locale.ENGLISH));
            rows.add(dayRow(l, d));
            eff.add(meanEfficiency(l));
            dur.add(l.stream().mapToInt(s -> s.total).sum());
        }
        Map<String, Object> w = new LinkedHashMap<>();
        w.put("WeekLetters", letters);
        w.put("BedTime", clock(week, true));
        w.put("RiseTime", clock(week, false));
        w.put("Averages", rows);
        w.put("Efficiency", eff);
        w.put("Duration", dur);

        Map<String, Object> out = new LinkedHashMap<>();
        out.put("Week", w);
        out.put("Year", y);
        return out;
    }

    /** Reads the date of GET api/sleep/stats/advanced: yyyy-MM-dd, a sleep's Start, or MM/dd/yyyy. */
    static LocalDate date(String d) {
        String t = d == null ? "" : d.trim();
        try {
            if (t.matches("\\d{4}-\\d{2}-\\d{2}.*")) return LocalDate.parse(t.substring(0, 10));
            if (t.matches("\\d{1,2}/\\d{1,2}/\\d{4}")) return LocalDate.parse(t, DateTimeFormatter.ofPattern("M/d/yyyy"));
        } catch (DateTimeParseException ignored) {
        }
        throw new Fail(400, "The date must be yyyy-MM-dd (or MM/dd/yyyy), not '" + d + "'.");
    }

    /** The last night started on that date, in GetAdvanced's fields. */
    Map<String, Object> advanced(Account a, LocalDate date) {
        Sleep s = null;
        for (Sleep x : newestFirst(a)) {
            if (x.start.toLocalDate().equals(date)) {
                s = x;
                break;
            }
        }
        if (s == null) throw new Fail(404, "No sleep was recorded on " + date + ".");
        int startAfter = 0; // minutes awake before the first light or deep period
        for (int i = 0; i + 3 < s.graph.length && s.graph[i + 1] == 0; i += 2) startAfter = s.graph[i + 2];
        List<Object> phases = new ArrayList<>(); // [start minute, end minute, state] per period
        for (int i = 0; i + 3 < s.graph.length; i += 2) {
            if (s.graph[i + 2] > s.graph[i]) phases.add(List.of(s.graph[i], s.graph[i + 2], s.graph[i + 1]));
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Id", s.id);
        m.put("BedTime", s.start.format(DateTimeFormatter.ofPattern("HH:mm")));
        m.put("RiseTime", s.stop().format(DateTimeFormatter.ofPattern("HH:mm")));
        m.put("StartAfter", hhmm(startAfter));
        m.put("Interruptions", s.interruptions);
        m.put("Duration", hhmm(s.total));
        m.put("Efficiency", r2(s.efficiencyPercent()));
        m.put("Snoring", "0"); // the app records no sound, so there is no snoring to report
        m.put("Debt", s.debt);
        m.put("YouWokUp", s.youWokeUp);
        m.put("YouDreamt", s.youDreamt);
        m.put("Phases", phases);
        return m;
    }

    static final String POLICY = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>Privacy Policy</title></head>\n"
            + "<body><h1>Privacy Policy</h1>\n"
            + "<p>Sleep Tracker keeps the e-mail address you sign up with, the profile you enter (name, age, gender,"
            + " height, weight) and the sleeps you save: their start, the sleep phases measured, efficiency,"
            + " interruptions, how you woke up and dreamt, the region and your notes.</p>\n"
            + "<p>They are used only to show you your history and statistics. They are not sold or shared.</p>\n"
            + "<p>Deleting your account from the settings removes the account and every sleep saved with it.</p>\n"
            + "</body></html>\n";
}
