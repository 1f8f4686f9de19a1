/*
 * Sends a password change as a background request and reports the outcome on the main thread.
 * doInBackground runs change, which posts the two passwords as form pairs and keeps the raw
 * response list in responseData. onPostExecute then reads that shared list to choose between
 * success and failure.
 */
package com.zalrirex.sleeptracker.Request.Task;

import android.content.Context;
import android.os.AsyncTask;

import com.zalrirex.sleeptracker.Class.API;
import com.zalrirex.sleeptracker.Request.Callback.ChangePasswordCallback;
import com.zalrirex.sleeptracker.Request.ENDPOINTS;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordTask extends AsyncTask<Void, Void, Void> {

    Context ctx;
    /**
     * Replaced by the list from API.getJSON; the status check and the failure message both read
     * it, and index 2 holds the body text when it has three entries.
     */
    ArrayList<String> responseData = new ArrayList<String>();
    ChangePasswordCallback callback;
    String NewPassword = "";
    String ConfirmPassword = "";
    JSONObject json_ob;


    public ChangePasswordTask() {

    }

    public ChangePasswordTask(String NewPassword, String ConfirmPassword,
                              ChangePasswordCallback callback, Context ctx) {
        this.ConfirmPassword = ConfirmPassword;
        this.NewPassword = NewPassword;
        this.callback = callback;
        this.ctx = ctx;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Void doInBackground(Void... params) {
        change();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Once the task is cancelled the callback is never called.
        if (!isCancelled()) {
            if (API.getStatusCode(responseData) == 200) {
                callback.onPasswordChange(true, "Success");
            } else {
                // On failure the callback gets the message taken from the response list, and both
                // that message and the status code are logged.
                callback.onPasswordChange(false, API.getMessage(responseData));
                API.log("Message: " + API.getMessage(responseData));
                API.log("Message STATUS CODE: " + API.getStatusCode(responseData));
            }
        }

    }

    void change() {

        List<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("NewPassword", NewPassword));

        params.add(new BasicNameValuePair("ConfirmPassword", ConfirmPassword));


        responseData = API.getJSON(ENDPOINTS.CHANGE_PASSWORD, "POST", null, params);

        // The body is parsed only for a 200 reply with exactly three entries; json_ob is only
        // logged, so the outcome depends on the status alone.
        if (API.getStatusCode(responseData) == 200
                && responseData.size() == 3) {

            try {

                json_ob = new JSONObject(responseData.get(2));
                API.log("JSON " + json_ob.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
