/*
 * Builds the settings screen as a custom RelativeLayout. Every constructor inflates one layout
 * into this view and stores its rows and labels in public fields, where outside code can wire them
 * up. Fonts are applied once, during construction. Row heights and text sizes are set only when a
 * caller passes a pixel height to setLayoutParams and setTextSize, and each size is a fixed
 * fraction of that height. Both methods read fields that initView fills, and every constructor
 * runs initView, so they are ready to call as soon as the view exists.
 */
package com.zalrirex.sleeptracker.Main.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrirex.sleeptracker.Class.API;
import com.zalrirex.sleeptracker.R;

/**
 * Every public field is assigned in initView. A field is null if the inflated layout lacks that
 * id, and any method below that touches it will then throw.
 */
public class initSettings extends RelativeLayout {

    public RelativeLayout actionbar_settings;

    public RelativeLayout rel_back_settings, rel_account, rel_profile, rel_change_password, rel_support, rel_tour, rel_invite, rel_about, rel_remove_ads, rel_rate, rel_privacy, rel_options,
            rel_sign_out, rel_delete_account, rel_uevo;

    /**
     * These two views are looked up like the rows, but this class never resizes or restyles them,
     * so callers must handle them directly.
     */
    public RelativeLayout line_guest_gone2, line_guest_gone3;

    public TextView settings_txt, account_txt, profile_txt, change_password_txt, support_txt, tour_txt, invite_txt, about_txt, remove_ads_txt, rate_txt, privacy_txt,
            options_txt, sign_out_txt, delete_account_txt, uevo_txt;

    /**
     * Used when the view is created from code. No attributes are read; the inflated layout alone
     * defines the children.
     */
    public initSettings(Context context) {
        super(context);
        initView();
    }

    /**
     * The framework uses this constructor when the view is declared in XML. attrs go only to
     * RelativeLayout; initView reads none of them.
     */
    public initSettings(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public initSettings(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    /**
     * Inflating with this as the root adds the layout's views as children of this view. That is
     * why the findViewById calls below can reach them, and why they must come after the inflate.
     * Each cast requires the layout view with that id to be of the declared type, or construction
     * fails with a ClassCastException.
     */
    private void initView() {
        inflate(getContext(), R.layout.settings_content, this);

        actionbar_settings = (RelativeLayout) findViewById(R.id.actionbar_settings);

        rel_back_settings = (RelativeLayout) findViewById(R.id.rel_back_settings);
        rel_account = (RelativeLayout) findViewById(R.id.rel_account);
        rel_profile = (RelativeLayout) findViewById(R.id.rel_profile);
        rel_change_password = (RelativeLayout) findViewById(R.id.rel_change_password);

        rel_support = (RelativeLayout) findViewById(R.id.rel_support);
        rel_tour = (RelativeLayout) findViewById(R.id.rel_tour);
        rel_invite = (RelativeLayout) findViewById(R.id.rel_invite);
        rel_about = (RelativeLayout) findViewById(R.id.rel_about);
        rel_remove_ads = (RelativeLayout) findViewById(R.id.rel_remove_ads);
        rel_rate = (RelativeLayout) findViewById(R.id.rel_rate);
        rel_privacy = (RelativeLayout) findViewById(R.id.rel_privacy);
        rel_options = (RelativeLayout) findViewById(R.id.rel_options);

        rel_sign_out = (RelativeLayout) findViewById(R.id.rel_sign_out);
        rel_delete_account = (RelativeLayout) findViewById(R.id.rel_delete_account);
        rel_uevo = (RelativeLayout) findViewById(R.id.rel_uevo);

        line_guest_gone2 = (RelativeLayout) findViewById(R.id.line_guest_gone2);
        line_guest_gone3 = (RelativeLayout) findViewById(R.id.line_guest_gone3);

        settings_txt = (TextView) findViewById(R.id.settings_txt);
        account_txt = (TextView) findViewById(R.id.account_txt);
        profile_txt = (TextView) findViewById(R.id.profile_txt);
        change_password_txt = (TextView) findViewById(R.id.change_password_txt);

        support_txt = (TextView) findViewById(R.id.support_txt);
        tour_txt = (TextView) findViewById(R.id.tour_txt);
        invite_txt = (TextView) findViewById(R.id.invite_txt);
        about_txt = (TextView) findViewById(R.id.about_txt);
        // This id breaks the _txt pattern the other labels follow, so renaming it in the layout
        // must be matched here.
        remove_ads_txt = (TextView) findViewById(R.id.remove_ads_textView);
        rate_txt = (TextView) findViewById(R.id.rate_txt);
        privacy_txt = (TextView) findViewById(R.id.privacy_txt);
        options_txt = (TextView) findViewById(R.id.options_txt);

        sign_out_txt = (TextView) findViewById(R.id.sign_out_txt);
        delete_account_txt = (TextView) findViewById(R.id.delete_account_txt);
        uevo_txt = (TextView) findViewById(R.id.uevo_txt);

        // Fourteen labels get the regular face from API.setFont. Only uevo_txt gets the light
        // face.
        API.setFont(settings_txt);
        API.setFont(account_txt);
        API.setFont(profile_txt);
        API.setFont(change_password_txt);
        API.setFont(support_txt);
        API.setFont(tour_txt);
        API.setFont(invite_txt);
        API.setFont(about_txt);
        API.setFont(remove_ads_txt);
        API.setFont(rate_txt);
        API.setFont(privacy_txt);
        API.setFont(options_txt);
        API.setFont(sign_out_txt);
        API.setFont(delete_account_txt);
        API.setFontLight(uevo_txt);
    }

    /**
     * This overloads View.setLayoutParams rather than overriding it, so the framework never calls
     * it; the caller must pass a height in pixels. Each row becomes full width and 8.04% of that
     * height, truncated: a 1920 px height gives (int)154.368 = 154 px. One LayoutParams object is
     * shared by all fourteen rows, so changing it later changes every row at once. The
     * LinearLayout type means the params only take effect for rows whose parent is a LinearLayout.
     * rel_back_settings is not included and keeps its XML size.
     */
    public void setLayoutParams(int height) {
        LinearLayout.LayoutParams rlParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (height * .0804f));
        rel_account.setLayoutParams(rlParams);
        rel_profile.setLayoutParams(rlParams);
        rel_change_password.setLayoutParams(rlParams);
        rel_support.setLayoutParams(rlParams);
        rel_tour.setLayoutParams(rlParams);
        rel_invite.setLayoutParams(rlParams);
        rel_about.setLayoutParams(rlParams);
        rel_remove_ads.setLayoutParams(rlParams);
        rel_rate.setLayoutParams(rlParams);
        rel_privacy.setLayoutParams(rlParams);
        rel_options.setLayoutParams(rlParams);
        rel_sign_out.setLayoutParams(rlParams);
        rel_delete_account.setLayoutParams(rlParams);
        rel_uevo.setLayoutParams(rlParams);
    }

    public void setTextSize(int height) {
        // COMPLEX_UNIT_PX makes these sizes raw pixels, with no scaling for screen density or the
        // user's font scale. Each product is truncated to int before use. At a 1920 px height the
        // title (0.031) is 59 px, the 0.024 labels are 46 px and the 0.028 labels are 53 px.
        settings_txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (height * .0310f));
        // The account, support and options labels use 0.024, smaller than the 0.028 rows around
        // them.
        account_txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (height * .0240f));
        profile_txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (height * .0280f));
        change_password_txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (height * .0280f));
        support_txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (height * .0240f));
        tour_txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (height * .0280f));
        invite_txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (height * .0280f));
        about_txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (height * .0280f));
        remove_ads_txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (height * .0280f));
        rate_txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (height * .0280f));
        privacy_txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (height * .0280f));
        options_txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (height * .0240f));
        sign_out_txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (height * .0280f));
        delete_account_txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (height * .0280f));
        uevo_txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (height * .0280f));
    }

}
