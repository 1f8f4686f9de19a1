/*
 * Registers a new account by posting Email and Password as JSON to SIGN_UP and reports to a
 * SignupCallback. A 200 response with a JSON body is stored as the profile, the "login" flag is
 * set and its access_token is saved as "auth_token". The callback then receives a UserLogin built
 * from that response. Every other outcome reports false with the message from API.getMessage.
 */
package com.zalrirex.sleeptracker.Request.Task;

import android.content.Context;
import android.os.AsyncTask;

import com.zalrirex.sleeptracker.Class.API;
import com.zalrirex.sleeptracker.Request.Callback.SignupCallback;
import com.zalrirex.sleeptracker.Request.ENDPOINTS;
import com.zalrirex.sleeptracker.Request.Parsers.UserLogin;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpTask extends AsyncTask<Void, Void, Void> {

    public ArrayList<String> responseData = new ArrayList<String>();
    public JSONObject json_ob;

    public String Email;
    public String Password;
    public Context ctx;
    public SignupCallback callback;

    public SignUpTask() {
    }

    public SignUpTask(String email, String password, SignupCallback signupCallback, Context ctx) {
        this.callback = signupCallback;
        this.ctx = ctx;
        this.Email = email;
        this.Password = password;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Void doInBackground(Void... params) {

        SignUp();

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {

        if (isCancelled()) return;

        // responseData starts non-null and stays so if getJSON returns a list, so normally only
        // the inner check (status and parsed body) decides.
        if (responseData != null) {

            if (API.getStatusCode(responseData) == 200 && json_ob != null) {
                // Leaves the same stored state as a successful LoginTask.
                API.saveBool("login", true);
                API.saveUserResponse(json_ob.toString());
                // optString yields an empty string when access_token is missing, so the empty
                // value is stored.
                API.save("auth_token", json_ob.optString("access_token"));
                callback.onSignupResult(true, "Success", new UserLogin(json_ob));
            } else {
                callback.onSignupResult(false, API.getMessage(responseData), null);
            }

        } else {
            callback.onSignupResult(false, API.getMessage(responseData), null);
        }

    }

    void SignUp() {

        JSONObject body = new JSONObject();

        try {

            body.put("Email", Email);
            body.put("Password", Password);

            // The request sits inside the try, so if building the body throws, no request is sent
            // and responseData keeps its initial empty list.
            responseData = API.getJSON(ENDPOINTS.SIGN_UP, "POST", body, null);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        int statusCode = API.getStatusCode(responseData);

        if (statusCode == 200) {
            // Only a three-element response is parsed, with its body at index 2.
            if (responseData.size() == 3) {
                try {
                    json_ob = new JSONObject(responseData.get(2));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
