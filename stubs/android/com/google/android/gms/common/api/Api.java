// Stand-in for Google Play services (common API): the type of an API a GoogleApiClient is built
// with (Fitness.HISTORY_API, Fitness.SESSIONS_API). No Play services can run here; it is a name
// only.
package com.google.android.gms.common.api;

public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }
}
