/*
 * Runs the sleep tracker's main screen. A rotating clock control picks the alarm time, and the
 * screen shows the bed time by subtracting a saved sleep length from it. Tapping start saves the
 * chosen time and a start timestamp, then opens note entry or the tracking screen once the
 * phone-state permission is held. Saved preferences reach the screen through the API helper in
 * onCreate and reinitializeShares, and the rotator's callbacks keep coreHour and coreMins current.
 * Each resume repeats a coarse-location lookup that stores a region name or a placeholder, and
 * each start retries uploading stored failed measurements. A static billing processor, shared with
 * other screens, decides whether banner ads load or the ad views on several screens are hidden.
 */
package com.zalrirex.sleeptracker.Main.Start;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.zalrirex.sleeptracker.Class.API;
import com.zalrirex.sleeptracker.Class.GoogleAnalytics.MyApplication;
import com.zalrirex.sleeptracker.Class.Location.AppLocationService;
import com.zalrirex.sleeptracker.Class.Location.GetRegionWsCallback;
import com.zalrirex.sleeptracker.CustomControls.Graphs.Background;
import com.zalrirex.sleeptracker.CustomControls.Graphs.SetClockRotater;
import com.zalrirex.sleeptracker.Intro.SplashScreenActivity;
import com.zalrirex.sleeptracker.Main.History.HistoryHolder;
import com.zalrirex.sleeptracker.Main.Settings.About;
import com.zalrirex.sleeptracker.Main.Settings.ChangePassword;
import com.zalrirex.sleeptracker.Main.Settings.EditProfile;
import com.zalrirex.sleeptracker.Main.Settings.SettingsUI;
import com.zalrirex.sleeptracker.Main.StartSettings.AddNotesSettings;
import com.zalrirex.sleeptracker.Main.StartSettings.Alarm_Settings;
import com.zalrirex.sleeptracker.Main.StartSettings.NotesSettings;
import com.zalrirex.sleeptracker.Main.StartSettings.SoundScape;
import com.zalrirex.sleeptracker.R;
import com.zalrirex.sleeptracker.Request.Task.UploadFailedMeasurementsTask;

import io.fabric.sdk.android.services.concurrency.AsyncTask;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.READ_PHONE_STATE;

public class Home extends Activity {
    /**
     * Sleep length parsed by getTimeToSleep from the "strCustom" preference. getBedTime subtracts
     * it from the alarm time, and reinitializeShares passes it to the clock control.
     */
    static int minToSleep = 00, hrsToSleep = 0; // diff from alarm (set in settings)
    /**
     * Latest alarm hour and minute, set from saved preferences and then from each timeChanged
     * callback. The start tap writes them back as "coreHour" and "coreMins", so starting without
     * rotating the clock saves the previously loaded values.
     */
    static int coreMins;
    static int coreHour;
    /**
     * Static handles to the most recently created instance. self is what
     * userHasPurchasedForRemoveAds passes when it has to create the billing processor.
     */
    public static Activity activity;
    public static boolean isTutorial = false;
    private static boolean authInProgress = false;

    private ImageView alarm_img;
    private TextView alarm_txt, alarm_txt_am_pm;
    private SetClockRotater setClockRottator;
    private RelativeLayout rl_sound_scape, rl_notes, rl_alarm_settings, rl_ours_section, rl_controll_section;
    private TextView txt_moon, txt_sun, txt_dypika, txt_sun1;
    private ImageButton imgSettings, imgHistory;

    public AppLocationService appLocationService;
    /**
     * Parsed from the stored failed-measurements string in UploadFailedMeasures, one JSON object
     * per upload attempt.
     */
    public JSONArray arrayOfFailedMeasurements;
    /**
     * Created on each start tap with the second-precision pattern used for the saved "StartDate".
     */
    public SimpleDateFormat sdf;
    private final int MY_PERMISSIONS_REQUEST_LOCATION = 123;
    private final int MY_PERMISSIONS_REQUEST_PHONE = 124;
    /** The location permission is asked for once per screen, so a refusal is not asked again on resume. */
    private boolean locationPermissionAsked;
    private static final int REQUEST_OAUTH = 1;
    /**
     * Static so updateProductStatus, which is static and also runs from billing callbacks, can
     * load the banner into it or hide it.
     */
    public static AdView mAdViewHome;

    public static Home self;
    private Background background;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // findView must run before SetLayoutParams and the listener setup, because those use the
        // views it looks up. API.init must run before getAlarmTime and reinitializeShares, because
        // both read preferences through API.
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.home_fragment_screen);

        findView();
        SetLayoutParams();

        API.init(getApplicationContext());
        activity = this;

        //check alarm ON or OFF UI
        getAlarmTime();

        self = this;

        System.out.println("git test");

        rl_sound_scape.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(Home.this, SoundScape.class));
            }
        });

        imgSettings.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Home.this.startActivity(new Intent(Home.this, SettingsUI.class));
                overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
            }
        });

        imgHistory.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(Home.this, HistoryHolder.class));
                overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
            }
        });

        rl_alarm_settings.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(Home.this, Alarm_Settings.class));
            }
        });

        rl_notes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(Home.this, NotesSettings.class));
            }
        });

        // Background radius is 40% of screen width, e.g. 1080 px wide gives 432 px.
        background.setMinRadius(SplashScreenActivity.screenWidth*0.4f);

        // Loads the saved alarm time, sleep length and wake-up window into the text views and the
        // clock control. The rotator callbacks are installed only after this.
        reinitializeShares();

        //react to the sleep clock control
        setClockRottator.eventCallbacks = new SetClockRotater.EventCallbacks() {
            @Override
            public void startButtonTapped() {
                //start tracking
                String myFormat1 = "yyyy-MM-dd'T'HH:mm:ss";
                // Formatting the current time with this pattern and parsing it back drops the
                // milliseconds. The value saved as "StartDate" is therefore the start time to the
                // second.
                sdf = new SimpleDateFormat(myFormat1);
                API.saveInt("coreHour", coreHour);
                API.saveInt("coreMins", coreMins);
                System.out.println("coreHour "+coreHour);
                System.out.println("coreMins "+coreMins);
                Date CurrentDate = null;
                try {
                    CurrentDate = sdf.parse(sdf.format(Calendar.getInstance().getTime()));
                    String strCurrentDate = "" + sdf.format(CurrentDate);
                    API.save("StartDate", strCurrentDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Tracking opens only through the phone-state permission path: directly when the
                // permission is granted, or later from onRequestPermissionsResult.
                showEventsForPhonePermission();
            }

            @Override
            public void clockRotated(float amountOfMovement) {
                // Only small steps, under 0.5 in either direction, rotate the background. A larger
                // jump in one event leaves it unchanged.
                if(Math.abs(amountOfMovement)<0.5)
                    background.addAngle(amountOfMovement);
            }

            @Override
            public void touchBegun() {

            }

            @Override
            public void touchEnded() {

            }

            @Override
            public void timeChanged(int hour12, int minute) {
                // The bed time is recomputed from the new alarm time minus hrsToSleep and
                // minToSleep. The two wake-up fields are zero-padded separately so each can be
                // tapped to choose which unit the clock adjusts.
                txt_moon.setText(getBedTime(hour12, minute));
                txt_sun.setText(getWakeUpTimeHours(hour12, minute));
                txt_sun1.setText(getWakeUpTimeMinutes(hour12, minute));
                coreHour = hour12;
                coreMins = minute;
            }

            @Override
            public void unitsSwitched(boolean hoursOn) {
                // The highlight colour marks whichever of the hour or minute field the clock is
                // currently adjusting, and the other field turns white.
                if (hoursOn) {
                    txt_sun.setTextColor(Color.argb(255, 108, 244, 211));
                    txt_sun1.setTextColor(Color.WHITE);
                } else {
                    txt_sun1.setTextColor(Color.argb(255, 108, 244, 211));
                    txt_sun.setTextColor(Color.WHITE);
                }
            }
        };

        // The minute field starts highlighted. Tapping either field asks the rotator to switch
        // units, and the rotator reports back through unitsSwitched.
        txt_sun1.setTextColor(Color.argb(255, 108, 244, 211));
        txt_sun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setClockRottator.switchUnits(true);
            }
        });
        txt_sun1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setClockRottator.switchUnits(false);
            }
        });

        setClockRottator.showInitialAnimation();

        // Passes self, the activity just created, as the billing context.
        refreshAndInitializeBillingProccessorForAds(self);
    }

    /**
     * Chooses the next screen when tracking starts. If the API setting for recording notes is on,
     * the notes entry screen opens with a slide animation; otherwise the tracking screen opens
     * directly.
     */
    public void tapToStart(){
        if (API.RecordOnNotes()) {
            Intent i = new Intent(Home.this, AddNotesSettings.class);
            startActivity(i);
            overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
        } else {
            Intent intent = new Intent(Home.this, TrackingView.class);
            startActivity(intent);
        }
    }

    public void reinitializeShares() {

        // Sleep length must be parsed before getBedTime below, which subtracts hrsToSleep and
        // minToSleep.
        getTimeToSleep();

        if (API.prefs != null) {
            System.out.println("Shared NUll ");

            // Without a saved alarm, the screen starts at hour 7, minute 0.
            int alarmTimeHoursFromShares = API.prefs.getInt("coreHour", 07);
            int alarmTimeMinutesFromShares = API.prefs.getInt("coreMins", 00);

            // Zero-pads to two digits, e.g. 7 becomes "07" while 12 stays "12".
            if(alarmTimeHoursFromShares<10)
            {
                txt_sun.setText("0"+alarmTimeHoursFromShares);
            }
            else {
                txt_sun.setText("" + alarmTimeHoursFromShares);
            }

            if(alarmTimeMinutesFromShares<10)
            {
                txt_sun1.setText("0"+alarmTimeMinutesFromShares);
            }
            else {
                txt_sun1.setText("" + alarmTimeMinutesFromShares);
            }

            // Same subtraction as the timeChanged callback, e.g. a saved 07:30 with an 8:45 sleep
            // length shows "22 : 45".
            txt_moon.setText(getBedTime(alarmTimeHoursFromShares, alarmTimeMinutesFromShares));


            int TimeWakeUp = API.getWakeUpWindow_TIME();

            // Window, sleep length and alarm are pushed into the control in this order, all after
            // the text views are filled.
            setClockRottator.changeWakeUpWindow(TimeWakeUp);

            setClockRottator.changeSleepTimeToHours(hrsToSleep,minToSleep);

            setClockRottator.setAlarmTime(alarmTimeHoursFromShares,alarmTimeMinutesFromShares);

            // Keeps the start-tap values equal to the loaded alarm until the user rotates the
            // clock.
            coreHour = alarmTimeHoursFromShares;
            coreMins = alarmTimeMinutesFromShares;
        }
    }

    /**
     * Called on every onResume, so the location lookup repeats each time the screen returns; the
     * permission is requested only the first time.
     */
    public void showEventsForLocationPermission() {
        // Below Android 6.0 runtime permissions do not exist, so the lookup runs directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                getLocationAddress();
            } else {
                // Once locationPermissionAsked is set, later resumes without the permission do
                // nothing, so the user is not prompted again during this screen's life.
                if (Build.VERSION.SDK_INT > 22 && !locationPermissionAsked) {
                    locationPermissionAsked = true;
                    requestPermissions(new String[]{ACCESS_COARSE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
                }
            }
        } else {
            getLocationAddress();
        }
    }

    /**
     * Same structure as the location check, but with no asked-once guard: each start tap without
     * the permission requests it again.
     */
    public void showEventsForPhonePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                tapToStart();
            } else {
                if (Build.VERSION.SDK_INT > 22) {
                    requestPermissions(new String[]{READ_PHONE_STATE}, MY_PERMISSIONS_REQUEST_PHONE);
                }
            }
        } else {
            tapToStart();
        }
    }

    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // A refusal stores "- -", the same placeholder getLocationAddress saves when no region
            // is found, so the stored address always holds either a region or this placeholder
            // after a response.
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getLocationAddress();
                } else {
                    API.saveLocationAddress("- -");
                }
                return;
            }
            case MY_PERMISSIONS_REQUEST_PHONE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    tapToStart();
                } else {
                    // This message text is also the key showFailMessage compares against to open
                    // the app's system settings page, so the two strings must stay identical.
                    showFailMessage("Please allow Phone on your Settings Permission, in order to track your Sleep!", "OK", "", false);
                }
                return;
            }
            default: {
                // Any other request code goes to the platform's default handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    public void getLocationAddress() {

        // Asks only the GPS provider for a location. With no fix, the code checks whether location
        // services are switched on instead.
        appLocationService = new AppLocationService(Home.this);
        Location gpsLocation = appLocationService.getLocation(LocationManager.GPS_PROVIDER, Home.this);

        if (gpsLocation != null) {
            API.LATITUDE = gpsLocation.getLatitude();
            API.LONGITUDE = gpsLocation.getLongitude();

            if (API.LATITUDE != 300.0 && API.LONGITUDE != 300.0) {

                // The region request runs asynchronously. Its completion handler saves the region
                // name unless the name is empty or the user has declined the GPS prompt
                // ("isLocationOnAlert"); in either of those cases it saves "- -".
                GetRegionWsCallback templocationWebservice = new GetRegionWsCallback(API.LATITUDE, API.LONGITUDE) {

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);

                        if (!region.isEmpty() && !API.getBoolean("isLocationOnAlert")) {
                            System.out.println("Region: " + region);
                            API.saveLocationAddress(region);
                        } else {
                            API.saveLocationAddress("- -");
                        }
                    }
                };
                // Started on the thread-pool executor rather than the default one.
                templocationWebservice.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else {
            // Reached only when GPS returned no location, so a missing fix can lead to the "turn
            // on GPS" dialog.
            checkForLocationService();
        }
    }

    public void checkForLocationService() {
        LocationManager lm = null;
        boolean gps_enabled = false, network_enabled = false;
        if (lm == null) {
            // isProviderEnabled failures are caught and logged. An exception leaves that
            // provider's flag false, which is treated as disabled.
            lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        }
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The prompt appears if either GPS or network location is off, not only when both are.
        if (!gps_enabled || !network_enabled) {
            //Start Next Alert only if user's last choice is NO
            if (API.getBoolean("isLocationOnAlert")) {
                API.log("Location true");
            } else {
                API.log("Location false");
                showFailMessage("Please turn ON GPS if you want to track your sleep!", "Turn ON!", "No, thanks!", true);
            }
        }
    }

    //********************************** updateTimeSleep **********************//
    public static void getTimeToSleep() {
            // Reads API.prefs directly, so API.init must have run first. Only the part before the
            // first space is used, e.g. "07:30 h" gives hours 7 and minutes 30, and the default
            // "08:00" gives 8 and 0.
            String string = API.prefs.getString("strCustom", "08:00");
            try{
            String[] tSplit = string.split(" ")[0].split(":");

            int tmpH = Integer.parseInt(tSplit[0]);
            int tmpM = Integer.parseInt(tSplit[1]);

                minToSleep = tmpM;
                hrsToSleep = tmpH;

            System.out.println("minToSleep: " + minToSleep + "<=> hrsToSleep: " + hrsToSleep);
            }catch (Exception e){
                // Any failure (missing colon, non-number, null preferences) falls back to an 8
                // hour, 0 minute sleep length.
                minToSleep = 0;
                hrsToSleep = 8;
            }
    }

    /**
     * Subtracts the sleep length from the given alarm time, borrowing an hour when minutes go
     * negative and wrapping hours into 0–23. Example: 06:15 with 8:30 gives minutes -15 → 45 with
     * hours 6-8-1 = -3 → 21, returned as "21 : 45".
     */
    private String getBedTime(int sleepHour, int sleepMinute) {
        int tmpM = sleepMinute - minToSleep;
        int tmpH = sleepHour - hrsToSleep;

        if (tmpM < 0) {
            tmpM += 60;
            tmpH--;
        }
        if (tmpH < 0) {
            tmpH += 24;
        }

        String outStr = "";
        if (tmpH < 10) {
            outStr += "0" + tmpH;
        } else {
            outStr += tmpH;
        }
        outStr += " : ";
        if (tmpM < 10) {
            outStr += "0" + tmpM;
        } else {
            outStr += tmpM;
        }

        return outStr;
    }

    /**
     * Returns only the hour, zero-padded, e.g. 7 → "07". The minute argument is not used.
     */
    private String getWakeUpTimeHours(int sleepHour, int sleepMinute) {
        String out = "";
        if (sleepHour < 10) {
            out += "0" + sleepHour;
        } else {
            out += sleepHour;
        }

        return out;
    }

    /**
     * Returns only the minute, zero-padded, e.g. 5 → "05". The hour argument is not used.
     */
    private String getWakeUpTimeMinutes(int sleepHour, int sleepMinute) {
        String out = "";
        if (sleepMinute < 10) {
            out += "0" + sleepMinute;
        } else {
            out += sleepMinute;
        }

        return out;
    }

    /*
    * Intialize
    * */
    private void findView() {

        // Stored in the static ad field so billing code can reach it even when called from other
        // screens.
        mAdViewHome = (AdView) findViewById(R.id.adView);

        alarm_img = (ImageView) findViewById(R.id.alarm_img);

        alarm_txt = (TextView) findViewById(R.id.alarm_txt);
        alarm_txt_am_pm = (TextView) findViewById(R.id.alarm_txt_am_pm);
        rl_sound_scape = (RelativeLayout) findViewById(R.id.rl_sound_scape);
        rl_notes = (RelativeLayout) findViewById(R.id.rl_notes);
        rl_alarm_settings = (RelativeLayout) findViewById(R.id.rl_alarm_settings);
        rl_ours_section = (RelativeLayout) findViewById(R.id.rl_ours_section);
        rl_controll_section = (RelativeLayout) findViewById(R.id.rl_controll_section);
        imgSettings = (ImageButton) findViewById(R.id.imgSettings);

        txt_moon = (TextView) findViewById(R.id.txt_moon);
        txt_sun = (TextView) findViewById(R.id.txt_sun);
        txt_dypika = (TextView) findViewById(R.id.txt_dypika);
        txt_sun1 = (TextView) findViewById(R.id.txt_sun1);

        setClockRottator = (SetClockRotater) findViewById(R.id.img_controll_sleep);

        background = (Background) findViewById(R.id.ivBackground);

        imgHistory = (ImageButton) findViewById(R.id.imgHistory);

        API.setFontLight(txt_moon);
        API.setFontLight(txt_sun);
        API.setFontLight(txt_dypika);
        API.setFontLight(txt_sun1);
        API.setFontBold(alarm_txt);
        API.setFont(alarm_txt_am_pm);

        // Alarm text is 3.2% of screen height in pixels, e.g. 1920 px tall gives 61 px.
        alarm_txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight * 0.032f));
        alarm_txt_am_pm.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight * 0.032f));

    }

    private void SetLayoutParams() {

        // The top section is 17.6% of screen height, e.g. 1920 px gives 337 px.
        LinearLayout.LayoutParams rl_ours_section_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(SplashScreenActivity.screenHeight*0.176f));
        rl_ours_section.setLayoutParams(rl_ours_section_params);

        // The clock control is a square 71.6% of screen width, e.g. 1080 px wide gives 773 px, and
        // its section below is given the same height.
        RelativeLayout.LayoutParams setClockRotator_Params = new RelativeLayout.LayoutParams((int)(SplashScreenActivity.screenWidth*0.716f), (int)(SplashScreenActivity.screenWidth*0.716f));
        setClockRotator_Params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        setClockRottator.setLayoutParams(setClockRotator_Params);

        LinearLayout.LayoutParams rl_control_section_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(SplashScreenActivity.screenWidth*0.716f));
        rl_controll_section.setLayoutParams(rl_control_section_params);
    }

    /*
    * Upload Failed Measurements
    * */
    private void UploadFailedMeasures() {

        /********** Upload Failed Measurements **************/
        try {
            // The failed measurements are kept as one JSON array string, and an empty string means
            // none are stored.
            if (!API.getFailedMeasures().equalsIgnoreCase("")) {
                arrayOfFailedMeasurements = new JSONArray(API.getFailedMeasures());
            } else {
                arrayOfFailedMeasurements = new JSONArray();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Uploads happen only when there is something stored and the device is online. Otherwise
        // the stored list is kept for the next onStart.
        if (arrayOfFailedMeasurements.length() > 0 && API.isConnected(getApplicationContext())) {
            for (int i = 0; i < arrayOfFailedMeasurements.length(); i++) {
                System.out.println("SAVE SHARED 2: " + i + " " + arrayOfFailedMeasurements.optJSONObject(i));
                UploadFailedMeasurementsTask uploadFailedMeasurementsTask = new UploadFailedMeasurementsTask(arrayOfFailedMeasurements.optJSONObject(i));
                // One upload task is started per stored measurement.
                uploadFailedMeasurementsTask.execute();
            }
            // The stored list is cleared as soon as the tasks are launched, without waiting for
            // their results.
            API.saveFailedMeasures("");
        }
    }

    /**
     * Builds a dialog from the custom alert layout with one or two buttons. The action of the
     * first button is chosen by comparing the status text with the exact messages used by
     * checkForLocationService and the phone-permission refusal; any other text sends the user to
     * the Wi-Fi settings.
     */
    private void showFailMessage(final String status, String option1, String option2, boolean isSecondOption) {

        LayoutInflater inflater = getLayoutInflater();
        View alertLayout = inflater.inflate(R.layout.custom_alert, null, false);

        TextView txt_alertTitle = (TextView) alertLayout.findViewById(R.id.txt_alertTitle);
        TextView txt_option1 = (TextView) alertLayout.findViewById(R.id.txt_option1);
        TextView txt_option2 = (TextView) alertLayout.findViewById(R.id.txt_option2);

        API.setFont(txt_alertTitle);
        API.setFontMedium(txt_option1);
        API.setFontMedium(txt_option2);

        txt_alertTitle.setText("" + status);
        txt_alertTitle.setGravity(Gravity.CENTER);
        txt_option1.setText("" + option1);
        txt_option2.setVisibility(View.VISIBLE);
        txt_option2.setText("" + option2);

        AlertDialog.Builder alert = new AlertDialog.Builder(Home.this);
        // this is set the view from XML inside AlertDialog
        alert.setView(alertLayout);

        final AlertDialog alert1 = alert.create();
        alert1.show();

        // Button visibility is set after show(). With isSecondOption false only the first button
        // remains.
        if (isSecondOption) {
            txt_option1.setVisibility(View.VISIBLE);
            txt_option2.setVisibility(View.VISIBLE);
        } else {
            txt_option1.setVisibility(View.VISIBLE);
            txt_option2.setVisibility(View.GONE);
        }

        //appears Functionality
        txt_option1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**********Go to GPS Location Settings **************************/
                if (status.equalsIgnoreCase("Please turn ON GPS if you want to track your sleep!")) {
                    startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    alert1.dismiss();
                }

                /** GO TO PHONE SETTINGS **/
                else if (status.equalsIgnoreCase("Please allow Phone on your Settings Permission, in order to track your Sleep!")) {
                    alert1.dismiss();
                    Intent i = new Intent();
                    i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    i.setData(uri);
                    Home.this.startActivity(i);
                } else {
                    alert1.dismiss();
                    startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                }
            }
        });
        txt_option2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining the GPS message sets "isLocationOnAlert", which stops future GPS
                // prompts and makes region lookups save "- -". Other messages just close.
                if (status.equalsIgnoreCase("Please turn ON GPS if you want to track your sleep!")) {
                    API.saveBool("isLocationOnAlert", true);
                    alert1.dismiss();
                } else {
                    alert1.dismiss();
                }
            }
        });
    }

    /**
     * Fills the alarm row from the API alarm settings. The saved alarm text is read as "HH:MM" by
     * position, so it must have at least five characters with the hour in the first two and the
     * minute at positions 3–4.
     */
    void getAlarmTime() {

        String strWakeUp = "";
        if (!API.getTimeAlarm().equals("")) {
            String alarm = API.getTimeAlarm();
            String hour = alarm.substring(0, 2);
            String minute = alarm.substring(3, 5);
            if (Integer.parseInt(hour) < 10) {
                hour = "0" + hour;
            } else {
                hour = "" + hour;
            }
            if (Integer.parseInt(minute) < 10) {
                minute = "0" + minute;
            } else {
                minute = "" + minute;
            }

            // The wake-up window start is the alarm minus the window length, with the same borrow
            // and wrap as getBedTime. Example: alarm "07:10" with a 30 minute window gives -20 →
            // 40 and hour 6, so "06:40".
            int wakeUpMins = Integer.parseInt(minute) - API.getWakeUpWindow_TIME();
            int wakeUpHours = Integer.parseInt(hour);

            if (wakeUpMins < 0) {
                wakeUpMins = wakeUpMins + 60;
                wakeUpHours = wakeUpHours - 1;
            }
            if (wakeUpHours < 0) {
                wakeUpHours = wakeUpHours + 24;
            }

            if (wakeUpHours < 10) {
                strWakeUp += "0" + wakeUpHours;
            } else {
                strWakeUp += wakeUpHours;
            }
            strWakeUp += ":";
            if (wakeUpMins < 10) {
                strWakeUp += "0" + wakeUpMins;
            } else {
                strWakeUp += wakeUpMins;
            }
        }

        if (API.getBool_ALARM()) {
            alarm_txt.setTextColor(Color.parseColor("#ffffff"));
            alarm_img.setBackgroundResource(R.mipmap.home_alarm_on);
            alarm_txt_am_pm.setVisibility(View.VISIBLE);

            // With the wake-up window on, the row shows a range such as "06:40 - 07:10", followed
            // by the AM/PM marker in upper case.
            if (API.getBool_WAKE_UP_WINDOW()) {
                alarm_txt.setText(strWakeUp + " - " + API.getTimeAlarm());
                alarm_txt_am_pm.setText(API.getTime_AM_PM().toUpperCase());
            } else {
                alarm_txt.setText(API.getTimeAlarm());
                alarm_txt_am_pm.setText(API.getTime_AM_PM().toUpperCase());
            }
        } else {
            // When the alarm is off, the text turns a muted colour, the icon switches to the off
            // image and the AM/PM marker is removed from the layout.
            alarm_txt.setText("Alarm Off");
            alarm_txt.setTextColor(Color.parseColor("#d3cee2"));
            alarm_img.setBackgroundResource(R.mipmap.home_alarm_off);
            alarm_txt_am_pm.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the location lookup and the ad or purchase state
        // are refreshed each time.
        showEventsForLocationPermission();
        System.out.println("Home onResume()");
        updateProductStatus(PRODUCT_ID);
    }

    @Override
    public void onBackPressed() {
        //Disable the back press if is in tutorial mode
        if (!isTutorial) {
            // Outside tutorial mode, Back opens the device home screen instead of finishing this
            // activity. During the tutorial, Back does nothing.
            Intent a = new Intent(Intent.ACTION_MAIN);
            a.addCategory(Intent.CATEGORY_HOME);
            a.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(a);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Pending measurement uploads are retried each time the screen becomes visible.
        UploadFailedMeasures();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    protected void onPostResume() {
        // Tells the application class this screen is in the foreground. onPause reports the
        // opposite before the base pause runs.
        MyApplication.activityResumed();
        super.onPostResume();
    }

    @Override
    protected void onPause() {
        MyApplication.activityPaused();
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Restarting from another screen, such as the alarm settings, redraws the alarm row with
        // any changed values.
        getAlarmTime();
    }

    private static void setupBannerAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // The banner is only made visible once an ad has actually loaded.
        mAdViewHome.loadAd(adRequest);
        mAdViewHome.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mAdViewHome.setVisibility(View.VISIBLE);
            }
        });
    }

    //************************* In App Purchase Code Build **************************//
    private static BillingProcessor bp;
    /**
     * Set once billing reports it is initialized. Nothing in this code resets it.
     */
    public static boolean readyToPurchase = false;
    //core productID
    private static final String PRODUCT_ID = "com.zalrirex.sleeptracker.googleadsremover";
    private static final String AUTH_PENDING = "auth_state_pending";

    @Override
    protected void onDestroy() {
        // Releases the shared static processor when this screen is destroyed, which also affects
        // the reference other screens get from getBillingProcessor.
        if (bp != null) bp.release();
        super.onDestroy();
    }

    //initialiting bp for adds
    public static void refreshAndInitializeBillingProccessorForAds(final Context context) {

        //check for billing
        if (!BillingProcessor.isIabServiceAvailable(context)) {
            // Only a notice. Creation and initialization of the processor continue after it.
            Toast.makeText(context, "In-app billing service is unavailable, please upgrade Android Market/Play to version >= 3.9.16", Toast.LENGTH_SHORT).show();
        }

        // Each call replaces the static processor. The purchase, initialization and restore
        // callbacks all re-run updateProductStatus so ad visibility follows the current purchase
        // state.
        bp = new BillingProcessor(context, "YOUR_LICENSE_KEY",
                "YOUR_MERCHANT_ID", new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(@NonNull String productId, @Nullable TransactionDetails details) {
                System.out.println("BILLING PROCCESSOR: onProductPurchased: " + productId);
                System.out.println("BILLING PROCCESSOR: onProductPurchased: isPurchased:" + bp.isPurchased(PRODUCT_ID));
                updateProductStatus(PRODUCT_ID);
            }

            @Override
            public void onBillingError(int errorCode, @Nullable Throwable error) {
                System.out.println("BILLING PROCCESSOR: onBillingError: " + Integer.toString(errorCode));
            }

            @Override
            public void onBillingInitialized() {
                System.out.println("BILLING PROCCESSOR: onBillingInitialized isPurchased:" + bp.isPurchased(PRODUCT_ID));
                readyToPurchase = true;

                updateProductStatus(PRODUCT_ID);
            }

            @Override
            public void onPurchaseHistoryRestored() {
                System.out.println("BILLING PROCCESSOR: onPurchaseHistoryRestored");
                for (String sku : bp.listOwnedProducts())
                    Log.d("BILLING PROCCESSOR:", "Owned Managed Product: " + sku);
                for (String sku : bp.listOwnedSubscriptions())
                    Log.d("BILLING PROCCESSOR:", "Owned Subscription: " + sku);

                updateProductStatus(PRODUCT_ID);
            }
        });

        bp.initialize();
    }

    /**
     * When the ad-removal product is owned, hides every known screen's ad view that currently
     * exists, checking each static reference for null. Otherwise it loads a banner into this
     * screen's ad view. With no processor yet it also takes the banner path.
     */
    private static void updateProductStatus(String PRODUCT_ID) {
        if (bp != null && bp.isPurchased(PRODUCT_ID)) {
            if (About.mAdView != null) {
                About.mAdView.setVisibility(View.GONE);
            }
            if (com.zalrirex.sleeptracker.Main.History.HistoryHolder.mAdView != null) {
                com.zalrirex.sleeptracker.Main.History.HistoryHolder.mAdView.setVisibility(View.GONE);
            }
            if (com.zalrirex.sleeptracker.Main.Start.Home.mAdViewHome != null) {
                com.zalrirex.sleeptracker.Main.Start.Home.mAdViewHome.setVisibility(View.GONE);
            }
            if (com.zalrirex.sleeptracker.Main.Settings.ChangePassword.mAdView != null) {
                com.zalrirex.sleeptracker.Main.Settings.ChangePassword.mAdView.setVisibility(View.GONE);
            }
            if (EditProfile.mAdView != null) {
                EditProfile.mAdView.setVisibility(View.GONE);
            }
            if (com.zalrirex.sleeptracker.Main.StartSettings.NotesSettings.mAdView != null) {
                NotesSettings.mAdView.setVisibility(View.GONE);
            }
            if (mAdViewHome != null) {
                mAdViewHome.setVisibility(View.INVISIBLE);
            }
        } else {
            //setup add on banner
            setupBannerAd();
        }
    }

    //get the billing processor for external use
    public static BillingProcessor getBillingProcessor() {
        return bp;
    }

    /**
     * Without a processor, this starts initialization through self and returns false. The real
     * answer is available on a later call, once the processor exists.
     */
    public static boolean userHasPurchasedForRemoveAds() {
        if (bp == null) {
            refreshAndInitializeBillingProccessorForAds(self);
        } else {
            return bp.isPurchased(PRODUCT_ID);
        }
        return false;
    }

    /**
     * The billing processor gets the first chance at each result, and only results it does not
     * consume go to the default handling.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (!bp.handleActivityResult(requestCode, resultCode, data)) {
            // not handled by the billing processor, so handle it ourselves
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
