/*
 * Builds a welcome screen holding both a sign-up form and a sign-in form, plus two Facebook SDK
 * LoginButtons, as a custom RelativeLayout. Each constructor inflates one layout into this view
 * and stores its views in public fields. Fonts are applied at construction. setLayoutParams later
 * rebuilds the size and position of the form rows from the screen's pixel width and height.
 * setTextViewTextSize scales the labels and inputs from the height. Both methods read fields set
 * in initView, so they work only after construction.
 */
package com.zalrirex.sleeptracker.Main.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.login.widget.LoginButton;
import com.zalrirex.sleeptracker.Class.API;
import com.zalrirex.sleeptracker.R;

/**
 * Each field is assigned in initView and stays null if the layout lacks its id. Any later method
 * touching a null field throws.
 */
public class initWelcomeScreen extends RelativeLayout {

    public RelativeLayout rel_facebook_signup, rel_facebook_inside, rel_password_signin, rel_forgot_password, rel_done_signin, rel_signin_facebook,
            rel_signin_facebook_inside, rel_email_signup, rel_email_signin, rel_email_clear_signup, rel_password_clear_signin, rel_email_clear_signin,
            rel_guest, rel_or;

    public RelativeLayout all_welcome_screen, signup_rel, signin_rel, tabArrow;

    public ImageView facebook_white, logo, arrow, arrow1;

    public TextView txt_next, txt_guest, or_signin, txt_forgot, sign_in_txt_over, sign_up_txt_over, sign_in, sign_up;

    /**
     * These are Facebook SDK login widgets. Because they extend Button, API.setFont can give them
     * the app's typeface like any TextView.
     */
    public LoginButton signin_fb, signup_fb;

    public EditText email_signin, password_signin, email_signup;
    
    /**
     * setLayoutParams places this row in the same slot below rel_or as rel_facebook_signup.
     */
    public RelativeLayout rel_signup_next;


    public initWelcomeScreen(Context context) {
        super(context);
        initView();
    }

    public initWelcomeScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public initWelcomeScreen(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Inflating with this as the root makes the layout's views children of this view, so the
     * findViewById lookups below can find them. Each cast requires the view to be of the declared
     * type.
     */
    private void initView() {
        inflate(getContext(), R.layout.welcome_screen_content, this);

        all_welcome_screen = (RelativeLayout) findViewById(R.id.all_welcome_screen);
        tabArrow = (RelativeLayout) findViewById(R.id.tabArrow);
        arrow = (ImageView) findViewById(R.id.arrow);
        arrow1 = (ImageView) findViewById(R.id.arrow1);

        signin_fb = (LoginButton) findViewById(R.id.signin_fb);
        signup_fb = (LoginButton) findViewById(R.id.signup_fb);
        logo = (ImageView) findViewById(R.id.logo);

        facebook_white = (ImageView) findViewById(R.id.facebook_white);

        sign_up = (TextView) findViewById(R.id.sign_up);
        sign_in = (TextView) findViewById(R.id.sign_in);

        rel_guest = (RelativeLayout) findViewById(R.id.rel_guest);
        rel_or = (RelativeLayout) findViewById(R.id.rel_or);

        signup_rel = (RelativeLayout) findViewById(R.id.signup_rel);

        rel_email_signup = (RelativeLayout) findViewById(R.id.rel_email_signup);
        rel_email_clear_signup = (RelativeLayout) findViewById(R.id.rel_email_clear_signup);

        rel_facebook_signup = (RelativeLayout) findViewById(R.id.rel_facebook_signup);
        rel_facebook_inside = (RelativeLayout) findViewById(R.id.rel_facebook_inside);
        
        rel_signup_next= (RelativeLayout) findViewById(R.id.rel_signup_next); 

        email_signup = (EditText) findViewById(R.id.email_signup);

        sign_up_txt_over = (TextView) findViewById(R.id.sign_up_txt_over);
        sign_in_txt_over = (TextView) findViewById(R.id.sign_in_txt_over);

        txt_next = (TextView) findViewById(R.id.txt_next);
        txt_guest = (TextView) findViewById(R.id.txt_guest);

        signin_rel = (RelativeLayout) findViewById(R.id.signin_rel);

        rel_email_signin = (RelativeLayout) findViewById(R.id.rel_email_signin);
        rel_password_signin = (RelativeLayout) findViewById(R.id.rel_password_signin);
        email_signin = (EditText) findViewById(R.id.email_signin);
        password_signin = (EditText) findViewById(R.id.password_signin);

        rel_email_clear_signin = (RelativeLayout) findViewById(R.id.rel_email_clear_signin);
        rel_forgot_password = (RelativeLayout) findViewById(R.id.rel_forgot_password);
        rel_password_clear_signin = (RelativeLayout) findViewById(R.id.rel_password_clear_signin);

        txt_forgot = (TextView) findViewById(R.id.txt_forgot);
        or_signin = (TextView) findViewById(R.id.or_signin);

        rel_done_signin = (RelativeLayout) findViewById(R.id.rel_done_signin);

        rel_signin_facebook = (RelativeLayout) findViewById(R.id.rel_signin_facebook);
        rel_signin_facebook_inside = (RelativeLayout) findViewById(R.id.rel_signin_facebook_inside);

        // Only signin_fb gets the custom face here; signup_fb keeps whatever face the SDK gives
        // it.
        API.setFont(signin_fb);
        API.setFontMedium(sign_up);
        API.setFontMedium(sign_in);

        API.setFont(email_signup);
        API.setFont(sign_in_txt_over);
        API.setFont(sign_up_txt_over);
        API.setFont(txt_next);
        API.setFontMedium(txt_guest);
        API.setFont(email_signin);
        API.setFont(password_signin);
        API.setFont(txt_forgot);
        API.setFont(or_signin);

    }

    /**
     * Replacing a view's LayoutParams discards the rules and margins it had from XML. So each
     * RelativeLayout.LayoutParams here restates the full position, both the anchor rule and the
     * size. Each anchor (ln_arrow, rel_email_signup, rel_or, line_sign_in) must be a sibling of
     * its target in the same RelativeLayout, or the BELOW rule is ignored. Heights are fractions
     * of the pixel height, truncated: at 1920 px, 0.070 gives 134 px and 0.066 gives 126 px.
     */
    public void setLayoutParams(int width, int height) {
        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (height*.070f)); 
        rlParams.addRule(RelativeLayout.BELOW, R.id.ln_arrow);
        rel_email_signup.setLayoutParams(rlParams);
        
        // The width equals the 0.070 row height, so the clear button is a square at the right end
        // of the email row: 134 by 134 px at a 1920 px height.
        RelativeLayout.LayoutParams rlParams2 = new RelativeLayout.LayoutParams((int) (height*.070f), LayoutParams.MATCH_PARENT);
        rlParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rel_email_clear_signup.setLayoutParams(rlParams2);
        
        // A WRAP_CONTENT height lets the separator take its own content's height while staying
        // below rel_email_signup.
        RelativeLayout.LayoutParams rlParams3 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT); 
        rlParams3.addRule(RelativeLayout.BELOW, R.id.rel_email_signup);
        rel_or.setLayoutParams(rlParams3);
        
        RelativeLayout.LayoutParams rlParams4 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (height*.066f)); 
        rlParams4.addRule(RelativeLayout.BELOW, R.id.rel_or);
        rel_facebook_signup.setLayoutParams(rlParams4);
        
        // This row is anchored below rel_or, like rel_facebook_signup. The two rows share one slot
        // and overlap when both are visible.
        RelativeLayout.LayoutParams rlParams5 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (height*.070f));
        rlParams5.addRule(RelativeLayout.BELOW, R.id.rel_or);
        rel_signup_next.setLayoutParams(rlParams5);
        
        // The sign-in email row uses the same anchor as the sign-up email row, so both forms start
        // at the same point under ln_arrow.
        RelativeLayout.LayoutParams rlParams6 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (height*.070f)); 
        rlParams6.addRule(RelativeLayout.BELOW, R.id.ln_arrow);
        rel_email_signin.setLayoutParams(rlParams6);
        
        RelativeLayout.LayoutParams rlParams7 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (height*.070f));
        rlParams7.addRule(RelativeLayout.BELOW, R.id.line_sign_in);
        rel_password_signin.setLayoutParams(rlParams7);
        
        // The right margin scales with width rather than height: 3.12% of 1080 px is (int)33.696 =
        // 33 px. The link's width wraps its content.
        RelativeLayout.LayoutParams rlParams8 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int) (height*.070f));
        rlParams8.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlParams8.setMargins(0,0,(int)(width*.0312f),0);
        rel_forgot_password.setLayoutParams(rlParams8);
        
        // Done gets the same right alignment, height and margin as the forgot-password link.
        RelativeLayout.LayoutParams rlParams9 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int) (height*.070f));
        rlParams9.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlParams9.setMargins(0,0,(int)(width*.0312f),0);
        rel_done_signin.setLayoutParams(rlParams9);
    }

    /**
     * Sizes are raw pixels taken from the height and truncated. At 1920 px, 0.024 gives 46 px for
     * the sign-up and sign-in tabs, 0.028 gives 53 px for the fields, overlay labels, next and
     * guest text, and 0.021 gives 40 px for the forgot and or labels. The LoginButtons are not
     * resized here.
     */
    public void setTextViewTextSize(int width, int height) {
        sign_up.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (height * .0240f));
        sign_in.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (height * .0240f));
        email_signup.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (height * .0280f));
        sign_in_txt_over.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (height * .0280f));
        sign_up_txt_over.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (height * .0280f));
        txt_next.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (height * .0280f));
        txt_guest.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (height * .0280f));
        email_signin.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (height * .0280f));
        password_signin.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (height * .0280f));
        txt_forgot.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (height * .0210f));
        or_signin.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (height * .0210f));
    }
}
