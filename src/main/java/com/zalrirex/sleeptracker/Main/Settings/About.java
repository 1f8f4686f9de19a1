/*
 * Shows the app's about page: a title, the about text and the installed version name read from the
 * PackageManager. Sizes scale with the screen height recorded by SplashScreenActivity, and a back
 * row closes the page. Each onResume either hides the banner, when Home reports the remove-ads
 * purchase, or requests a new ad and reveals the banner once one loads.
 */
package com.zalrirex.sleeptracker.Main.Settings;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zalrirex.sleeptracker.Class.API;
import com.zalrirex.sleeptracker.Intro.SplashScreenActivity;
import com.zalrirex.sleeptracker.Main.Start.Home;
import com.zalrirex.sleeptracker.R;

public class About extends Activity {

    /**
     * Static, so Home can hide it once ads are removed.
     */
    public static AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        // Reassigned in every onCreate, so the static points at the banner of the latest About
        // screen.
        mAdView = (AdView) findViewById(R.id.adView);

        TextView about_txt = (TextView) findViewById(R.id.about_txt);
        TextView txt_app_name = (TextView) findViewById(R.id.txt_app_name);
        TextView txt_version = (TextView) findViewById(R.id.txt_version);
        API.setFont(about_txt);
        API.setFont(txt_app_name);
        API.setFontLight(txt_version);
        // Pixel fractions of screen height: at 1920 px both titles get 59 px and the version 46
        // px.
        about_txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight * .031f));
        txt_app_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight * .031f));
        txt_version.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight * .024f));

        try {
            // versionName of the installed package; if the lookup throws, the version field is
            // left unchanged.
            txt_version.setText("Version " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        findViewById(R.id.rel_back_about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // The transition is overridden after finish so the page slides out to the right.
                overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
            }
        });
    }

    private void setupBannerAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The banner becomes visible only after an ad actually loads.
                mAdView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so after the remove-ads purchase the banner is hidden and no ad
        // is requested.
        if (Home.userHasPurchasedForRemoveAds()) {
            mAdView.setVisibility(View.GONE);
        } else {
            setupBannerAd();
        }
    }
}
