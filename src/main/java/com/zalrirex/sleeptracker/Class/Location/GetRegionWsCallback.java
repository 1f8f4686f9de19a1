/*
 * Reverse-geocodes one latitude/longitude pair on a background thread and keeps a region name in
 * the protected field region. The request URL template comes from the "geocoder.url" system
 * property, with a built-in default, and is filled with both coordinates. From the first result's
 * address components it takes a state, a country or a city, preferring them in that order.
 */
package com.zalrirex.sleeptracker.Class.Location;

import android.os.AsyncTask;

import com.zalrirex.sleeptracker.Class.API;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetRegionWsCallback extends AsyncTask<Void, Void, Void> {
	private double latitude;
	private double longitude;
    /**
     * Stays "" if the status is not 200, the response list does not have exactly three elements,
     * parsing fails, or no component matches.
     */
    protected String region = "";

	public GetRegionWsCallback(double latitude, double longitude){
        this.latitude = latitude;
        this.longitude = longitude;
	}
	
	public void parseResponse(){
		// %f writes six decimal places, so 48.8584 becomes "48.858400" in the query.
		ArrayList<String> responseData = API.getJSON(String.format(System.getProperty("geocoder.url", "http://maps.googleapis.com/maps/api/geocode/json?latlng=%f,%f&sensor=false"), latitude, longitude), "GET", null, null);
		if(API.getStatusCode(responseData) == 200){
			if(responseData.size() == 3){
                String state = null, country = null, city = null;
                try{
                    // The JSON body is taken from index 2. Any exception, such as an empty results
                    // array or a missing key, is swallowed, and fields assigned before the failure
                    // are kept.
                    JSONArray components = new JSONObject(String.valueOf(responseData.get(2))).getJSONArray("results").getJSONObject(0).getJSONArray("address_components");
                    for(int i = 0; i < components.length(); i++){
                        JSONObject component = components.getJSONObject(i);
                        // A component whose types include several of the wanted values counts only
                        // for the first matching branch; if several components match the same
                        // kind, the last one wins.
                        if(isType(component, "administrative_area_level_1"))
                            state = component.optString("long_name", null);
                        else if(isType(component, "country"))
                            country = component.optString("long_name", null);
                        else if(isType(component, "city"))
                            city = component.optString("long_name", null);
                    }
                } catch(Exception ignored){}
                // Example: with both a state and a country found, region becomes the state.
                if(state != null) region = state;
                else if(country != null) region = country;
                else if(city != null) region = city;
            }
		}
	}

    /**
     * Returns true only when the component's "types" array holds the exact string; a missing or
     * malformed array gives false.
     */
    private boolean isType(JSONObject addressObject, String type) {
        try {
            JSONArray typesArray = addressObject.getJSONArray("types");
            for (int i = 0; i < typesArray.length(); ++i) {
                if (typesArray.getString(i).equals(type))
                    return true;
            }
        } catch (JSONException ignored){}
        return false;
    }

    /**
     * Returns nothing, so the outcome is available only through region, which subclasses can read.
     */
    @Override
	protected Void doInBackground(Void... params) {
		parseResponse();
		return null;
	}
}
