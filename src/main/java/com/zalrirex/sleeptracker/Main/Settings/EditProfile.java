/*
 * Shows the signed-in user's profile (name, gender, age, height, weight) read-only, and lets the
 * user unlock the fields, edit them and send the changes to the server. The values come from
 * API.getUserInfo(); when no cached user response exists, GetUserDataTask fetches it first and
 * updateViews runs on success. Tapping edit attaches all field listeners and shows the save
 * button. Save runs UpdateUserTask, which reports back through onUpdateProfile, while
 * onBackPressed compares the fields with the stored profile before leaving. onPause writes back
 * the unit preference read in onCreate unless an update succeeded, and onResume shows a banner ad
 * unless ad removal was purchased.
 */
package com.zalrirex.sleeptracker.Main.Settings;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.zalrirex.sleeptracker.Class.API;
import com.zalrirex.sleeptracker.Intro.SplashScreenActivity;
import com.zalrirex.sleeptracker.Main.Start.Home;
import com.zalrirex.sleeptracker.R;
import com.zalrirex.sleeptracker.Request.Callback.GetUserDataCallback;
import com.zalrirex.sleeptracker.Request.Callback.UpdateUserCallback;
import com.zalrirex.sleeptracker.Request.Parsers.UserLogin;
import com.zalrirex.sleeptracker.Request.Task.GetUserDataTask;
import com.zalrirex.sleeptracker.Request.Task.UpdateUserTask;

import java.text.NumberFormat;

/**
 * Implements UpdateUserCallback so that each UpdateUserTask started here returns its result to
 * onUpdateProfile on this instance.
 */
public class EditProfile extends Activity implements UpdateUserCallback {

    /**
     * Rows and their clear buttons. The clear buttons and the save button become visible only in
     * edit mode, and onBackPressed uses the save button's visibility to tell the two modes apart.
     */
    public RelativeLayout all_edit_profile, actionbar_edit_profile, rel_back_edit_profile, rel_edit_profile,
            rel_save_profile, rel_name_edit, rel_name_clear_edit, rel_gender_edit,
            rel_gender_clear_edit, rel_age_edit, rel_age_clear_edit, rel_height_edit,
            rel_height_clear_edit, rel_weight_edit, rel_weight_clear_edit, select_gender_dialog, genderButtons, rel_loadermex;

    public TextView edit_profile_txt,txt_gender_edit, txt_height_edit, txt_weight_edit;
    public Button select_male_button_createprofile,select_female_button_createprofile;

    public EditText name_edit,age_edit;

    /**
     * Snapshots of the fields, taken at save or back time. Name, gender and age are read from the
     * views, while height and weight come from API.getMetricHeight() and API.getMetricWeight()
     * rather than from the displayed text.
     */
    public String name = "",gender = "",age = "",height = "",weight = "";
    /**
     * dialogVisibility records whether the gender panel is open or opening. unitsEuSelected is
     * passed to API.getDataBasedOnUnits in updateViews.
     */
    private boolean isKeyBoardOpen = false, dialogVisibility = false, unitsEuSelected = false;

    /**
     * Static, so it holds the ad view of the most recently created instance of this screen.
     */
    public static AdView mAdView;

    /**
     * Set only after a successful update that has a non-empty name. It stops onPause from
     * rewriting the unit preference.
     */
    boolean _PROFILE_UPDATED = false;
    /**
     * Captured once in onCreate from the stored unit preference, and used only by onPause.
     */
    boolean isMetric = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ui must run before layoutParams, because layoutParams uses the view fields that ui
        // assigns. Both size everything from the screen height stored by the splash screen.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_profile);
        ui(SplashScreenActivity.screenHeight);
        layoutParams(SplashScreenActivity.screenHeight);

        mAdView = (AdView) findViewById(R.id.adView);

        // The screen starts in view mode: the rows ignore taps and the editors are disabled until
        // the edit button is pressed.
        rel_gender_edit.setClickable(false);
        rel_weight_edit.setClickable(false);
        rel_height_edit.setClickable(false);
        name_edit.setEnabled(false);
        age_edit.setEnabled(false);

        // Wires only the back and edit buttons now. Every other listener is attached inside the
        // edit handler.
        onClickListener();

        // An empty stored preference means imperial units, and any other value means metric.
        if (API.getMetricPreferences().equalsIgnoreCase("")) {
            unitsEuSelected = false;
            isMetric = false;
        } else {
            unitsEuSelected = true;
            isMetric = true;
        }

        // A non-empty cached response means the profile is already loaded, so the views fill at
        // once. Otherwise the fields stay blank until the fetch succeeds, and a failed fetch
        // leaves them blank.
        if (!API.getUserResponse().equalsIgnoreCase("")) {
            updateViews();
        } else {
            GetUserDataTask getUserDataTask = new GetUserDataTask(new GetUserDataCallback() {
                @Override
                public void onUserDataResult(boolean resultCode, String description,
                                             UserLogin userObj) {
                    if (resultCode) {
                        updateViews();
                    }
                }
            }, this.getApplicationContext());
            // Runs on the thread pool so it does not wait behind other AsyncTasks on the default
            // serial executor.
            getUserDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }

    // Click events
    public void onClickListener(){

        // Back button in view mode: closes the screen with the slide-out animation.
        rel_back_edit_profile.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
            }
        });

        // Edit button: unlocks the fields and hides both itself and the back button, so the
        // listeners below are attached once per screen instance.
        rel_edit_profile.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                rel_gender_edit.setClickable(true);
                rel_weight_edit.setClickable(true);
                rel_height_edit.setClickable(true);
                name_edit.setEnabled(true);
                age_edit.setEnabled(true);

                rel_back_edit_profile.setVisibility(View.GONE);
                rel_edit_profile.setVisibility(View.GONE);
                rel_save_profile.setVisibility(View.VISIBLE);
                rel_name_clear_edit.setVisibility(View.VISIBLE);
                rel_gender_clear_edit.setVisibility(View.VISIBLE);
                rel_age_clear_edit.setVisibility(View.VISIBLE);
                rel_height_clear_edit.setVisibility(View.VISIBLE);
                rel_weight_clear_edit.setVisibility(View.VISIBLE);

                // beforeTextChanged reads the text as it was before the keystroke. The clear
                // button is already visible from the edit step, so this only re-shows it after a
                // clear while the text is non-empty.
                name_edit.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {}

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        name = name_edit.getText().toString();
                        if(name.length()>0){
                            rel_name_clear_edit.setVisibility(View.VISIBLE);
                        }
                    }
                    @Override
                    public void afterTextChanged(Editable s) {}
                });

                rel_name_clear_edit.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        name_edit.setText("");
                        rel_name_clear_edit.setVisibility(View.GONE);
                    }
                });

                // The keyboard's Next action on the name field hides the keyboard and opens the
                // gender panel 300 ms later. Returning false lets the default handling of the
                // action continue.
                name_edit.setOnEditorActionListener(new OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                        if(actionId == EditorInfo.IME_ACTION_NEXT){
                            hideKeyboard();
                            Handler handler = new Handler();
                            Runnable r = new Runnable() {
                                public void run() {
                                    showGenderDialog();
                                }
                            };
                            handler.postDelayed(r, 300);
                        }

                        return false;
                    }
                });

                // A tap on the gender row hides the keyboard first, so it does not cover the panel
                // sliding up from the bottom.
                rel_gender_edit.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        hideKeyboard();
                        showGenderDialog();
                    }
                });

                // The panel is open when a gender button is tapped, so showGenderDialog toggles it
                // closed. Focus then moves on to the age field.
                select_female_button_createprofile.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        rel_gender_clear_edit.setVisibility(View.VISIBLE);
                        txt_gender_edit.setText(R.string.select_female_update_profile);
                        showGenderDialog();
                        age_edit.requestFocus();
                    }
                });

                select_male_button_createprofile.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        rel_gender_clear_edit.setVisibility(View.VISIBLE);
                        txt_gender_edit.setText(R.string.select_male_update_profile);
                        showGenderDialog();
                        age_edit.requestFocus();
                    }
                });

                // Clearing leaves empty text, so the "Gender" hint shows. Save then sends an empty
                // gender.
                rel_gender_clear_edit.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        rel_gender_clear_edit.setVisibility(View.GONE);
                        txt_gender_edit.setText("");
                        txt_gender_edit.setHint("Gender");
                    }
                });

                age_edit.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {}

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        age = age_edit.getText().toString();
                        if(age.length()>0){
                            rel_age_clear_edit.setVisibility(View.VISIBLE);
                        }
                    }
                    @Override
                    public void afterTextChanged(Editable s) {}
                });

                // Clears only the age text. The age field reads it again on save.
                rel_age_clear_edit.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        age_edit.setText("");
                        rel_age_clear_edit.setVisibility(View.GONE);
                    }
                });



                // When the keyboard flag is set, the soft input is toggled before the picker
                // opens. The API picker receives both the weight and height text views to write
                // into.
                rel_height_edit.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (isKeyBoardOpen) {
                            InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            inputManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                        }

                        rel_height_clear_edit.setVisibility(View.VISIBLE);

                        API.showUsHeightPicker(EditProfile.this,EditProfile.this.getApplicationContext(),txt_weight_edit,txt_height_edit);

                    }
                });

                // Clears only the displayed height. The saved value comes from
                // API.getMetricHeight(), which this handler does not change.
                rel_height_clear_edit.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        txt_height_edit.setText("");
                        txt_height_edit.setHint("Height");
                        rel_height_clear_edit.setVisibility(View.GONE);
                    }
                });

                // Same as the height row: optional keyboard toggle, then API's weight picker with
                // both text views.
                rel_weight_edit.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (isKeyBoardOpen) {
                            InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            inputManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                        }

                        rel_weight_clear_edit.setVisibility(View.VISIBLE);

                        API.showUsWeightPicker(EditProfile.this,EditProfile.this.getApplicationContext(),txt_weight_edit,txt_height_edit);

                    }
                });

                // Clears only the displayed weight, not the value that API.getMetricWeight()
                // returns on save.
                rel_weight_clear_edit.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        txt_weight_edit.setText("");
                        txt_weight_edit.setHint("Weight");
                        rel_weight_clear_edit.setVisibility(View.GONE);
                    }
                });


                // Save reads the current name, gender and age from the views, and height and
                // weight from API. It then starts the update only when a network connection is
                // reported.
                rel_save_profile.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        name = name_edit.getText().toString();
                        gender = txt_gender_edit.getText().toString();
                        age = age_edit.getText().toString();
                        height = API.getMetricHeight();
                        weight = API.getMetricWeight();
                        UpdateUserTask taskUpdate;

                        if(API.isConnected(EditProfile.this.getApplicationContext())){
                            // The loader overlay stays up until onUpdateProfile hides it on either
                            // outcome.
                            rel_loadermex.setVisibility(View.VISIBLE);
                            taskUpdate = new UpdateUserTask(name,age,height,weight,gender,EditProfile.this, EditProfile.this.getApplicationContext());
                            taskUpdate.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else{
                            // Offline: the message dialog's first option then closes the screen,
                            // because this status is not the name prompt.
                            showFailMessage(API.strInternet);
                        }

                    }
                });

            }
        });
    }

    /**
     * Shows a custom dialog titled with status. The status text also picks the behaviour: the
     * exact exit prompt adds Save and Cancel options, and the first option's final action depends
     * on whether status is the name prompt.
     */
    private void showFailMessage(String status){

        // An update may answer after the user has left the screen; its window is gone then.
        if (isFinishing()) {
            return;
        }
        LayoutInflater inflater = getLayoutInflater();
        View alertLayout = inflater.inflate(R.layout.custom_alert, null);

        TextView txt_alertTitle = (TextView) alertLayout.findViewById(R.id.txt_alertTitle);
        final TextView txt_option1 = (TextView) alertLayout.findViewById(R.id.txt_option1);
        final TextView txt_option2 = (TextView) alertLayout.findViewById(R.id.txt_option2);

        API.setFont(txt_alertTitle);
        API.setFontMedium(txt_option1);
        API.setFontMedium(txt_option2);

        txt_alertTitle.setText("" + status);

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setView(alertLayout);

        final AlertDialog alertF = alert.create();
        alertF.show();

        // The match is on the exact message text, ignoring case, so callers must pass this same
        // string for the two-button prompt.
        if(status.equalsIgnoreCase("Are you sure you want to exit without saving?")){
            txt_option2.setVisibility(View.VISIBLE);
            txt_option2.setText("Save!");
            txt_option1.setText("Cancel!");

            txt_option1.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    alertF.dismiss();
                }
            });

            txt_option2.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    alertF.dismiss();
                    // Name, gender and age are read again here. Height and weight keep the values
                    // that onBackPressed stored just before it showed this prompt.
                    name = name_edit.getText().toString();
                    gender = txt_gender_edit.getText().toString();
                    age = age_edit.getText().toString();

                    // Saving is refused only when name, gender and age are all empty. A cleared
                    // gender is empty text that shows the "Gender" hint.
                    if(name.length() == 0 && gender.length() == 0 && age.length() == 0){
                        showFailMessage("Please fill all the required fields!");
                    } else{
                        UpdateUserTask taskUpdate;

                        if(API.isConnected(EditProfile.this.getApplicationContext())){
                            rel_loadermex.setVisibility(View.VISIBLE);
                            taskUpdate = new UpdateUserTask(name,age,height,weight,gender,EditProfile.this, EditProfile.this.getApplicationContext());
                            taskUpdate.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else{
                            showFailMessage(API.strInternet);
                        }
                    }
                }
            });
        }

        // Final handler for the first option. For the name prompt it only dismisses the dialog, so
        // the user can type a name. For every other status it closes the screen and then dismisses
        // the dialog.
        txt_option1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (status.equalsIgnoreCase("Please enter your Name!")) {
                    alertF.dismiss();
                } else{
                    finish();
                    overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
                    alertF.dismiss();
                }
            }
        });

    }

    /**
     * Called by UpdateUserTask. On success with an empty name, the server has already accepted the
     * update, but the user is asked for a name instead of leaving. On failure, description is
     * appended directly to the message, so "timeout" shows as "...went wrong!timeout".
     */
    @Override
    public void onUpdateProfile(boolean response, String description, UserLogin userObj) {
        if(response){
            name = name_edit.getText().toString();
            rel_loadermex.setVisibility(View.GONE);

            if(name.length() > 0){
                rel_loadermex.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "Your Profile was Successfully Updated!", Toast.LENGTH_SHORT).show();
                finish();
                overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
                // finish() only schedules the teardown, so onPause runs after this callback
                // returns and already sees the flag set.
                _PROFILE_UPDATED = true;
            } else{
                showFailMessage("Please enter your Name!");
            }
        } else{
            rel_loadermex.setVisibility(View.GONE);
            showFailMessage("Please try again, something went wrong!" + description);
        }
    }

    // Fill views with user info
    public void updateViews() {

        // Receives the unit flag and both text views before the explicit formatting below writes
        // their text in either branch.
        API.getDataBasedOnUnits(unitsEuSelected,txt_weight_edit,txt_height_edit);

        if (API.getUserInfo().getFullName().equalsIgnoreCase(null)) {
            name_edit.setHint("Name");
        } else
            name_edit.setText(API.getUserInfo().getFullName());

        if (API.getUserInfo().getFullName().equalsIgnoreCase(null)) {
            txt_gender_edit.setHint("Gender");
        } else
            txt_gender_edit.setText(API.getUserInfo().getGender());

        if (API.getUserInfo().getAge().equalsIgnoreCase(null)) {
            age_edit.setHint("Age");
        } else
            age_edit.setText(API.getUserInfo().getAge());

        // Imperial display. For example, 180 cm / 2.54 = 70.87 in, which rounds to 71. Then
        // floor(70.87 / 12) = 5 and 71 % 12 = 11, so the text is 5' 11".
        if (API.getMetricPreferences().equalsIgnoreCase("")) {

            NumberFormat formatter = NumberFormat.getNumberInstance();
            formatter.setMinimumFractionDigits(2);
            formatter.setMaximumFractionDigits(2);

            float number = Float.parseFloat(API.getUserInfo().getHeight()) / 2.54f;

            if (Math.round(number) >= 12) {

                // When the rounded inches are a multiple of 12, rounding the feet avoids an
                // off-by-one. For 71.6 in, which rounds to 72, floor(71.6 / 12) = 5 would give 5'
                // 0", while round(5.97) = 6 gives 6' 0".
                if (Math.round(number) % 12 == 0) {
                    txt_height_edit.setText("" + (int) Math.round(number / 12.0) + "' " + Math.round(number) % 12 + "\"");
                } else {
                    txt_height_edit.setText("" + (int) Math.floor(number / 12.0) + "' " + Math.round(number) % 12 + "\"");
                }

            } else
                txt_height_edit.setText("0' " + Math.round(number) % 12 + "\"");

            // Kilograms to whole pounds. For example, 70 kg × 2.2046 = 154.32, shown as 154 lbs.
            txt_weight_edit.setText("" + (int) Math.round(Float.parseFloat(API.getUserInfo().getWeight()) * 2.2046) + " lbs");
        } else {

            NumberFormat formatter = NumberFormat.getNumberInstance();
            formatter.setMinimumFractionDigits(2);
            formatter.setMaximumFractionDigits(2);

            // Metric display shows the stored strings unchanged, with a unit suffix.
            txt_height_edit.setText(API.getUserInfo().getHeight() + " cm");
            txt_weight_edit.setText(API.getUserInfo().getWeight() + " kg");
        }

        // Save sends API.globalHeight/globalWeight, which otherwise only the pickers set, so they
        // start from the stored profile.
        API.globalHeight = Math.round(Float.parseFloat(API.getUserInfo().getHeight()));
        // Math.round on a float yields an int. For example, "72.6" becomes 73.
        API.globalWeight = Math.round(Float.parseFloat(API.getUserInfo().getWeight()));

        if (API.getUserInfo().getHeight().equalsIgnoreCase("0"))
            txt_height_edit.setHint("Height");

        if (API.getUserInfo().getWeight().equalsIgnoreCase("0"))
            txt_weight_edit.setHint("Weight");

    }

    /**
     * In edit mode (save button visible), leaving without a prompt requires all five values to
     * match the stored profile, ignoring case. Otherwise the exit prompt appears. The snapshot
     * taken here is what that prompt's Save option sends for height and weight.
     */
    @Override
    public void onBackPressed() {

        if (rel_save_profile.getVisibility() == View.VISIBLE) {

            name = name_edit.getText().toString();
            gender = txt_gender_edit.getText().toString();
            age = age_edit.getText().toString();
            height = API.getMetricHeight();
            weight = API.getMetricWeight();


            if (API.getUserInfo().getFullName().equalsIgnoreCase(name)
                    && API.getUserInfo().getGender().equalsIgnoreCase(gender)
                    && API.getUserInfo().getAge().equalsIgnoreCase(age)
                    && API.getUserInfo().getHeight().equalsIgnoreCase(height)
                    && API.getUserInfo().getWeight().equalsIgnoreCase(weight)) {
                finish();
                overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
            } else {

                showFailMessage("Are you sure you want to exit without saving?");

            }
        } else {
            // View mode: default back handling, with the same slide-out animation as the back
            // button.
            super.onBackPressed();
            overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);

        }

    }

    // Get screen view and put in variables
    public void ui(int screenHeight){

        rel_loadermex = (RelativeLayout) findViewById(R.id.rel_loadermex);
        all_edit_profile = (RelativeLayout) findViewById(R.id.all_edit_profile);
        actionbar_edit_profile = (RelativeLayout) findViewById(R.id.actionbar_edit_profile);
        rel_back_edit_profile = (RelativeLayout) findViewById(R.id.rel_back_edit_profile);
        rel_edit_profile = (RelativeLayout) findViewById(R.id.rel_edit_profile);
        rel_save_profile = (RelativeLayout) findViewById(R.id.rel_save_profile);
        rel_name_edit = (RelativeLayout) findViewById(R.id.rel_name_edit);
        rel_name_clear_edit = (RelativeLayout) findViewById(R.id.rel_name_clear_edit);
        rel_gender_edit = (RelativeLayout) findViewById(R.id.rel_gender_edit);
        rel_gender_clear_edit = (RelativeLayout) findViewById(R.id.rel_gender_clear_edit);
        rel_age_edit = (RelativeLayout) findViewById(R.id.rel_age_edit);
        rel_age_clear_edit = (RelativeLayout) findViewById(R.id.rel_age_clear_edit);
        rel_height_edit = (RelativeLayout) findViewById(R.id.rel_height_edit);
        rel_height_clear_edit = (RelativeLayout) findViewById(R.id.rel_height_clear_edit);
        rel_weight_edit = (RelativeLayout) findViewById(R.id.rel_weight_edit);
        rel_weight_clear_edit = (RelativeLayout) findViewById(R.id.rel_weight_clear_edit);
        select_gender_dialog = (RelativeLayout) findViewById(R.id.select_gender_dialog);
        genderButtons = (RelativeLayout) findViewById(R.id.genderButtons);
        genderButtons.setY(getWindowManager().getDefaultDisplay().getHeight());
        select_male_button_createprofile = (Button) findViewById(R.id.txtMale);
        select_female_button_createprofile = (Button) findViewById(R.id.txtFemale);

        edit_profile_txt = (TextView) findViewById(R.id.edit_profile_txt);
        txt_gender_edit = (TextView) findViewById(R.id.txt_gender_edit);
        txt_height_edit = (TextView) findViewById(R.id.txt_height_edit);
        txt_weight_edit = (TextView) findViewById(R.id.txt_weight_edit);
        name_edit = (EditText) findViewById(R.id.name_edit);
        age_edit = (EditText) findViewById(R.id.age_edit);

        // Text size scales with screen height in pixels.
        // Example: a 1920 px screen gives 59 px for the title and 53 px for the fields.
        edit_profile_txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(screenHeight*.031f));
        txt_gender_edit.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(screenHeight*.028f));
        txt_height_edit.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(screenHeight*.028f));
        txt_weight_edit.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(screenHeight*.028f));
        name_edit.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(screenHeight*.028f));
        age_edit.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (screenHeight * .028f));

        API.setFont(edit_profile_txt);
        API.setFont(txt_gender_edit);
        API.setFont(txt_height_edit);
        API.setFont(txt_weight_edit);
        API.setFont(name_edit);
        API.setFont(age_edit);
    }

    // Change layout params
    public void layoutParams(int screenHeight){

        int rowHeight = (int) (screenHeight * 0.0804f); // 8.04% of screen height

        // For a 1920 px screen, 1920 × 0.0804 = 154.37, so each row is 154 px tall. New
        // LayoutParams replace any rules the row had in the XML layout, so only the BELOW rule set
        // here applies.
        LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, rowHeight);
        actionbar_edit_profile.setLayoutParams(params);

        LayoutParams params1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, rowHeight);
        params1.addRule(RelativeLayout.BELOW, R.id.view);
        rel_name_edit.setLayoutParams(params1);

        LayoutParams params2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, rowHeight);
        params2.addRule(RelativeLayout.BELOW, R.id.line1);
        rel_gender_edit.setLayoutParams(params2);

        LayoutParams params3 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, rowHeight);
        params3.addRule(RelativeLayout.BELOW, R.id.line2);
        rel_age_edit.setLayoutParams(params3);

        LayoutParams params4 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, rowHeight);
        params4.addRule(RelativeLayout.BELOW, R.id.line3);
        rel_height_edit.setLayoutParams(params4);

        LayoutParams params5 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, rowHeight);
        params5.addRule(RelativeLayout.BELOW, R.id.line4);
        rel_weight_edit.setLayoutParams(params5);

    }

    // Toggle the gender dialog
    public void showGenderDialog() {
        if (dialogVisibility) {
            dialogVisibility = false;
            animateHideGenderDialog();
        } else {
            dialogVisibility = true;
            animateShowGenderDialog();
        }
    }

    // Animate hide gender dialog
    public void animateHideGenderDialog() {

        // Slides the buttons down to the display height over 300 ms while the overlay fades to
        // transparent over 400 ms. The overlay becomes INVISIBLE only when the fade ends and the
        // panel is still meant to be closed.
        genderButtons.animate().translationY(getWindowManager().getDefaultDisplay().getHeight()).setDuration(300).setInterpolator(new AccelerateInterpolator(2));
        select_gender_dialog.animate().alpha(0.0f).setDuration(400).setInterpolator(new DecelerateInterpolator(1)).setListener(new AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // View.animate() returns the same animator for a view, and its listener stays
                // attached. This check therefore also stops a later show animation's end from
                // hiding the panel.
                if (!dialogVisibility) {
                    select_gender_dialog.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
    }

    // Animate show gender dialog
    public void animateShowGenderDialog() {

        // The overlay is made visible first so its fade to half opacity, which starts after 50 ms,
        // can be seen. The buttons slide up to translation 0 over 400 ms.
        select_gender_dialog.setVisibility(View.VISIBLE);
        genderButtons.animate().translationY(0).setDuration(400).setInterpolator(new DecelerateInterpolator(2));
        select_gender_dialog.animate().alpha(.5f).setDuration(300).setStartDelay(50).setInterpolator(new AccelerateInterpolator(1));

    }

    // Hide keyboard
    private void hideKeyboard() {
        // Uses the focused view's window token. When nothing has focus, nothing is hidden, and any
        // exception is only printed.
        try {
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Unless an update succeeded, writes back the unit preference read in onCreate:
        // METRICS_KEY for metric and an empty string for imperial. This also runs on every pause,
        // not only when the screen closes.
        if (!_PROFILE_UPDATED) {
            if(isMetric){
                API.saveMetricPreferences(API.METRICS_KEY);
            } else{
                API.saveMetricPreferences("");
            }
        }
    }

    @Override
    protected void onStart(){
        super.onStart();

        // Paired with reportActivityStop in onStop, so analytics records when this screen is
        // visible.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop(){
        super.onStop();

        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    /**
     * Requests a new banner on each call. The view is made visible only once an ad has loaded.
     */
    private void setupBannerAd(){

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        mAdView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                mAdView.setVisibility(View.VISIBLE);
            }
        });

    }


    @Override
    protected void onResume() {
        super.onResume();

        // Checked on every resume, so a purchase made elsewhere hides the banner the next time
        // this screen resumes.
        if(Home.userHasPurchasedForRemoveAds()){
            mAdView.setVisibility(View.GONE);
        } else {
            setupBannerAd();
        }
    }
}
