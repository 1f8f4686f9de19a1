// Stand-in for the Facebook Android SDK (Facebook sign-in): no Facebook login activity can run
// here, so no activity result is ever one of ours. The sign-in callback a LoginButton registers
// with this manager is kept by LoginButton (per manager) and answers the clicks of the screen's
// login buttons.
package com.facebook;

import android.content.Intent;

public final class CallbackManager {

    private CallbackManager() {
    }

    public static class Factory {

        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /** Sign-in results are delivered on the click itself here, never through an activity result. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns nothing, unlike the real executeAsync, which returns the task it starts.
        return false;
    }
}
