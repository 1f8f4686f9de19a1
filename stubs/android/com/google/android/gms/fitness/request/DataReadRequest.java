// Stand-in for Google Fit (Play services fitness): a history read request. No Fit service can be
// used here; the request is never sent anywhere, so what it asks for is not kept.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataType;

import java.util.concurrent.TimeUnit;

public final class DataReadRequest {

    private DataReadRequest() {
    }

    public static final class Builder {

        public Builder() {
        }

        public Builder aggregate(DataType inputDataType, DataType outputDataType) {
            return this;
        }

        public Builder bucketByTime(int duration, TimeUnit timeUnit) {
            return this;
        }

        public Builder setTimeRange(long start, long end, TimeUnit timeUnit) {
            return this;
        }

        public DataReadRequest build() {
            // No checks; real Fit requires a time range here.
            return new DataReadRequest();
        }
    }
}
