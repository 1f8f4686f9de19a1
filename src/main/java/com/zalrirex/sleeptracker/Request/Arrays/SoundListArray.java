/*
 * Converts each element of a JSON array into a SoundList, preserving order; getArrayList returns
 * that list, or null when the constructor received a null array instead of an empty one.
 */
package com.zalrirex.sleeptracker.Request.Arrays;

import com.zalrirex.sleeptracker.Request.Parsers.SoundList;

import java.util.ArrayList;

import org.json.JSONArray;

public class SoundListArray {

    ArrayList<SoundList> array_list;

    public SoundListArray(JSONArray jsonArr) {
        if (jsonArr != null) {
            array_list = new ArrayList<SoundList>();
            for (int i = 0; i < jsonArr.length(); i++) {
                array_list.add(new SoundList(jsonArr.optJSONObject(i)));
            }
        }
    }

    public ArrayList<SoundList> getArrayList() {
        return array_list;
    }

}
