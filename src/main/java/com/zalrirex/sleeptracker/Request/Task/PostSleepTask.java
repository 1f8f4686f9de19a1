/*
 * Uploads one recorded sleep (start, quality figures, notes and a graph array) to POST_SLEEP and
 * reports the returned sleep list to a PostSleepCallback. postSleep builds the request into the
 * body field on the background thread. onPostExecute reads body again to queue the sleep when the
 * device is offline. The queue is a JSON array kept as a string through API.getFailedMeasures and
 * API.saveFailedMeasures, and GetSleepsTask lists its entries ahead of server data. The callback
 * runs before the offline check, so a sleep can be reported as failed and also queued in the same
 * call.
 */
package com.zalrirex.sleeptracker.Request.Task;

import android.content.Context;
import android.os.AsyncTask;

import com.zalrirex.sleeptracker.Class.API;
import com.zalrirex.sleeptracker.Request.Arrays.GetSleepsArray;
import com.zalrirex.sleeptracker.Request.Callback.PostSleepCallback;
import com.zalrirex.sleeptracker.Request.ENDPOINTS;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostSleepTask extends AsyncTask<Void, Void, Void> {

    ArrayList<String> responseData = new ArrayList<String>();
    JSONArray json_arr;
    /**
     * Replaced by the constructor argument and sent as the "Graph" field.
     */
    private JSONArray graph_array = new JSONArray();

    JSONObject body;
    private String Start;
    private String Efficiency;
    private String Interruptions;
    private String Debt;
    private String YouWokeUp;
    private String YouDreamt;
    private String Location;
    private String Note;

    Context ctx;
    PostSleepCallback callback;

    public PostSleepTask(String Start, String Efficiency, String Interruptions, String Debt, String YouWokeUp, String YouDreamt, String Location, String Note, JSONArray graph_array, PostSleepCallback postSleepCallback, Context ctx) {

        this.Start = Start;
        this.Efficiency = Efficiency;
        this.Interruptions = Interruptions;
        this.Debt = Debt;
        this.YouWokeUp = YouWokeUp;
        this.YouDreamt = YouDreamt;
        this.Location = Location;
        this.Note = Note;

        this.callback = postSleepCallback;
        this.graph_array = graph_array;
        this.ctx = ctx;

    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Void doInBackground(Void... params) {

        postSleep();

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {

        // Success is judged by status alone; the list comes from json_arr, set in postSleep from
        // the three-element response body.
        if (API.getStatusCode(responseData) == 200) {
            callback.onPostSleep(true, "Success", new GetSleepsArray(json_arr).getArray());
        } else {
            callback.onPostSleep(false, API.getMessage(responseData), null);
        }

        // Offline: queue the sleep locally so it can be uploaded later
        if (!API.isConnected(ctx)) {
            JSONArray jsonArray = null;
            try {
                // An empty stored string starts a new queue; otherwise the body is appended after
                // the entries already queued, so a queue of 2 becomes 3.
                if (API.getFailedMeasures().equalsIgnoreCase("")) {
                    jsonArray = new JSONArray();
                } else {
                    jsonArray = new JSONArray(API.getFailedMeasures());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            assert jsonArray != null;
            // body is built in postSleep on the background thread, so it is set by the time
            // onPostExecute runs.
            jsonArray.put(body);
            API.log("SAVE SHARED: " + jsonArray.toString());
            API.saveFailedMeasures(jsonArray.toString());
        }

    }

    void postSleep() {

        body = new JSONObject();
        try {
            // Values are put as received; under org.json semantics a null value leaves its key out
            // of the body.
            body.put("Start", Start);
            body.put("Efficiency", Efficiency);
            body.put("Interruptions", Interruptions);
            body.put("Debt", Debt);
            body.put("YouWokeUp", YouWokeUp);
            body.put("YouDreamt", YouDreamt);
            body.put("Location", Location);
            body.put("Note", Note);
            body.put("Graph", graph_array);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        API.log("BODY : " + body.toString());

        // Sent as a JSON body with no form parameters.
        responseData = API.getJSON(ENDPOINTS.POST_SLEEP, "POST", body, null);
        int statusCode = API.getStatusCode(responseData);

        if (statusCode == 200) {
            // Only a three-element response is parsed, with its body at index 2.
            if (responseData.size() == 3) {
                try {
                    json_arr = new JSONArray(responseData.get(2));

                    API.log("JSON getSleeps(): " + json_arr.toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
