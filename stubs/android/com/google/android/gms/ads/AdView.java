// Stand-in for Google Mobile Ads (Play services ads) banner view: no ad server can be reached
// here, so an ad never loads, the listener's onAdLoaded is never called and the screens keep the
// banner hidden.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    /** Used when the view is inflated from a layout (id adView). */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sends nothing anywhere: no ad arrives, so no listener is ever told of one. */
    public void loadAd(AdRequest adRequest) {
    }

    /** Kept for the record only; onAdLoaded is never called because no ad loads. */
    public void setAdListener(AdListener adListener) {
    }

    /**
     * Like a real banner with no ad in it, the empty view takes no room when wrap_content is
     * asked for (a plain View would fill all the room its parent offers).
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }
}
