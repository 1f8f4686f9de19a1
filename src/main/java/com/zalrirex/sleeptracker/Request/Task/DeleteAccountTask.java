/*
 * Requests account deletion with a background DELETE call that sends neither a JSON body nor form
 * params, then tells the callback whether the status was 200.
 */
package com.zalrirex.sleeptracker.Request.Task;

import android.os.AsyncTask;

import com.zalrirex.sleeptracker.Class.API;
import com.zalrirex.sleeptracker.Request.Callback.DeleteAccountCallback;
import com.zalrirex.sleeptracker.Request.ENDPOINTS;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteAccountTask extends AsyncTask<Void, Void, Void> {
    ArrayList<String> responseData = new ArrayList<String>();
    private JSONObject deleteResult;
    public DeleteAccountCallback callback;

    public DeleteAccountTask(DeleteAccountCallback callback) {
        this.callback = callback;

    }

    @Override
    protected Void doInBackground(Void... params) {
        delete();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Success depends only on the status code; any other status passes the message from the
        // response list instead of Success.
        if (API.getStatusCode(responseData) == 200) {
            callback.onDeleteAccount(true, "Success");

        } else {
            callback.onDeleteAccount(false, API.getMessage(responseData));

        }

    }

    public void delete() {

        responseData = API.getJSON(ENDPOINTS.DELETE_ACCOUNT, "DELETE", null,
                null);

        if (API.getStatusCode(responseData) == 200
                && responseData.size() == 3) {

            // The parsed body is only logged, and a body that is not valid JSON is dropped without
            // any trace.
            try {

                deleteResult = new JSONObject(responseData.get(2));
                API.log("JSON " + deleteResult.toString());

            } catch (JSONException e) {

            }


        }
    }

}
