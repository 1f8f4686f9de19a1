/*
 * Holds one month's sleep averages parsed from a JSON object: summary text fields, the month
 * number, and one AveragesArray per inner array under Averages. The constructor does all the
 * parsing, and the public fields and getters return what it stored.
 */
package com.zalrirex.sleeptracker.Request.Parsers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class YearMonthAverages {
    /**
     * Null unless the JSON has an Averages array, in which case it is sized to that array's
     * length.
     */
    public float MonthAverages[];
    public int month;
    public String Efficiency = "";
    public String BedTime = "";
    public String RiseTime = "";
    public String Duration = "";
    public String AverageAwake = "";
    public String AverageLightSleep = "";
    public String AverageDeepSleep = "";

    public ArrayList<AveragesArray> averagesArrays = new ArrayList<>();

    public YearMonthAverages(JSONObject json) {
        // The fallback is the field's current value, still 0 at this point, so a missing or
        // non-numeric Month gives 0.
        this.month = json.optInt("Month", month);
        this.Efficiency = json.optString("Efficiency");
        this.BedTime = json.optString("BedTime");
        this.RiseTime = json.optString("RiseTime");
        this.Duration = json.optString("Duration");
        this.AverageAwake = json.optString("AverageAwake");
        this.AverageLightSleep = json.optString("AverageLightSleep");
        this.AverageDeepSleep = json.optString("AverageDeepSleep");

        // Get averages json array

        try {
            // Any exception thrown in this block, including one from AveragesArray, is caught
            // below, and averagesArrays keeps the entries added before it.
            JSONArray jsonAverages = json.optJSONArray("Averages");

            if (jsonAverages != null) {
                MonthAverages = new float[jsonAverages.length()];

                for (int k = 0; k < jsonAverages.length(); k++) {
                    // optJSONArray returns null for an element that is not itself an array, and
                    // that null is passed straight to AveragesArray.
                    AveragesArray avrArray = new AveragesArray(jsonAverages.optJSONArray(k));
                    averagesArrays.add(avrArray);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public String getEfficiency() {
        return Efficiency;
    }

    public String getBedTime() {
        return BedTime;
    }

    public String getRiseTime() {
        return RiseTime;
    }

    public String getDuration() {
        return Duration;
    }

    public String getAverageAwake() {
        return AverageAwake;
    }

    public String getAverageLightSleep() {
        return AverageLightSleep;
    }

    public String getAverageDeepSleep() {
        return AverageDeepSleep;
    }

    public float[] getMonthAverages() {
        return MonthAverages;
    }

    public int getMonth() {
        return month;
    }

    public ArrayList<AveragesArray> getAveragesArrays() {
        return averagesArrays;
    }

}
