package com.zalrirex.sleeptracker.Main.History;

import android.support.v4.app.FragmentActivity;

import com.google.android.gms.ads.AdView;

public class HistoryHolder extends FragmentActivity {

    public static AdView mAdView;
}
