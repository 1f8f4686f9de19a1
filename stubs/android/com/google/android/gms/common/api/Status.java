// Stand-in for Google Play services (common API): the status of a call. No Play services can run
// here, so the Fit stand-in only ever answers with a failed status.
package com.google.android.gms.common.api;

public final class Status {

    private final int statusCode;

    /** As in Play services, a code of 0 or less is a success. */
    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        return statusCode <= 0;
    }
}
