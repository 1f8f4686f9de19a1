// Stand-in for Google Mobile Ads (Play services ads): the listener the screens give an AdView.
// No ad server can be reached here, so onAdLoaded is never called.
package com.google.android.gms.ads;

public abstract class AdListener {

    /** Would be called when a banner has loaded; the stand-in AdView never calls it. */
    public void onAdLoaded() {
    }
}
