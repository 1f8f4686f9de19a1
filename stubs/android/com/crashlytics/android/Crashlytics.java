// Stand-in for Crashlytics crash reporting (Fabric): no crash-report server can be reached here
// and there is no API key, so this kit reports nothing.
package com.crashlytics.android;

public class Crashlytics {

    public Crashlytics() {
    }
}
