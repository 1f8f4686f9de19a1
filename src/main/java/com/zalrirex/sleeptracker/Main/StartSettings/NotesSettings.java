/*
 * A settings screen with two toggles that turn recording of notes and of feelings on or off, plus
 * a banner ad. onCreate binds and sizes the views, then onClickListener loads each stored setting
 * through API. It shows that setting on its toggle and only then attaches a listener that writes
 * each change back as "ON" or "OFF". Changes persist the moment a toggle flips, so the save row
 * just closes the screen. onResume hides the ad for users who have bought ad removal and otherwise
 * requests a banner, which becomes visible once it loads.
 */
package com.zalrirex.sleeptracker.Main.StartSettings;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.zalrirex.sleeptracker.Class.API;
import com.zalrirex.sleeptracker.Intro.SplashScreenActivity;
import com.zalrirex.sleeptracker.Main.Start.Home;
import com.zalrirex.sleeptracker.R;

public class NotesSettings extends Activity{
    private RelativeLayout rel_notesSettingsSave;
    private ToggleButton Switch_CheckFeelings,Switch_CheckNotes;
    /**
     * Static, so it is shared by every instance; each onCreate reassigns it to the current
     * layout's view.
     */
    public static AdView mAdView;

    /**
     * Mirror the toggle states; only the listeners below write them.
     */
    private boolean NotesToggle = false;
    private boolean FeelingsToggle = false;

    @Override
    protected void onCreate(Bundle savedInstanceState   ) {
        super.onCreate(savedInstanceState   );
        // no title bar
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        setContentView(R.layout.notes_settings);

        findViewById();
        onClickListener();

    }

    void onClickListener(){


        rel_notesSettingsSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only closes the screen; the toggle listeners have already stored both settings.
                finish();
            }
        });

        //        Record notes ON/OFF
        NotesToggle = API.RecordOnNotes();
        // Applying the stored value before attaching the listener keeps this initial setChecked
        // from writing the same value back.
        Switch_CheckNotes.setChecked(NotesToggle);
        Switch_CheckNotes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    NotesToggle = true;
                    // Stored as the strings "ON" and "OFF" through API; reading them back is left
                    // to API.RecordOnNotes.
                    API.saveRecordOnNotes("ON");
                } else {
                    NotesToggle = false;
                    API.saveRecordOnNotes("OFF");
                }
            }
        });

        //        Record feelings ON/OFF
        FeelingsToggle = API.RecordOnFeelings();
        Switch_CheckFeelings.setChecked(FeelingsToggle);
        Switch_CheckFeelings.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    FeelingsToggle = true;
                    API.saveRecordOnFeelings("ON");
                } else {
                    FeelingsToggle = false;
                    API.saveRecordOnFeelings("OFF");
                }
            }
        });
    }

    void findViewById(){
        // Assigned here during onCreate, before onResume first uses it.
        mAdView = (AdView)findViewById(R.id.adView);

        RelativeLayout notesSettingsHeader, rel_CheckNotes,rel_CheckFeelings;
        TextView txt_NotesSettings,txt_CheckFeelings,txt_CheckNotes, txt_CheckNotes_description,txt_CheckFeelings_description;
        notesSettingsHeader = (RelativeLayout) findViewById(R.id.notesSettingsHeader);
        rel_notesSettingsSave = (RelativeLayout) findViewById(R.id.rel_notesSettingsSave);

        rel_CheckNotes = (RelativeLayout) findViewById(R.id.rel_CheckNotes);
        rel_CheckFeelings = (RelativeLayout) findViewById(R.id.rel_CheckFeelings);

        txt_NotesSettings= (TextView) findViewById(R.id.txt_NotesSettings);
        txt_CheckNotes = (TextView) findViewById(R.id.txt_CheckNotes);
        txt_CheckFeelings = (TextView) findViewById(R.id.txt_CheckFeelings);
        txt_CheckNotes_description = (TextView) findViewById(R.id.txt_CheckNotes_description);
        txt_CheckFeelings_description = (TextView) findViewById(R.id.txt_CheckFeelings_description);

        Switch_CheckNotes = (ToggleButton) findViewById(R.id.Switch_CheckNotes);
        Switch_CheckFeelings = (ToggleButton) findViewById(R.id.Switch_CheckFeelings);

        API.setFont(txt_NotesSettings);
        API.setFontLight(txt_CheckNotes);
        API.setFontLight(txt_CheckFeelings);
        API.setFontLight(txt_CheckNotes_description);
        API.setFontLight(txt_CheckFeelings_description);

        // For example, with a 1920 px screen height the title is 0.028 × 1920 = 53.76, cast to 53
        // px, and the descriptions are 0.016 × 1920 = 30.72, cast to 30 px.
        txt_NotesSettings.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight * 0.028F));
        txt_CheckNotes.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight * 0.031F));
        txt_CheckFeelings.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight * 0.031F));
        txt_CheckNotes_description.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight * 0.016F));
        txt_CheckFeelings_description.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight * 0.016F));

        // Header height as a fraction of screen height; 0.0804 × 1920 = 154.368 gives 154 px.
        RelativeLayout.LayoutParams rel_headerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (SplashScreenActivity.screenHeight * 0.0804F));
        notesSettingsHeader.setLayoutParams(rel_headerParams);

        // New LayoutParams replace those from the XML, including any position rules, so the BELOW
        // rule has to be added again here. Each row is 0.104 × 1920 = 199.68, or 199 px, on a 1920
        // px screen.
        RelativeLayout.LayoutParams notesParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (SplashScreenActivity.screenHeight*0.104F));
        notesParams.addRule(RelativeLayout.BELOW, R.id.notesSettingsHeader);
        rel_CheckNotes.setLayoutParams(notesParams);

        RelativeLayout.LayoutParams feelingsParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (SplashScreenActivity.screenHeight*0.104F));
        // Positioned below the layout's line view rather than below the notes row.
        feelingsParams.addRule(RelativeLayout.BELOW, R.id.line);
        rel_CheckFeelings.setLayoutParams(feelingsParams);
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

        // The listener only switches the view to VISIBLE after a successful load; a failed load
        // leaves the visibility unchanged.
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            // Code to be executed when an ad finishes loading.
            @Override
            public void onAdLoaded(){
                mAdView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked on every resume, so a purchase made while this screen is paused takes effect on
        // return; otherwise a new ad request is made each time the screen resumes.
        if(Home.userHasPurchasedForRemoveAds()){
            mAdView.setVisibility(View.GONE);
        }else{
            setupBannerAd();
        }
    }

}
