// Stand-in for Google Fit (Play services fitness): the value of one field of a data point. No Fit
// service can be used here; it only keeps what the app sets.
package com.google.android.gms.fitness.data;

public final class Value {

    private Integer intValue;

    Value() {
    }

    public void setInt(int value) {
        intValue = value;
    }

    /** The app logs values by string concatenation. */
    @Override
    public String toString() {
        return intValue == null ? "unset" : String.valueOf(intValue);
    }
}
