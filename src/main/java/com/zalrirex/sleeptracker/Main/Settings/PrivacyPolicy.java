/*
 * Shows the privacy policy page, loaded into a WebView from ENDPOINTS.BASE_URL plus "policy",
 * under a custom action bar. onCreate first calls ui, which binds the back button and sizes the
 * bar and title from screen height, and then wires the button and the WebView. Both the back
 * button and the system back key close the screen with a slide animation. onStart and onStop
 * report to Google Analytics.
 */
package com.zalrirex.sleeptracker.Main.Settings;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.zalrirex.sleeptracker.Class.API;
import com.zalrirex.sleeptracker.Intro.SplashScreenActivity;
import com.zalrirex.sleeptracker.R;
import com.zalrirex.sleeptracker.Request.ENDPOINTS;

public class PrivacyPolicy extends Activity {

    private RelativeLayout rel_back_privacy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_policy);
        // Must run before the click listener is set, because ui assigns rel_back_privacy.
        ui(SplashScreenActivity.screenHeight);

        rel_back_privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                // Called right after finish so that this slide replaces the default exit
                // animation.
                overridePendingTransition(R.anim.right_slide_in,R.anim.right_slide_out);
            }
        });
        WebView webViewPP = (WebView) findViewById(R.id.webViewPP);
        webViewPP.loadUrl(ENDPOINTS.BASE_URL+"policy");
        // With a WebViewClient set, links open inside this WebView rather than in an external
        // browser.
        webViewPP.setWebViewClient(new WebViewClient());
        webViewPP.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    }

    public void ui(int screenHeight){
        RelativeLayout actionbar_privacy_policy=(RelativeLayout)findViewById(R.id.actionbar_privacy_policy);

        rel_back_privacy=(RelativeLayout)findViewById(R.id.rel_back_privacy);

        //textview
        TextView privacy_txt=(TextView)findViewById(R.id.privacy_txt);
        // The title size is 3.1% of screen height in pixels, for example 59 px at a height of
        // 1920.
        privacy_txt.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)( screenHeight*0.031f));
        API.setFont( privacy_txt);

        //predefine size
        int actionBarHeight=(int) (screenHeight*0.0804f);

        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.MATCH_PARENT,actionBarHeight);
        actionbar_privacy_policy.setLayoutParams(params);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.right_slide_in,R.anim.right_slide_out);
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
}
