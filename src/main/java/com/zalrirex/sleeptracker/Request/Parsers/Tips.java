/*
 * Accepts a tip's JSON object; the constructor reads no fields from it.
 */
package com.zalrirex.sleeptracker.Request.Parsers;

import org.json.JSONObject;

public class Tips {

    public Tips(JSONObject json) {

    }
}
