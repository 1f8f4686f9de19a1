/*
 * Loads the user's sleep list, merges it with sleeps queued locally while offline, and delivers
 * the combined list to a GetSleepsCallback. The history stored under "getSleepHistory" is parsed
 * into json_arr before the request, and a parsed response replaces it, so the server part falls
 * back to the cached list. The queue is read through API.getFailedMeasures(), the same store
 * PostSleepTask appends to. Unless the task is cancelled, the callback reports success in every
 * case, even when nothing could be fetched.
 */
package com.zalrirex.sleeptracker.Request.Task;

import android.content.Context;
import android.os.AsyncTask;

import com.zalrirex.sleeptracker.Class.API;
import com.zalrirex.sleeptracker.Request.Arrays.GetSleepsArray;
import com.zalrirex.sleeptracker.Request.Callback.GetSleepsCallback;
import com.zalrirex.sleeptracker.Request.ENDPOINTS;
import com.zalrirex.sleeptracker.Request.Parsers.GetSleeps;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class GetSleepsTask extends AsyncTask<Void, Void, Void> {

    ArrayList<String> responseData = new ArrayList<String>();
    JSONArray json_arr;

    /**
     * Read at construction on the creating thread, before the task executes.
     */
    String fromShared = API.getFromPrefs("getSleepHistory");
    Context ctx;
    GetSleepsCallback callback;

    public GetSleepsTask() {
    }

    public GetSleepsTask(GetSleepsCallback getSleepsCallback, Context ctx) {
        this.callback = getSleepsCallback;
        this.ctx = ctx;
    }

    @Override
    protected void onPreExecute() {
        // Parses the cached history early so json_arr already holds it if the request fails;
        // invalid stored text leaves json_arr null.
        if(fromShared != null){
            try {
                json_arr = new JSONArray(fromShared);
                GetSleepsArray cachedSleeps = new GetSleepsArray(json_arr);
                cachedSleeps.getArray();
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

        if (json_arr != null) {

            ArrayList<GetSleeps> array = new ArrayList<GetSleeps>();
            GetSleepsArray fetchedSleeps = new GetSleepsArray(json_arr);
            ArrayList<GetSleeps> tempArray = fetchedSleeps.getArray();

            API.log("tempArray=" + tempArray.size());

            // Saved before json_arr is reused for the queued sleeps below, so the cache holds only
            // server data.
            API.save("getSleepHistory", json_arr.toString());

            // Locally queued (not yet uploaded) sleeps come first
            ArrayList<GetSleeps> tempArray2 = new ArrayList<GetSleeps>();
            try {
                // An empty string means nothing is queued; tempArray2 then stays empty and the
                // result is the server list alone.
                if(!API.getFailedMeasures().equalsIgnoreCase("")) {
                    json_arr = new JSONArray(API.getFailedMeasures());

                    GetSleepsArray getSleepsArray = new GetSleepsArray(json_arr);
                    tempArray2 = getSleepsArray.getArray();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Example: 2 queued and 5 fetched sleeps give a list of 7, with the queued two at
            // indices 0 and 1.
            tempArray2.addAll(tempArray);

            API.log("tempArray2=" + tempArray2.size());

            callback.onGetSleeps(true, "Success", tempArray2);

        } else {

            // Reached only with no valid cache and no parsed response; the result holds just the
            // queued sleeps, or is empty.
            ArrayList<GetSleeps> tempArray2 = new ArrayList<GetSleeps>();
            try {
                if(!API.getFailedMeasures().equalsIgnoreCase("")) {
                    json_arr = new JSONArray(API.getFailedMeasures());

                    GetSleepsArray getSleepsArray = new GetSleepsArray(json_arr);
                    tempArray2 = getSleepsArray.getArray();
                } else {
                    json_arr = new JSONArray();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            API.log("tempArray2=" + tempArray2.size());

            callback.onGetSleeps(true, "Success", tempArray2);

        }

    }

    void getSleeps() {

        responseData = API.getJSON(ENDPOINTS.SLEEPS, "GET", null, null);
        int statusCode = API.getStatusCode(responseData);

        if (statusCode == 200) {
            // Only a three-element 200 response is parsed, with its body at index 2; a parse
            // failure keeps the cached array in json_arr.
            if (responseData.size() == 3) {
                try {
                    json_arr = new JSONArray(responseData.get(2));
                    System.out.println("SLEEEP WEEKLY" + json_arr.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
