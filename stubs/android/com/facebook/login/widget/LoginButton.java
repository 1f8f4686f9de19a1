// Stand-in for the Facebook Android SDK's login button (Facebook sign-in): no Facebook login page
// or account can be used here. A click reports onCancel() unless a test has set a current token
// (AccessToken.setCurrentAccessTokenForTest); then onSuccess with that token. As with the real
// SDK, the callback registered through a CallbackManager answers a click on any login button of
// that screen: a button given no callback of its own uses the callback of the CallbackManager
// registered by a button of the same screen (same Context).
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class LoginButton extends Button {

    /**
     * The sign-in callback last registered with each CallbackManager. Weak both ways: the screen
     * owns the manager, and the registering button holds the callback.
     */
    private static final Map<CallbackManager, WeakReference<FacebookCallback<LoginResult>>> CALLBACKS =
            new WeakHashMap<CallbackManager, WeakReference<FacebookCallback<LoginResult>>>();
    /** The CallbackManager registered last from each screen. */
    private static final Map<Context, WeakReference<CallbackManager>> MANAGER_OF_SCREEN =
            new WeakHashMap<Context, WeakReference<CallbackManager>>();

    private CallbackManager callbackManager;
    /** Held here so the manager's weakly kept callback lives as long as this button. */
    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context) {
        super(context);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Kept only: there is no Facebook login page to ask for them. */
    public void setReadPermissions(List<String> permissions) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callbackManager = callbackManager;
        this.callback = callback;
        synchronized (CALLBACKS) {
            CALLBACKS.put(callbackManager, new WeakReference<FacebookCallback<LoginResult>>(callback));
            MANAGER_OF_SCREEN.put(getContext(), new WeakReference<CallbackManager>(callbackManager));
        }
    }

    /** Any click listener runs as usual, then the sign-in answers at once (no login page). */
    @Override
    public boolean performClick() {
        super.performClick();
        FacebookCallback<LoginResult> answer = findCallback();
        // Without a registered callback the click does nothing, whereas the real button still
        // opens the Facebook login.
        if (answer != null) {
            AccessToken token = AccessToken.getCurrentAccessToken();
            if (token == null) {
                answer.onCancel();
            } else {
                answer.onSuccess(new LoginResult(token));
            }
        }
        return true;
    }

    private FacebookCallback<LoginResult> findCallback() {
        synchronized (CALLBACKS) {
            CallbackManager manager = callbackManager;
            if (manager == null) {
                WeakReference<CallbackManager> ofScreen = MANAGER_OF_SCREEN.get(getContext());
                manager = ofScreen == null ? null : ofScreen.get();
            }
            WeakReference<FacebookCallback<LoginResult>> registered = manager == null ? null : CALLBACKS.get(manager);
            return registered == null ? null : registered.get();
        }
    }
}
