/*
 * Fetches yearly sleep statistics for a given year and UTC offset on a background thread and hands
 * them to a GetMWDSleepsCallback as a GetAllStats. Before the request, the JSON saved under
 * "grafi_history" is parsed into json_ob, and a successfully parsed response replaces it. A failed
 * request therefore still delivers the previously cached stats. Whatever json_ob holds at the end
 * is saved back under the same key.
 */
package com.zalrirex.sleeptracker.Request.Task;

import android.content.Context;
import android.os.AsyncTask;

import com.zalrirex.sleeptracker.Class.API;
import com.zalrirex.sleeptracker.Request.Callback.GetMWDSleepsCallback;
import com.zalrirex.sleeptracker.Request.ENDPOINTS;
import com.zalrirex.sleeptracker.Request.Parsers.GetAllStats;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMWDSleepsTask extends AsyncTask<Void, Void, Void> {

    ArrayList<String> responseData = new ArrayList<String>();
    JSONObject json_ob;

    /**
     * Read when the task object is constructed, on the creating thread, not when the task
     * executes.
     */
    String fromShared = API.getFromPrefs("grafi_history");
    String year;
    String timeZone;
    Context ctx;
    GetMWDSleepsCallback callback;

    public GetMWDSleepsTask() {
    }

    public GetMWDSleepsTask(GetMWDSleepsCallback getMWDSleepsCallback, String year, String timeZone, Context ctx) {
        this.callback = getMWDSleepsCallback;
        this.year = year;
        this.timeZone = timeZone;
        this.ctx = ctx;
    }

    @Override
    protected void onPreExecute() {
        // Pre-loads json_ob as the fallback result; if the stored text is not valid JSON, the
        // constructor throws and json_ob stays null.
        if (fromShared != null) {
            try {
                json_ob = new JSONObject(fromShared);
                GetAllStats cachedStats = new GetAllStats(json_ob);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    protected Void doInBackground(Void... params) {

        getSleeps();

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {

        if (isCancelled()) return;

        // json_ob is null only when there was no valid cache and the request gave no parseable
        // JSON; the callback is then never called.
        if (json_ob != null) {

            callback.onGetMWDSleeps(true, "Success", new GetAllStats(json_ob));
            API.save("grafi_history", json_ob.toString());
            API.log("ALL STATS:  " + json_ob.toString());

        }

    }

    void getSleeps() {

        // Example: year "2020" and timeZone "+2" give
        // ".../api/sleep/stats?year=2020&utcOffset=+2"; both values are concatenated without URL
        // encoding.
        responseData = API.getJSON(ENDPOINTS.BASE_URL + "api/sleep/stats?year=" + year + "&" + "utcOffset=" + timeZone, "GET", null, null);
        int statusCode = API.getStatusCode(responseData);

        if (statusCode == 200) {
            // Only a three-element response is parsed, with its body taken from index 2; any other
            // status or shape, or a parse failure, leaves json_ob as loaded from the cache.
            if (responseData.size() == 3) {
                try {
                    json_ob = new JSONObject(responseData.get(2));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
