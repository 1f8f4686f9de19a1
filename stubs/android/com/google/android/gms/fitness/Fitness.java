// Stand-in for Google Fit (Play services fitness): no Fit service or Google account can be used
// here. A read returns no data points and an insert a failed status, at once, with or without a
// client (the app may pass a client that was never built).
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResult;

import java.util.concurrent.TimeUnit;

public final class Fitness {

    /** Play services' CommonStatusCodes.API_NOT_CONNECTED: there is no Fit service to reach. */
    private static final int API_NOT_CONNECTED = 17;

    private Fitness() {
    }

    public static final Api HISTORY_API = new Api("Fitness.HISTORY_API");
    public static final Api SESSIONS_API = new Api("Fitness.SESSIONS_API");

    public static final HistoryApi HistoryApi = new NoFitHistory();

    private static final class NoFitHistory implements HistoryApi {

        @Override
        public PendingResult<DataReadResult> readData(GoogleApiClient client, DataReadRequest request) {
            return new PendingResult<DataReadResult>() {
                @Override
                public DataReadResult await(long time, TimeUnit units) {
                    // The timeout is ignored; a real await blocks up to it for the answer.
                    return new DataReadResult();
                }
            };
        }

        @Override
        public PendingResult<Status> insertData(GoogleApiClient client, DataSet dataSet) {
            return new PendingResult<Status>() {
                @Override
                public Status await(long time, TimeUnit units) {
                    return new Status(API_NOT_CONNECTED);
                }
            };
        }
    }
}
