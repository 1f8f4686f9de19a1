// Stand-in for Google Fit (Play services fitness) History API: no Fit service or Google account
// can be used here, so a read returns no data points and an insert a failed status.
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResult;

public interface HistoryApi {

    PendingResult<DataReadResult> readData(GoogleApiClient client, DataReadRequest request);

    PendingResult<Status> insertData(GoogleApiClient client, DataSet dataSet);
}
