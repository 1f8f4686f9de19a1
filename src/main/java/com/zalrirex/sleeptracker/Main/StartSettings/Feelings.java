/*
 * Collects how the user woke up feeling and dreaming after a sleep, with one choice from each of
 * two groups of three toggle buttons. It then passes those choices, together with the sleep
 * metrics received from the previous screen, on to PostSleep. onCreate binds the views, attaches
 * the listeners and then copies the incoming intent extras into fields. submit later writes those
 * same fields into a new intent under the same keys. Each group's listener keeps at most one
 * toggle checked and sets FEELINGS or DREAMS. The next button submits directly only when both
 * flags are set; otherwise showFailMessage asks for confirmation. Back press reuses that dialog
 * with a cancel message whose OK closes the screen and clears the pending notes.
 */
package com.zalrirex.sleeptracker.Main.StartSettings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.zalrirex.sleeptracker.Class.API;
import com.zalrirex.sleeptracker.Intro.SplashScreenActivity;
import com.zalrirex.sleeptracker.Main.History.PostSleep;
import com.zalrirex.sleeptracker.R;
import com.zalrirex.sleeptracker.Request.Parsers.NotesOBJ;

import java.util.Arrays;

import org.json.JSONArray;

public class Feelings extends Activity {

    private RelativeLayout next_save_sleep;
    private ToggleButton positive_feelings,neutral_feelings,negative_feelings,positive_dreams,neutral_dreams,negative_dreams;
    private TextView txt_positive1, txt_neutral1, txt_negative1, txt_positive2, txt_neutral2, txt_negative2;

    /**
     * Copied from the incoming intent in onCreate and forwarded unchanged by submit; missing
     * numeric extras become 0.
     */
    private float getSleepEfficiency, getAwakePercentage, getDeepSleepPercentage, getLightSleepPercentage;
    private int[] tmpStateArray;
    private String BedTime, RiseTime, StartedAfter,Duration,Efficiency;
    private int Interrupt;

    /**
     * Set to true by the group listeners once any toggle in the group becomes checked. Nothing
     * here sets them back to false, so unchecking the chosen toggle afterwards leaves the flag
     * true.
     */
    private boolean FEELINGS = false;
    private boolean DREAMS = false;
    final JSONArray jsonArray = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState   ) {
        super.onCreate(savedInstanceState);
        // no title bar
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.feelings);
        // This must run before onClick, because onClick attaches listeners to the view fields that
        // findViewById assigns; in the other order those fields are still null and setting
        // listeners throws.
        findViewById();
        onClick();

        Intent i = getIntent();
        // Float and int extras fall back to 0 when absent, while getStringExtra returns null for a
        // missing key, and those nulls are forwarded to PostSleep as they are.
        getSleepEfficiency = i.getFloatExtra("getSleepEfficiency",0);
        getAwakePercentage = i.getFloatExtra("getAwakePercentage", 0);
        getDeepSleepPercentage = i.getFloatExtra("getDeepSleepPercentage",0);
        getLightSleepPercentage = i.getFloatExtra("getLightSleepPercentage",0);
        tmpStateArray = i.getIntArrayExtra("getStateArray");

        BedTime = i.getStringExtra("BedTime");
        RiseTime = i.getStringExtra("RiseTime");
        StartedAfter = i.getStringExtra("StartedAfter");
        Interrupt = i.getIntExtra("Interrupt",0);
        Duration = i.getStringExtra("Duration");
        Efficiency = i.getStringExtra("Efficiency");

        API.log("1: " + BedTime+ " : " + RiseTime+ " : " +StartedAfter+ " : " +Interrupt+ " : " +Duration+ " : " +Efficiency);

        // Read from shared preferences with an empty default and used here only for logging.
        String startDate = API.prefs.getString("StartDate", "");
        API.log("Start Date: "+ startDate);
        API.log("FINAL StateArraY: "+ Arrays.toString(tmpStateArray));
        API.log("FINAL StartDate: "+ startDate);
        API.log("FINAL efficiency : "+ getSleepEfficiency);

        // Copies each state value in order into jsonArray. The getStateArray extra must be
        // present, since iterating a null array throws a NullPointerException.
        for (int aTmpStateArray : tmpStateArray) {
            jsonArray.put(aTmpStateArray);
        }
    }



//    Submit all sleep data to history
    public void submit() {
        // Uses the same extra keys that onCreate read, so PostSleep receives the metrics unchanged
        // plus six booleans. At most one per group is true, and none may be true when the user
        // chose to continue from the dialog.
        Intent i = new Intent(getApplicationContext(), PostSleep.class);

        i.putExtra("positiveFeelings",positive_feelings.isChecked());
        i.putExtra("neutralFeelings",neutral_feelings.isChecked());
        i.putExtra("negativeFeelings",negative_feelings.isChecked());
        i.putExtra("positiveDreams",positive_dreams.isChecked());
        i.putExtra("neutralDreams",neutral_dreams.isChecked());
        i.putExtra("negativeDreams",negative_dreams.isChecked());

        i.putExtra("getSleepEfficiency",getSleepEfficiency);
        i.putExtra("getAwakePercentage", getAwakePercentage);
        i.putExtra("getDeepSleepPercentage",getDeepSleepPercentage);
        i.putExtra("getLightSleepPercentage",getLightSleepPercentage);
        i.putExtra("getStateArray",tmpStateArray);

        i.putExtra("BedTime",BedTime);
        i.putExtra("RiseTime",RiseTime);
        i.putExtra("StartedAfter",StartedAfter);
        i.putExtra("Interrupt",Interrupt);
        i.putExtra("Duration",Duration);
        i.putExtra("Efficiency",Efficiency);

        startActivity(i);
        // Finishing after startActivity drops this screen from the back stack. The transition
        // override comes after finish so the slide animation applies to this switch.
        finish();
        overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
    }

    public void onClick(){

//        Save feelings and dreams then submit
        next_save_sleep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both groups need a selection to skip the dialog; one group alone still shows the
                // confirmation.
                if (FEELINGS && DREAMS) { submit(); }
                else {
                    // Ask for confirmation when no feeling or dream was selected
                    showFailMessage("Are you sure you want to continue without adding how you woke up feeling/dreaming?");
                }
            }
        });

//        Toggle Feelings
        changeFeelingsChecker  = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged ( CompoundButton buttonView, boolean isChecked){
                if (isChecked) {
                    FEELINGS = true;
                    // Unchecking the other two fires this listener again with isChecked false,
                    // which the outer check ignores, so the calls do not recurse. setChecked(true)
                    // on the tapped button matches its current state, so CompoundButton does not
                    // notify again.
                    if (buttonView == positive_feelings) {
                        positive_feelings.setChecked(true);
                        neutral_feelings.setChecked(false);
                        negative_feelings.setChecked(false);

                        // White marks the selected label; the 80 alpha prefix draws the other two
                        // at about half opacity.
                        txt_positive1.setTextColor(Color.parseColor("#ffffff"));
                        txt_neutral1.setTextColor(Color.parseColor("#80E7E6EE"));
                        txt_negative1.setTextColor(Color.parseColor("#80E7E6EE"));
                    }
                    if (buttonView == neutral_feelings) {
                        positive_feelings.setChecked(false);
                        neutral_feelings.setChecked(true);
                        negative_feelings.setChecked(false);

                        txt_positive1.setTextColor(Color.parseColor("#80E7E6EE"));
                        txt_neutral1.setTextColor(Color.parseColor("#ffffff"));
                        txt_negative1.setTextColor(Color.parseColor("#80E7E6EE"));
                    }
                    if (buttonView == negative_feelings){
                        positive_feelings.setChecked(false);
                        neutral_feelings.setChecked(false);
                        negative_feelings.setChecked(true);

                        txt_positive1.setTextColor(Color.parseColor("#80E7E6EE"));
                        txt_neutral1.setTextColor(Color.parseColor("#80E7E6EE"));
                        txt_negative1.setTextColor(Color.parseColor("#ffffff"));
                    }
                }
            }
        };
        //Attatch on check change listener for positive_feelings, negative_feelings and neutral_feelings
        positive_feelings.setOnCheckedChangeListener(changeFeelingsChecker);
        neutral_feelings.setOnCheckedChangeListener(changeFeelingsChecker);
        negative_feelings.setOnCheckedChangeListener(changeFeelingsChecker);

//        Toggle Dreams
        changeDreamsChecker  = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged ( CompoundButton buttonView, boolean isChecked){
                if (isChecked) {
                    DREAMS = true;
                    if (buttonView == positive_dreams) {
                        positive_dreams.setChecked(true);
                        negative_dreams.setChecked(false);
                        neutral_dreams.setChecked(false);

                        txt_positive2.setTextColor(Color.parseColor("#ffffff"));
                        txt_neutral2.setTextColor(Color.parseColor("#80E7E6EE"));
                        txt_negative2.setTextColor(Color.parseColor("#80E7E6EE"));
                    }
                    if (buttonView == neutral_dreams) {
                        positive_dreams.setChecked(false);
                        neutral_dreams.setChecked(true);
                        negative_dreams.setChecked(false);

                        txt_positive2.setTextColor(Color.parseColor("#80E7E6EE"));
                        txt_neutral2.setTextColor(Color.parseColor("#ffffff"));
                        txt_negative2.setTextColor(Color.parseColor("#80E7E6EE"));
                    }
                    if (buttonView == negative_dreams){
                        positive_dreams.setChecked(false);
                        neutral_dreams.setChecked(false);
                        negative_dreams.setChecked(true);

                        txt_positive2.setTextColor(Color.parseColor("#80E7E6EE"));
                        txt_neutral2.setTextColor(Color.parseColor("#80E7E6EE"));
                        txt_negative2.setTextColor(Color.parseColor("#ffffff"));
                    }
                }
            }
        };
        //Attach on check change listener for positive_dreams, negative_dreams and neutral_dreams
        positive_dreams.setOnCheckedChangeListener(changeDreamsChecker);
        neutral_dreams.setOnCheckedChangeListener(changeDreamsChecker);
        negative_dreams.setOnCheckedChangeListener(changeDreamsChecker);
    }

    /**
     * Assigned in onClick; both stay null until onCreate has called it.
     */
    public CompoundButton.OnCheckedChangeListener changeFeelingsChecker,changeDreamsChecker;

    /**
     * A no-argument overload next to Activity.findViewById(int); the calls inside resolve to the
     * int version that looks up layout views.
     */
    public void findViewById(){

        TextView txt_feelings, txt_you_woke_up, txt_your_dreams, txt_next_feelings;
        txt_feelings = (TextView) findViewById(R.id.txt_feelings);
        txt_you_woke_up = (TextView) findViewById(R.id.txt_you_woke_up);
        txt_your_dreams = (TextView) findViewById(R.id.txt_your_dreams);

        txt_positive1 = (TextView) findViewById(R.id.txt_positive1);
        txt_neutral1 = (TextView) findViewById(R.id.txt_neutral1);
        txt_negative1 = (TextView) findViewById(R.id.txt_negative1);
        txt_positive2 = (TextView) findViewById(R.id.txt_positive2);
        txt_neutral2 = (TextView) findViewById(R.id.txt_neutral2);
        txt_negative2 = (TextView) findViewById(R.id.txt_negative2);
        txt_next_feelings = (TextView) findViewById(R.id.txt_next_feelings);

        positive_feelings = (ToggleButton) findViewById(R.id.positive_feelings);
        neutral_feelings = (ToggleButton) findViewById(R.id.neutral_feelings);
        negative_feelings = (ToggleButton) findViewById(R.id.negative_feelings);

        positive_dreams = (ToggleButton) findViewById(R.id.positive_dreams);
        neutral_dreams = (ToggleButton) findViewById(R.id.neutral_dreams);
        negative_dreams = (ToggleButton) findViewById(R.id.negative_dreams);

        next_save_sleep = (RelativeLayout) findViewById(R.id.next_save_sleep);

        API.setFontMedium(txt_feelings);
        API.setFontMedium(txt_you_woke_up);
        API.setFontMedium(txt_your_dreams);
        API.setFontMedium(txt_next_feelings);

        API.setFont(txt_positive1);
        API.setFont(txt_neutral1);
        API.setFont(txt_negative1);
        API.setFont(txt_positive2);
        API.setFont(txt_neutral2);
        API.setFont(txt_negative2);

        // Sizes are pixel fractions of SplashScreenActivity.screenHeight, which must already be
        // set; at 0 every size becomes 0. For example, a 1920 px height gives 0.031 × 1920 =
        // 59.52, cast to 59 px, and 0.024 × 1920 = 46.08, cast to 46 px.
        txt_feelings.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight * 0.031F));
        txt_you_woke_up.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight * 0.035F));
        txt_your_dreams.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight * 0.035F));

        txt_positive1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight * 0.024F));
        txt_neutral1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight * 0.024F));
        txt_negative1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight * 0.024F));
        txt_positive2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight * 0.024F));
        txt_neutral2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight * 0.024F));
        txt_negative2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight * 0.024F));

        txt_next_feelings.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight * 0.031F));

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop so analytics sees the activity's visible span.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    /**
     * Shows a dialog with the given text. The second option always submits, and the first option's
     * action depends on whether the text is the cancel prompt.
     */
    private void showFailMessage(String status) {
        // Inflate the alert layout

        View alertLayout = getLayoutInflater().inflate(R.layout.custom_alert, null);
        TextView txt_alertTitle = (TextView) alertLayout.findViewById(R.id.txt_alertTitle);
        TextView txt_option1 = (TextView) alertLayout.findViewById(R.id.txt_option1);
        TextView txt_option2 = (TextView) alertLayout.findViewById(R.id.txt_option2);

        API.setFont(txt_alertTitle);
        API.setFontMedium(txt_option1);
        API.setFontMedium(txt_option2);

        txt_alertTitle.setText(""+status);
        txt_alertTitle.setGravity(Gravity.CENTER);

        // Instantiate a new "Alert Dialog" popup
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView( alertLayout );

        // Shown before the option listeners are set; the reference is final so those click
        // handlers can dismiss it.
        final AlertDialog alert = builder.create();
        alert.show();

        txt_option1.setText("OK");

        txt_option2.setVisibility(View.VISIBLE);
        txt_option2.setText("Continue!");
        // Continue submits whatever the message is, so even the back-press cancel dialog can save
        // the sleep this way.
        txt_option2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();

                submit();

            }
        });

        // Matches the exact text sent by onBackPressed, ignoring case. Editing either string
        // without the other makes OK only dismiss the dialog.
        if(status.equalsIgnoreCase("Are you sure you want to cancel this sleep?")) {
            // Cancel the sleep: close the screen and drop pending notes
            txt_option1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the screen without submitting and empties the shared pending-notes
                    // list held in NotesOBJ.
                    finish();
                    NotesOBJ.arrayNotesToSend.clear();
                    alert.dismiss();
                }
            });
        }else{
            txt_option1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                }
            });
        }

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so pressing back alone never closes the screen; it
        // only opens the confirmation dialog.
        showFailMessage("Are you sure you want to cancel this sleep?");
    }

}
