package com.zalrirex.sleeptracker.Main.Settings;

import android.app.Activity;

import com.google.android.gms.ads.AdView;

public class About extends Activity {

    public static AdView mAdView;
}
