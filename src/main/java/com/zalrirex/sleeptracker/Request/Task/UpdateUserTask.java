/*
 * Sends the edited profile fields to UPDATE_USER with a PUT and reports to an UpdateUserCallback.
 * The constructor sets the name, age, height, weight and gender strings. Notifications and
 * UseFacebookPic are public fields with their own defaults and can be set before execute. A 200
 * response with a JSON body replaces the stored profile before the callback receives a UserLogin
 * built from it. Any other outcome reports false with the message from API.getMessage.
 */
package com.zalrirex.sleeptracker.Request.Task;

import android.content.Context;
import android.os.AsyncTask;

import com.zalrirex.sleeptracker.Class.API;
import com.zalrirex.sleeptracker.Request.Callback.UpdateUserCallback;
import com.zalrirex.sleeptracker.Request.ENDPOINTS;
import com.zalrirex.sleeptracker.Request.Parsers.UserLogin;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUserTask extends AsyncTask<Void, Void, Void> {

    public ArrayList<String> responseData = new ArrayList<String>();
    public JSONObject json_ob;

    public String FullName = "";
    public String Age = "";
    public String Height = "";
    public String Weight = "";
    public String Gender = "";
    /**
     * Not set by the constructor; while it is null, JSONObject.put drops the key, so the body has
     * no "Notifications" entry.
     */
    public String Notifications;
    /**
     * Sent as a JSON boolean, unlike the other fields, which are strings.
     */
    public boolean UseFacebookPic = false;

    public Context ctx;
    public UpdateUserCallback callback;

    public UpdateUserTask(String fullName, String age, String height, String weight,
                          String gender, UpdateUserCallback updateUserCallback, Context ctx) {

        this.FullName = fullName;
        this.Age = age;
        this.Height = height;
        this.Weight = weight;
        this.Gender = gender;
        this.callback = updateUserCallback;
        this.ctx = ctx;

    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected Void doInBackground(Void... params) {

        update();

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {

        if (isCancelled()) return;

        // A 200 whose body failed to parse leaves json_ob null, which is a failure too.
        if (API.getStatusCode(responseData) == 200 && json_ob != null) {
            // Stored before the callback, so code it runs sees the updated profile.
            API.saveUserResponse(json_ob.toString());
            callback.onUpdateProfile(true, "Success", new UserLogin(json_ob));
        } else {
            callback.onUpdateProfile(false, API.getMessage(responseData), null);
            API.log("Message: " + API.getMessage(responseData));
        }

    }

    void update() {

        JSONObject body = new JSONObject();
        try {

            body.put("FullName", FullName);
            body.put("Age", Age);
            body.put("Height", Height);
            body.put("Weight", Weight);
            // Putting "FullName" again replaces the same key with the same value, so the body
            // still holds one FullName entry.
            body.put("FullName", FullName);
            body.put("Gender", Gender);
            body.put("Notifications", Notifications);
            body.put("UseFacebookPic", UseFacebookPic);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        responseData = API.getJSON(ENDPOINTS.UPDATE_USER, "PUT", body, null);
        int statusCode = API.getStatusCode(responseData);

        if (statusCode == 200) {
            // A parse failure is swallowed and leaves json_ob null, which onPostExecute reports as
            // failure.
            if (responseData.size() == 3) {
                try {
                    json_ob = new JSONObject(responseData.get(2));
                    API.log("JSON " + json_ob.toString());
                } catch (JSONException e) {
                }
            }
        }

    }
}
