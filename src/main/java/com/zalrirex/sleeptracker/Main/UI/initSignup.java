/*
 * Builds the sign-up and profile-entry form as a custom RelativeLayout. Each of the four
 * constructors inflates one layout into this view and stores its inputs, rows and labels in public
 * fields for outside code. Fonts are applied during construction. Row heights and text sizes are
 * set later by setLayoutParams and setTextViewTextSize, which scale fixed fractions of a pixel
 * height the caller supplies. Both methods depend on the fields that initView fills.
 */
package com.zalrirex.sleeptracker.Main.UI;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrirex.sleeptracker.Class.API;
import com.zalrirex.sleeptracker.R;

/**
 * Each public field is set in initView and is null if the layout has no view with its id. Later
 * calls on a null field will throw.
 */
public class initSignup extends RelativeLayout {

    public ImageView imgSignUpBackround, logo;

    public EditText email_signup, password_signup, name_signup, age_signup;

    /**
     * gender_signup, height_signup and weight_signup are held as TextView, unlike the EditText
     * fields. Through these fields, callers get only TextView methods on them.
     */
    public TextView txt_profile, signup_txt, txtMale, txtFemale, txtDone, gender_signup, height_signup, weight_signup;

    public RelativeLayout select_gender_dialog, genderButtons, all_signup;
    
    public RelativeLayout rel_profile,rel_email_signup, rel_email_clear_signup, rel_password_signup,rel_password_clear_signup,  rel_next_signup,
    rel_back_signup,   rel_name_signup,rel_name_clear_signup, rel_gender_signup,rel_gender_clear_signup,  rel_weight_clear_signup, rel_age_clear_signup,
    rel_height_clear_signup,rel_age_signup, rel_height_signup,  rel_weight_signup,  rel_doneSignup;
    
    public RelativeLayout line_email; 

    /**
     * initView fills these from the same ids as txtMale and txtFemale.
     */
    public Button select_male_button_createprofile, select_female_button_createprofile;

    public initSignup(Context context) {
        super(context);
        initView();
    }

    public initSignup(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public initSignup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * RelativeLayout's four-argument constructor exists only from API level 21. The annotation
     * marks this constructor for lint as needing that level.
     */
    @TargetApi(21)
    public initSignup(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        // Inflating with this as the root attaches the form's views as children of this view, so
        // the lookups below can find them. They must follow the inflate.
        inflate(getContext(), R.layout.signup_content, this);
        
        line_email = (RelativeLayout) findViewById(R.id.line_email);
        
        txtDone = (TextView) findViewById(R.id.txtDone);
        all_signup = (RelativeLayout) findViewById(R.id.all_signup);
        select_gender_dialog = (RelativeLayout) findViewById(R.id.select_gender_dialog);
        genderButtons = (RelativeLayout) findViewById(R.id.genderButtons);
        logo = (ImageView) findViewById(R.id.logo);
        rel_doneSignup = (RelativeLayout) findViewById(R.id.rel_doneSignup);
        rel_back_signup= (RelativeLayout) findViewById(R.id.rel_back_signup);
        rel_next_signup= (RelativeLayout) findViewById(R.id.rel_next_signup);         
        rel_email_signup = (RelativeLayout) findViewById(R.id.rel_email_signup);
        rel_email_clear_signup = (RelativeLayout) findViewById(R.id.rel_email_clear_signup);
        rel_password_signup = (RelativeLayout) findViewById(R.id.rel_password_signup);
        rel_password_clear_signup = (RelativeLayout) findViewById(R.id.rel_password_clear_signup);
        rel_profile = (RelativeLayout) findViewById(R.id.rel_profile);
        rel_name_signup = (RelativeLayout) findViewById(R.id.rel_name_signup);
        rel_name_clear_signup = (RelativeLayout) findViewById(R.id.rel_name_clear_signup);
        rel_gender_signup = (RelativeLayout) findViewById(R.id.rel_gender_signup);
        rel_gender_clear_signup = (RelativeLayout) findViewById(R.id.rel_gender_clear_signup);
        rel_age_signup = (RelativeLayout) findViewById(R.id.rel_age_signup);
        rel_age_clear_signup = (RelativeLayout) findViewById(R.id.rel_age_clear_signup);
        rel_height_signup = (RelativeLayout) findViewById(R.id.rel_height_signup);
        rel_height_clear_signup = (RelativeLayout) findViewById(R.id.rel_height_clear_signup);
        rel_weight_signup = (RelativeLayout) findViewById(R.id.rel_weight_signup);
        rel_weight_clear_signup = (RelativeLayout) findViewById(R.id.rel_weight_clear_signup);
        signup_txt = (TextView) findViewById(R.id.signup_txt);
        txt_profile = (TextView) findViewById(R.id.txt_profile);
        txtMale = (TextView) findViewById(R.id.txtMale);
        txtFemale = (TextView) findViewById(R.id.txtFemale);
        email_signup = (EditText) findViewById(R.id.email_signup);
        password_signup = (EditText) findViewById(R.id.password_signup);
        name_signup = (EditText) findViewById(R.id.name_signup);
        gender_signup = (TextView) findViewById(R.id.gender_signup);
        age_signup = (EditText) findViewById(R.id.age_signup);
        height_signup= (TextView) findViewById(R.id.height_signup);
        weight_signup= (TextView) findViewById(R.id.weight_signup);


        // These look up the same ids as txtMale and txtFemale, so each pair of fields points to
        // one view object. The cast works only if the layout declares those views as Button or a
        // subclass; otherwise construction throws a ClassCastException.
        select_male_button_createprofile = (Button) findViewById(R.id.txtMale);
        select_female_button_createprofile = (Button) findViewById(R.id.txtFemale);        

        API.setFont(txtDone);
        // The two header labels use the medium face. The entry fields and the Done label use the
        // regular face.
        API.setFontMedium(txt_profile);
        API.setFontMedium(signup_txt);

        API.setFont(email_signup);
        API.setFont(password_signup);
        API.setFont(name_signup);
        API.setFont(gender_signup);
        API.setFont(age_signup);
        API.setFont(height_signup);
        API.setFont(weight_signup);
    }

    /**
     * This overloads View.setLayoutParams, so nothing calls it implicitly. All nine rows share one
     * full-width LinearLayout.LayoutParams that is 8.04% of the height tall, truncated: 1920 px
     * gives 154 px. Because the object is shared, a later change to it resizes every row. The
     * clear buttons and the back and next rows are not passed in, so they keep their XML sizes.
     */
    public void setLayoutParams(int width, int height) {

    	LinearLayout.LayoutParams rlParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (height*.0804f));

        rel_email_signup.setLayoutParams(rlParams);
        rel_password_signup.setLayoutParams(rlParams);
        rel_profile.setLayoutParams(rlParams);
        rel_name_signup.setLayoutParams(rlParams);
        rel_gender_signup.setLayoutParams(rlParams);
        rel_age_signup.setLayoutParams(rlParams);
        rel_height_signup.setLayoutParams(rlParams);
        rel_weight_signup.setLayoutParams(rlParams);
        rel_doneSignup.setLayoutParams(rlParams);
    }

    /**
     * Sizes are raw pixels (COMPLEX_UNIT_PX) taken as fractions of the height and truncated to
     * int. At 1920 px the 0.024 profile header is 46 px, the 0.031 sign-up title is 59 px, and
     * every field and the Done label are 53 px. txtMale and txtFemale are not resized here.
     */
    public void setTextViewTextSize(int width, int height) {
        txt_profile.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (height * .0240f));
        signup_txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (height * .0310f));
        email_signup.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (height * .0280f));
        password_signup.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (height * .0280f));
        name_signup.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (height * .0280f));
        gender_signup.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (height * .0280f));
        age_signup.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (height * .0280f));
        height_signup.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (height * .0280f));
        weight_signup.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (height * .0280f));
        txtDone.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (height * .0280f));
    }
}
