/*
 * Reads ten text fields from a JSON object with optString, so a missing key becomes an empty
 * string, and turns the Phases array of arrays into int triples stored in graphAdvanced. The
 * getters and setters only read and replace these fields; none of them recompute anything.
 */
package com.zalrirex.sleeptracker.Request.Parsers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAdvanced {

    private String BedTime;
    private String RiseTime;
    private String StartAfter;
    private String Interruptions;
    private String Duration;
    private String Efficiency;
    private String Snoring;
    private String Debt;
    private String YouWokUp;
    private String YouDreamt;
    /**
     * Each entry holds the first three ints of one Phases inner array; it is initialised here so
     * the no-arg constructor also yields an empty list.
     */
    ArrayList<int[]> graphAdvanced = new ArrayList<int[]>();

    /**
     * Returns the live list, so changes made by callers show up in this object.
     */
    public ArrayList<int[]> getGraphAdvanced() {
        return graphAdvanced;
    }

    /**
     * Leaves every text field null, unlike the JSON constructor, which stores empty strings for
     * missing keys.
     */
    public GetAdvanced() {

    }

    public GetAdvanced(JSONObject json) {
        setBedTime(json.optString("BedTime"));
        setRiseTime(json.optString("RiseTime"));
        setStartAfter(json.optString("StartAfter"));
        setInterruptions(json.optString("Interruptions"));
        setDuration(json.optString("Duration"));
        setEfficiency(json.optString("Efficiency"));
        setSnoring(json.optString("Snoring"));
        setDebt(json.optString("Debt"));
        setYouWokUp(json.optString("YouWokUp"));
        setYouDreamt(json.optString("YouDreamt"));

        JSONArray json_arr = new JSONArray();
        json_arr = json.optJSONArray("Phases");
        if (json_arr != null) {
            // The catch sits outside the loop, so the first inner array that fails stops parsing
            // and only earlier entries are kept: Phases [[1,2,3],[4,5]] yields one entry, because
            // getInt(2) throws on the second.
            try {
                for (int i = 0; i < json_arr.length(); i++) {
                    JSONArray internalArray = json_arr.getJSONArray(i);
                    // Elements beyond index 2 are ignored; an inner array with fewer than three
                    // makes getInt throw.
                    graphAdvanced.add(new int[]{internalArray.getInt(0), internalArray.getInt(1), internalArray.getInt(2)});
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public String getBedTime() {
        return BedTime;
    }

    public void setBedTime(String bedTime) {
        BedTime = bedTime;
    }

    public String getRiseTime() {
        return RiseTime;
    }

    public void setRiseTime(String riseTime) {
        RiseTime = riseTime;
    }

    public String getStartAfter() {
        return StartAfter;
    }

    public void setStartAfter(String startAfter) {
        StartAfter = startAfter;
    }

    public String getInterruptions() {
        return Interruptions;
    }

    public void setInterruptions(String interruptions) {
        Interruptions = interruptions;
    }

    public String getDuration() {
        return Duration;
    }

    public void setDuration(String duration) {
        Duration = duration;
    }

    public String getEfficiency() {
        return Efficiency;
    }

    public void setEfficiency(String efficiency) {
        Efficiency = efficiency;
    }

    public String getSnoring() {
        return Snoring;
    }

    public void setSnoring(String snoring) {
        Snoring = snoring;
    }

    public String getDebt() {
        return Debt;
    }

    public void setDebt(String debt) {
        Debt = debt;
    }

    public String getYouWokUp() {
        return YouWokUp;
    }

    public void setYouWokUp(String youWokUp) {
        YouWokUp = youWokUp;
    }

    public String getYouDreamt() {
        return YouDreamt;
    }

    public void setYouDreamt(String youDreamt) {
        YouDreamt = youDreamt;
    }
}
