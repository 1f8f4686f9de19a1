/*
 * An Android screen that asks for an email address and starts a password-reset request for it.
 * onCreate runs ui, layoutParams and onClickListener in that order, then wires the send button and
 * a layout listener. The send button starts a ForgotTask on the thread pool, passing this activity
 * as its ForgotCallBack; onForgot then hides the loader overlay and shows the outcome. Every
 * message, success included, goes through showFailMessage's custom dialog. Its button only closes
 * the dialog for the three known error texts, and for any other text also closes the screen.
 */
package com.zalrirex.sleeptracker.Intro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.zalrirex.sleeptracker.Class.API;
import com.zalrirex.sleeptracker.CustomControls.Graphs.Loader;
import com.zalrirex.sleeptracker.R;
import com.zalrirex.sleeptracker.Request.Callback.ForgotCallBack;
import com.zalrirex.sleeptracker.Request.Task.ForgotTask;

public class ForgotPassword extends Activity implements ForgotCallBack {
    public RelativeLayout rel_back_forgot, rel_email_forgot, rel_email_clear_forgot, rel_send_forgot, actionbar_forgot, icon_rel, rel_loadermex;
    public TextView txtSendForgot, forgot_txt, txtForgotInfo;
    /**
     * Filled in beforeTextChanged, so it holds the text as it was before the latest edit, not
     * after it; the clear button checks this value.
     */
    public String email = "";
    public EditText email_forgot;
    /**
     * Updated by the global layout listener in onCreate on every layout pass.
     */
    public boolean isKeyboardOpen = false;
    public Loader loader;

    @Override
    @SuppressLint("WrongViewCast")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Window features must be requested before setContentView adds content, so this call has
        // to stay above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.forgot_password);
        // ui assigns the view fields that layoutParams and onClickListener use, so it must run
        // first or those calls hit null fields.
        ui();
        layoutParams();
        onClickListener();

        rel_send_forgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty field is refused; no format check happens here, so "  " (length 2)
                // is sent.
                if (email_forgot.getText().toString().length() > 0) {
                    if (API.isConnected(getApplicationContext())) {
                        // The overlay is shown before the task starts; onForgot hides it on both
                        // outcomes.
                        rel_loadermex.setVisibility(View.VISIBLE);
                        ForgotTask forgotTask = new ForgotTask(ForgotPassword.this, getApplicationContext(), email_forgot.getText().toString());
                        // THREAD_POOL_EXECUTOR lets this request run alongside other AsyncTasks
                        // instead of waiting on the default serial executor.
                        forgotTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        showFailMessage(API.strInternet);
                    }
                } else {
                    rel_loadermex.setVisibility(View.GONE);
                    showFailMessage("Please enter your email!");
                }
            }
        });


        findViewById(R.id.forgot_activity_parent).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    Rect r = new Rect();
                    findViewById(R.id.forgot_activity_parent).getWindowVisibleDisplayFrame(r);

                    // Compares the full display height with the visible frame. Example: display
                    // 1920 px, frame 0 to 1100 gives 820 > 100, so the keyboard counts as open.
                    if (getWindowManager().getDefaultDisplay().getHeight() - (r.bottom - r.top) > 100) { // if more than 100 pixels, its probably a keyboard...
                        isKeyboardOpen = true;

                    } else {
                        isKeyboardOpen = false;
                    }
                } catch (Exception e) {

                }
            }
        });
    }


    @Override
    public void onForgot(boolean success, String message) {
        if (success) {
            rel_loadermex.setVisibility(View.GONE);
            // This text matches none of the error texts checked in showFailMessage, so its dialog
            // button also finishes the activity.
            showFailMessage("An email was sent to " + email_forgot.getText().toString() + " with additional information to change your password!");
        } else {
            rel_loadermex.setVisibility(View.GONE);
            showFailMessage("Invalid email address!");
        }
    }


    public void onClickListener() {
        rel_back_forgot.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.right_slide_in,
                        R.anim.right_slide_out);
            }
        });

        email_forgot.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // Runs before the edit is applied. Typing the first character sees "" and leaves
                // the clear button as it was; the second keystroke sees one character and shows
                // it.
                email = email_forgot.getText().toString();
                if (email.length() > 0) {
                    rel_email_clear_forgot.setVisibility(View.VISIBLE);
                }
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            public void afterTextChanged(Editable s) {
            }

        });

        rel_email_clear_forgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!API.isBlank(email)) {
                    // setText fires beforeTextChanged, which re-reads the old non-empty text and
                    // makes the clear button visible again. The GONE on the next line must
                    // therefore come after this call.
                    email_forgot.setText("");
                    rel_email_clear_forgot.setVisibility(View.GONE);
                }
            }
        });
    }


    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called; finish plus the same slide animation as the back
        // arrow gives both exits one look.
        finish();
        overridePendingTransition(R.anim.right_slide_in,
                R.anim.right_slide_out);
    }

    private void showFailMessage(final String status) {
        // A request may answer after the user has left the screen; its window is gone then.
        if (isFinishing()) {
            return;
        }
        LayoutInflater li = getLayoutInflater();
        //Get our inflated layout (get out root view).
        View alertLayout = li.inflate(R.layout.custom_alert, null);
        TextView txt_alertTitle = (TextView) alertLayout.findViewById(R.id.txt_alertTitle);
        TextView txt_option1 = (TextView) alertLayout.findViewById(R.id.txt_option1);
        TextView txt_option2 = (TextView) alertLayout.findViewById(R.id.txt_option2);

        API.setFont(txt_alertTitle);
        API.setFontMedium(txt_option1);
        API.setFontMedium(txt_option2);

        // Concatenating with "" turns a null status into the text "null" rather than failing in
        // setText.
        txt_alertTitle.setText("" + status);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(alertLayout);
        final AlertDialog alert = builder.create();
        // The click listener is attached after show; this works because it sits on a view of the
        // inflated layout the dialog already holds.
        alert.show();

        txt_option1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (status.equalsIgnoreCase("Invalid email address!")) {
                    alert.dismiss();
                } else if (status.equalsIgnoreCase("Please enter your email!")) {
                    alert.dismiss();
                } else if (status.equalsIgnoreCase(API.strInternet)) {
                    alert.dismiss();
                } else {
                    alert.dismiss();
                    finish();
                    overridePendingTransition(R.anim.right_slide_in,
                            R.anim.right_slide_out);
                }
            }
        });
    }


    public void ui() {
        // Each cast must match the view type declared in the layout for these IDs, or
        // findViewById's result throws ClassCastException here.
        loader = (Loader) findViewById(R.id.loadermex);
        rel_loadermex = (RelativeLayout) findViewById(R.id.rel_loadermex);
        rel_back_forgot = (RelativeLayout) findViewById(R.id.rel_back_forgot);
        actionbar_forgot = (RelativeLayout) findViewById(R.id.actionbar_forgot);
        icon_rel = (RelativeLayout) findViewById(R.id.icon_rel);
        rel_email_forgot = (RelativeLayout) findViewById(R.id.rel_email_forgot);
        rel_email_clear_forgot = (RelativeLayout) findViewById(R.id.rel_email_clear_forgot);
        rel_send_forgot = (RelativeLayout) findViewById(R.id.rel_send_forgot);
        email_forgot = (EditText) findViewById(R.id.email_forgot);
        forgot_txt = (TextView) findViewById(R.id.forgot_txt);
        txtSendForgot = (TextView) findViewById(R.id.txtSendForgot);
        txtForgotInfo = (TextView) findViewById(R.id.txtForgotInfo);

        // Text sizes are pixel fractions of the screen height stored by SplashScreenActivity.
        // Example: height 1920 gives (int)(59.52) = 59 px for forgot_txt.
        forgot_txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight * 0.031f));
        txtForgotInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight * 0.021f));
        email_forgot.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight * 0.028f));
        txtSendForgot.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight * 0.028f));

        API.setFontMedium(forgot_txt);
        API.setFont(txtForgotInfo);
        API.setFont(email_forgot);
        API.setFont(txtSendForgot);
    }

    public void layoutParams() {
        // Row height is 7% of the screen height, for example 134 px on a 1920 px screen.
        RelativeLayout.LayoutParams forgotParams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (SplashScreenActivity.screenHeight * 0.07f));
        forgotParams1.addRule(RelativeLayout.BELOW, R.id.icon_rel);
        rel_email_forgot.setLayoutParams(forgotParams1);

        // The clear button's width uses the same 7% as the row height, so it forms a square at the
        // row's right edge.
        RelativeLayout.LayoutParams emailClearParams = new RelativeLayout.LayoutParams((int) (SplashScreenActivity.screenHeight * 0.07f), ViewGroup.LayoutParams.MATCH_PARENT);
        emailClearParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rel_email_clear_forgot.setLayoutParams(emailClearParams);

        RelativeLayout.LayoutParams forgotParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (SplashScreenActivity.screenHeight * 0.07f));
        // The send row is anchored below the email row, which is below icon_rel; these rules need
        // the IDs to share one RelativeLayout parent.
        forgotParams2.addRule(RelativeLayout.BELOW, R.id.rel_email_forgot);
        rel_send_forgot.setLayoutParams(forgotParams2);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Pairs with reportActivityStop in onStop so analytics sees each visible period of this
        // screen.
        GoogleAnalytics.getInstance(ForgotPassword.this).reportActivityStart(ForgotPassword.this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(ForgotPassword.this).reportActivityStop(ForgotPassword.this);
    }

}
