/*
 * Runs the settings screen built from the initSettings view, hiding the account rows for guests.
 * Rows open the sub-screens, share an invite, open the store page, start the remove-ads purchase
 * through Home's billing processor, sign out, or delete the account. Deletion runs
 * DeleteAccountTask, whose answer comes back through onDeleteAccount: success signs out exactly as
 * the sign-out row does, and failure shows a one-button alert. Purchase results return through
 * onActivityResult and go to Home's processor first.
 */
package com.zalrirex.sleeptracker.Main.Settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalrirex.sleeptracker.Class.API;
import com.zalrirex.sleeptracker.Intro.SplashScreenActivity;
import com.zalrirex.sleeptracker.Intro.WelcomeScreen;
import com.zalrirex.sleeptracker.Main.Start.Home;
import com.zalrirex.sleeptracker.Main.UI.initSettings;
import com.zalrirex.sleeptracker.R;
import com.zalrirex.sleeptracker.Request.Callback.DeleteAccountCallback;
import com.zalrirex.sleeptracker.Request.Task.DeleteAccountTask;
import com.zalrirex.sleeptracker.utils.BillingHelper;

public class SettingsUI extends Activity implements DeleteAccountCallback {

    /**
     * Store page base; the running package name is appended for both the invite text and the rate
     * link.
     */
    private static final String STORE_URL = "https://play.google.com/store/apps/details?id=";

    public initSettings initSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view reads its scale from SplashScreenActivity's static screen size, as Signup does.
        initSettings = new initSettings(this);
        setContentView(initSettings);
        // Layout and text scale come from the screen height stored by SplashScreenActivity.
        initSettings.setLayoutParams(SplashScreenActivity.screenHeight);
        initSettings.setTextSize(SplashScreenActivity.screenHeight);

        // A guest has no account, so the account section and its rows are hidden.
        if (API.getGuestBoolean()) {
            // Hidden with GONE so the remaining rows close up; their click listeners are still
            // attached below.
            initSettings.rel_account.setVisibility(View.GONE);
            initSettings.rel_profile.setVisibility(View.GONE);
            initSettings.line_guest_gone2.setVisibility(View.GONE);
            initSettings.rel_change_password.setVisibility(View.GONE);
            initSettings.line_guest_gone3.setVisibility(View.GONE);
            initSettings.rel_delete_account.setVisibility(View.GONE);
        }
        onClickListeners();
    }

    public void onClickListeners() {
        initSettings.rel_back_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
            }
        });
        // Each row opens its screen with the forward, left-sliding animation.
        openOnClick(initSettings.rel_profile, EditProfile.class);
        openOnClick(initSettings.rel_change_password, ChangePassword.class);
        openOnClick(initSettings.rel_tour, HowItWorks.class);
        openOnClick(initSettings.rel_about, About.class);
        openOnClick(initSettings.rel_privacy, PrivacyPolicy.class);

        initSettings.rel_invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A plain-text share whose text is the app name followed by its store link,
                // offered through a chooser titled with the app name.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                share.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name) + " " + STORE_URL + getPackageName());
                startActivity(Intent.createChooser(share, getString(R.string.app_name)));
            }
        });

        initSettings.rel_rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW on the https link lets the system choose which installed app opens
                // it.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_URL + getPackageName())));
            }
        });

        initSettings.rel_remove_ads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Home's billing processor answers; it can buy only once billing has initialised.
                if (Home.readyToPurchase) {
                    // When billing is not ready the tap does nothing; the purchase result comes
                    // back through onActivityResult below.
                    Home.getBillingProcessor().purchase(SettingsUI.this, BillingHelper.RemoveAds.PRODUCT_ID);
                }
            }
        });

        initSettings.rel_sign_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signOut();
            }
        });

        initSettings.rel_delete_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The task reports back through onDeleteAccount on this activity.
                new DeleteAccountTask(SettingsUI.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    }

    /**
     * screen is final so the anonymous listener can capture it.
     */
    private void openOnClick(View row, final Class<? extends Activity> screen) {
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingsUI.this, screen));
                overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
            }
        });
    }

    /**
     * Forgets the login (the unit preference is kept) and opens WelcomeScreen with the back stack
     * cleared, so back does not return to the logged-in screens.
     */
    private void signOut() {
        API.ClearSharedPrefs();
        Intent i = new Intent(SettingsUI.this, WelcomeScreen.class);
        // NEW_TASK together with CLEAR_TASK starts WelcomeScreen in a fresh task, removing every
        // screen that was beneath it.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        // This screen is still finished explicitly, and it closes with the backward slide.
        finish();
        overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
    }

    @Override
    public void onDeleteAccount(boolean success, String err) {
        if (success) {
            // A deleted account leaves the same state as signing out.
            signOut();
        } else {
            // The error text from the request is shown as it is.
            showFailMessage(err);
        }
    }

    private void showFailMessage(String status) {
        // A request may answer after the user has left the screen; its window is gone then.
        if (isFinishing()) {
            return;
        }
        View alertLayout = getLayoutInflater().inflate(R.layout.custom_alert, null);
        TextView txt_alertTitle = (TextView) alertLayout.findViewById(R.id.txt_alertTitle);
        TextView txt_option1 = (TextView) alertLayout.findViewById(R.id.txt_option1);

        API.setFont(txt_alertTitle);
        API.setFontMedium(txt_option1);
        // "" + status turns a null message into the text "null".
        txt_alertTitle.setText("" + status);

        // The alert's single option only dismisses the dialog.
        final AlertDialog alert = new AlertDialog.Builder(this).setView(alertLayout).create();
        alert.show();
        txt_option1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });
    }

    /**
     * A purchase started from here reports back to this activity; Home's processor handles it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // handleActivityResult returns true when the result belonged to the billing flow; any
        // other result goes to the default handling.
        if (!Home.getBillingProcessor().handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
