/*
 * Collects a new user's profile (name, gender, age, height, weight and, unless the launching
 * intent carried a Facebook email, also email and password) and sends it to the server before
 * opening Home. Pressing done checks, in this order, the connection, the name and the password
 * length. The email path runs SignUpTask, and its success in onSignupResult starts UpdateUserTask;
 * the Facebook path starts UpdateUserTask directly. Both paths end in onUpdateProfile, which
 * either stores the signup flag and moves to Home or shows the error in the custom alert. The
 * field strings and dialogVisibility are shared between the click listeners, the text watchers,
 * the animation callbacks and onBackPressed.
 */
package com.zalrirex.sleeptracker.Intro;

import android.animation.Animator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.zalrirex.sleeptracker.Class.API;
import com.zalrirex.sleeptracker.Main.Start.Home;
import com.zalrirex.sleeptracker.Main.UI.initSignup;
import com.zalrirex.sleeptracker.R;
import com.zalrirex.sleeptracker.Request.Callback.SignupCallback;
import com.zalrirex.sleeptracker.Request.Callback.UpdateUserCallback;
import com.zalrirex.sleeptracker.Request.Parsers.UserLogin;
import com.zalrirex.sleeptracker.Request.Task.SignUpTask;
import com.zalrirex.sleeptracker.Request.Task.UpdateUserTask;

import io.fabric.sdk.android.services.concurrency.AsyncTask;

/**
 * Serves as the callback for both tasks, so their results come back to onSignupResult and
 * onUpdateProfile on this instance.
 */
public class Signup extends Activity implements SignupCallback, UpdateUserCallback{


    /**
     * Loading overlay that is shown while a task runs and hidden again on each result and error
     * path.
     */
    public RelativeLayout rel_loadermex;
    /**
     * Working copies of the field texts; the watchers refresh them, and done reads them again from
     * the views, so what is sent is the text at the moment of the press.
     */
    public String email = "";
    /**
     * Null when the activity was started without a facebookEmail extra; a non-null value selects
     * the profile-only flow, which skips email and password.
     */
    public String facebookEmail = "";
    public String password = "";
    public String name = "";
    public String age = "";
    public String gender = "";
    /**
     * True while the gender sheet is open; showGenderDialog flips it, and both the hide
     * animation's end callback and onBackPressed read it.
     */
    private boolean dialogVisibility = false;
    public initSignup initSignup;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signup);
        initSignup = (initSignup) findViewById(R.id.initSignup);
        // Sizing uses the screen size that SplashScreenActivity stores in static fields; those
        // fields stay 0 if that activity has not run in this process.
        initSignup.setLayoutParams(SplashScreenActivity.screenWidth, SplashScreenActivity.screenHeight);
        initSignup.setTextViewTextSize(SplashScreenActivity.screenWidth, SplashScreenActivity.screenHeight);
        rel_loadermex = findViewById(R.id.rel_loadermex);
        // Either extra may be absent and come back null; a null email leaves the email field
        // showing no text.
        facebookEmail = getIntent().getStringExtra("facebookEmail");
        email = getIntent().getStringExtra("email");

        initSignup.email_signup.setText(email);

        initSignup.password_signup.requestFocus();
        System.out.println("facebookEmail" + facebookEmail);
        System.out.println("email" + email);
        // With a Facebook account the email and password rows are hidden, and the done handler
        // never checks them.
        if (facebookEmail != null) {
            initSignup.rel_email_signup.setVisibility(View.GONE);
            initSignup.rel_password_signup.setVisibility(View.GONE);
            initSignup.line_email.setVisibility(View.GONE);
        } else {
            initSignup.rel_email_signup.setVisibility(View.VISIBLE);
            initSignup.rel_password_signup.setVisibility(View.VISIBLE);
            initSignup.line_email.setVisibility(View.VISIBLE);
        }
        onClickListeners();
        // Parks the gender buttons one display height down, off screen, so that the first
        // showGenderDialog slides them up from there.
        initSignup.genderButtons.setY(getWindowManager().getDefaultDisplay().getHeight());


    }


    public void onClickListeners() {

        initSignup.rel_doneSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All five fields are read fresh at press time rather than taken from the watcher
                // copies.
                email = initSignup.email_signup.getText().toString();
                password = initSignup.password_signup.getText().toString();
                name = initSignup.name_signup.getText().toString();
                age = initSignup.age_signup.getText().toString();
                gender = initSignup.gender_signup.getText().toString();

                // The first failing check shows its message and stops. For example, name "Ann"
                // with password "abc12" (5 characters) fails the length check, while "abc123" (6
                // characters) starts SignUpTask; an empty name fails before the password is looked
                // at.
                if (API.isConnected(getApplicationContext())) {
                    if (!name.isEmpty()) {

                        // Facebook path: no account is created, only the profile is sent, and
                        // height and weight come from API's stored metric values rather than from
                        // the text views.
                        if (facebookEmail != null) {
                            rel_loadermex.setVisibility(View.VISIBLE);
                            UpdateUserTask task = new UpdateUserTask(name, age, API.getMetricHeight(), API.getMetricWeight(), gender, Signup.this, getApplicationContext());
                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);   // To make it parallel
                        } else {
                            if (password.length() >= 6) {
                                rel_loadermex.setVisibility(View.VISIBLE);
                                SignUpTask task = new SignUpTask(email, password, Signup.this, getApplicationContext());
                                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);   // To make it parallel
                            } else {
                                rel_loadermex.setVisibility(View.GONE);
                                showFailMessage("Your password should contain at least 6 characters!");
                            }
                        }
                    } else {
                        rel_loadermex.setVisibility(View.GONE);
                        showFailMessage("Please add your Name!");
                    }
                } else {
                    rel_loadermex.setVisibility(View.GONE);
                    showFailMessage(API.strInternet);
                }
            }
        });

        // Leaves with the same right slide as onBackPressed, even if the gender sheet is open.
        initSignup.rel_back_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
            }
        });





        initSignup.email_signup.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            // beforeTextChanged sees the text as it was before the edit, so the clear button first
            // appears on the second keystroke, and each later edit sets a fresh click listener on
            // it.
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                email = initSignup.email_signup.getText().toString();
                if (email.length() > 0) {
                    initSignup.rel_email_clear_signup.setVisibility(View.VISIBLE);
                    initSignup.rel_email_clear_signup.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!API.isBlank(email)) {
                                initSignup.email_signup.setText("");
                                // Hiding has to come after setText: emptying the field fires
                                // beforeTextChanged with the old, non-empty text, which makes the
                                // button visible again.
                                initSignup.rel_email_clear_signup.setVisibility(View.GONE);
                            }
                        }

                    });

                }
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        // Same pattern as the email watcher, applied to the password field and its clear button.
        initSignup.password_signup.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                password = initSignup.password_signup.getText().toString();
                if (password.length() > 0) {
                    initSignup.rel_password_clear_signup.setVisibility(View.VISIBLE);
                    initSignup.rel_password_clear_signup.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!API.isBlank(password)) {
                                initSignup.password_signup.setText("");
                                initSignup.rel_password_clear_signup.setVisibility(View.GONE);
                            }
                        }

                    });

                }
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });


        // Same pattern as the email watcher, applied to the name field and its clear button.
        initSignup.name_signup.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                name = initSignup.name_signup.getText().toString();
                if (name.length() > 0) {
                    initSignup.rel_name_clear_signup.setVisibility(View.VISIBLE);
                    initSignup.rel_name_clear_signup.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!API.isBlank(name)) {
                                initSignup.name_signup.setText("");
                                initSignup.rel_name_clear_signup.setVisibility(View.GONE);
                            }
                        }

                    });

                }
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });
        initSignup.name_signup.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // On Next from the name field, closes the keyboard and opens the gender sheet 300
                // ms later; returning false lets the default Next handling run as well.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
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


        // Toggles the sheet, so a tap on the row while it is open closes it.
        initSignup.rel_gender_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                showGenderDialog();
            }
        });

        // Picking a gender fills the field and shows its clear button; showGenderDialog then
        // toggles the open sheet shut, and focus moves on to age.
        initSignup.select_female_button_createprofile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initSignup.rel_gender_clear_signup.setVisibility(View.VISIBLE);
                initSignup.gender_signup.setText(R.string.select_female_update_profile);
                showGenderDialog();
                initSignup.age_signup.requestFocus();
            }
        });

        initSignup.select_male_button_createprofile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initSignup.rel_gender_clear_signup.setVisibility(View.VISIBLE);
                initSignup.gender_signup.setText(R.string.select_male_update_profile);
                showGenderDialog();
                initSignup.age_signup.requestFocus();
            }
        });


        // Clearing puts the hint back in place of the chosen gender.
        initSignup.rel_gender_clear_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initSignup.rel_gender_clear_signup.setVisibility(View.GONE);
                initSignup.gender_signup.setText("");
                initSignup.gender_signup.setHint(R.string.gender_hint);
            }
        });


        initSignup.age_signup.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                age = initSignup.age_signup.getText().toString();
                if (age.length() > 0) {
                    initSignup.rel_age_clear_signup.setVisibility(View.VISIBLE);
                    initSignup.rel_age_clear_signup.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!API.isBlank(age)) {
                                initSignup.age_signup.setText("");
                                initSignup.rel_age_clear_signup.setVisibility(View.GONE);
                            }
                        }

                    });

                }
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });
        initSignup.age_signup.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done on the age field closes the keyboard, opens the height picker with both
                // measurement views and shows the height clear button.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboard();
                    API.showUsHeightPicker(Signup.this, getApplicationContext(), initSignup.weight_signup, initSignup.height_signup);

                    initSignup.rel_height_clear_signup.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });


        // The clear button is shown as soon as a picker opens, before any value has been chosen.
        initSignup.rel_height_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initSignup.rel_height_clear_signup.setVisibility(View.VISIBLE);
                API.showUsHeightPicker(Signup.this, getApplicationContext(), initSignup.weight_signup, initSignup.height_signup);
            }
        });
        initSignup.rel_weight_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initSignup.rel_weight_clear_signup.setVisibility(View.VISIBLE);
                API.showUsWeightPicker(Signup.this, getApplicationContext(), initSignup.weight_signup, initSignup.height_signup);
            }
        });
        // Clearing height or weight empties the view and restores its hint.
        initSignup.rel_height_clear_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initSignup.height_signup.setText("");
                initSignup.height_signup.setHint(R.string.height_hint);
                initSignup.rel_height_clear_signup.setVisibility(View.GONE);
            }
        });
        initSignup.rel_weight_clear_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                initSignup.weight_signup.setText("");
                initSignup.weight_signup.setHint(R.string.weight_hint);
                initSignup.rel_weight_clear_signup.setVisibility(View.GONE);
            }
        });


    }


    /**
     * The flag is flipped before the animation starts, so the hide animation's end callback
     * already sees the new state.
     */
    public void showGenderDialog() {
        if (dialogVisibility) {
            dialogVisibility = false;
            animateHideGenderDialog();
        } else {
            dialogVisibility = true;
            animateShowGenderDialog();
        }

    }


    public void animateHideGenderDialog() {
        // Slides the buttons back down by one display height, the same offset they start at, while
        // the backdrop fades to transparent.
        initSignup.genderButtons.animate().translationY(getWindowManager().getDefaultDisplay().getHeight()).setDuration(300).setInterpolator(new AccelerateInterpolator(2));
        initSignup.select_gender_dialog.animate().alpha(0).setDuration(400).setInterpolator(new DecelerateInterpolator(1)).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The backdrop is made invisible only if the sheet is still closed, so reopening
                // it during the 400 ms fade keeps it visible. The listener also stays attached to
                // the view's animator for later show animations, and this check keeps those from
                // hiding it.
                if (!dialogVisibility) {
                    initSignup.select_gender_dialog.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

    }

    public void animateShowGenderDialog() {
        // The backdrop is made visible first so that its fade toward 0.5 alpha can be seen, while
        // the buttons slide back to their laid-out position.
        initSignup.select_gender_dialog.setVisibility(View.VISIBLE);
        initSignup.genderButtons.animate().translationY(0).setDuration(400).setInterpolator(new DecelerateInterpolator(2));
        initSignup.select_gender_dialog.animate().alpha(0.5f).setDuration(300).setStartDelay(50).setInterpolator(new AccelerateInterpolator(1));

    }


    /**
     * Does nothing when no view has focus; any exception thrown while hiding the keyboard is
     * caught and ignored.
     */
    private void hideKeyboard() {
        try {
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
        }

    }


    @Override
    public void onBackPressed() {
        // Back closes an open gender sheet before leaving the screen.
        if(dialogVisibility){
            showGenderDialog();
        }else {
            super.onBackPressed();
            overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
        }
    }

    /**
     * Final step of both flows. On success it stores the "signup" flag, opens Home and finishes
     * this screen; on failure it keeps the form and shows the message, where a null message is
     * shown as the text null.
     */
    @Override
    public void onUpdateProfile(boolean success, String message, UserLogin user) {
        if (success) {
            rel_loadermex.setVisibility(View.GONE);
            API.saveBool("signup",true);
            Intent i = new Intent(getApplicationContext(), Home.class);
            startActivity(i);
            finish();
            overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
        } else {
            rel_loadermex.setVisibility(View.GONE);
            showFailMessage("" + message);
        }
    }

    /**
     * A successful account creation chains the profile update, using name, age and gender as they
     * were read at the done press; a failure shows the message.
     */
    @Override
    public void onSignupResult(boolean success, String message, UserLogin user) {
        if(success){
            rel_loadermex.setVisibility(View.GONE);
            UpdateUserTask task = new UpdateUserTask(name,age,API.getMetricHeight(),API.getMetricWeight(),gender,Signup.this, getApplicationContext());
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);   // To make it parallel
        }
        else{
            rel_loadermex.setVisibility(View.GONE);
            showFailMessage(""+message);
        }
    }




    private void showFailMessage(String status) {
        // A request may answer after the user has left the screen; its window is gone then.
        if (isFinishing()) {
            return;
        }
        // Uses the shared custom_alert layout; its first option dismisses the alert and also hides
        // the loader.
        View alertLayout = getLayoutInflater().inflate(R.layout.custom_alert, null);
        TextView txt_alertTitle = alertLayout.findViewById(R.id.txt_alertTitle);
        TextView txt_option1 = alertLayout.findViewById(R.id.txt_option1);
        TextView txt_option2 = alertLayout.findViewById(R.id.txt_option2);
        API.setFont(txt_alertTitle);
        API.setFontMedium(txt_option1);
        API.setFontMedium(txt_option2);
        txt_alertTitle.setText("" + status);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(alertLayout);
        final AlertDialog alert = builder.create();
        if (!isFinishing()) {
            alert.show();
        }
        txt_option1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
                rel_loadermex.setVisibility(View.GONE);
            }
        });


    }


    /**
     * Reports to Google Analytics are paired: one when the activity starts here, one when it stops
     * in onStop.
     */
    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

}
