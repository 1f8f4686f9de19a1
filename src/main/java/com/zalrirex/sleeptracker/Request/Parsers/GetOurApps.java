/*
 * Holds an app entry's Name and Url, read with optString so missing keys become empty strings; the
 * no-arg constructor leaves both null.
 */
package com.zalrirex.sleeptracker.Request.Parsers;

import org.json.JSONObject;

public class GetOurApps {

    private String Name;
    private String Url;

    public GetOurApps() {

    }

    public GetOurApps(JSONObject json) {
        Name = json.optString("Name");
        Url = json.optString("Url");

    }

    public String getName() {
        return Name;
    }

    public String getUrl() {
        return Url;
    }
}
