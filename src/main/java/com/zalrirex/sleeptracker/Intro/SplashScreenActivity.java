/*
 * Entry screen that locks portrait mode, starts crash reporting, the API helper and ads, and
 * records the screen size in static fields that screens such as Signup use to scale their layouts.
 * From Android M on it needs storage write permission. Once that is granted, it loads stock
 * soundscapes, extracts the bundled raw resources zip into a folder on external storage and routes
 * to Home or WelcomeScreen. A denial shows a prompt that either opens the app's settings page,
 * with a recheck in onRestart when the user comes back, or finishes the screen.
 */
package com.zalrirex.sleeptracker.Intro;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.multidex.MultiDex;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.zalrirex.sleeptracker.Class.API;
import com.zalrirex.sleeptracker.CustomControls.Core.StockSoundscapeLoader;
import com.zalrirex.sleeptracker.CustomControls.Core.ZipExtractor;
import com.zalrirex.sleeptracker.CustomControls.Graphs.SplashScreen;
import com.zalrirex.sleeptracker.Main.Start.Home;
import com.zalrirex.sleeptracker.R;

import io.fabric.sdk.android.Fabric;

public class SplashScreenActivity extends Activity {

    private SplashScreen splashScreen;
    private StockSoundscapeLoader stockSoundscapeLoader;
    /**
     * Request code matched in onRequestPermissionsResult; onRestart reuses it to send a recheck
     * through the same path.
     */
    private final int MY_PERMISSIONS_REQUEST_STORAGE = 123;
    /**
     * Written in onCreate and 0 until then; other activities read them directly.
     */
    public static int screenWidth;
    public static int screenHeight;

    ZipExtractor zipExtractor;
    /** Set when the storage prompt sends the user to this app's settings page. */
    private boolean sentToSettings;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // Lock to portrait mode
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);// no title bar
        setContentView(R.layout.splashscreen);
        splashScreen = (SplashScreen) findViewById(R.id.imgSplashScreen);
        Fabric.with(this, new Crashlytics());
        API.init(this);
        MobileAds.initialize(this, getString(R.string.banner_ad_unit_id));

        //screen size, used to scale layouts
        Display display = this.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        showEvents();
    }


    public void showEvents() {
        // Runtime permissions exist only from API 23 (M); below that no prompt is needed and the
        // flow continues straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                //resume tasks needing this permission
                continueIntentFlow();
                // With permission already held, navigation waits for the splash animation, because
                // continueIntentFlow only registers the callback, while soundscapes load and the
                // zip is extracted.
                stockSoundscapeLoader = new StockSoundscapeLoader(this);
                stockSoundscapeLoader.updateStockResources();
                // The bundled raw resource is unpacked into a named folder under the external
                // storage root.
                zipExtractor = new ZipExtractor(this.getResources().openRawResource(R.raw.resources), Environment.getExternalStorageDirectory() +"/Sleep Tracker UEVO");
                zipExtractor.extract();
            } else {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_STORAGE);
            }
        } else {
            stockSoundscapeLoader = new StockSoundscapeLoader(this);
            stockSoundscapeLoader.updateStockResources();
            //below API 23 proceed to run the tasks that need permission
            continueIntentFlow();
        }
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

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    protected void onRestart() {
        super.onRestart();
        // Back from the settings page: storage may have been granted there, so the answer is read
        // again and handled as the prompt's answer is.
        if (sentToSettings) {
            // Cleared first, so that a later restart without a settings visit does not recheck.
            sentToSettings = false;
            onRequestPermissionsResult(MY_PERMISSIONS_REQUEST_STORAGE, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    new int[]{checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)});
        }
    }


    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_STORAGE:
                // An empty result array counts as a denial and shows the prompt. On a grant,
                // navigation happens right away instead of after the animation, and the zip is
                // extracted after startActivity has been called.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Routing: a logged-in user goes to Home with the fit flag from
                    // API.RecordOnFit(), a guest goes to Home without it, and anyone else goes to
                    // WelcomeScreen; each case finishes this activity.
                    if (API.isLoggedIn()) {
                        Intent in = new Intent(SplashScreenActivity.this, Home.class);
                        in.putExtra("fit", API.RecordOnFit());
                        startActivity(in);
                        finish();
                    } else {
                        if (API.getGuestBoolean()) {
                            Intent intent = new Intent(SplashScreenActivity.this, Home.class);
                            startActivity(intent);
                            finish();
                        } else {
                            Intent in = new Intent(SplashScreenActivity.this, WelcomeScreen.class);
                            startActivity(in);
                            finish();
                        }
                    }
                    zipExtractor = new ZipExtractor(this.getResources().openRawResource(R.raw.resources), Environment.getExternalStorageDirectory() +"/Sleep Tracker UEVO");
                    zipExtractor.extract();

                } else {
                    showFailMessage("Can you please allow access to your Storage, Sleep Tracker needs to save you Alarm and Sleep Sounds!", "OK", "Cancel");
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Only registers what happens when the SplashScreen view reports that its animation has
     * finished; nothing navigates until that callback runs, and it uses the same three-way routing
     * as a fresh permission grant.
     */
    private void continueIntentFlow() {
        splashScreen.eventCallbacks = new SplashScreen.EventCallbacks() {
            @Override
            public void animationFinished() {
                if (API.isLoggedIn()) {
                    Intent in = new Intent(SplashScreenActivity.this, Home.class);
                    in.putExtra("fit", API.RecordOnFit());
                    startActivity(in);
                    finish();
                } else {
                    if (API.getGuestBoolean()) {
                        Intent intent = new Intent(SplashScreenActivity.this, Home.class);
                        startActivity(intent);
                        finish();
                    } else {
                        Intent in = new Intent(SplashScreenActivity.this, WelcomeScreen.class);
                        startActivity(in);
                        finish();
                    }
                }
            }
        };
    }


    /**
     * Shows a two-option alert. The first option opens this app's settings page, and the second
     * dismisses the alert and finishes the screen.
     */
    private void showFailMessage(String status, String option1, String option2) {
        View alertLayout = getLayoutInflater().inflate(R.layout.custom_alert, null);
        TextView txt_alertTitle = alertLayout.findViewById(R.id.txt_alertTitle);
        TextView txt_option1 = alertLayout.findViewById(R.id.txt_option1);
        TextView txt_option2 = alertLayout.findViewById(R.id.txt_option2);
        API.setFont(txt_alertTitle);
        API.setFontMedium(txt_option1);
        API.setFontMedium(txt_option2);
        txt_alertTitle.setText("" + status);
        txt_alertTitle.setGravity(Gravity.CENTER);
        txt_option1.setText("" + option1);
        txt_option2.setVisibility(View.VISIBLE);
        txt_option2.setText("" + option2);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(alertLayout);
        final AlertDialog alert = builder.create();
        alert.show();
        txt_option1.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onClick(View v) {

                alert.dismiss();
                // Set before leaving, so that returning from settings triggers the recheck in
                // onRestart.
                sentToSettings = true;
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // A package URI with this app's name makes the settings screen open on this app's
                // details.
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        });

        txt_option2.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onClick(View v) {
                alert.dismiss();
                finish();
            }
        });


    }


    /**
     * MultiDex is installed while the base context is attached, before code in secondary dex files
     * is loaded.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);

    }
}
