/*
 * Parses a sleep summary JSON into a Debt string, week letters and six float series: efficiency
 * and duration for the week, month and year. The constructor walks Week, then Month, then Year,
 * reusing the public jsonEfficiency and jsonDuration fields as scratch, so afterwards they hold
 * whatever the last step that reached them assigned, not the week data. Getters and setters hand
 * the fields over directly without copying.
 */
package com.zalrirex.sleeptracker.Request.Parsers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMWDSleeps {

    /**
     * Set from optString, so a missing Debt key gives an empty string.
     */
    public String Debt;
    private List<String> WeekLetters = new ArrayList<String>();
    /**
     * Holds the Week.WeekLetters array after construction, or null if that key is absent.
     */
    public JSONArray jsonWeekly = new JSONArray();
    public JSONArray jsonEfficiency = new JSONArray();
    public JSONArray jsonDuration = new JSONArray();
    /**
     * Each float array is sized from its JSON array, so its length matches even when some elements
     * fail to parse and stay 0.
     */
    public float[] WeekEfficiency, WeekDuration;
    public float[] MonthEfficiency;
    public float[] YearEfficiency;
    public float[] MonthDuration;
    public float[] YearDuration;

    /**
     * Not read from JSON; these stay null until their setters are called.
     */
    public String BedTimeW;
    public String RiseTimeW;


    /**
     * Leaves every float array, Debt and the W strings null, while the list and the JSON array
     * fields start empty.
     */
    public GetMWDSleeps() {

    }

    /**
     * Week must be an object, or this throws; a missing Efficiency or Duration array is skipped,
     * leaving its float array null. Month and Year failures are caught instead.
     */
    public GetMWDSleeps(JSONObject json) {

        //JSON DEBT
        setDebt(json.optString("Debt"));

        //JSON OBJECT
        final JSONObject json_weekObj = json.optJSONObject("Week");

        //JSON WeekLetters
        jsonWeekly = json_weekObj.optJSONArray("WeekLetters");
        // Letters that fail getString are skipped, so the list may be shorter than the JSON array.
        if (jsonWeekly != null) {
            for (int k = 0; k < jsonWeekly.length(); k++) {
                try {
                    WeekLetters.add(jsonWeekly.getString(k));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        //JSON Efficiency
        jsonEfficiency = json_weekObj.optJSONArray("Efficiency");
        if (jsonEfficiency != null) {
            WeekEfficiency = new float[jsonEfficiency.length()];
            for (int k = 0; k < jsonEfficiency.length(); k++) {
                try {
                    // Narrowing cast stores the double as float; an element such as null fails
                    // getDouble and leaves 0 here, so [80, null, 90] becomes {80f, 0f, 90f}.
                    WeekEfficiency[k] = (float) jsonEfficiency.getDouble(k);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        //JSON Duration
        jsonDuration = json_weekObj.optJSONArray("Duration");
        if (jsonDuration != null) {
            WeekDuration = new float[jsonDuration.length()];
            for (int k = 0; k < jsonDuration.length(); k++) {
                try {
                    WeekDuration[k] = (float) jsonDuration.getDouble(k);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        //JSON MONTH OBJECT

        final JSONObject json_monthObj = json.optJSONObject("Month");

        // With no Month object json_monthObj is null and the first optJSONArray call throws
        // NullPointerException, leaving MonthEfficiency and MonthDuration null.
        try {
            //JSON Efficiency
            jsonEfficiency = json_monthObj.optJSONArray("Efficiency");
            if (jsonEfficiency != null) {
                MonthEfficiency = new float[jsonEfficiency.length()];
                for (int k = 0; k < jsonEfficiency.length(); k++) {
                    try {
                        MonthEfficiency[k] = (float) jsonEfficiency.getDouble(k);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            //JSON Duration
            jsonDuration = json_monthObj.optJSONArray("Duration");
            // If Efficiency parsed but Duration is missing, MonthEfficiency is kept and only
            // MonthDuration stays null.
            if (jsonDuration != null) {
                MonthDuration = new float[jsonDuration.length()];
                for (int k = 0; k < jsonDuration.length(); k++) {
                    try {
                        MonthDuration[k] = (float) jsonDuration.getDouble(k);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        }catch (Exception e){

        }



        //JSON YEAR OBJECT
        final JSONObject json_yearObj = json.optJSONObject("Year");

        // Same pattern as Month: a missing Year object throws on first use, leaving both year
        // arrays null, and jsonEfficiency and jsonDuration keep their previous values.
        try {
            //JSON Efficiency
            jsonEfficiency = json_yearObj.optJSONArray("Efficiency");
            if (jsonEfficiency != null) {
                YearEfficiency = new float[jsonEfficiency.length()];
                for (int k = 0; k < jsonEfficiency.length(); k++) {
                    try {
                        YearEfficiency[k] = (float) jsonEfficiency.getDouble(k);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            //JSON Duration
            jsonDuration = json_yearObj.optJSONArray("Duration");
            if (jsonDuration != null) {
                YearDuration = new float[jsonDuration.length()];
                for (int k = 0; k < jsonDuration.length(); k++) {
                    try {
                        YearDuration[k] = (float) jsonDuration.getDouble(k);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        }catch (Exception e){

        }

    }

    /**
     * Returns the live list; edits by callers change this object.
     */
    public List<String> getWeekLetters() {
        return WeekLetters;
    }

    /**
     * Returns the array itself, null when Week had no Efficiency array.
     */
    public float[] getWeekEfficiency() {
        return WeekEfficiency;
    }

    public float[] getWeekDuration() {
        return WeekDuration;
    }

    /**
     * Null when Month was absent or had no Efficiency array.
     */
    public float[] getMonthEfficiency() {
        return MonthEfficiency;
    }

    public float[] getMonthDuration() {
        return MonthDuration;
    }

    /**
     * Null when Year was absent or had no Efficiency array.
     */
    public float[] getYearEfficiency() {
        return YearEfficiency;
    }

    public float[] getYearDuration() {
        return YearDuration;
    }

    public String getDebt() {
        return Debt;
    }

    public void setDebt(String debt) {
        Debt = debt;
    }

    /**
     * Replaces the list reference; later getWeekLetters calls return the given list.
     */
    public void setWeekLetters(List<String> weekLetters) {
        WeekLetters = weekLetters;
    }

    /**
     * Stores the given array without copying, replacing any parsed values.
     */
    public void setWeekEfficiency(float[] weekEfficiency) {
        WeekEfficiency = weekEfficiency;
    }

    public void setWeekDuration(float[] weekDuration) {
        WeekDuration = weekDuration;
    }

    public void setMonthEfficiency(float[] monthEfficiency) {
        MonthEfficiency = monthEfficiency;
    }

    public void setMonthDuration(float[] monthDuration) {
        MonthDuration = monthDuration;
    }

    public void setYearEfficiency(float[] yearEfficiency) {
        YearEfficiency = yearEfficiency;
    }

    public void setYearDuration(float[] yearDuration) {
        YearDuration = yearDuration;
    }

    /**
     * Returns the WeekLetters JSON array held after construction, not a copy.
     */
    public JSONArray getJsonWeekly() {
        return jsonWeekly;
    }

    public void setJsonWeekly(JSONArray jsonWeekly) {
        this.jsonWeekly = jsonWeekly;
    }

    /**
     * After construction this is the last array assigned: the Year Efficiency array, or null, when
     * Year is an object, otherwise an earlier step's.
     */
    public JSONArray getJsonEfficiency() {
        return jsonEfficiency;
    }

    public void setJsonEfficiency(JSONArray jsonEfficiency) {
        this.jsonEfficiency = jsonEfficiency;
    }

    /**
     * Follows the same last-assignment rule as getJsonEfficiency, using the Duration arrays.
     */
    public JSONArray getJsonDuration() {
        return jsonDuration;
    }

    public void setJsonDuration(JSONArray jsonDuration) {
        this.jsonDuration = jsonDuration;
    }

    public String getBedTimeW() {
        return BedTimeW;
    }

    public void setBedTimeW(String bedTimeW) {
        BedTimeW = bedTimeW;
    }

    public String getRiseTimeW() {
        return RiseTimeW;
    }

    public void setRiseTimeW(String riseTimeW) {
        RiseTimeW = riseTimeW;
    }
}
