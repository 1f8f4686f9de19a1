package com.zalrirex.sleeptracker.new_version;

import android.app.Activity;
import android.os.Bundle;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalrirex.sleeptracker.R;

public class MainLogIn_Screen extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_login_screen);
        // Binding must follow setContentView, because ButterKnife looks up the click target views
        // in the inflated layout and fails if they are absent.
        ButterKnife.bind(this);
    }

    /**
     * Each click handler's id must exist in main_login_screen.
     */
    @OnClick(R.id.loginButton)
    public void startLogInClass() {

    }

    @OnClick(R.id.createButton)
    public void startCreateAccountClass() {

    }

    @OnClick(R.id.GuestButton)
    public void startGuestClass(){

    }

}
