// Stand-in for the Facebook Android SDK (Facebook sign-in): the callback a sign-in reports to.
// No Facebook server can be reached here; see LoginButton for when each method is called.
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
