// Stand-in for the Facebook Android SDK (Facebook sign-in): no Facebook Graph server can be
// reached here. The "me" request answers, on the main thread, with the profile a test gave along
// with the token (id, name, email), or with no object when there is no such token.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;


public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    /** The app asks for the fields the profile holds; it is returned whole. */
    public void setParameters(Bundle parameters) {
    }

    /** The answer is posted to the main thread, as the real SDK calls back there. */
    public void executeAsync() {
        final JSONObject profile = profile();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    // This empty response has no error or JSON, unlike a real GraphResponse.
                    callback.onCompleted(profile, new GraphResponse());
                }
            }
        });
    }

    /** The profile of the token a test set (id, name, email); null without one. */
    private JSONObject profile() {
        if (accessToken == null || accessToken.userId == null) {
            return null;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("id", accessToken.userId);
            object.put("name", accessToken.name);
            object.put("email", accessToken.email);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return object;
    }
}
