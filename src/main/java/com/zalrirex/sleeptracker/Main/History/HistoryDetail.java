/*
 * Shows the details of one recorded night of sleep on a portrait screen with no title bar.
 * onCreate inflates the layout, binds and styles the views through findViewById(), and sizes the
 * rows through setLayoutParams(). It then reads the night's values from the launching intent's
 * extras and writes them into the views. The int series under "graphArray" is drawn by the
 * SleepPhasesGraphNew view and is also scanned by three private helpers, which turn the time spent
 * in each state into whole-number percentages.
 */
package com.zalrirex.sleeptracker.Main.History;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrirex.sleeptracker.Class.API;
import com.zalrirex.sleeptracker.CustomControls.SleepPhasesGraphNew;
import com.zalrirex.sleeptracker.Intro.SplashScreenActivity;
import com.zalrirex.sleeptracker.R;
import com.zalrirex.sleeptracker.Request.Parsers.GetSleeps;

/**
 * The views are filled once in onCreate, and no other callback in this class updates them
 * afterwards.
 */
public class HistoryDetail extends Activity {

    private RelativeLayout rl_nav_bar_results, rel_graph_results, rel_light_sleep, rel_deep_sleep, rel_awake, rel_sleep_efficiency, rel_in_bed, rel_rise_time
            , rel_duration, rel_interruptions, rel_sleep_notes, rel_you_woke_up, rel_you_dreamt, rel_location, rel_loadermex;
    private ImageButton close_results, save_results;

    private ImageView img_you_woke_up, img_you_dreamt;
    private TextView txt_date_results, txt_light_sleep, txt_value_light_sleep, txt_deep_sleep, txt_value_deep_sleep, txt_awake, txt_value_awake, txt_sleep_efficiency, txt_value_sleep_efficiency
            , txt_in_bed,txt_time_in_bed, txt_rise_time, txt_value_rise_time, txt_duration, txt_value_duration, txt_interruptions, txt_value_interruptions, txt_sleep_notes, txt_value_sleep_notes
            , txt_you_woke_up, txt_you_dreamt, txt_location, txt_value_location;
    private String Title = "", BedTime, RiseTime, Interrupt, Duration, Dept, Efficiency, EfficientSleep, StartAfter,Light,Deep,Awake,YouWokUp,YouDreamt,Location,Notes;
    private SleepPhasesGraphNew img_graph_results;

    /**
     * graphArray is the series received under "graphArray"; it feeds both the graph view and all
     * three percentage helpers.
     */
    int[] graphArray,newArray;
    float[] ligtSleepArray, deepSleepArray;
    /**
     * A fresh GetSleeps instance whose graph list is copied into newArray in onCreate.
     */
    GetSleeps getSleep = new GetSleeps();
    private String imGuest="";
    int position=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // requestWindowFeature must come before setContentView, because Android rejects window
        // features requested after the content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.history_detail);

        // findViewById() must follow setContentView, since its lookups search the inflated layout.
        // setLayoutParams() must follow findViewById() because it uses the row fields that method
        // fills.
        findViewById();
        setLayoutParams();
        Intent i = getIntent();
        // getExtras() must return a bundle here, and each key must match the sender's spelling
        // exactly; a missing string extra comes back as null.
        Title = i.getExtras().getString("title");
        position = i.getExtras().getInt("position");
        // graphArray must be non-null, since updateDataSet and the three helpers all read it and
        // its length.
        graphArray = i.getIntArrayExtra("graphArray");
        BedTime = i.getExtras().getString("BedTime");
        RiseTime = i.getExtras().getString("RiseTime");
        Interrupt = i.getExtras().getString("Interrupt");
        Duration = i.getExtras().getString("Duration");
        Dept = i.getExtras().getString("Dept");
        Efficiency = i.getExtras().getString("Efficiency");
        EfficientSleep = i.getExtras().getString("EfficientSleep");
        StartAfter = i.getExtras().getString("StartAfter");
        ligtSleepArray = i.getFloatArrayExtra("ligtSleepArray");
        deepSleepArray = i.getFloatArrayExtra("deepSleepArray");
        Awake = i.getStringExtra("Awake");
        Light = i.getStringExtra("Light");
        Deep = i.getStringExtra("Deep");
        YouWokUp= i.getStringExtra("YouWokUp");
        YouDreamt= i.getStringExtra("YouDreamt");
        Location= i.getStringExtra("Location");
        Notes= i.getStringExtra("Notes");
        imGuest = i.getStringExtra("imGuest");

        // Copies the GetSleeps graph collection into a primitive array; each element is unboxed on
        // the way, so the collection must hold no null entries.
        newArray = new int[getSleep.getGraph().size()];
        int f = 0;
        for (int value : getSleep.getGraph()) {
            newArray[f++] = value;
        }
        img_graph_results.updateDataSet(graphArray);
        // Concatenating with "" turns a null extra into the text "null" rather than throwing; the
        // same holds for the other "" + lines below.
        txt_date_results.setText("" + Title);
        // All three percentages are computed from graphArray alone, not from the float arrays or
        // the Light, Deep and Awake strings read above.
        txt_value_light_sleep.setText(getLightSleepPercentage(graphArray));
        txt_value_deep_sleep.setText(getDeepSleepPercentage(graphArray));
        txt_value_awake.setText(getAwakePercentage(graphArray));
        // Efficiency is shown exactly as received, with " %" appended and no rounding.
        txt_value_sleep_efficiency.setText(Efficiency + " %");
        txt_time_in_bed.setText("" + BedTime);
        txt_value_rise_time.setText("" + RiseTime);
        txt_value_duration.setText("" + Duration);
        txt_value_interruptions.setText("" + Interrupt);

        // Notes must not be null because a method is called on it; an empty string shows the
        // placeholder text instead.
        if(Notes.equalsIgnoreCase("")){
            txt_value_sleep_notes.setText("No notes were added");
        }else {
            txt_value_sleep_notes.setText("" + Notes);

        }
        txt_value_location.setText("" + Location);

        // The feeling may arrive as a word or as a digit code, compared case-insensitively:
        // "Good"/"0" gives the positive icon, "Ok"/"1" the neutral one, "Bad"/"2" the negative
        // one. Any other value leaves the background set in the layout, and a null value throws.
        if(YouWokUp.equalsIgnoreCase("Good") || YouWokUp.equalsIgnoreCase("0")){
            img_you_woke_up.setBackgroundResource(R.mipmap.results_feeling_positive);
        }
        else if(YouWokUp.equalsIgnoreCase("Ok") || YouWokUp.equalsIgnoreCase("1")){
            img_you_woke_up.setBackgroundResource(R.mipmap.results_feeling_neutral);
        }
        else if(YouWokUp.equalsIgnoreCase("Bad") || YouWokUp.equalsIgnoreCase("2")){
            img_you_woke_up.setBackgroundResource(R.mipmap.results_feeling_negative);
        }

        // Same mapping as for the wake-up feeling, applied to the dream feeling; YouDreamt must
        // also be non-null.
        if(YouDreamt.equalsIgnoreCase("Good") || YouDreamt.equalsIgnoreCase("0")){
            img_you_dreamt.setBackgroundResource(R.mipmap.results_feeling_positive);
        }
        else if(YouDreamt.equalsIgnoreCase("Ok") || YouDreamt.equalsIgnoreCase("1")){
            img_you_dreamt.setBackgroundResource(R.mipmap.results_feeling_neutral);
        }
        else if(YouDreamt.equalsIgnoreCase("Bad") || YouDreamt.equalsIgnoreCase("2")){
            img_you_dreamt.setBackgroundResource(R.mipmap.results_feeling_negative);
        }

        // Closing finishes the activity without setting a result, so the screen below it in the
        // back stack is shown again.
        close_results.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Takes no parameters, so it overloads rather than overrides Activity.findViewById(int); each
     * call inside with an id resolves to the framework method. Captions get API.setFont, value
     * labels API.setFontMedium and the notes value API.setFontLight.
     */
    void findViewById() {
        close_results = (ImageButton) findViewById(R.id.close_results);
        save_results = (ImageButton) findViewById(R.id.save_results);
        img_graph_results = (SleepPhasesGraphNew) findViewById(R.id.img_graph_results);


        img_you_woke_up = (ImageView) findViewById(R.id.img_you_woke_up);
        img_you_dreamt = (ImageView) findViewById(R.id.img_you_dreamt);

        rel_loadermex = (RelativeLayout) findViewById(R.id.rel_loadermex);
        rl_nav_bar_results = (RelativeLayout) findViewById(R.id.rl_nav_bar_results);
        rel_graph_results = (RelativeLayout) findViewById(R.id.rel_graph_results);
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

        txt_date_results = (TextView) findViewById(R.id.txt_date_results);
        txt_light_sleep = (TextView) findViewById(R.id.txt_light_sleep);
        txt_value_light_sleep = (TextView) findViewById(R.id.txt_value_light_sleep);
        txt_deep_sleep = (TextView) findViewById(R.id.txt_deep_sleep);
        txt_value_deep_sleep = (TextView) findViewById(R.id.txt_value_deep_sleep);
        txt_awake = (TextView) findViewById(R.id.txt_awake);
        txt_value_awake = (TextView) findViewById(R.id.txt_value_awake);
        txt_sleep_efficiency= (TextView) findViewById(R.id.txt_sleep_efficiency);
        txt_value_sleep_efficiency = (TextView) findViewById(R.id.txt_value_sleep_efficiency);
        txt_in_bed= (TextView) findViewById(R.id.txt_in_bed);
        txt_time_in_bed = (TextView) findViewById(R.id.txt_time_in_bed);
        txt_rise_time = (TextView) findViewById(R.id.txt_rise_time);
        txt_value_rise_time = (TextView) findViewById(R.id.txt_value_rise_time);
        txt_duration = (TextView) findViewById(R.id.txt_duration);
        txt_value_duration= (TextView) findViewById(R.id.txt_value_duration);
        txt_interruptions= (TextView) findViewById(R.id.txt_interruptions);
        txt_value_interruptions= (TextView) findViewById(R.id.txt_value_interruptions);
        txt_sleep_notes = (TextView) findViewById(R.id.txt_sleep_notes);
        txt_value_sleep_notes = (TextView) findViewById(R.id.txt_value_sleep_notes);
        txt_you_woke_up = (TextView) findViewById(R.id.txt_you_woke_up);
        txt_you_dreamt = (TextView) findViewById(R.id.txt_you_dreamt);
        txt_location= (TextView) findViewById(R.id.txt_location);
        txt_value_location = (TextView) findViewById(R.id.txt_value_location);

        API.setFont(txt_date_results);
        API.setFont(txt_light_sleep);
        API.setFontMedium(txt_value_light_sleep);
        API.setFont(txt_deep_sleep);
        API.setFontMedium(txt_value_deep_sleep);
        API.setFont(txt_awake);
        API.setFontMedium(txt_value_awake);
        API.setFont(txt_sleep_efficiency);
        API.setFontMedium(txt_value_sleep_efficiency);
        API.setFont(txt_in_bed);
        API.setFontMedium(txt_time_in_bed);
        API.setFont(txt_rise_time);
        API.setFontMedium(txt_value_rise_time);
        API.setFont(txt_duration);
        API.setFontMedium(txt_value_duration);
        API.setFont(txt_interruptions);
        API.setFontMedium(txt_value_interruptions);
        API.setFont(txt_sleep_notes);
        API.setFontLight(txt_value_sleep_notes);
        API.setFont(txt_you_woke_up);
        API.setFont(txt_you_dreamt);
        API.setFont(txt_location);
        API.setFont(txt_value_location);

        // Each size is 2.8% of SplashScreenActivity.screenHeight in raw pixels, truncated to an
        // int; with a height of 1920 that is 53 px. COMPLEX_UNIT_PX means no density or font-scale
        // adjustment is applied.
        txt_date_results.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight *0.028f));
        txt_light_sleep.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight *0.028f));
        txt_value_light_sleep.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight *0.028f));
        txt_deep_sleep.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight *0.028f));
        txt_value_deep_sleep.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight *0.028f));
        txt_awake.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight *0.028f));
        txt_value_awake.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight *0.028f));
        txt_sleep_efficiency.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight *0.028f));
        txt_value_sleep_efficiency.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight *0.028f));
        txt_in_bed.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight *0.028f));
        txt_time_in_bed.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight *0.028f));
        txt_rise_time.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight *0.028f));
        txt_value_rise_time.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight *0.028f));
        txt_duration.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight *0.028f));
        txt_value_duration.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight *0.028f));
        txt_interruptions.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight *0.028f));
        txt_value_interruptions.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight *0.028f));
        txt_sleep_notes.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight *0.028f));
        txt_value_sleep_notes.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight *0.028f));
        txt_you_woke_up.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight *0.028f));
        txt_you_dreamt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight *0.028f));
        txt_location.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight *0.028f));
        txt_value_location.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight *0.028f));



    }

    /**
     * Gives every listed row the same height, 8.04% of SplashScreenActivity.screenHeight truncated
     * to pixels; a 1920 px height gives 154 px. The graph container and loader are not touched and
     * keep their layout sizes.
     */
    public void setLayoutParams() {
        // One LayoutParams instance is shared by all rows, which works only as long as none of
        // them changes it later. Using the LinearLayout type assumes each row's parent is a
        // LinearLayout.
        LinearLayout.LayoutParams user_title = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (SplashScreenActivity.screenHeight *.0804f));
        rl_nav_bar_results.setLayoutParams(user_title);
        rel_light_sleep.setLayoutParams(user_title);
        rel_deep_sleep.setLayoutParams(user_title);
        rel_awake.setLayoutParams(user_title);
        rel_sleep_efficiency.setLayoutParams(user_title);
        rel_in_bed.setLayoutParams(user_title);
        rel_rise_time.setLayoutParams(user_title);
        rel_duration.setLayoutParams(user_title);
        rel_interruptions.setLayoutParams(user_title);
        rel_sleep_notes.setLayoutParams(user_title);
        rel_you_woke_up.setLayoutParams(user_title);
        rel_you_dreamt.setLayoutParams(user_title);
        rel_location.setLayoutParams(user_title);

    }
    // values holds alternating time / state entries closed by (total, -1), so values[length - 2]
    // is the time in bed; state 1 is light sleep
    private String getLightSleepPercentage(int[] values) {
        // With four entries or fewer, the method returns "0 %"; a single segment plus the closing
        // pair is exactly four.
        String sValue = "0 %";
        if (values.length > 4) {
            int index = values.length - 1;
            // values[index - 1] is the second-to-last entry, the total that precedes the closing
            // -1.
            float totalTimeInBed = values[index - 1];

            float lightTime = 0;
            // Each step reads the state at i - 1 and the span from values[i - 2] to values[i]. The
            // final state -1 is never read, because i - 1 stays below the last index. For 0, 0,
            // 10, 1, 40, 2, 90, -1 only i = 4 matches, adding 40 - 10 = 30.
            for (int i = 2; i < values.length; i += 2) {
                int value = values[i - 1];
                if (value == 1) {
                    int timeFrom = values[i - 2];
                    int timeTo = values[i];
                    lightTime += timeTo - timeFrom;
                }
            }
            System.out.println("Total time in light:" + lightTime);

            // The division is in float, so a zero total does not throw. The result is truncated
            // toward zero: 30 * 100 / 90 = 33.3 becomes "33 %".
            float lightPercentage = (lightTime * 100) / totalTimeInBed;
            sValue = (int) lightPercentage + " %";
        }

        return sValue;
    }

    /**
     * This uses the same layout and total as the light sleep figure, but only spans whose state is
     * 2 are counted. For example, with 0, 1, 30, 2, 90, -1 the deep time is 90 - 30 = 60.
     */
    private String getDeepSleepPercentage(int[] values) {
        String sValue = "0 %";
        if (values.length > 4) {
            int index = values.length - 1;
            float totalTimeInBed = values[index - 1];

            float deepTime = 0;
            for (int i = 2; i < values.length; i += 2) {
                int value = values[i - 1];
                if (value == 2) {
                    int timeFrom = values[i - 2];
                    int timeTo = values[i];
                    deepTime += timeTo - timeFrom;
                }
            }
            System.out.println("Total time in deep:" + deepTime);

            // In the series 0, 0, 10, 1, 40, 2, 90, -1 the deep span is 90 - 40 = 50, giving 55.5
            // and so "55 %". Because each figure is truncated, light, deep and awake here add up
            // to 99 rather than 100.
            float deepPercentage = (deepTime * 100) / totalTimeInBed;
            sValue = (int) deepPercentage + " %";
        }

        return sValue;
    }

    /**
     * Counts state 0 as awake, using the same layout and total as the other two helpers, but it
     * treats the first segment differently.
     */
    private String getAwakePercentage(int[] values) {
        String sValue = "0 %";
        if (values.length > 4) {
            int index = values.length - 1;
            float totalTimeInBed = values[index - 1];

            // the first segment always counts as awake
            float awakeTime = values[2];
            // Starting at 4 skips the first span, which is already counted above, so it is not
            // added twice.
            for (int i = 4; i < values.length; i += 2) {
                int value = values[i - 1];
                if (value == 0) {
                    int timeFrom = values[i - 2];
                    int timeTo = values[i];
                    awakeTime += timeTo - timeFrom;
                }
            }
            System.out.println("Total time in awake:" + awakeTime);

            // In the series 0, 0, 10, 1, 40, 2, 90, -1 the awake time is 10, since no later state
            // is 0, so 10 * 100 / 90 = 11.1 gives "11 %".
            float awakePercentage = (awakeTime * 100) / totalTimeInBed;
            sValue = (int) awakePercentage + " %";
        }

        return sValue;
    }
}
