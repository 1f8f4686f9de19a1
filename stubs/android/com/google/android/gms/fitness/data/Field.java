// Stand-in for Google Fit (Play services fitness): a field of a Fit data type. No Fit service can
// be used here; fields only name the values of points the app builds itself.
package com.google.android.gms.fitness.data;

public final class Field {

    public static final Field FIELD_AVERAGE = new Field("average");
    public static final Field FIELD_ACTIVITY = new Field("activity");

    private final String name;

    Field(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
