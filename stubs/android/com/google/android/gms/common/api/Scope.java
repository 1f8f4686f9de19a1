// Stand-in for Google Play services (common API): an OAuth scope asked for by a GoogleApiClient.
// No Play services or Google account can be used here, so it is never granted.
package com.google.android.gms.common.api;

public final class Scope {

    private final String scopeUri;

    public Scope(String scopeUri) {
        this.scopeUri = scopeUri;
    }
}
