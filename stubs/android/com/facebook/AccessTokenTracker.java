// Stand-in for the Facebook Android SDK (Facebook sign-in): no Facebook server can be reached
// here; the current token only changes when a test sets it (AccessToken's test hook), and a
// tracker that is tracking is told of that change.
package com.facebook;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

public abstract class AccessTokenTracker {

    /** Trackers that have not stopped; weak so a screen that never stops its tracker can go. */
    private static final Set<AccessTokenTracker> TRACKING =
            Collections.newSetFromMap(new WeakHashMap<AccessTokenTracker, Boolean>());

    /** Tracking starts at once, as with the real SDK. */
    public AccessTokenTracker() {
        synchronized (TRACKING) {
            TRACKING.add(this);
        }
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void stopTracking() {
        synchronized (TRACKING) {
            TRACKING.remove(this);
        }
    }

    static void notifyChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
        List<AccessTokenTracker> trackers;
        synchronized (TRACKING) {
            trackers = new ArrayList<AccessTokenTracker>(TRACKING);
        }
        for (AccessTokenTracker tracker : trackers) {
            // Called at once on the setting thread, unlike the real SDK's main-thread broadcast.
            tracker.onCurrentAccessTokenChanged(oldAccessToken, currentAccessToken);
        }
    }
}
