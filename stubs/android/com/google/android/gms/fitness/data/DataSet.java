// Stand-in for Google Fit (Play services fitness): a set of data points of one source. No Fit
// service can be used here, so a set only holds the points the app adds to it.
package com.google.android.gms.fitness.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DataSet {

    private final DataSource dataSource;
    private final List<DataPoint> dataPoints = new ArrayList<DataPoint>();

    private DataSet(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public static DataSet create(DataSource dataSource) {
        return new DataSet(dataSource);
    }

    /** A new point of this set's type, not yet added to the set. */
    public DataPoint createDataPoint() {
        return new DataPoint(dataSource.dataType);
    }

    public void add(DataPoint dataPoint) {
        // Added unchecked; real Fit rejects points of another source.
        dataPoints.add(dataPoint);
    }

    public List<DataPoint> getDataPoints() {
        return Collections.unmodifiableList(dataPoints);
    }

    public DataType getDataType() {
        return dataSource.dataType;
    }
}
