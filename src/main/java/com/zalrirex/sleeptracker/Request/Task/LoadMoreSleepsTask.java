/*
 * Fetches a further page of sleeps from LOAD_MORE_SLEEPS, with ID appended to the endpoint, and
 * passes the parsed list to a LoadMoreSleepsCallback. There is no cache fallback. Success needs a
 * 200 response whose body parses as a JSON array; otherwise the callback gets false, the message
 * from API.getMessage and a null list. On success the raw array is saved under "user_sleeps",
 * replacing the earlier value.
 */
package com.zalrirex.sleeptracker.Request.Task;

import android.content.Context;
import android.os.AsyncTask;

import com.zalrirex.sleeptracker.Class.API;
import com.zalrirex.sleeptracker.Request.Arrays.GetSleepsArray;
import com.zalrirex.sleeptracker.Request.Callback.LoadMoreSleepsCallback;
import com.zalrirex.sleeptracker.Request.ENDPOINTS;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class LoadMoreSleepsTask extends AsyncTask<Void, Void, Void> {

    ArrayList<String> responseData = new ArrayList<String>();
    JSONArray json_arr;

    /**
     * Appended to the endpoint as is; with the default empty string the endpoint is requested with
     * nothing appended.
     */
    String ID = "";
    Context ctx;
    LoadMoreSleepsCallback callback;

    public LoadMoreSleepsTask() {
    }

    public LoadMoreSleepsTask(String ID, LoadMoreSleepsCallback callback, Context ctx) {

        this.ID = ID;
        this.callback = callback;
        this.ctx = ctx;

    }

    @Override
    protected void onPreExecute() {


    }

    @Override
    protected Void doInBackground(Void... params) {

        getSleeps();

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {

        if (isCancelled()) return;

        // A 200 with a body that did not parse leaves json_arr null, which is a failure too.
        if (API.getStatusCode(responseData) == 200 && json_arr != null) {

            callback.onLoadMoreSleeps(true, "Success", new GetSleepsArray(json_arr).getArray());
            // Saved after the callback, so code run synchronously from the callback still sees the
            // previous "user_sleeps" value.
            API.save("user_sleeps", json_arr.toString());

            API.log("LOAD more sleeps: " + json_arr.toString());

        } else {

            callback.onLoadMoreSleeps(false, API.getMessage(responseData), null);

            API.log("Message: " + API.getMessage(responseData));

        }


    }

    void getSleeps() {

        responseData = API.getJSON(ENDPOINTS.LOAD_MORE_SLEEPS + ID, "GET", null, null);
        int statusCode = API.getStatusCode(responseData);

        if (statusCode == 200) {

            // Only a three-element response is parsed, with its body at index 2.
            if (responseData.size() == 3) {
                try {
                    json_arr = new JSONArray(responseData.get(2));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

    }
}
