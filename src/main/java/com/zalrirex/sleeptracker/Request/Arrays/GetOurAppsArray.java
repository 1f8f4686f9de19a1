/*
 * Turns a JSON array into a list of GetOurApps, one per element, in order; a null array leaves the
 * list null rather than empty, so getArray can return null.
 */
package com.zalrirex.sleeptracker.Request.Arrays;

import com.zalrirex.sleeptracker.Request.Parsers.GetOurApps;

import java.util.ArrayList;

import org.json.JSONArray;

public class GetOurAppsArray {

    ArrayList<GetOurApps> ourApps;

    public GetOurAppsArray(JSONArray jsonArr) {
        if (jsonArr != null) {
            ourApps = new ArrayList<GetOurApps>();
            for (int i = 0; i < jsonArr.length(); i++) {
                ourApps.add(new GetOurApps(jsonArr.optJSONObject(i)));
            }
        }
    }

    public ArrayList<GetOurApps> getArray() {
        return ourApps;
    }

}
