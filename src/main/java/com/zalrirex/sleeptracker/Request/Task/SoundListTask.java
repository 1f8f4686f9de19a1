/*
 * Fetches the sound list from the URL in the "sounds.url" system property, or a built-in default,
 * and passes it to a SoundListCallback as a SoundListArray list. Success depends only on a 200
 * status. In both outcomes the message passed comes from API.getMessage.
 */
package com.zalrirex.sleeptracker.Request.Task;

import android.content.Context;
import android.os.AsyncTask;

import com.zalrirex.sleeptracker.Class.API;
import com.zalrirex.sleeptracker.Request.Arrays.SoundListArray;
import com.zalrirex.sleeptracker.Request.Callback.SoundListCallback;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

public class SoundListTask extends AsyncTask<Void, Void, Void> {

    ArrayList<String> responseData = new ArrayList<String>();
    JSONArray json_ob;

    Context ctx;
    SoundListCallback callback;

    public SoundListTask() {
    }

    public SoundListTask(SoundListCallback callback, Context ctx) {
        this.callback = callback;
        this.ctx = ctx;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected Void doInBackground(Void... params) {

        getSoundList();

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {

        if (isCancelled()) return;

        if (API.getStatusCode(responseData) == 200) {
            callback.onSoundList(true, API.getMessage(responseData), new SoundListArray(json_ob).getArrayList());
        } else {
            callback.onSoundList(false, API.getMessage(responseData), null);
        }

    }

    void getSoundList() {

        // An empty list rather than null is passed, so no parameters are added to the request.
        List<NameValuePair> param = new ArrayList<NameValuePair>();

        // The property is read when the request runs, so a value set before execute changes the
        // target URL.
        responseData = API.getJSON(System.getProperty("sounds.url", "http://sounds.example/stt/"), "GET", null, param);
        int statusCode = API.getStatusCode(responseData);

        if (statusCode == 200) {
            // A body that is not a JSON array is ignored silently, leaving json_ob null.
            if (responseData.size() == 3) {
                try {
                    json_ob = new JSONArray(responseData.get(2));
                    API.log("JSON " + json_ob.toString());
                } catch (JSONException e) {
                }
            }
        }

    }
}
