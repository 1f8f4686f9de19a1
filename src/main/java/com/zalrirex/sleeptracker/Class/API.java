/*
 * Static helper class that the whole app shares. After init stores a Context, opens a private
 * SharedPreferences file and loads four asset fonts, its accessors read and write settings under
 * fixed keys, with most switches stored as "ON"/"OFF" text. getJSON makes one HTTP request on the
 * calling thread and returns the status code, reason phrase and body as a three-item list, which
 * getStatusCode and getMessage then read. The height and weight dialogs share static state:
 * globalHeight in cm, globalWeight in kg, the unitsEuSelected flag, heightFtIn and four option
 * lists that are filled on first use. A unit switch in either dialog rewrites both text fields
 * through getDataBasedOnUnits, and init must run before any preference or font method.
 */
package com.zalrirex.sleeptracker.Class;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrirex.sleeptracker.R;
import com.zalrirex.sleeptracker.Request.Arrays.GetSleepsArray;
import com.zalrirex.sleeptracker.Request.Parsers.GetAllStats;
import com.zalrirex.sleeptracker.Request.Parsers.GetSleeps;
import com.zalrirex.sleeptracker.Request.Parsers.UserLogin;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class API {

    /**
     * Null until init assigns it. Every preference accessor below dereferences it, so calling one
     * before init throws NullPointerException.
     */
    public static SharedPreferences prefs;
    public static Context ctx_;
    public static GetAllStats userStats;
    /**
     * Loaded by init from asset files and applied to TextViews by the setFont methods.
     */
    public static Typeface fontRegular, fontBold, fontLight, fontSemibold;
    /**
     * Both start at 300, which lies outside any valid latitude (±90) or longitude (±180).
     */
    public static double LATITUDE = 300, LONGITUDE = 300;
    /**
     * These strings are the stored preference keys themselves. Changing one leaves any data saved
     * under the old key unreachable.
     */
    public static String FAILED_MEASURES_KEY = "FAILED_MEASURES";
    public static String ENABLEFIT_KEY = "enablefit_key";
    public static String ENABLEFEELINGS_KEY = "enablefeeling_key";
    public static String ENABLENOTES_KEY = "enablenotes_key";
    public static String METRICS_KEY = "standard_metric";
    public static String LOCATION = "location";
    public static String NOTES = "notes";
    public static String GUEST_SLEEP = "guest_sleep";
    public static String IM_GUEST = "im_guest";
    public static String USER_DATA = "profile_json";
    public static String PERMISSION_STORAGE = "PermissionStorage";
    public static String TIME_ALARM = "tiem_alarm";
    public static String ALARM = "alarm";
    public static String WAKE_UP_WINDOW = "wake_up_window";
    public static String WAKE_UP_WINDOW_TIME = "wake_up_window_time";
    public static String WAKE_UP_WINDOW_PROGRESS = "wake_up_window_progress";
    public static String VOLUME = "volume";
    public static String VOLUME_PROGRESS = "volume_progress";
    public static String SNOOZE = "snooze";
    public static String SNOOZE_TIME = "snooze_time";
    public static String SNOOZE_PROGRESS = "snooze_progress";

    public static String VIBRATION = "vibration";
    public static String SOUNDSCAPE = "soundscape";

    public static ArrayList<GetSleeps>static_getSleep=new ArrayList<>();
    public static GetSleeps getSleepNoInternet =new GetSleeps();

    public static boolean isHelp=false;
    public static boolean isSettings=false;

    /**
     * commit writes to disk synchronously and returns a success flag, which is ignored here. Some
     * setters below use apply, which updates memory at once and writes in the background.
     */
    public static void saveUserResponse(String user_data) {
        prefs.edit().putString(USER_DATA, user_data).commit();
    }

    /**
     * Returns "" when nothing has been saved. getUserInfo parses this text as the profile JSON.
     */
    public static String getUserResponse() {
        return prefs.getString(USER_DATA, "");
    }

    public static void savePermissionStorageBool(boolean value) {
        prefs.edit().putBoolean(PERMISSION_STORAGE, value).apply();
    }

    public static boolean getPermissionStorageBool() {
        return prefs.getBoolean(PERMISSION_STORAGE, false);
    }

    public static void saveGuestBool(boolean value) {
        prefs.edit().putBoolean(IM_GUEST, value).apply();
    }

    public static boolean getGuestBoolean() {
        return prefs.getBoolean(IM_GUEST, false);
    }


    /**
     * Tells the caller if the mertic system is being used.
     *
     * @return TRUE is the system of measurement is set top metric
     * FALSE if the imperial system of measurement is set to imperial
     */
    public static boolean isMetric() {
        // Reads a boolean under the literal key "metric" and defaults to false when it is unset.
        return (prefs.getBoolean("metric", false));
    }

    /**
     * getDataBasedOnUnits calls this with "" for imperial and with the METRICS_KEY text itself for
     * metric. getMetricPreferences therefore returns a non-empty value only after metric was
     * chosen.
     */
    public static void saveMetricPreferences(String units) {
        prefs.edit().putString(METRICS_KEY, units).commit();
    }


    public static String getMetricPreferences() {
        return prefs.getString(METRICS_KEY, "");
    }

    /**
     * The generic setters write under a key the caller supplies. getFromPrefs reads strings back
     * with a null default.
     */
    public static void save(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    public static void saveBool(String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }

    public static void saveInt(String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }

    public static void saveFloat(String key, float value) {
        prefs.edit().putFloat(key, value).commit();
    }

    public static void saveFailedMeasures(String state) {
        prefs.edit().putString(FAILED_MEASURES_KEY, state).commit();
    }

    public static String getFailedMeasures() {
        return prefs.getString(FAILED_MEASURES_KEY, "");
    }

    public static boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }


    /*
     *save the value of checkbox in preferences
     */

    public static void saveRecordOnFit(String state) {
        prefs.edit().putString(ENABLEFIT_KEY, state).commit();
    }

    /**
     * Switches are stored as text. Only "ON" in any letter case reads as true, so "on" gives true
     * while "OFF", "yes" or a missing key (read as "") give false. The other RecordOn and getBool_
     * methods below follow the same rule.
     */
    public static boolean RecordOnFit() {
        String value = prefs.getString(ENABLEFIT_KEY, "");
        return value.equalsIgnoreCase("ON");
    }

    /*
     * Methods to for Feelings
     */
    public static void saveRecordOnFeelings(String state) {
        prefs.edit().putString(ENABLEFEELINGS_KEY, state).commit();
    }

    public static boolean RecordOnFeelings() {
        String value = prefs.getString(ENABLEFEELINGS_KEY, "");
        return value.equalsIgnoreCase("ON");
    }

    public static void saveNotesList(String triggers) {
        // Uses apply, so the write reaches disk in the background, although later reads in this
        // process already see the new value.
        prefs.edit().putString(NOTES, triggers).apply();
    }

    public static String getNotesList() {
        return prefs.getString(NOTES, "");
    }

    /*
     * Methode to Save and get Guest Sleep
     */

    public static void saveGuestSleep(String getSleeps) {
        prefs.edit().putString(GUEST_SLEEP, getSleeps).commit();
    }

    public static String getGuestSleep() {
        return prefs.getString(GUEST_SLEEP, "");
    }

    /*
     * Methods for Notes
     */
    public static void saveRecordOnNotes(String state) {
        prefs.edit().putString(ENABLENOTES_KEY, state).commit();
    }

    public static boolean RecordOnNotes() {
        String value = prefs.getString(ENABLENOTES_KEY, "");
        return value.equalsIgnoreCase("ON");
    }

    public static void saveLocationAddress(String location) {
        prefs.edit().putString(LOCATION, location).commit();
    }

    public static String getLocationAddress() {
        return prefs.getString(LOCATION, "");
    }

    /*
     *method to save time alarm
     */
    public static void saveTimeAlarm(String time) {
        prefs.edit().putString(TIME_ALARM, time).commit();
    }

    public static String getTimeAlarm() {
        return prefs.getString(TIME_ALARM, "");
    }
    /*
     * method to save and get AM OR PM in time alrm
     */

    public static void saveTime_AM_PM(String time) {
        // The AM/PM marker is kept under its own literal key, separate from the TIME_ALARM string.
        prefs.edit().putString("am_pm", time).commit();
    }

    public static String getTime_AM_PM() {
        return prefs.getString("am_pm", "");
    }
    /*
     *methode for On Off Alarm
     */

    public static void saveBool_ALARM(String state) {
        prefs.edit().putString(ALARM, state).commit();
    }

    public static boolean getBool_ALARM() {
        String value = prefs.getString(ALARM, "");
        return value.equalsIgnoreCase("ON");
    }

    /*
     *methode for On Off WAKE_UP_WINDOW
     */


    public static void saveBool_WAKE_UP_WINDOW(String state) {
        prefs.edit().putString(WAKE_UP_WINDOW, state).commit();
    }

    public static boolean getBool_WAKE_UP_WINDOW() {
        String value = prefs.getString(WAKE_UP_WINDOW, "");
        return value.equalsIgnoreCase("ON");
    }


    /*
    *methode for On Off Volume
    */

    public static void saveBool_VOLUME(String state) {
        prefs.edit().putString(VOLUME, state).commit();
    }

    public static boolean getBool_VOLUME() {
        String value = prefs.getString(VOLUME, "");
        return value.equalsIgnoreCase("ON");
    }
    /*
     *methode for On Off SNOOZE
     */

    public static void saveBool_SNOOZE(String state) {
        prefs.edit().putString(SNOOZE, state).commit();
    }

    public static boolean getBool_SNOOZEE() {
        String value = prefs.getString(SNOOZE, "");
        return value.equalsIgnoreCase("ON");
    }



    /*
   *methode for On Off VIBRATION
   */

    public static void saveBool_VIBRATION(String state) {
        prefs.edit().putString(VIBRATION, state).commit();
    }

    public static boolean getBool_VIBRATION() {
        String value = prefs.getString(VIBRATION, "");
        return value.equalsIgnoreCase("ON");
    }


    /*
   *methode for On Off SOUNDSCAPE
   */

    public static void saveBool_SOUNDSCAPE(String state) {
        prefs.edit().putString(SOUNDSCAPE, state).commit();
    }

    public static boolean getBool_SOUNDSCAPE() {
        String value = prefs.getString(SOUNDSCAPE, "");
        return value.equalsIgnoreCase("ON");
    }

    /*
 * methode to get and save Wake up window time
 */
   public static void saveWakeUpWindow_TIME(int time) {
        prefs.edit().putInt(WAKE_UP_WINDOW_TIME, time).commit();
    }

    public static int getWakeUpWindow_TIME() {
        // Defaults to 0 when no window time has been saved.
        return prefs.getInt(WAKE_UP_WINDOW_TIME, 0);
    }


    /*
   * methode to get and save Wake up window progress
   */
    public static void saveWakeUpWindow_PROGRESS(int time) {
        prefs.edit().putInt(WAKE_UP_WINDOW_PROGRESS, time).commit();
    }

    public static int getWakeUpWindow_PROGRESS() {
        return prefs.getInt(WAKE_UP_WINDOW_PROGRESS, 0);
    }

    /*
* Volume progress
*/
    public static void saveVolume(int volume) {
        prefs.edit().putInt(VOLUME_PROGRESS, volume).commit();
    }

    public static int getVolume() {
        return prefs.getInt(VOLUME_PROGRESS, 0);
    }

    /*
* Snooze Time
*/
    public static void saveSnooze_TIME(int snooze) {
        prefs.edit().putInt(SNOOZE_TIME, snooze).commit();
    }
    public static int getSnooze_TIME() {
        // Unlike the other integer getters here, this defaults to 1 rather than 0 when no snooze
        // time is stored.
        return prefs.getInt(SNOOZE_TIME, 1);
    }

    /*
* Snooze progress
*/
    public static void saveSnooze_PROGRESS(int snooze) {
        prefs.edit().putInt(SNOOZE_PROGRESS, snooze).commit();
    }
    public static int getSnooze_PROGRESS() {
        return prefs.getInt(SNOOZE_PROGRESS, 0);
    }

    public static boolean isConnected(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active. The check below then yields
        // false instead of throwing.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A network that is still connecting also counts as connected.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    public static boolean isEmailValid(String email) {
        boolean isValid = false;
        String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
        CharSequence inputStr = email;
        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);
        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }

    /*
     * Sets up the shared preferences and loads the app fonts
     */
    public static void init(Context ctx) {
        ctx_ = ctx;
        // The preference file is named after the package and opened in private mode. The same file
        // is then used by every accessor in this class.
        prefs = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
        fontRegular = Typeface.createFromAsset(ctx_.getAssets(), "OpenSans-Regular.ttf");
        fontBold = Typeface.createFromAsset(ctx_.getAssets(), "OpenSans-Bold.ttf");
        fontLight = Typeface.createFromAsset(ctx_.getAssets(), "OpenSans-Light.ttf");
        fontSemibold = Typeface.createFromAsset(ctx_.getAssets(), "OpenSans-Semibold.ttf");
    }

    public static void setFont(TextView textView) {
        textView.setTypeface(fontRegular);
    }

    public static void setFontBold(TextView textView) {
        textView.setTypeface(fontBold);
    }

    public static void setFontLight(TextView textView) {
        textView.setTypeface(fontLight);
    }

    public static void setFontMedium(TextView textView) {
        textView.setTypeface(fontSemibold);
    }

    /**
     * Unlike most getters here, this returns null rather than "" for a missing key. getUserSleeps
     * relies on that null check.
     */
    public static String getFromPrefs(String key) {
        return prefs.getString(key, null);
    }

    public static boolean isLoggedIn() {
        return prefs.getBoolean("login", false);
    }

    public static boolean isFirstTime() {
        // Reads true until something stores false under "firstrun".
        return prefs.getBoolean("firstrun", true);
    }


    public static void log(String message) {
        System.out.println("" + message);
    }

    public static void show(String message, Context ctx) {
        Toast.makeText(ctx, "" + message, Toast.LENGTH_SHORT).show();
    }

    public static boolean isBlank(String string) {

        // Null, empty and the text "null" in any case all count as blank. For example, "NULL"
        // returns true here without the loop running.
        if (string == null || string.length() == 0 || string.equalsIgnoreCase("null")) {
            return true;
        }

        int strLen = string.length();

        // Returns false at the first non-whitespace character, so "  a " is not blank while "   "
        // is.
        for (int i = 0; i < strLen; i++) {
            if (!Character.isWhitespace(string.codePointAt(i))) {
                return false;
            }
        }

        return true;

    }

    public static Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // Inserts the bitmap into the shared MediaStore image collection with the title "Title"
        // and parses the returned content URI string.
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    public static UserLogin getUserInfo() {
        JSONObject obj = new JSONObject();
        try {
            // When the saved text cannot be parsed, for example because no profile was saved, the
            // exception is logged and UserLogin receives the empty object created above.
            obj = new JSONObject(getUserResponse());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UserLogin login = new UserLogin(obj);
        return login;
    }


    public static GetSleepsArray getUserSleeps() {
        String data = getFromPrefs("user_sleeps");
        GetSleepsArray array = null;
        try {
            // Returns null both when the key was never saved and when the saved text is not a JSON
            // array, so callers must null-check.
            if (data != null) array = new GetSleepsArray(new JSONArray(data));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return array;

    }


    /**
     * Builds an application/x-www-form-urlencoded string. Pairs ("user name", "a&b") and ("x",
     * "1") become "user+name=a%26b&x=1". An empty list gives "".
     */
    private static String getQuery(List<NameValuePair> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for (NameValuePair pair : params) {
            if (first) {
                first = false;
            } else {
                result.append("&");
            }
            // Both the name and the value are encoded, so '&' or '=' inside them cannot split a
            // pair.
            result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
        }

        return result.toString();
    }

    public static int getStatusCode(ArrayList<String> response) {
        int statusCode = -1;
        if (response != null && response.size() > 0) {
            // From getJSON the first item is always the decimal response code, for example "404".
            // A non-numeric first item would throw NumberFormatException. A null or empty list
            // yields -1.
            statusCode = Integer.parseInt(response.get(0));
        }

        return statusCode;
    }

    public static String getMessage(ArrayList<String> response) {


        String message = "";
        try {
            // Only a full three-item getJSON result carries a body. A null response makes size()
            // throw inside the try, which is swallowed, and the fallbacks below still produce a
            // message.
            if (response.size() == 3) {
                JSONObject json;
                json = new JSONObject(response.get(2));
                if (json != null) {

                    // Takes the first non-blank value among MessageDetail, Message and
                    // error_description. optString gives "" for a missing field and "null" for a
                    // JSON null, and isBlank rejects both, so parsing moves on to the next field.
                    if (API.isBlank(message)) {
                        message = json.optString("MessageDetail");
                    }
                    if (API.isBlank(message)) {
                        message = json.optString("Message");
                    }
                    if (API.isBlank(message)) {
                        message = json.optString("error_description");
                    }

                }

            }
        } catch (Exception e) {
        }


        // Falls back to the HTTP reason phrase stored by getJSON, such as "Not Found".
        if (API.isBlank(message) && response != null && response.size() > 1) {
            message = response.get(1);
        }


        if (API.isBlank(message)) {
            // Last resort, so the method never returns a blank string.
            message = ("Error Occurred");
        }
        return message;
    }


    public static void ClearSharedPrefs() {
        String units = getMetricPreferences();
        // apply clears the in-memory map at once, so the commit that follows writes the saved unit
        // choice back after the wipe and that setting survives.
        prefs.edit().clear().apply();
        saveMetricPreferences(units);
    }

    /**
     * Performs one request on the calling thread. It returns [status code, reason phrase, body] on
     * any HTTP response, including 4xx/5xx, and returns null when any exception occurs.
     */
    public static ArrayList<String> getJSON(String targetURL, String method, JSONObject body, List<NameValuePair> params) {
        ArrayList<String> responseData = new ArrayList<String>();
        HttpURLConnection connection = null;
        try {
            URL url = new URL(targetURL);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(method);


            if (body != null) {
                connection.setRequestProperty("Content-Type", "application/json");
            }

            // The bearer token is attached only while the "login" flag is true. The token is read
            // from "auth_token" and is empty if missing.
            if (isLoggedIn()) {
                connection.setRequestProperty("Authorization", "Bearer " + prefs.getString("auth_token", ""));
            }
            connection.setUseCaches(false);
            connection.setDoInput(true);


            // Only POST and PUT send a payload. A JSON body takes precedence over form params, and
            // other methods send neither even if they are given.
            if (method.equalsIgnoreCase("POST") || method.equalsIgnoreCase("PUT")) {
                connection.setDoOutput(true);
                //Send request
                DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                if (body != null) {
                    wr.write(body.toString().getBytes("UTF-8"));
                } else if (params != null) {
                    wr.write(getQuery(params).getBytes("UTF-8"));
                }

                wr.flush();
                wr.close();
            }
            //Get Response

            connection.connect();

            String status_code = "" + connection.getResponseCode();
            String response_message = "" + connection.getResponseMessage();
            InputStream is;
            // Codes of 400 and above deliver their body on the error stream, so the server's error
            // JSON still reaches getMessage.
            if (connection.getResponseCode() >= 400) {
                is = connection.getErrorStream();
            } else {
                is = connection.getInputStream();
            }

            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            StringBuffer response = new StringBuffer();
            String line;
            while ((line = rd.readLine()) != null) {
                response.append(line);
                // Each line is followed by '\r' instead of its original line break. JSON parsers
                // treat this as whitespace, so the body still parses.
                response.append('\r');
            }
            rd.close();

            // The order is fixed: getStatusCode reads index 0, and getMessage reads indexes 1 and
            // 2.
            responseData.add(status_code);
            responseData.add(response_message);
            responseData.add(response.toString());
            log("RESPONSE : " + responseData.toString());


        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as an unreachable host or a bad URL, makes the result null.
            // getStatusCode then gives -1 and getMessage gives "Error Occurred".
            responseData = null;

        } finally {
            if (connection != null) {
                // Runs on both success and failure, releasing the connection once the response has
                // been read or the error caught.
                connection.disconnect();
            }

        }


        return responseData;
    }

/**
 * Holds the last raw index chosen on the pounds picker.
 */
static  int selectedPosWeight;

    /**
     * Shows the height dialog with a unit wheel and either a feet/inches wheel or a cm wheel.
     * Turning a wheel updates globalHeight (cm) and heightFtIn immediately, and OK writes the
     * chosen value into Height. Weight is only rewritten when the unit changes.
     */
    public static void showUsHeightPicker(final Activity activity, Context context, final TextView Weight, final TextView Height) {

        AlertDialog.Builder d = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.pickerdialog, null);
        d.setView(view);
        final NumberPicker feetPicker = (NumberPicker) view.findViewById(R.id.feetPicker);
        final NumberPicker unitPicker = (NumberPicker) view.findViewById(R.id.unit_picker);
        final NumberPicker cmPicker = (NumberPicker) view.findViewById(R.id.cmPicker);
        // The full list holds 64 entries, 3'03" through 8'06". Because the list is static, the
        // size check stops entries from being appended again each time the dialog opens.
        if (arrayListInch.size() < 64) {
            // current install configured for USA: Values are in feet and inches
            // Feet and Inches lists display text: arrays in the form: feet ' inches "(represented by escape sequences)
            // List of valid selectable heights = 3' 03"  to 8' 06"
            for (int i = 3; i < 9; i++) {
                for (int j = 0; j < 12; j++) {
                    // Dropping 3'00"–3'02" and 8'07"–8'11" from the 6 × 12 grid leaves 72 − 3 − 5
                    // = 64 entries.
                    if ((i == 3 && j < 3) || (i == 8 && j > 6)) continue;
                    // Inches are zero-padded, for example 5'09", to match the strings that
                    // getSelectedCmInFtinch builds for lookups.
                    String key = i + "'" + String.format("%02d", j) + "\"";
                    arrayListInch.add(key);
                }
            }
        }
        // Load cm values into text field
        // arrayListCm list of values displayed = 100 cm to 259 cmn
        if (arrayListCm.size() < 160) {
            // 160 values from 100 to 259, so a cm picker index is always cm − 100.
            for (int i = 100; i < 260; i++) {
                arrayListCm.add(i + "");
            }
        }
        if (globalHeight == 0) {
            // If we do not have a global height value then select the middle of the range in the related unit list
            heightFtIn = getSelectedCmInFtinch(globalHeight);  //convert selection to Feat'Inch" for display string
            // With no height chosen yet, the default is 160 / 2 + 100 = 180 cm, which displays as
            // 5'11".
            globalHeight = arrayListCm.size()/2 + 100;  //Find heigt in the listing that is closest to mid range
        }
        feetPicker.setMinValue(0);
        feetPicker.setWrapSelectorWheel(false);
        // A NumberPicker's displayed values must cover every index from min to max, so the labels
        // are assigned before the maximum is raised.
        feetPicker.setDisplayedValues(arrayListInch.toArray(new String[arrayListInch.size()]));
        feetPicker.setMaxValue(arrayListInch.size() - 1);
        feetPicker.setVisibility(View.VISIBLE);
        cmPicker.setVisibility(View.GONE);  // make cm picker invisible during setup
        // Prevent keyboard popup to type in place of Picker
        feetPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        cmPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        unitPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // set selected entries to global selection values (globalHeight in cm)
        feetPicker.setValue(selectedHeightPositioninFeet(heightFtIn));
        // Maps cm to an index, so 180 cm selects index 80.
        cmPicker.setValue(globalHeight - 100);
        // Configure unit picker with the available Options the user has for height
        unitPicker.setMaxValue(1);
        if (!unitsEuSelected) {   // Imperial units are to be used USA and some other counties
            //set unit picker to slot 1 the Imperial entry "ft in"  by default
            unitPicker.setValue(0);
            feetPicker.setDisplayedValues(arrayListInch.toArray(new String[arrayListInch.size()]));
            feetPicker.setMaxValue(arrayListInch.size() - 1);
            feetPicker.setVisibility(View.VISIBLE);
            // Recomputes the string from the current cm value so the wheel lands on the entry
            // matching globalHeight.
            heightFtIn = getSelectedCmInFtinch(globalHeight);
            feetPicker.setValue(selectedHeightPositioninFeet(heightFtIn));
            cmPicker.setVisibility(View.GONE);
        } else {   // User has selected EU method of entering height as cm
            unitPicker.setValue(1);   // set unit picker to slot 2 the EU entry of cm
            cmPicker.setDisplayedValues(arrayListCm.toArray(new String[arrayListCm.size()]));
            cmPicker.setMaxValue(arrayListCm.size() - 1);
            feetPicker.setVisibility(View.GONE);
            cmPicker.setVisibility(View.VISIBLE);
            cmPicker.setValue(globalHeight - 100);
        }

        unitPicker.setMinValue(0);
        unitPicker.setWrapSelectorWheel(false);
        unitPicker.setDisplayedValues(new String[]{"ft in", "cm"});
        unitPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Switching units saves the preference, rewrites both text fields through
                // getDataBasedOnUnits, and moves the newly shown wheel to the same stored height.
                if (newVal == 0) {  // Switched to Imperial entry
                    unitsEuSelected = false;
                    getDataBasedOnUnits(unitsEuSelected, Weight, Height);
                    feetPicker.setDisplayedValues(arrayListInch.toArray(new String[arrayListInch.size()]));
                    feetPicker.setMaxValue(arrayListInch.size() - 1);
                    feetPicker.setVisibility(View.VISIBLE);
                    heightFtIn = getSelectedCmInFtinch(globalHeight);
                    feetPicker.setValue(selectedHeightPositioninFeet(heightFtIn));
                    cmPicker.setVisibility(View.GONE);
                } else {  //  units set to EU entry
                    unitsEuSelected = true;
                    getDataBasedOnUnits(unitsEuSelected, Weight, Height);
                    cmPicker.setDisplayedValues(arrayListCm.toArray(new String[arrayListCm.size()]));
                    cmPicker.setMaxValue(arrayListCm.size() - 1);
                    feetPicker.setVisibility(View.GONE);
                    cmPicker.setVisibility(View.VISIBLE);
                    cmPicker.setValue(globalHeight - 100);
                }
            }
        });
        cmPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Index 80 becomes 180 cm.
                globalHeight = newVal + 100;  //picker list is in cm's
            }
        });
        feetPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Converts index to label to cm. Index 32 is 5'11" (nine 3-foot entries, then
                // twelve each for 4 and 5 feet), which gives 180 cm. heightFtIn is then rebuilt
                // from that cm value.
                globalHeight = getSelectedFeetHeightInCm(selectedRowHeightInFeet(newVal));
                heightFtIn = getSelectedCmInFtinch(globalHeight);


            }
        });

        // Only OK writes the field. The wheel listeners have already changed globalHeight, so
        // cancelling the dialog still leaves the new height in the shared state.
        d.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!unitsEuSelected) {
                    Height.setText(heightFtIn);
                } else {
                    Height.setText(globalHeight + " cm");
                }
            }
        });
        d.show();

    }

    /**
     * Filled on first use and kept static for the life of the process. Both dialogs and the
     * conversion helpers index into these lists.
     */
    static ArrayList<String> arrayListInch = new ArrayList<>();
    static ArrayList<String> arrayListCm = new ArrayList<>();
    static ArrayList<String> lbsList = new ArrayList<>();
    static ArrayList<String> kgList = new ArrayList<>();

    /**
     * 0 means no value has been chosen yet. getDataBasedOnUnits skips fields still at 0, and the
     * dialogs replace 0 with a mid-range default.
     */
    public static int globalHeight = 0;
    public static int globalWeight = 0;
    /**
     * Shared by both dialogs, so choosing kg in the weight dialog also opens the height dialog in
     * cm.
     */
    static boolean unitsEuSelected = false;  // selects US units as default
    /**
     * Static initialisers run in order, so this is evaluated while globalHeight is still 0 and
     * starts as "0'00"", which matches no list entry.
     */
    static String heightFtIn = getSelectedCmInFtinch(globalHeight);

    public static boolean isGuestUser = false;
    public static String strInternet = "Please check your Internet Connection and try again!";
    public static String URL = "http://203.0.113.42:8005/api/";

    /**
     * method to show weight picker dialog in lbs or kg
     *
     * @param activity
     * @param Weight   is Weight textview for units conversion.
     * @param Height   is Height textview for units conversion.
     */
    public static void showUsWeightPicker(final Activity activity, Context context, final TextView Weight, final TextView Height) {

        AlertDialog.Builder d = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.weightpicker, null);
        d.setView(view);
        final NumberPicker lbsPicker = (NumberPicker) view.findViewById(R.id.lbs_picker);
        final NumberPicker kgPicker = (NumberPicker) view.findViewById(R.id.kg_picker);
        final NumberPicker unitPicker = (NumberPicker) view.findViewById(R.id.unit_picker_weight);
        unitPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        kgPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        lbsPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // 264 entries, from 66 to 329 lbs, where the index is lbs − 66.
        if (lbsList.size() < 264) {
            for (int i = 66; i < 330; i++)
                lbsList.add(i + "");
        }
        // 120 entries, from 30 to 149 kg, where the index is kg − 30.
        if (kgList.size() < 120) {
            for (int i = 30; i < 150; i++) {
                kgList.add(i + "");
            }
        }
        if (globalWeight == 0) {
            // With no weight chosen yet, the default is 120 / 2 + 30 = 90 kg.
            globalWeight = kgList.size()/2 + 30;
        }
        lbsPicker.setWrapSelectorWheel(false);
        lbsPicker.setDisplayedValues(lbsList.toArray(new String[lbsList.size()]));
        lbsPicker.setMaxValue(lbsList.size() - 1);
        lbsPicker.setVisibility(View.VISIBLE);
        kgPicker.setVisibility(View.GONE);
        unitPicker.setMinValue(0);
        unitPicker.setMaxValue(1);
        // Display is defaulted to US units to display reasonable entri choices for user to select initialy
        if (!unitsEuSelected) {       // US default units are used
            unitPicker.setValue(0);  // set unit picker to slot 1 by default for US units
            lbsPicker.setDisplayedValues(lbsList.toArray(new String[lbsList.size()]));
            lbsPicker.setMaxValue(lbsList.size() - 1);
            lbsPicker.setVisibility(View.VISIBLE);
            // 90 kg × 2.20462 = 198.4 lbs, which rounds to 198 and selects index 132.
            lbsPicker.setValue((Math.round(globalWeight * 2.20462f)) - 66);
            kgPicker.setVisibility(View.GONE);
        } else {                            //  EU units are defaulted :
            unitPicker.setValue(1);   // set unit picker to slot 2 as default for any pick
            kgPicker.setDisplayedValues(kgList.toArray(new String[kgList.size()]));
            kgPicker.setMaxValue(kgList.size() - 1);
            kgPicker.setVisibility(View.VISIBLE);
            kgPicker.setValue(Math.round(globalWeight) - 30);
            lbsPicker.setVisibility(View.GONE);
        }
        // Both wheels are positioned from globalWeight after either branch, so each one shows the
        // current weight when it is revealed.
        lbsPicker.setValue(Math.round(globalWeight * 2.20462f) - 66);
        kgPicker.setValue(globalWeight - 30);
        // Display the Units selection picker initialy for default units to be used
        unitPicker.setWrapSelectorWheel(false);
        unitPicker.setDisplayedValues(new String[]{"lbs", "kg"});
        unitPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Units selector set to display Imperial values (lbs)
                if (newVal == 0) {
                    unitsEuSelected = false;
                    getDataBasedOnUnits(unitsEuSelected, Weight, Height);
                    lbsPicker.setDisplayedValues(lbsList.toArray(new String[lbsList.size()]));
                    lbsPicker.setMaxValue(lbsList.size() - 1);
                    lbsPicker.setVisibility(View.VISIBLE);
                    lbsPicker.setValue((Math.round(globalWeight * 2.20462f)) - 66);
                    kgPicker.setVisibility(View.GONE);
                } else {
                    // No Imperial units will be used now.
                    unitsEuSelected = true;
                    getDataBasedOnUnits(unitsEuSelected, Weight, Height);
                    kgPicker.setDisplayedValues(kgList.toArray(new String[kgList.size()]));
                    kgPicker.setMaxValue(kgList.size() - 1);
                    kgPicker.setVisibility(View.VISIBLE);
                    kgPicker.setValue(globalWeight - 30);
                    lbsPicker.setVisibility(View.GONE);
                }
            }
        });
        lbsPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                selectedPosWeight = newVal;
                // The weight is kept in whole kg. Index 132 is 198 lbs, 198 / 2.20462 = 89.81,
                // which rounds to 90 kg.
                globalWeight = Math.round((newVal + 66) / 2.20462f);

            }
        });
        kgPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Index 60 becomes 90 kg.
                globalWeight = newVal + 30;
            }
        });
        d.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!unitsEuSelected) {  //  Set display to common weight values for Imperial units
                    // Converts the stored kg back to pounds for display, so 90 kg shows as "198
                    // lbs".
                    Weight.setText(Math.round(globalWeight * 2.20462f) + " lbs");
                } else {
                    Weight.setText(globalWeight + " kg");
                }
            }
        });
        d.show();
    }


    /**
     * method to convert a height in cm to a feet'inches" display string
     *
     * @return height as feet'inches"
     */
    public static String getSelectedCmInFtinch(int height_cm) {
        // Both locals hold the total height in inches, for example 180 cm / 2.54 = 70.87.
        float ftInches = ((float) height_cm) / 2.54f;  //note that 1 ft = 12in is use to convert to converson to Imperial
        float currentHeightFTIn = ((float) height_cm) / ((float) 2.54);
        int feet_value = 0;
        int inch_value = 0;
        // Only when the total rounds below 12 inches (under about 29.2 cm, including 0) is the
        // foot part 0. Then the result is just the rounded inches.
        if (!(Math.round(ftInches) >= 12)) {  // set to 12 Inches to convert value to next feet level
            // value is less that 12 inches , so are not at into next feet level:  Set feet value =
            feet_value = 0;
            inch_value = Math.round(currentHeightFTIn) % 12;
        } else {
            // When the rounded inches are an exact multiple of 12, flooring could give one foot
            // too few. For 182 cm, 71.65 rounds to 72, 72 % 12 = 0, and round(71.65 / 12) = 6
            // gives "6'00"" where floor would give 5.
            if ((Math.round(currentHeightFTIn) % 12) == 0) {  //  barely tripped over line to next feet level
                feet_value = (int) (Math.round(currentHeightFTIn / 12.0));  //
                inch_value = (Math.round(currentHeightFTIn) % 12);   // have just crossed to next level and have 0 inches
            } else {
                // 180 cm gives 70.87 inches, which rounds to 71, so 71 % 12 = 11 and floor(5.91) =
                // 5, giving "5'11"".
                feet_value = (int) (Math.floor(currentHeightFTIn / 12.0));
                inch_value = (Math.round(currentHeightFTIn) % 12);
            }
        }
        // Pads inches to two digits so the result can match arrayListInch entries exactly.
        return feet_value + "'" + String.format("%02d", inch_value) + "\"";
    }

    /**
     * method to get position of a feet'inches" value in the height list
     *
     * @return list index, or 0 if not found
     */

    public static int selectedHeightPositioninFeet(String defaultKey) {
        // The comparison ignores case and the last match wins. A miss returns 0, the same index as
        // the first entry, so callers cannot tell the two cases apart.
        int selectedHeight = 0;
        for (int i = 0; i < arrayListInch.size(); i++) {
            if (arrayListInch.get(i).equalsIgnoreCase(defaultKey)) {
                selectedHeight = i;
            }
        }
        return selectedHeight;
    }

    public static void getDataBasedOnUnits(boolean unitSystemEu, TextView Weight, TextView Height) {
        // Check if US (imperial) units selected for enter of weight
        if (!unitSystemEu) {
            // Imperial units store "" as the metric preference.
            API.saveMetricPreferences("");   // disable Units feature
            // Fields whose value is still 0 keep their current text. The others are redrawn in the
            // chosen unit from the shared cm/kg values.
            if (API.globalWeight != 0)
                Weight.setText((Math.round(globalWeight*2.20462f)) + " lbs");
            if (API.globalHeight != 0) {
                heightFtIn = getSelectedCmInFtinch(globalHeight);
                Height.setText(heightFtIn);
               }
        }
        // Check if EU units selected
        else {
            // Metric units store the METRICS_KEY text itself as the value.
            API.saveMetricPreferences(API.METRICS_KEY);  //  enable the units
            if (API.globalWeight != 0)
                Weight.setText(globalWeight + " kg");
            if (API.globalHeight != 0)

             Height.setText(globalHeight  + " cm");

        }

    }
    public static String selectedRowHeightInFeet(int position)
    {
        // Returns the entry at the position, or "" when the position is outside the list.
        String selectedFeet = "";
        for (int i = 0; i < arrayListInch.size(); i++) {
            if (i == position) {
                selectedFeet = arrayListInch.get(i);
            }
        }
        return selectedFeet;
    }
    /**
     * method to get height selected in cm
     *
     * @param selectedFt as string
     * @return height in cm
     */

    public static int getSelectedFeetHeightInCm(String selectedFt)
    {
        // Requires a feet'inches" string. Input lacking either mark makes substring throw
        // StringIndexOutOfBoundsException.
        int feet = Integer.parseInt(selectedFt.substring(0, selectedFt.indexOf("'")));
        int inch = Integer.parseInt(selectedFt.substring(selectedFt.indexOf("'") + 1, selectedFt.indexOf("\"")));
        float tempHeight = (12 * feet + inch) * 2.54f;
        // Rounding to two decimals and then casting drops the fraction. 5'11" is 71 × 2.54 =
        // 180.34, which gives 180, and 5'10" is 177.8, which gives 177.
        int heightValue = (int) (Math.round(tempHeight * 100f) / 100f);
        return heightValue;
    }

    /**
     * method to get height in metric system(cm)
     *
     * @return return height in cm
     */
    public static String getMetricHeight() {
        // Returns "0" when no height has been chosen.
        return String.valueOf(globalHeight);
    }

    /**
     * method to get weight in metric system(Kg)
     *
     * @return return weight in Kg
     */
    public static String getMetricWeight()
    {
        // Returns "0" when no weight has been chosen.
        return String.valueOf(globalWeight);
    }

    public static String getCurrentTimezoneOffset(String gmtTime) {

        TimeZone tz = TimeZone.getDefault();
        Calendar cal = GregorianCalendar.getInstance(tz);
        // The offset is taken at the current instant, so it includes daylight saving time when
        // that applies.
        int offsetInMillis = tz.getOffset(cal.getTimeInMillis());

        // Integer division truncates toward zero. For a −5:30 zone, −19800000 ms gives hours −5
        // and minutes −330 % 60 = −30, and the absolute values give "05:30".
        String offset = String.format("%02d:%02d", Math.abs(offsetInMillis / 3600000), Math.abs((offsetInMillis / 60000) % 60));
        // The sign is added separately because Math.abs removed it. A zero offset gives "+00:00"
        // and the −5:30 case gives "-05:30".
        offset = (offsetInMillis >= 0 ? "+" : "-") + offset;

        return offset;
    }

}
