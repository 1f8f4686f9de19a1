/*
 * Signs the user in by posting username and password as an OAuth2 password-grant form to the token
 * endpoint, then reports to a LoginCallback. On a 200 response with a JSON body, the task stores
 * the full response as the user profile, sets the "login" flag and saves the access_token under
 * "auth_token". Only then does it call back with a UserLogin built from the response. Any other
 * outcome calls back with false, the message from API.getMessage and null.
 */
package com.zalrirex.sleeptracker.Request.Task;

import android.content.Context;
import android.os.AsyncTask;

import com.zalrirex.sleeptracker.Class.API;
import com.zalrirex.sleeptracker.Request.Callback.LoginCallback;
import com.zalrirex.sleeptracker.Request.ENDPOINTS;
import com.zalrirex.sleeptracker.Request.Parsers.UserLogin;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginTask extends AsyncTask<Void, Void, Void> {

    ArrayList<String> responseData = new ArrayList<String>();
    JSONObject json_ob;

    String username = "";
    String password = "";
    Context ctx;
    LoginCallback callback;

    public LoginTask() {
    }

    public LoginTask(String username, String password, LoginCallback callback, Context ctx) {
        this.username = username;
        this.password = password;
        this.callback = callback;
        this.ctx = ctx;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected Void doInBackground(Void... params) {

        Login();

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {

        if (isCancelled()) return;

        // Status 200 does not guarantee json_ob was set; a body of unexpected size or invalid JSON
        // leaves it null, which is a failure too.
        if (API.getStatusCode(responseData) == 200 && json_ob != null) {
            // All state is stored before the callback, so the callback can read the login flag and
            // token at once.
            API.saveUserResponse(json_ob.toString());
            API.saveBool("login", true);
            // optString returns an empty string when access_token is absent, so such a 200 body
            // stores an empty token rather than failing.
            API.save("auth_token", json_ob.optString("access_token"));
            callback.onLoginResult(true, "Success", new UserLogin(json_ob));
        } else {
            API.log("Message: " + API.getMessage(responseData));
            callback.onLoginResult(false, API.getMessage(responseData), null);
        }

    }

    void Login() {

        List<NameValuePair> param = new ArrayList<NameValuePair>();

        // Sent as the form parameter list, the fourth getJSON argument, with a null JSON body.
        param.add(new BasicNameValuePair("grant_type", "password"));
        param.add(new BasicNameValuePair("username", username));
        param.add(new BasicNameValuePair("password", password));


        responseData = API.getJSON(ENDPOINTS.TOKEN, "POST", null, param);

        int statusCode = API.getStatusCode(responseData);

        if (statusCode == 200) {
            // Only a three-element response is parsed, with its body at index 2.
            if (responseData.size() == 3) {
                try {
                    json_ob = new JSONObject(responseData.get(2));
                    API.log("JSON " + json_ob.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
