/*
 * Requests the user profile in the background, parses it into a UserLogin and passes it to a
 * GetUserDataCallback. onPreExecute fills jsonObject from the stored profile, and doInBackground
 * replaces it only with a parsed 200 response. onPostExecute then stores whichever object remains
 * before calling back. When neither source yields JSON, no callback is made.
 */
package com.zalrirex.sleeptracker.Request.Task;

import android.content.Context;
import android.os.AsyncTask;

import com.zalrirex.sleeptracker.Class.API;
import com.zalrirex.sleeptracker.Request.Callback.GetUserDataCallback;
import com.zalrirex.sleeptracker.Request.ENDPOINTS;
import com.zalrirex.sleeptracker.Request.Parsers.UserLogin;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the user profile, caching it as the stored profile (API.USER_DATA); the cache acts as a
 * fallback when the request fails.
 */
public class GetUserDataTask extends AsyncTask<Void, Void, Void> {

    private ArrayList<String> responseData = new ArrayList<String>();
    JSONObject jsonObject;
    private Context ctx;
    private GetUserDataCallback callback;
    /**
     * Read at construction on the creating thread, not when the task executes.
     */
    private String fromShared = API.getFromPrefs(API.USER_DATA);

    public GetUserDataTask(GetUserDataCallback userDataCallback, Context ctx) {
        this.callback = userDataCallback;
        this.ctx = ctx;
    }

    @Override
    protected void onPreExecute() {
        // A stored profile that is not valid JSON makes the constructor throw, leaving jsonObject
        // null.
        if (fromShared != null) {
            try {
                jsonObject = new JSONObject(fromShared);
                UserLogin userData = new UserLogin(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected Void doInBackground(Void... params) {

        getUserFeed();

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {

        if (isCancelled()) return;

        if (jsonObject != null) {
            // Stored before the callback, so the callback reads the profile through API.getUserInfo().
            API.saveUserResponse(jsonObject.toString());
            callback.onUserDataResult(true, "Success", new UserLogin(jsonObject));
        }

    }

    public void getUserFeed() {

        responseData = API.getJSON(ENDPOINTS.USER, "GET", null, null);
        int statusCode = API.getStatusCode(responseData);

        // Any status other than 200, a response not of three elements, or an unparseable body
        // keeps the stored profile in jsonObject.
        if (statusCode == 200) {
            if (responseData.size() == 3) {
                try {
                    jsonObject = new JSONObject(responseData.get(2));

                    API.log("GET USER: " + jsonObject.toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

}
