/*
 * Asks the server to start password recovery for a username in the background and reports success
 * or the server's message on the main thread. forgotPassword posts the username as a form pair and
 * leaves the response list in responseData for onPostExecute.
 */
package com.zalrirex.sleeptracker.Request.Task;

import android.content.Context;
import android.os.AsyncTask;

import com.zalrirex.sleeptracker.Class.API;
import com.zalrirex.sleeptracker.Request.Callback.ForgotCallBack;
import com.zalrirex.sleeptracker.Request.ENDPOINTS;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgotTask extends AsyncTask<Void, Void, Void> {
    Context ctx;
    ArrayList<String> responseData = new ArrayList<String>();
    ForgotCallBack callback;
    String Username = "";
    JSONObject json_ob;

    /**
     * Parameter order differs from the other tasks: callback, context, then username.
     */
    public ForgotTask(ForgotCallBack callback, Context ctx, String username) {
        this.callback = callback;
        this.ctx = ctx;
        this.Username = username;

    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Void doInBackground(Void... params) {
        forgotPassword();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (!isCancelled()) {
            // Success depends on the status code alone; json_ob is parsed below but not read here.
            if (API.getStatusCode(responseData) == 200) {
                callback.onForgot(true, "Success");
            } else {
                callback.onForgot(false, API.getMessage(responseData));
            }
        }

    }

    void forgotPassword() {

        List<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("Username", Username));


        responseData = API.getJSON(ENDPOINTS.FORGOT_PASSWORD, "POST", null, params);

        // A body is parsed only for a 200 reply with exactly three entries, taking index 2.
        if (API.getStatusCode(responseData) == 200
                && responseData.size() == 3) {

            try {

                json_ob = new JSONObject(responseData.get(2));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
