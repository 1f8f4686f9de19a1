/*
 * Signs in with an external access token and a username in the background, then stores the session
 * and reports the user. Login posts a JSON body and parses the reply into json_ob. onPostExecute
 * treats a 200 status with a parsed body as success.
 */
package com.zalrirex.sleeptracker.Request.Task;

import android.content.Context;
import android.os.AsyncTask;

import com.zalrirex.sleeptracker.Class.API;
import com.zalrirex.sleeptracker.Request.Callback.SignupFacebookCallback;
import com.zalrirex.sleeptracker.Request.ENDPOINTS;
import com.zalrirex.sleeptracker.Request.Parsers.UserLogin;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookTask extends AsyncTask<Void, Void, Void> {

    Context ctx;
    ArrayList<String> responseData = new ArrayList<String>();
    SignupFacebookCallback callback;
    String ExternalAccessToken = "";
    String Username = "";
    JSONObject json_ob;

    public FacebookTask() {

    }

    public FacebookTask(String ExternalAccessToken, String Username, SignupFacebookCallback callback, Context ctx) {
        this.ExternalAccessToken = ExternalAccessToken;
        this.Username = Username;
        this.callback = callback;
        this.ctx = ctx;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Void doInBackground(Void... params) {
        Login();
        if (isCancelled()) {
            return null;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (!isCancelled()) {
            // Both checks are needed: a 200 whose body failed to parse leaves json_ob null and
            // takes the failure path with a null user.
            if (API.getStatusCode(responseData) == 200 && json_ob != null) {
                // Login flag, raw user JSON and access token are stored before the callback runs,
                // so code in the callback can already read them.
                API.saveBool("login", true);
                API.saveUserResponse(json_ob.toString());
                API.save("auth_token", json_ob.optString("access_token"));
                callback.onFacebookLogin(true, "Success", new UserLogin(json_ob));
            } else {
                callback.onFacebookLogin(false, API.getMessage(responseData), null);
                API.log("Message: " + API.getMessage(responseData));
            }
        }

    }

    void Login() {

        // Sent as a JSON body with no form params, unlike the form-encoded password tasks.
        JSONObject body = new JSONObject();
        try {
            body.put("ExternalAccessToken", ExternalAccessToken);


            body.put("Username", Username);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        responseData = API.getJSON(ENDPOINTS.FACEBOOK, "POST", body, null);

        // Only a 200 reply with exactly three entries is parsed, with index 2 holding the body
        // text.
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
