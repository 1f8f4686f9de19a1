/*
 * Copies a JSON array of numbers into the float array MonthAverages, narrowing each double to
 * float.
 */
package com.zalrirex.sleeptracker.Request.Parsers;

import org.json.JSONArray;
import org.json.JSONException;

public class AveragesArray {

    public float[] MonthAverages;

    public AveragesArray(JSONArray jsonArray) {
        try{
            // A null array makes length() throw here, before the null check; the empty outer catch
            // absorbs that and leaves MonthAverages null.
            MonthAverages = new float[jsonArray.length()];
            if (jsonArray != null) {
                for (int k = 0; k < jsonArray.length(); k++) {
                    try {
                        // A non-numeric element fails getDouble and keeps its default 0, so [7.5,
                        // "x"] gives {7.5f, 0f}.
                        MonthAverages[k] = (float) jsonArray.getDouble(k);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }catch (Exception e){

        }
    }


}
