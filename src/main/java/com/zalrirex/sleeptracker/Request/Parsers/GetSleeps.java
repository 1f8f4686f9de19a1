/*
 * Holds one sleep record read from a JSON object. Each text field is copied from the key of the
 * same name, and the Graph array is turned into a list of integers. Getters and a few setters then
 * expose the values.
 */
package com.zalrirex.sleeptracker.Request.Parsers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSleeps {

	public String Id;
	public String Start;
	public String Stop;
	public String Efficiency;
	public String Interruptions;
	public String Debt;
	public String YouWokeUp;
	public String YouDreamt;
	public String Location;
	public String Note;

	/**
	 * Stays empty when the JSON has no Graph array; getGraph returns this same list object, not a
	 * copy.
	 */
	List<Integer> Graph = new ArrayList<Integer>();

	public GetSleeps() {
	}

	/**
	 * optString gives an empty string for an absent key, so no text field is null after this
	 * constructor; the no-argument constructor leaves them all null.
	 */
	public GetSleeps(JSONObject json) {
		this.Id = json.optString("Id");
		this.Start = json.optString("Start");
		this.Stop = json.optString("Stop");
		this.Efficiency = json.optString("Efficiency");
		this.Interruptions = json.optString("Interruptions");
		this.Debt = json.optString("Debt");
		this.YouWokeUp = json.optString("YouWokeUp");
		this.YouDreamt = json.optString("YouDreamt");
		this.Location = json.optString("Location");
		this.Note = json.optString("Note");
		JSONArray json_arr = json.optJSONArray("Graph");
		if (json_arr != null) {
			// The try wraps the whole loop, so the first element getInt cannot read as an integer
			// ends the copy: for [3, 5, "x", 7] the list keeps 3 and 5, and the stack trace is
			// printed.
			try {
				for (int i = 0; i < json_arr.length(); i++) {
					Graph.add(json_arr.getInt(i));

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public String getId() {
		return Id;
	}

	public String getStart() {
		return Start;
	}

	public String getStop() {
		return Stop;
	}

	public String getEfficiency() {
		return Efficiency;
	}

	public String getInterruptions() {
		return Interruptions;
	}

	public String getDebt() {
		return Debt;
	}

	public String getYouWokeUp() {
		return YouWokeUp;
	}

	public String getYouDreamt() {
		return YouDreamt;
	}

	public List<Integer> getGraph() {
		return Graph;
	}

	public void setId(String id) {
		Id = id;
	}

	public void setStart(String start) {
		Start = start;
	}

	public void setStop(String stop) {
		Stop = stop;
	}

	public void setEfficiency(String efficiency) {
		Efficiency = efficiency;
	}

	public String getLocation() {
		return Location;
	}

	public void setLocation(String location) {
		Location = location;
	}

	public String getNotes() {
		return Note;
	}

}
