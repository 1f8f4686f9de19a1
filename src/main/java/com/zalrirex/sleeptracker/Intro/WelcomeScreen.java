/*
 * Runs the entry screen, which offers email sign-in, email-first sign-up, Facebook sign-in and
 * guest access, all drawn by one custom initWelcomeScreen view. onCreate sets up API and the
 * Facebook SDK, resets three stored flags, and wires every control through setOnClickListener.
 * Facebook sign-in goes from the button's callback to a Graph "me" request, then to FacebookTask,
 * and ends in onFacebookLogin. Email sign-in goes from LoginTask to onLoginResult. The
 * rel_loadermex overlay is shown before each request and hidden in the matching callback, and the
 * Facebook fields carry Graph data from the request callback into onFacebookLogin.
 */
package com.zalrirex.sleeptracker.Intro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.zalrirex.sleeptracker.Class.API;
import com.zalrirex.sleeptracker.CustomControls.Graphs.Loader;
import com.zalrirex.sleeptracker.Main.Start.Home;
import com.zalrirex.sleeptracker.Main.UI.initWelcomeScreen;
import com.zalrirex.sleeptracker.R;
import com.zalrirex.sleeptracker.Request.Callback.LoginCallback;
import com.zalrirex.sleeptracker.Request.Callback.SignupFacebookCallback;
import com.zalrirex.sleeptracker.Request.Parsers.UserLogin;
import com.zalrirex.sleeptracker.Request.Task.FacebookTask;
import com.zalrirex.sleeptracker.Request.Task.LoginTask;

import io.fabric.sdk.android.services.concurrency.AsyncTask;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * Implements both task callback interfaces so FacebookTask and LoginTask can be handed this
 * activity and report their outcome back on it.
 */
public class WelcomeScreen extends Activity implements SignupFacebookCallback, LoginCallback {

  /**
   * Assigned in onCreate and stopped in onDestroy, so onDestroy depends on onCreate having run to
   * the point where this is created.
   */
  public AccessTokenTracker accessTokenTracker;
  /**
   * Receives the login activity results that onActivityResult forwards; the Facebook callback
   * registered in onCreate only fires through it.
   */
  public CallbackManager callbackManager;
  String fbUserName = "";
  float tabArrowX;
  /**
   * Snapshot of the sign-up email taken in beforeTextChanged, so between edits it can lag one
   * keystroke behind the field.
   */
  String email_signupTXT = "";
  String email_signinTXT = "";
  /**
   * Updated only when a sign-in is attempted or its result arrives, not while the user types.
   */
  String passwordTXT = "";
  /**
   * Filled by the Facebook callbacks; facebookEmail is later passed to Signup when the account
   * does not exist yet.
   */
  public String facebookAccessToken;
  public String facebookEmail;
  public String facebookId;
  public String facebookName;
  /**
   * Full-screen loading overlay, made visible before each network task and hidden again in the
   * result callbacks.
   */
  public RelativeLayout rel_loadermex;
  public static boolean isFacebookSignup = false;
  public initWelcomeScreen initWelcomeScreen;
  public com.zalrirex.sleeptracker.CustomControls.Graphs.Loader loader;
  public AccessToken accessToken;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    // A window feature must be requested before setContentView, so this call has to stay above the
    // layout inflation.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    // Initialised before any other API call made by this activity.
    API.init(this);
    // The SDK is initialised before the layout holding the Facebook button is inflated and before
    // the CallbackManager is created.
    FacebookSdk.sdkInitialize(getApplicationContext());
    callbackManager = CallbackManager.Factory.create();

    setContentView(R.layout.welcome_screen);
    // Each time the welcome screen is created these flags are reset to false; a successful
    // Facebook login sets ImLoggedWithFacebook back to true.
    API.saveBool("metric", false);
    API.saveBool("firstrun", false);
    API.saveBool("ImLoggedWithFacebook", false);


    initWelcomeScreen = (initWelcomeScreen) findViewById(R.id.initWelcomeScreen);
    // Sizes come from static fields on SplashScreenActivity, so those must already be set when
    // this activity starts.
    initWelcomeScreen.setLayoutParams(SplashScreenActivity.screenWidth, SplashScreenActivity.screenHeight);
    initWelcomeScreen.setTextViewTextSize(SplashScreenActivity.screenWidth, SplashScreenActivity.screenHeight);
    loader = (Loader) findViewById(R.id.loadermex);
    rel_loadermex = (RelativeLayout) findViewById(R.id.rel_loadermex);

    setOnClickListener();
    // The "email" permission matters because the Graph callback below reads the email field.
    initWelcomeScreen.signup_fb.setReadPermissions(Arrays.asList("email", "public_profile", "user_friends"));
    initWelcomeScreen.signup_fb.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
      @Override
      public void onSuccess(LoginResult loginResult) {
        // The raw token string is kept so FacebookTask can send it together with the email.
        facebookAccessToken = loginResult.getAccessToken().getToken();
        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
          @Override
          public void onCompleted(JSONObject object, GraphResponse response) {

            // A null object means the Graph request produced no data; nothing further happens and
            // the overlay is never shown.
            if (object != null) {
              // optString yields an empty string when a field is absent, for example when the
              // email permission was declined, so facebookEmail can be "".
              facebookEmail = object.optString("email");
              facebookId = object.optString("id");
              facebookName = object.optString("name");
              System.out.println("Facebook Email:" + facebookEmail);
              System.out.println("Facebook ID:" + facebookId);
              System.out.println("Facebook Name:" + facebookName);

              // Without a connection this branch is skipped, so the user gets no message on this
              // path.
              if (API.isConnected(getApplicationContext())) {
                rel_loadermex.setVisibility(View.VISIBLE);
                // This activity is handed over as the SignupFacebookCallback, whose
                // onFacebookLogin receives the outcome.
                FacebookTask signUpFacebookTask = new FacebookTask(facebookAccessToken, facebookEmail, WelcomeScreen.this, getApplication());
                signUpFacebookTask.execute();
              }
            }
          }
        });
        Bundle parameters = new Bundle();
        // More fields are requested than are read; only id, name and email are used above.
        parameters.putString("fields", "id, name, email, gender, birthday");
        request.setParameters(parameters);
        // Runs asynchronously, so onCompleted fires later, after onSuccess has returned.
        request.executeAsync();
      }

      @Override
      public void onCancel() {

      }

      @Override
      public void onError(FacebookException error) {
        // Any Facebook error is reported with the generic internet message, whatever its actual
        // cause.
        rel_loadermex.setVisibility(View.GONE);
        showFailMessage(API.strInternet);
      }
    });
    accessTokenTracker = new AccessTokenTracker() {
      @Override
      protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {

      }
    };

    // Holds the token current at creation time; it is not refreshed afterwards.
    accessToken = AccessToken.getCurrentAccessToken();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Forwarding to callbackManager is what delivers the Facebook login result to the
    // FacebookCallback; dropping this line would mean the login never completes here.
    callbackManager.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    accessTokenTracker.stopTracking();
  }

  /**
   * Called once from onCreate, after initWelcomeScreen has been found, because every listener
   * below dereferences its child views.
   */
  private void setOnClickListener() {

    initWelcomeScreen.sign_up.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The two tabs toggle the sign-up and sign-in panels in opposite ways, and arrow and
        // arrow1 mark which tab is active.
        initWelcomeScreen.signup_rel.setVisibility(View.VISIBLE);
        initWelcomeScreen.signin_rel.setVisibility(View.GONE);
        initWelcomeScreen.arrow.setVisibility(View.VISIBLE);
        initWelcomeScreen.arrow1.setVisibility(View.GONE);

      }
    });

    initWelcomeScreen.sign_in.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        initWelcomeScreen.signup_rel.setVisibility(View.GONE);
        initWelcomeScreen.signin_rel.setVisibility(View.VISIBLE);
        initWelcomeScreen.arrow.setVisibility(View.GONE);
        initWelcomeScreen.arrow1.setVisibility(View.VISIBLE);
      }
    });

    initWelcomeScreen.rel_guest.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Guest mode is stored, then Home is started with CLEAR_TASK and NEW_TASK so it becomes
        // the root of a fresh task and Back cannot return here.
        API.saveGuestBool(true);
        Intent i = new Intent(WelcomeScreen.this, Home.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();
        overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
      }
    });

    initWelcomeScreen.password_signin.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The keyboard's Done key on the password field starts the same login as rel_done_signin;
        // returning false leaves the event unconsumed so default handling still runs.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
          email_signinTXT = initWelcomeScreen.email_signin.getText().toString();
          passwordTXT = initWelcomeScreen.password_signin.getText().toString();
          if (API.isConnected(getApplicationContext())) {
            rel_loadermex.setVisibility(View.VISIBLE);
            System.out.println("Login email_signinTXT " + email_signinTXT);
            LoginTask task = new LoginTask(email_signinTXT, passwordTXT, WelcomeScreen.this, getApplicationContext());
            // Runs on the shared thread pool, and the result comes back through onLoginResult.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
          } else {
            rel_loadermex.setVisibility(View.GONE);
            showFailMessage(API.strInternet);
          }
        }
        return false;
      }
    });


    initWelcomeScreen.email_signup.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // This reads the text before the edit is applied. Typing a first letter into an empty
        // field sees "", so Next stays hidden; the second letter sees one character, and only then
        // do Next and clear appear.
        email_signupTXT = initWelcomeScreen.email_signup.getText().toString();
        if (email_signupTXT.length() > 0){
          initWelcomeScreen.rel_signup_next.setVisibility(View.VISIBLE);
          initWelcomeScreen.rel_email_clear_signup.setVisibility(View.VISIBLE);
          // A new listener is set on every edit, replacing the last one; it re-reads the field
          // when clicked, so it acts on the current text, not the snapshot.
          initWelcomeScreen.rel_signup_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              email_signupTXT = initWelcomeScreen.email_signup.getText().toString();
              // Signup is started without finishing this screen, so Back returns to the welcome
              // screen with the email still filled in.
              if (API.isEmailValid(email_signupTXT)){
                Intent i = new Intent(WelcomeScreen.this, Signup.class);
                i.putExtra("email",email_signupTXT);
                startActivity(i);
                overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
              }else{
                hideKeyboard();
                showFailMessage("Please add a valid email!");
              }
            }
          });
        } else {
          // Only Next is hidden here; the clear button keeps whatever visibility it had.
          initWelcomeScreen.rel_signup_next.setVisibility(View.GONE);
        }
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });

    initWelcomeScreen.email_signup.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Same check and navigation as the Next button, with slightly different error text.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
          email_signupTXT = initWelcomeScreen.email_signup.getText().toString();
          if (API.isEmailValid(email_signupTXT)){
            Intent i = new Intent(WelcomeScreen.this, Signup.class);
            i.putExtra("email",email_signupTXT);
            startActivity(i);
            overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
          }else{
            hideKeyboard();
            showFailMessage("Please add a valid email address!");
          }
        }
        return false;
      }
    });


    initWelcomeScreen.rel_email_clear_signup.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Tests the lagging snapshot, not the live text; this works because the clear button only
        // becomes visible once that snapshot is non-empty.
        if (!API.isBlank(email_signupTXT)) {
          initWelcomeScreen.email_signup.setText("");
          initWelcomeScreen.rel_signup_next.setVisibility(View.GONE);
          initWelcomeScreen.rel_email_clear_signup.setVisibility(View.GONE);
        }

      }
    });

    initWelcomeScreen.email_signin.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        // Unlike the sign-up watcher, this uses the text after the edit, so the clear button
        // appears on the first typed character.
        if (s.length() > 0) {
          initWelcomeScreen.rel_email_clear_signin.setVisibility(View.VISIBLE);
        } else {
          initWelcomeScreen.rel_email_clear_signin.setVisibility(View.GONE);
        }
      }
    });

    initWelcomeScreen.rel_email_clear_signin.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Reads the live field rather than email_signinTXT, which is only set on login attempts.
        if (!API.isBlank(initWelcomeScreen.email_signin.getText().toString())) {
          initWelcomeScreen.email_signin.setText("");
          initWelcomeScreen.rel_email_clear_signin.setVisibility(View.GONE);
        }
      }
    });

    initWelcomeScreen.rel_forgot_password.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent i = new Intent(WelcomeScreen.this, ForgotPassword.class);
        startActivity(i);
        overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
      }
    });

    initWelcomeScreen.password_signin.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        // When the password field gains focus, Done is shown and the email clear and
        // forgot-password buttons are hidden; losing focus changes nothing.
        if (hasFocus) {
          initWelcomeScreen.rel_done_signin.setVisibility(View.VISIBLE);
          initWelcomeScreen.rel_email_clear_signin.setVisibility(View.GONE);
          initWelcomeScreen.rel_forgot_password.setVisibility(View.GONE);
        }
      }
    });

    initWelcomeScreen.email_signin.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
          // When the email field regains focus, Done is shown only if a password is present,
          // otherwise forgot-password is shown. The clear button follows whether the email text is
          // empty.
          if (initWelcomeScreen.password_signin.getText().length() > 0) {
            if (initWelcomeScreen.email_signin.getText().length() > 0) {
              initWelcomeScreen.rel_email_clear_signin.setVisibility(View.VISIBLE);
            } else {
              initWelcomeScreen.rel_email_clear_signin.setVisibility(View.GONE);
            }
            initWelcomeScreen.rel_done_signin.setVisibility(View.VISIBLE);
            initWelcomeScreen.rel_forgot_password.setVisibility(View.GONE);
          } else {
            initWelcomeScreen.rel_done_signin.setVisibility(View.GONE);
            if (initWelcomeScreen.email_signin.getText().length() > 0) {
              initWelcomeScreen.rel_email_clear_signin.setVisibility(View.VISIBLE);
            } else {
              initWelcomeScreen.rel_email_clear_signin.setVisibility(View.GONE);
            }
            initWelcomeScreen.rel_forgot_password.setVisibility(View.VISIBLE);
          }
        }
      }
    });

    initWelcomeScreen.rel_done_signin.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        // Same login flow as the password field's Done key; both paths must be kept in step.
        email_signinTXT = initWelcomeScreen.email_signin.getText().toString();
        passwordTXT = initWelcomeScreen.password_signin.getText().toString();
        if (API.isConnected(getApplicationContext())) {
          rel_loadermex.setVisibility(View.VISIBLE);
          System.out.println("Login email_signinTXT " + email_signinTXT);
          LoginTask task = new LoginTask(email_signinTXT, passwordTXT, WelcomeScreen.this, getApplicationContext());
          task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
          rel_loadermex.setVisibility(View.GONE);
          showFailMessage(API.strInternet);
        }
      }
    });

    initWelcomeScreen.rel_password_clear_signin.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // passwordTXT only changes on a login attempt, so if a password is typed but never
        // submitted it stays "" and this click does nothing.
        if (!API.isBlank(passwordTXT)) {
          initWelcomeScreen.password_signin.setText("");
          initWelcomeScreen.rel_forgot_password.setVisibility(View.VISIBLE);
          initWelcomeScreen.rel_done_signin.setVisibility(View.GONE);
          initWelcomeScreen.rel_password_clear_signin.setVisibility(View.GONE);
        }
      }
    });

  }

  /**
   * Builds a one-button alert from the custom layout; only txt_option1 gets a listener, and it
   * dismisses the dialog.
   */
  private void showFailMessage(String status) {
    // A request may answer after the user has left the screen; its window is gone then.
    if (isFinishing()) {
      return;
    }

    // Inflated with a null parent because the dialog supplies its own container.
    View alertLayout = this.getLayoutInflater().inflate(R.layout.custom_alert, null);

    TextView txt_alertTitle = (TextView) alertLayout.findViewById(R.id.txt_alertTitle);
    TextView txt_option1 = (TextView) alertLayout.findViewById(R.id.txt_option1);
    TextView txt_option2 = (TextView) alertLayout.findViewById(R.id.txt_option2);

    API.setFont(txt_alertTitle);
    API.setFontMedium(txt_option1);
    API.setFontMedium(txt_option2);

    // Concatenating with "" keeps a null status from being passed on; it is shown as the text
    // "null".
    txt_alertTitle.setText("" + status);

    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setView(alertLayout);
    final AlertDialog alert = builder.create();
    // Checked again because the dialog is shown on this activity's window, which must still be
    // alive.
    if (!isFinishing()) {
      alert.show();
    }

    txt_option1.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // alert is final and assigned before this listener exists, so the null check never fails.
        if (alert != null) {
          alert.dismiss();
        }
      }
    });

  }

  /**
   * Does nothing when no view has focus, and any exception from the input service is swallowed.
   */
  private void hideKeyboard() {

    try {
      View view = WelcomeScreen.this.getCurrentFocus();
      if (view != null) {
        InputMethodManager inputManager = (InputMethodManager) WelcomeScreen.this.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
      }
    } catch (Exception ignored) {
    }
  }

  @Override
  public void onFacebookLogin(boolean success, String message, UserLogin user) {
    // On success the Facebook flag is stored. An unknown user goes to Signup with facebookEmail,
    // which may be empty, and a known user goes to Home. Both calls finish this activity so Back
    // does not return here.
    if (success == true) {
      rel_loadermex.setVisibility(View.GONE);
      API.saveBool("ImLoggedWithFacebook", true);
      if (user.getExists() == false) {
        Intent i = new Intent(WelcomeScreen.this, Signup.class);
        i.putExtra("facebookEmail", facebookEmail);
        startActivity(i);
        finish();
        overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);

      } else {
        Intent i = new Intent(WelcomeScreen.this, Home.class);
        startActivity(i);
        finish();
        overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
      }
    } else {
      rel_loadermex.setVisibility(View.GONE);
      // The task's message is shown as given, with null turned into "null".
      showFailMessage("" + message);
    }
  }

  @Override
  public void onLoginResult(boolean success, String message, UserLogin user) {
    // Unlike the guest path, Home is started without task-clearing flags; finish() alone removes
    // this screen from the back stack.
    if (success == true) {
      rel_loadermex.setVisibility(View.GONE);
      Intent i = new Intent(WelcomeScreen.this, Home.class);
      startActivity(i);
      finish();
      overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
    } else {
      rel_loadermex.setVisibility(View.GONE);
      hideKeyboard();
      // The fields are re-read to pick a local message before the server message. For example, an
      // empty email with password "x" shows "Please enter an e-mail address!", an email that
      // isEmailValid rejects shows the valid-address prompt, and any other case shows the task's
      // message.
      email_signinTXT = initWelcomeScreen.email_signin.getText().toString();
      passwordTXT = initWelcomeScreen.password_signin.getText().toString();
      if (API.isBlank(email_signinTXT) && !API.isBlank(passwordTXT)){
        showFailMessage("Please enter an e-mail address!");
      } else  if (!API.isEmailValid(email_signinTXT)){
        showFailMessage("Please enter a valid e-mail address!");
      }else{
      showFailMessage("" + message);
      }
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Start and stop are reported in pairs, matching onStart and onStop.
    GoogleAnalytics.getInstance(this).reportActivityStart(this);

  }

  @Override
  protected void onStop() {
    super.onStop();
    GoogleAnalytics.getInstance(this).reportActivityStop(this);
  }
}
