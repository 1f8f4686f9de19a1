/*
 * Builds a GetSleeps for each element of the given JSON array, keeping JSON order; a null array
 * skips construction so getArray returns null, while an empty array yields an empty list.
 */
package com.zalrirex.sleeptracker.Request.Arrays;

import com.zalrirex.sleeptracker.Request.Parsers.GetSleeps;

import java.util.ArrayList;

import org.json.JSONArray;

public class GetSleepsArray {

    ArrayList<GetSleeps> arraySleeps;

    public GetSleepsArray(JSONArray jsonArr) {
        if (jsonArr != null) {
            arraySleeps = new ArrayList<GetSleeps>();
            for (int i = 0; i < jsonArr.length(); i++) {
                arraySleeps.add(new GetSleeps(jsonArr.optJSONObject(i)));
            }
        }
    }

    public ArrayList<GetSleeps> getArray() {
        return arraySleeps;
    }

}
