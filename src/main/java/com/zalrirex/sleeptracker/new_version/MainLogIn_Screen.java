/*
 * Shows the sign-in entry screen and sends each of its three buttons to another activity: login to
 * WelcomeScreen, account creation to Signup, and guest use to Home.
 */
package com.zalrirex.sleeptracker.new_version;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalrirex.sleeptracker.Class.API;
import com.zalrirex.sleeptracker.Intro.Signup;
import com.zalrirex.sleeptracker.Intro.WelcomeScreen;
import com.zalrirex.sleeptracker.Main.Start.Home;
import com.zalrirex.sleeptracker.R;

public class MainLogIn_Screen extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_login_screen);
        // Binding needs the inflated layout, so it follows setContentView, and it wires the
        // OnClick methods below to their button ids.
        ButterKnife.bind(this);
    }

    @OnClick(R.id.loginButton)
    public void startLogInClass() {
        // This screen is not finished here, so Back from WelcomeScreen or Signup returns to it.
        startActivity(new Intent(this, WelcomeScreen.class));
    }

    @OnClick(R.id.createButton)
    public void startCreateAccountClass() {
        startActivity(new Intent(this, Signup.class));
    }

    @OnClick(R.id.GuestButton)
    public void startGuestClass(){
        // As WelcomeScreen's guest row: the guest flag is kept and Home opens on a cleared stack.
        API.saveGuestBool(true);
        Intent i = new Intent(this, Home.class);
        // CLEAR_TASK with NEW_TASK removes every activity already in the task, so Back from Home
        // leaves the app instead of coming here.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();
        overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
    }

}
