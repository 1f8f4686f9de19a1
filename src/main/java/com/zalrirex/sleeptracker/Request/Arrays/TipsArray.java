/*
 * Wraps each element of a JSON array in a Tips entry, in order, exposed by getSleepTipsArray; a
 * null input array leaves that list null, not empty.
 */
package com.zalrirex.sleeptracker.Request.Arrays;

import com.zalrirex.sleeptracker.Request.Parsers.Tips;

import java.util.ArrayList;

import org.json.JSONArray;

public class TipsArray {

    ArrayList<Tips> sleepTipsArray;

    public ArrayList<Tips> getSleepTipsArray() {
        return sleepTipsArray;
    }

    public TipsArray(JSONArray jsonArray) {
        if (jsonArray != null) {
            sleepTipsArray = new ArrayList<Tips>();
            for (int i = 0; i < jsonArray.length(); i++) {
                sleepTipsArray.add(new Tips(jsonArray.optJSONObject(i)));
            }
        }
    }
}
