/*
 * Parses a statistics response holding a Week object and a Year object into strings, lists and a
 * list of YearMonthAverages. The JSON constructor reads Week's letters, bed and rise times and raw
 * average arrays, then Year's efficiency, times, duration and month averages. Each list element is
 * parsed in its own try, so a bad element is skipped while later ones still load.
 */
package com.zalrirex.sleeptracker.Request.Parsers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAllStats {

    //Year
    private String YearBedTime;
    private String YearRiseTime;
    /**
     * Boxed Double; optDouble stores NaN when the key is missing or not numeric, while the no-arg
     * constructor leaves it null.
     */
    private Double YearEfficiency;
    private String YearDuration;

    //Week
    private String BedTimeWeekly;
    private String RiseTimeWeekly;
    private List<String> WeekLetters = new ArrayList<String>();
    //Week Sessions
    public List<Integer> WeekEfficiency = new ArrayList<Integer>();
    public ArrayList<Integer> WeekDuration = new ArrayList<Integer>();
    //Week Averages Arrays
    public ArrayList WeekAverages = new ArrayList();


    private JSONArray jsonWeekly = new JSONArray();
    private JSONArray jsonEfficiency = new JSONArray();
    private JSONArray jsonDuration = new JSONArray();
    private JSONArray jsonAverages = new JSONArray();

    /**
     * Filled from Year.MonthAverages, one entry per element that is a JSON object.
     */
    public ArrayList<YearMonthAverages> arrayYearMonthAverages = new ArrayList<YearMonthAverages>();

    /**
     * Leaves the string fields and YearEfficiency null and every list empty.
     */
    public GetAllStats() {

    }

    /**
     * Both Week and Year must be JSON objects: optJSONObject returns null otherwise, and the next
     * call on that null throws NullPointerException, which nothing here catches.
     */
    public GetAllStats(JSONObject jsonObject) {

        //JSON OBJECT
        final JSONObject json_weekObj = jsonObject.optJSONObject("Week");

        //JSON WeekLetters
        jsonWeekly = json_weekObj.optJSONArray("WeekLetters");
        // A missing WeekLetters array skips this loop; each letter read is also printed to
        // standard output.
        if (jsonWeekly != null) {
            for (int k = 0; k < jsonWeekly.length(); k++) {
                try {
                    WeekLetters.add(jsonWeekly.getString(k));
                    System.out.println("Week Letters: " + jsonWeekly.getString(k));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        //JSON BedTime
        BedTimeWeekly = json_weekObj.optString("BedTime");

        //JSON RiseTime
        RiseTimeWeekly = json_weekObj.optString("RiseTime");

        //JSON Graph Weekly Averages
        jsonAverages = json_weekObj.optJSONArray("Averages");
        // Each element is stored as its raw JSONArray in the untyped WeekAverages list; an element
        // that is not an array throws in getJSONArray and is skipped.
        if (jsonAverages != null) {
            for (int k = 0; k < jsonAverages.length(); k++) {
                try {
                    WeekAverages.add(jsonAverages.getJSONArray(k));
                    System.out.println("Week Averages GRAPH: " +jsonAverages.get(k));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        //JSON YEAR OBJECT
        final JSONObject jsonObjYEAR = jsonObject.optJSONObject("Year");

        //JSON Efficiency
        YearEfficiency = jsonObjYEAR.optDouble("Efficiency");

        //JSON Bedtime Year
        YearBedTime = jsonObjYEAR.optString("BedTime");

        //JSON Risetime Year
        YearRiseTime = jsonObjYEAR.optString("RiseTime");

        //JSON Duration Year
        YearDuration = jsonObjYEAR.optString("Duration");

        final JSONArray jsonMonthlyAVG = jsonObjYEAR.optJSONArray("MonthAverages");

        // A non-object element throws in getJSONObject and is skipped, so this list can be shorter
        // than the JSON array.
        if(jsonMonthlyAVG != null){
            for(int k = 0; k < jsonMonthlyAVG.length(); k++){
                try{
                    YearMonthAverages yearMonthAverages = new YearMonthAverages(jsonMonthlyAVG.getJSONObject(k));
                    arrayYearMonthAverages.add(yearMonthAverages);
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        }

    }

    public String getBedTimeWeekly() {
        return BedTimeWeekly;
    }

    public String getRiseTimeWeekly() {
        return RiseTimeWeekly;
    }

    /**
     * Unboxes YearEfficiency, so on an instance from the no-arg constructor this throws
     * NullPointerException; a missing key returns NaN instead.
     */
    public double getYearEfficiency() {
        return YearEfficiency;
    }

    public String getYearBedTime() {
        return YearBedTime;
    }

    public String getYearRiseTime() {
        return YearRiseTime;
    }

    public String getYearDuration() {
        return YearDuration;
    }

    public List<String> getWeekLetters() {
        return WeekLetters;
    }

    public List<Integer> getWeekEfficiency() {
        return WeekEfficiency;
    }

    public ArrayList<Integer> getWeekDuration() {
        return WeekDuration;
    }

    public ArrayList getWeekAverages() {
        return WeekAverages;
    }

    /**
     * Returns the live list rather than a copy.
     */
    public ArrayList<YearMonthAverages> getArrayYearMonthAverages() {
        return arrayYearMonthAverages;
    }
}
