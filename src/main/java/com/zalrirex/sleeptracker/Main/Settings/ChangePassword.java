/*
 * Shows a portrait screen where the user types a new password twice, checks it locally and then
 * hands it to ChangePasswordTask to change on the server. onCreate first binds views and scales
 * fonts in ui, then sizes rows in setLayoutParams, then wires listeners, all from
 * SplashScreenActivity.screenHeight. The done row calls changePassword, and the result arrives
 * through the ChangePasswordCallback method onPasswordChange. Every message, success included,
 * goes through showFailMessage, and only the success text closes the screen. onStart and onStop
 * report to Google Analytics, and onResume either hides the banner ad or loads one.
 */
package com.zalrirex.sleeptracker.Main.Settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.zalrirex.sleeptracker.Class.API;
import com.zalrirex.sleeptracker.Intro.SplashScreenActivity;
import com.zalrirex.sleeptracker.Main.Start.Home;
import com.zalrirex.sleeptracker.R;
import com.zalrirex.sleeptracker.Request.Callback.ChangePasswordCallback;
import com.zalrirex.sleeptracker.Request.Task.ChangePasswordTask;

public class ChangePassword extends Activity implements ChangePasswordCallback {


    /**
     * Static so every instance shares one reference; ui rebinds it on each onCreate, and onResume
     * and setupBannerAd use whichever view was bound last.
     */
    public static AdView mAdView;

    // UI
    public RelativeLayout rel_back_change_password, rel_email_change_password1, rel_email_change_password2,
            rel_email_clear_change_password1, rel_email_clear_change_password2, rel_done_change_password;
    public TextView change_password_txt, txt_done_change_password;
    public EditText email_change_password1, email_change_password2;

    /**
     * Snapshots taken in beforeTextChanged, so they hold the text as it was before the latest
     * edit; they only decide whether a clear button may act, while changePassword reads the fields
     * directly.
     */
    public String new_password = "", retype_password = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.changepassword);
        // ui must run first because setLayoutParams and onClickListener use the view fields it
        // assigns.
        ui(SplashScreenActivity.screenHeight);
        setLayoutParams(SplashScreenActivity.screenHeight);
        onClickListener();
    }

    /**
     * find the view by id
     * set custom font
     * set text size
     * @param screenHeight
     */
    public void ui(int screenHeight) {
        mAdView = (AdView) findViewById(R.id.adView);
        rel_back_change_password=(RelativeLayout) findViewById(R.id.rel_back_change_password);
        rel_email_change_password1=(RelativeLayout) findViewById(R.id.rel_email_change_password1);
        rel_email_change_password2=(RelativeLayout) findViewById(R.id.rel_email_change_password2);
        rel_email_clear_change_password1=(RelativeLayout) findViewById(R.id.rel_email_clear_change_password1);
        rel_email_clear_change_password2=(RelativeLayout) findViewById(R.id.rel_email_clear_change_password2);
        rel_done_change_password=(RelativeLayout) findViewById(R.id.rel_done_change_password);

        change_password_txt=(TextView) findViewById(R.id.change_password_txt);
        txt_done_change_password=(TextView) findViewById(R.id.txt_done_change_password);

        email_change_password1=(EditText) findViewById(R.id.email_change_password1);
        email_change_password2=(EditText) findViewById(R.id.email_change_password2);

        // set custom font
        API.setFont(change_password_txt);
        API.setFont(txt_done_change_password);
        API.setFont(email_change_password1);
        API.setFont(email_change_password2);

        // set text size
        change_password_txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (screenHeight * .031f));
        txt_done_change_password.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (screenHeight * .028f));
        email_change_password1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (screenHeight * .028f));
        email_change_password2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (screenHeight * .028f));
    }

    /**
     * set layout params for the views
     * @param screenHeight
     */
    public void setLayoutParams(int screenHeight) {
        // Each row is 7% of screen height, e.g. 1920 px gives 134 px; new params replace whatever
        // the layout XML set, so these rules alone position the rows.
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,  (int) (screenHeight * 0.07f));
        params1.addRule(RelativeLayout.BELOW, R.id.icon_rel);
        rel_email_change_password1.setLayoutParams(params1);

        // Clear buttons are square: width equals the row height, height fills the row, pinned to
        // the right edge.
        RelativeLayout.LayoutParams params11 = new RelativeLayout.LayoutParams((int) (screenHeight * 0.07f),  ViewGroup.LayoutParams.FILL_PARENT);
        params11.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rel_email_clear_change_password1.setLayoutParams(params11);

        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,  (int) (screenHeight * 0.07f));
        params2.addRule(RelativeLayout.BELOW, R.id.line1);
        rel_email_change_password2.setLayoutParams(params2);

        RelativeLayout.LayoutParams params22 = new RelativeLayout.LayoutParams((int) (screenHeight * 0.07f),  ViewGroup.LayoutParams.FILL_PARENT);
        params22.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rel_email_clear_change_password2.setLayoutParams(params22);

        RelativeLayout.LayoutParams params33 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,  (int) (screenHeight * 0.07f));
        // Chains the done row under the second input row, which itself sits under line1.
        params33.addRule(RelativeLayout.BELOW, R.id.rel_email_change_password2);
        rel_done_change_password.setLayoutParams(params33);
    }

    /**
     * set the click, text and editor listeners of the views
     */
    public void onClickListener() {
        rel_back_change_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
                overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
            }
        });


        // Because the snapshot is the old text, typing "a" into an empty field sees "" and leaves
        // the clear button hidden; typing "b" next sees "a" and shows it.
        email_change_password1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                new_password = email_change_password1.getText().toString();
                if (new_password.length() > 0)
                    rel_email_clear_change_password1.setVisibility(View.VISIBLE);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        rel_email_clear_change_password1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts only if the last snapshot was non-blank, so a click while the field was
                // empty before the latest edit does nothing.
                if (!API.isBlank(new_password)) {
                    email_change_password1.setText("");
                    // Must follow setText: clearing fires beforeTextChanged with the old non-empty
                    // text, which sets the button VISIBLE again, and this line then hides it.
                    rel_email_clear_change_password1.setVisibility(View.GONE);
                }
            }
        });

        email_change_password2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                retype_password = email_change_password2.getText().toString();
                if (retype_password.length() > 0)
                    rel_email_clear_change_password2.setVisibility(View.VISIBLE);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        rel_email_clear_change_password2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!API.isBlank(retype_password)) {
                    email_change_password2.setText("");
                    rel_email_clear_change_password2.setVisibility(View.GONE);
                }
            }
        });

        // The done row appears only after the keyboard's Done action on the confirm field, not on
        // ordinary typing.
        email_change_password2.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    rel_done_change_password.setVisibility(View.VISIBLE);
                }
                // Returning false leaves the action unconsumed, so the system's default Done
                // handling still runs.
                return false;
            }
        });

        rel_done_change_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changePassword();
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the slide animation applies to the finish the back press triggers.
        overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
    }

    /**
     * get the new password and the retyped password from ui
     * check the length and that both are the same
     * call ChangePasswordTask to change the password in server
     */
    void changePassword()
    {
        String new_pass=email_change_password1.getText().toString();
        String confirm_pass=email_change_password2.getText().toString();

        // Length is checked before equality and only on the new password, e.g. "abc12" fails here
        // with 5 characters; "abcdef" against "abcdeg" passes this and fails the match check.
        if(new_pass.length()<6)
        {
            showFailMessage("The Password must be at least 6 characters long.");
        }else
        if(!new_pass.equals(confirm_pass))
        {
            showFailMessage("Passwords do not match, please check again!");
        }else
        {
            // Connectivity is checked only after both local checks pass, so no task starts for
            // invalid input.
            if (API.isConnected(this)) {

                // change the password in server
                ChangePasswordTask task=new ChangePasswordTask(new_pass,confirm_pass,ChangePassword.this,this);
                // Runs on the shared thread pool rather than the default serial executor, so it
                // does not wait behind other AsyncTasks.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            } else {

                // if no internet is available
                showFailMessage(API.strInternet);

            }
        }
    }

    /**
     * on password change
     * if success then show the success message
     * else show error message to the user
     * @param isSuccess
     * @param error_message
     */
    @Override
    public void onPasswordChange(boolean isSuccess, String error_message) {

        // The user may have left the screen while the request ran; its window is gone then.
        if (isFinishing()) {
            return;
        }
        // The server's error_message is not shown; any failure gets the same generic text.
        if(isSuccess)
        {
            // This exact string is what showFailMessage compares against to decide whether to
            // close the screen, so the two must stay identical.
            showFailMessage("Your password was changed successfully!");
        }else
        {
            showFailMessage("Please try again!");
        }

    }

    /**
     * show message using custom dialog
     * closes the activity after confirming the success message
     * @param status
     */
    private void showFailMessage(final String status) {

        // Inflated with a null parent because AlertDialog.Builder.setView takes the view and
        // attaches it itself.
        LayoutInflater inflater = getLayoutInflater();
        final View alertLayout = inflater.inflate(R.layout.custom_alert, null);
        TextView txt_alertTitle = (TextView) alertLayout.findViewById(R.id.txt_alertTitle);
        TextView txt_option1 = (TextView) alertLayout.findViewById(R.id.txt_option1);
        TextView txt_option2 = (TextView) alertLayout.findViewById(R.id.txt_option2);

        API.setFont(txt_alertTitle);
        API.setFontMedium(txt_option1);
        API.setFontMedium(txt_option2);

        // Concatenation turns a null status into the text "null" instead of throwing.
        txt_alertTitle.setText("" + status);

        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setView(alertLayout);

        final AlertDialog dialog = alert.create();

        // The listener below is attached after show; both run on the UI thread, so no tap can
        // arrive in between.
        dialog.show();

        // Only the first option gets a click handler; the second is styled but does nothing here.
        txt_option1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close-on-success is decided by matching the message text, case-insensitively,
                // against the success string from onPasswordChange.
                if (status.equalsIgnoreCase("Your password was changed successfully!")) {
                    dialog.dismiss();
                    finish();
                    // Applied after finish so the slide animation matches the back button's exit.
                    overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
                } else
                    dialog.dismiss();
            }
        });

    }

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

    private void setupBannerAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // A fresh request is built on every call, and onResume calls this on each resume unless
        // ads were removed.
        mAdView.loadAd(adRequest);

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The banner becomes visible only once an ad actually loads, so a failed load
                // leaves its visibility unchanged.
                mAdView.setVisibility(View.VISIBLE);
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so a purchase made elsewhere hides the banner the next time
        // this screen comes to the front.
        if ( Home.userHasPurchasedForRemoveAds() ) {

            mAdView.setVisibility(View.GONE);
        } else {
            setupBannerAd();
        }
    }

}
