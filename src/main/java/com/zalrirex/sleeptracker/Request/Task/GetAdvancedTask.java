/*
 * Fetches advanced sleep statistics for one date and caches them. getAdvanced sends a GET and
 * parses a 200 reply into json_ob. onPostExecute hands a GetAdvanced built from it to the
 * callback, then stores the same JSON under the Advanced key.
 */
package com.zalrirex.sleeptracker.Request.Task;

import android.content.Context;
import android.os.AsyncTask;

import com.zalrirex.sleeptracker.Class.API;
import com.zalrirex.sleeptracker.Request.Callback.GetAdvancedCallback;
import com.zalrirex.sleeptracker.Request.ENDPOINTS;
import com.zalrirex.sleeptracker.Request.Parsers.GetAdvanced;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAdvancedTask extends AsyncTask<Void, Void, Void> {

    Context ctx;
    ArrayList<String> responseData = new ArrayList<String>();
    GetAdvancedCallback callback;
    String _currentDate = "";
    /**
     * Read once when the task object is created, so it holds whatever was stored under Advanced at
     * that moment, not this run's result.
     */
    String fromShared = API.getFromPrefs("Advanced");
    JSONObject json_ob;

    public GetAdvancedTask() {

    }

    public GetAdvancedTask(GetAdvancedCallback callback, Context ctx,
                           String date) {
        this.callback = callback;
        this.ctx = ctx;
        // Appended to the query string as given, so it must already be in the form the endpoint
        // expects.
        _currentDate = date;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Void doInBackground(Void... params) {
        getAdvanced();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (!isCancelled()) {
            // Only success is reported: a failed or unparsable reply, or cancellation, produces no
            // callback at all.
            if(json_ob!=null){
            callback.onGetAdvanced(true, "Success", new GetAdvanced(json_ob));
                API.save("Advanced", json_ob.toString());}
        }

    }

    void getAdvanced() {
        responseData = API.getJSON(ENDPOINTS.BASE_URL + "api/sleep/stats/advanced?date=" + _currentDate, "GET", null, null);

        if (API.getStatusCode(responseData) == 200
                && responseData.size() == 3) {

            // A body that is not valid JSON leaves json_ob null without any trace.
            try {

                json_ob = new JSONObject(responseData.get(2));
                API.log("JaneDoe advanced: " + json_ob.toString());

            } catch (JSONException e) {
            }
        }
    }
}
