/*
 * Shows the results of a finished night and lets the user save them. onCreate finds and sizes the
 * views, then fills them from Intent extras: phase percentages, an efficiency fraction, a
 * per-sample state array, bed and rise times, interruptions, duration and mood flags. It also uses
 * the stored start date, the location and the shared pending notes list. Logged-in users save
 * through PostSleepTask, and everyone else saves through saveGuestMeasurement; each path clears
 * NotesOBJ.arrayNotesToSend and opens HistoryHolder once saved. showFailMessage builds one custom
 * dialog and picks the button actions by comparing the message text, so the strings callers pass
 * must match the strings it compares.
 */
package com.zalrirex.sleeptracker.Main.History;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.zalrirex.sleeptracker.Class.API;
import com.zalrirex.sleeptracker.CustomControls.SleepPhasesGraphNew;
import com.zalrirex.sleeptracker.Intro.SplashScreenActivity;
import com.zalrirex.sleeptracker.R;
import com.zalrirex.sleeptracker.Request.Callback.PostSleepCallback;
import com.zalrirex.sleeptracker.Request.Parsers.GetSleeps;
import com.zalrirex.sleeptracker.Request.Parsers.NotesOBJ;
import com.zalrirex.sleeptracker.Request.Task.PostSleepTask;

import io.fabric.sdk.android.services.concurrency.AsyncTask;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostSleep extends Activity {
    private RelativeLayout rl_nav_bar_results, rel_interruptions, rel_loader_mex, rel_rise_time, rel_in_bed, rel_sleep_efficiency, rel_deep_sleep, rel_light_sleep, rel_duration, rel_awake, rel_you_dreamt, rel_you_woke_up, rel_location, rel_sleep_notes;
    private TextView txt_value_sleep_notes, txt_value_interruptions, txt_value_duration, txt_value_sleep_efficiency, txt_value_location, txt_value_awake, txt_date_results, txt_time_in_bed, txt_value_rise_time, txt_value_light_sleep, txt_value_deep_sleep;
    private ImageButton close_results, save_results;
    private SleepPhasesGraphNew img_graph_results;
    private ImageView img_you_woke_up, img_you_dreamt;
    /**
     * Mood codes sent with the night: "0" positive, "1" neutral, "2" negative. The field stays "4"
     * when no feeling flag is set; strDreamt follows the same scheme.
     */
    private String strWokeUp = "4";
    private String strDreamt = "4";
    /**
     * Holds a percent once onCreate has run. The guest record stores it as a raw float, while the
     * post uses the formatted result string.
     */
    private float getSleepEfficiency;
    /**
     * Efficiency formatted to two decimals; it is shared by the label and the post so both show
     * the same figure.
     */
    String result;
    private int Interrupt;
    /**
     * StartDate comes from preferences in yyyy-MM-dd'T'HH:mm:ss form. Notes is the comma-joined
     * note names, built once in onCreate and reused on every submit attempt.
     */
    private String StartDate = "", Notes = "";
    public boolean positiveFeelings, neutralFeelings, negativeFeelings, positiveDreams, neutralDreams, negativeDreams;

    /**
     * Copy of the state array filled in onCreate; it is sent as the graph in both the post and the
     * guest record.
     */
    final JSONArray jsonArrayGraph = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before setContentView, because Android rejects window
        // features requested after content is added.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.history_detail);


        // The views must be bound first, since setLayoutParams and onClickListeners use the fields
        // that this call assigns.
        findViewById();
        setLayoutParams();
        onClickListeners();

        positiveFeelings = getIntent().getBooleanExtra("positiveFeelings", false);
        neutralFeelings = getIntent().getBooleanExtra("neutralFeelings", false);
        negativeFeelings = getIntent().getBooleanExtra("negativeFeelings", false);
        positiveDreams = getIntent().getBooleanExtra("positiveDreams", false);
        neutralDreams = getIntent().getBooleanExtra("neutralDreams", false);
        negativeDreams = getIntent().getBooleanExtra("negativeDreams", false);

        // The first true flag wins. With positiveFeelings and negativeFeelings both true, the
        // positive icon shows and strWokeUp becomes "0".
        if (positiveFeelings) {
            img_you_woke_up.setBackgroundResource(R.mipmap.results_feeling_positive);
            strWokeUp = "0";
        } else if (neutralFeelings) {
            img_you_woke_up.setBackgroundResource(R.mipmap.results_feeling_neutral);
            strWokeUp = "1";
        } else if (negativeFeelings) {
            img_you_woke_up.setBackgroundResource(R.mipmap.results_feeling_negative);
            strWokeUp = "2";
        }

        if (positiveDreams) {
            img_you_dreamt.setBackgroundResource(R.mipmap.results_feeling_positive);
            strDreamt = "0";
        } else if (neutralDreams) {
            img_you_dreamt.setBackgroundResource(R.mipmap.results_feeling_neutral);
            strDreamt = "1";
        } else if (negativeDreams) {
            img_you_dreamt.setBackgroundResource(R.mipmap.results_feeling_negative);
            strDreamt = "2";
        }

        Intent i = getIntent();

        // The algorithm gives a 0-1 fraction; the label, the post and the guest record take a percent.
        getSleepEfficiency = i.getFloatExtra("getSleepEfficiency", 0) * 100;
        // These are shown truncated by an int cast, with no rounding: 37.9 displays as "37%".
        float getAwakePercentage = i.getFloatExtra("getAwakePercentage", 0);
        float getDeepSleepPercentage = i.getFloatExtra("getDeepSleepPercentage", 0);
        float getLightSleepPercentage = i.getFloatExtra("getLightSleepPercentage", 0);

        // The caller must supply this extra, because the loops below iterate the array directly.
        int[] tmpStateArray = i.getIntArrayExtra("getStateArray");

        String bedTime = i.getStringExtra("BedTime");
        String riseTime = i.getStringExtra("RiseTime");

        Interrupt = i.getIntExtra("Interrupt", 0);
        String duration = i.getStringExtra("Duration");

        // An empty default makes the parse below fail, so the date label ends up empty.
        StartDate = API.prefs.getString("StartDate", "");

        for (int aTmpStateArray : tmpStateArray)
            jsonArrayGraph.put(aTmpStateArray);

        img_graph_results.updateDataSet(tmpStateArray);

        String myTime = StartDate + "";
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Date myDate = null;

        // If parsing fails, myDate stays null, format throws NullPointerException, and that is
        // caught so finalDate remains "".
        try {
            myDate = dateFormat.parse("" + myTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }


        String finalDate = "";
        try {
            SimpleDateFormat dateFormatted = new SimpleDateFormat("MM/dd/yyyy");
            finalDate = dateFormatted.format(myDate);
        }catch (NullPointerException ex){
            ex.printStackTrace();
        }

        // Widens the float through its string form. Example: a fraction of 0.8734 becomes about
        // 87.34, then "87.34" here and "87.34%" on the label. String.format uses the device's
        // default locale for the decimal separator.
        double value = Double.parseDouble(String.valueOf(getSleepEfficiency));
        result = String.format("%.2f", value);

        txt_date_results.setText("" + finalDate);
        txt_value_light_sleep.setText((int) getLightSleepPercentage + "%");
        txt_value_deep_sleep.setText((int) getDeepSleepPercentage + "%");
        txt_value_awake.setText((int) getAwakePercentage + "%");
        txt_value_sleep_efficiency.setText(result + "%");
        txt_time_in_bed.setText("" + bedTime);
        txt_value_rise_time.setText("" + riseTime);
        txt_value_duration.setText("" + duration);
        txt_value_interruptions.setText(Interrupt + "");

        txt_value_location.setText(API.getLocationAddress() + "");

        // Each name except the last gets ", " appended, so the list [Coffee, Late] yields "Coffee,
        // Late" both in Notes and in the label.
        if (NotesOBJ.arrayNotesToSend.size() > 0)
            for (int n = 0; n < NotesOBJ.arrayNotesToSend.size(); n++)
                if (n == (NotesOBJ.arrayNotesToSend.size() - 1)) {
                    Notes += NotesOBJ.arrayNotesToSend.get(n).getName();
                    txt_value_sleep_notes.append(NotesOBJ.arrayNotesToSend.get(n).getName());
                } else {
                    Notes += NotesOBJ.arrayNotesToSend.get(n).getName() + ", ";
                    txt_value_sleep_notes.append(NotesOBJ.arrayNotesToSend.get(n).getName().concat(", "));
                }
        else
            txt_value_sleep_notes.setText("No notes were added");

        List<Integer> intList = new ArrayList<>();
        for (int aTmpStateArray : tmpStateArray)
            intList.add(aTmpStateArray);


    }

    /**
     * Logged-in users post to the server; any other user gets a local guest record. Both paths are
     * reached from the Save button, the exit prompt's "Save!" and the error dialog's "Try again".
     */
    void submitSleep() {
        if (API.isLoggedIn() || API.getBoolean("ImLoggedWithFacebook", true)) {
            rel_loader_mex.setVisibility(View.VISIBLE);

            // Every value comes from fields set in onCreate, so a retry resends the same night
            // even after the shared notes list has been cleared.
            PostSleepTask task = new PostSleepTask(StartDate, "" + result, "" + Interrupt, "0", strWokeUp, strDreamt, API.getLocationAddress(), Notes, jsonArrayGraph, new PostSleepCallback() {

                @Override
                public void onPostSleep(boolean success, String message, ArrayList<GetSleeps> user) {
                    // The shared list is emptied whatever the outcome; the Notes field still keeps
                    // the joined text for a retry.
                    NotesOBJ.arrayNotesToSend.clear();

                    // The loader is hidden either way. A failed post tells whether the night was
                    // queued for later (offline) or can be sent again.
                    rel_loader_mex.setVisibility(View.GONE);
                    // The Toast uses the application context, so it still appears after finish()
                    // has closed this screen.
                    if (success) {
                        Intent i = new Intent(PostSleep.this, HistoryHolder.class);
                        startActivity(i);
                        finish();
                        Toast.makeText(getApplicationContext(), "Your sleep has been submitted!", Toast.LENGTH_SHORT).show();
                    } else if (!API.isConnected(PostSleep.this)) {
                        showFailMessage("Your sleep has been submitted, check next time you are on WiFi!", "OK", "");
                    } else {
                        showFailMessage("An error has occurred.", "Try again", "Cancel");
                    }
                }
            }, this);
            // Runs on the thread pool executor instead of the serial default, so the post does not
            // wait behind other queued tasks.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } else {
            // Guests keep the measurement locally
            saveGuestMeasurement();
            // Mirrors the success branch of the logged-in path: the notes are cleared, history
            // opens and this screen closes.
            NotesOBJ.arrayNotesToSend.clear();
            Intent i = new Intent(PostSleep.this, HistoryHolder.class);
            startActivity(i);
            finish();
            Toast.makeText(getApplicationContext(), "Your sleep has been submitted!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds one JSON record of the night and hands its string form to API.saveGuestSleep.
     */
    public void saveGuestMeasurement() {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Calendar cal = Calendar.getInstance();
        System.out.println("I am saving as a GUEST  getSleepEfficiency " + getSleepEfficiency + " Interrupt " + Interrupt + " strWokeUp " + strWokeUp + " strDream " + strDreamt);

        JSONObject jsonBody = new JSONObject();
        try {

            jsonBody.put("Start", StartDate);
            // Stop is the time of saving, in the same pattern as Start, not a time passed in the
            // Intent.
            jsonBody.put("Stop", dateFormat.format(cal.getTime()));
            // JSONObject rejects NaN or infinite numbers; the record then holds only Start and
            // Stop, yet it is still saved.
            jsonBody.put("Efficiency", getSleepEfficiency);
            jsonBody.put("Interruptions", Interrupt);
            jsonBody.put("YouWokeUp", strWokeUp);
            jsonBody.put("YouDreamt", strDreamt);
            jsonBody.put("Location", API.getLocationAddress());
            jsonBody.put("Note", Notes);
            jsonBody.put("Graph", jsonArrayGraph);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        API.saveGuestSleep(jsonBody.toString());
    }

    void onClickListeners() {

        // The close button and the back key open the same prompt: "Save!" submits, and "Yes"
        // leaves without saving.
        close_results.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFailMessage("Are you sure you want to exit without saving?", "Save!", "Yes");
            }
        });

        save_results.setVisibility(View.VISIBLE);
        save_results.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSleep();
            }
        });
    }

    // region FIND VIEW BY ID
    void findViewById() {
        //ImageButton
        close_results = (ImageButton) findViewById(R.id.close_results);
        // Calls with an id argument in this method resolve to Activity.findViewById(int), not to
        // this no-argument method of the same name.
        save_results = (ImageButton) findViewById(R.id.save_results);

        //Images
        img_graph_results = (SleepPhasesGraphNew) findViewById(R.id.img_graph_results);
        img_you_woke_up = (ImageView) findViewById(R.id.img_you_woke_up);
        img_you_dreamt = (ImageView) findViewById(R.id.img_you_dreamt);

        //Relative Layout
        rel_loader_mex = (RelativeLayout) findViewById(R.id.rel_loadermex);
        rl_nav_bar_results = (RelativeLayout) findViewById(R.id.rl_nav_bar_results);
        rel_light_sleep = (RelativeLayout) findViewById(R.id.rel_light_sleep);
        rel_deep_sleep = (RelativeLayout) findViewById(R.id.rel_deep_sleep);
        rel_awake = (RelativeLayout) findViewById(R.id.rel_awake);
        rel_sleep_efficiency = (RelativeLayout) findViewById(R.id.rel_sleep_efficiency);
        rel_in_bed = (RelativeLayout) findViewById(R.id.rel_in_bed);
        rel_rise_time = (RelativeLayout) findViewById(R.id.rel_rise_time);
        rel_duration = (RelativeLayout) findViewById(R.id.rel_duration);
        rel_interruptions = (RelativeLayout) findViewById(R.id.rel_interruptions);
        rel_sleep_notes = (RelativeLayout) findViewById(R.id.rel_sleep_notes);
        rel_you_woke_up = (RelativeLayout) findViewById(R.id.rel_you_woke_up);
        rel_you_dreamt = (RelativeLayout) findViewById(R.id.rel_you_dreamt);
        rel_location = (RelativeLayout) findViewById(R.id.rel_location);

        //Textviews
        txt_date_results = (TextView) findViewById(R.id.txt_date_results);
        // The caption views stay local because they only get a font and a size here and are never
        // read again.
        TextView txt_light_sleep = (TextView) findViewById(R.id.txt_light_sleep);
        txt_value_light_sleep = (TextView) findViewById(R.id.txt_value_light_sleep);
        TextView txt_deep_sleep = (TextView) findViewById(R.id.txt_deep_sleep);
        txt_value_deep_sleep = (TextView) findViewById(R.id.txt_value_deep_sleep);
        TextView txt_awake = (TextView) findViewById(R.id.txt_awake);
        txt_value_awake = (TextView) findViewById(R.id.txt_value_awake);
        TextView txt_sleep_efficiency = (TextView) findViewById(R.id.txt_sleep_efficiency);
        txt_value_sleep_efficiency = (TextView) findViewById(R.id.txt_value_sleep_efficiency);
        TextView txt_in_bed = (TextView) findViewById(R.id.txt_in_bed);
        txt_time_in_bed = (TextView) findViewById(R.id.txt_time_in_bed);
        TextView txt_rise_time = (TextView) findViewById(R.id.txt_rise_time);
        txt_value_rise_time = (TextView) findViewById(R.id.txt_value_rise_time);
        TextView txt_duration = (TextView) findViewById(R.id.txt_duration);
        txt_value_duration = (TextView) findViewById(R.id.txt_value_duration);
        TextView txt_interruptions = (TextView) findViewById(R.id.txt_interruptions);
        txt_value_interruptions = (TextView) findViewById(R.id.txt_value_interruptions);
        TextView txt_sleep_notes = (TextView) findViewById(R.id.txt_sleep_notes);
        txt_value_sleep_notes = (TextView) findViewById(R.id.txt_value_sleep_notes);
        TextView txt_you_woke_up = (TextView) findViewById(R.id.txt_you_woke_up);
        TextView txt_you_dreamt = (TextView) findViewById(R.id.txt_you_dreamt);
        TextView txt_location = (TextView) findViewById(R.id.txt_location);
        txt_value_location = (TextView) findViewById(R.id.txt_value_location);

        API.setFont(txt_date_results);
        API.setFont(txt_light_sleep);
        API.setFont(txt_value_light_sleep);
        API.setFont(txt_deep_sleep);
        API.setFont(txt_value_deep_sleep);
        API.setFont(txt_awake);
        API.setFont(txt_value_awake);
        API.setFont(txt_sleep_efficiency);
        API.setFont(txt_value_sleep_efficiency);
        API.setFont(txt_in_bed);
        API.setFont(txt_time_in_bed);
        API.setFont(txt_rise_time);
        API.setFont(txt_value_rise_time);
        API.setFont(txt_duration);
        API.setFont(txt_value_duration);
        API.setFont(txt_interruptions);
        API.setFontMedium(txt_value_interruptions);
        API.setFont(txt_sleep_notes);
        API.setFontLight(txt_value_sleep_notes);
        API.setFont(txt_you_woke_up);
        API.setFont(txt_you_dreamt);
        API.setFont(txt_location);
        API.setFont(txt_value_location);

        // Text size in pixels is 2.8% of the screen height, so a 1920 px screen gives (int) 53.76
        // = 53 px. SplashScreenActivity.screenHeight must be set before this screen opens, or the
        // size becomes 0.
        txt_date_results.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight * .028f));
        txt_light_sleep.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight * .028f));
        txt_value_light_sleep.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight * .028f));
        txt_deep_sleep.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight * .028f));
        txt_value_deep_sleep.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight * .028f));
        txt_awake.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight * .028f));
        txt_value_awake.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight * .028f));
        txt_sleep_efficiency.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight * .028f));
        txt_value_sleep_efficiency.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight * .028f));
        txt_in_bed.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight * .028f));
        txt_time_in_bed.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight * .028f));
        txt_rise_time.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight * .028f));
        txt_value_rise_time.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight * .028f));
        txt_duration.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight * .028f));
        txt_value_duration.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight * .028f));
        txt_interruptions.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight * .028f));
        txt_value_interruptions.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight * .028f));
        txt_sleep_notes.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight * .028f));
        txt_value_sleep_notes.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight * .028f));
        txt_you_woke_up.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight * .028f));
        txt_you_dreamt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight * .028f));
        txt_location.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight * .028f));
        txt_value_location.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight * .028f));

    }
    // endregion

    // region set view's params
    public void setLayoutParams() {
        // Every row shares one params object whose height is 8.04% of the screen height; on a 1920
        // px screen that is (int) 154.368 = 154 px.
        LinearLayout.LayoutParams historyDetailParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (SplashScreenActivity.screenHeight * .0804f));

        rl_nav_bar_results.setLayoutParams(historyDetailParams);
        rel_light_sleep.setLayoutParams(historyDetailParams);
        rel_deep_sleep.setLayoutParams(historyDetailParams);
        rel_awake.setLayoutParams(historyDetailParams);
        rel_sleep_efficiency.setLayoutParams(historyDetailParams);
        rel_in_bed.setLayoutParams(historyDetailParams);
        rel_rise_time.setLayoutParams(historyDetailParams);
        rel_duration.setLayoutParams(historyDetailParams);
        rel_interruptions.setLayoutParams(historyDetailParams);
        rel_sleep_notes.setLayoutParams(historyDetailParams);
        rel_you_woke_up.setLayoutParams(historyDetailParams);
        rel_you_dreamt.setLayoutParams(historyDetailParams);
        rel_location.setLayoutParams(historyDetailParams);

    }
    // endregion

    public AlertDialog alert;

    /**
     * Shows a two-option dialog. What each option does depends on the exact status text, compared
     * ignoring case, so a new message needs matching branches below.
     */
    private void showFailMessage(String status, String option1, String option2) {
        // A request may answer after the user has left the screen; its window is gone then.
        if (isFinishing()) {
            return;
        }
        LayoutInflater inflater = getLayoutInflater();
        // The layout is inflated without a parent because the dialog's window supplies it through
        // setView.
        View alertLayout = inflater.inflate(R.layout.custom_alert, null);

        TextView txt_alertTitle = (TextView) alertLayout.findViewById(R.id.txt_alertTitle);
        TextView txt_option1 = (TextView) alertLayout.findViewById(R.id.txt_option1);
        TextView txt_option2 = (TextView) alertLayout.findViewById(R.id.txt_option2);

        API.setFont(txt_alertTitle);
        API.setFontMedium(txt_option1);
        API.setFontMedium(txt_option2);

        txt_alertTitle.setText(status + "");
        txt_alertTitle.setGravity(Gravity.CENTER);
        txt_option1.setText(option1 + "");
        // The second option starts out visible, and only the offline message hides it below.
        txt_option2.setVisibility(View.VISIBLE);
        txt_option2.setText(option2 + "");

        AlertDialog.Builder builder = new AlertDialog.Builder(PostSleep.this);
        builder.setView(alertLayout);

        // The field keeps the most recent dialog, and the listeners dismiss through that field.
        this.alert = builder.create();
        this.alert.show();

        // The offline message has one OK button, which opens history and closes this screen.
        if (status.equalsIgnoreCase("Your sleep has been submitted, check next time you are on WiFi!")) {
            txt_option2.setVisibility(View.GONE);

            txt_option1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                    Intent i = new Intent(PostSleep.this, HistoryHolder.class);
                    startActivity(i);
                    finish();
                }
            });
        } else {

            txt_option1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                    // First option: on the exit prompt and on the error message it submits again,
                    // on the GPS message it opens location settings, and for any other text it
                    // opens Wi-Fi settings.
                    if (status.equalsIgnoreCase("Are you sure you want to exit without saving?"))
                        submitSleep();
                    else if (status.equalsIgnoreCase("Please turn ON GPS!"))
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    else if (status.equalsIgnoreCase("An error has occurred."))
                        submitSleep();
                    else
                        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));


                }
            });

            txt_option2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                    // "Yes" on the exit prompt drops the pending notes and closes the screen
                    // without saving anything.
                    if (status.equalsIgnoreCase("Are you sure you want to exit without saving?")) {
                        NotesOBJ.arrayNotesToSend.clear();
                        finish();
                    }
                    // For any status other than API.strInternet, this only closes the dialog; with
                    // the error message, "Cancel" leaves the results screen open.
                    if (status.equalsIgnoreCase(API.strInternet)) {
                        NotesOBJ.arrayNotesToSend.clear();
                        finish();
                    } else {
                        alert.dismiss();
                    }
                }
            });
        }


    }

    @Override
    public void onBackPressed() {
        // The back key asks for confirmation and does not finish the activity directly.
        showFailMessage("Are you sure you want to exit without saving?", "Save!", "Yes");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Start and stop reports are paired with the visible lifetime of the screen for analytics.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

}
