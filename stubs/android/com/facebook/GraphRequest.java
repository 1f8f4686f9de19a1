// Stand-in for the Facebook Android SDK (Facebook sign-in): no Facebook Graph server can be
// reached here. The "me" request answers, on the main thread, with the profile a test gave along
// with the token (id, name, email), or with no object when there is no such token.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters == null ? new Bundle() : parameters;
    }

    /** The answer is posted to the main thread, as the real SDK calls back there. */
    public void executeAsync() {
        final JSONObject profile = profile();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(profile, new GraphResponse());
                }
            }
        });
    }

    /**
     * The profile of the token, limited to the "fields" parameter (id and name when none is
     * given, as Graph does); null without a token a test set.
     */
    private JSONObject profile() {
        if (accessToken == null || accessToken.userId == null) {
            return null;
        }
        String fields = parameters.getString("fields");
        List<String> wanted = Arrays.asList((fields == null ? "id,name" : fields).replace(" ", "").split(","));
        JSONObject object = new JSONObject();
        try {
            if (wanted.contains("id")) {
                object.put("id", accessToken.userId);
            }
            if (wanted.contains("name") && accessToken.name != null) {
                object.put("name", accessToken.name);
            }
            if (wanted.contains("email") && accessToken.email != null) {
                object.put("email", accessToken.email);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return object;
    }
}
