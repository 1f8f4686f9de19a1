// Stand-in for Google Fit (Play services fitness): the answer to a history read. No Fit service
// can be used here, so it holds no buckets and no data points; the app reads nothing from it.
package com.google.android.gms.fitness.result;

public final class DataReadResult {
}
