// Stand-in for Google Fit (Play services fitness): the Fit data types the app names. No Fit
// service can be used here; the names and fields are those of Google Fit.
package com.google.android.gms.fitness.data;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class DataType {

    public static final DataType TYPE_STEP_COUNT_DELTA =
            new DataType("com.google.step_count.delta", new Field("steps"));
    /**
     * Unequal to TYPE_STEP_COUNT_DELTA here; real DataType compares name and fields.
     */
    public static final DataType AGGREGATE_STEP_COUNT_DELTA =
            new DataType("com.google.step_count.delta", new Field("steps"));
    public static final DataType TYPE_ACTIVITY_SAMPLE =
            new DataType("com.google.activity.sample", Field.FIELD_ACTIVITY, new Field("confidence"));

    private final String name;
    private final List<Field> fields;

    private DataType(String name, Field... fields) {
        this.name = name;
        this.fields = Collections.unmodifiableList(Arrays.asList(fields));
    }

    public String getName() {
        return name;
    }

    public List<Field> getFields() {
        return fields;
    }
}
