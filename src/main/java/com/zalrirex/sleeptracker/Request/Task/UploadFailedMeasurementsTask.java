/*
 * Re-sends one queued sleep body to POST_SLEEP in the background, with no callback. The result is
 * only logged, and only when a 200 response parses as a JSON array. onPostExecute does nothing, so
 * this task neither touches the stored queue nor reports the outcome.
 */
package com.zalrirex.sleeptracker.Request.Task;

import android.os.AsyncTask;

import com.zalrirex.sleeptracker.Class.API;
import com.zalrirex.sleeptracker.Request.ENDPOINTS;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadFailedMeasurementsTask extends AsyncTask<Void, Void, Void> {

    ArrayList<String> responseData = new ArrayList<String>();
    JSONArray json_arr;
    private JSONObject uploadResult;
    private String bpm;
    private String activity;
    private JSONArray measurevalues;

    JSONObject body;

    /**
     * Posted unchanged to the endpoint PostSleepTask uses, so a body from that task's queue can be
     * passed as is.
     */
    public UploadFailedMeasurementsTask(JSONObject body) {

        this.body = body;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected Void doInBackground(Void... params) {

        uploadSleep();

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {

    }

    public void uploadSleep() {

        // Sent as a JSON body with no form parameters.
        responseData = API.getJSON(ENDPOINTS.POST_SLEEP, "POST", body, null);
        int statusCode = API.getStatusCode(responseData);

        if (statusCode == 200) {
            // Only a three-element response is parsed, with its body at index 2; parse errors are
            // swallowed.
            if (responseData.size() == 3) {
                try {
                    json_arr = new JSONArray(responseData.get(2));

                    API.log("JSON getSleeps(): " + json_arr.toString());

                } catch (JSONException e) {
                }
            }
        }

    }
}
