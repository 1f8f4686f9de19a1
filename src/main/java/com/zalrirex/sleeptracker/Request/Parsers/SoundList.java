/*
 * Reads one sound entry's name, file type, url, empty and full strings from a JSON object into
 * fields that only have getters; a key absent from the JSON becomes an empty string, never null.
 */
package com.zalrirex.sleeptracker.Request.Parsers;

import org.json.JSONObject;

public class SoundList {

	private String name;
	private String file_type;
	private String url;
	private String empty;
	private String full;

	public SoundList(JSONObject json) {
		this.name = json.optString("name");
		this.file_type = json.optString("file_type");
		this.url = json.optString("url");
		this.empty = json.optString("empty");
		this.full = json.optString("full");

	}

	public String getName() {
		return name;
	}

	public String getFile_type() {
		return file_type;
	}

	public String getUrl() {
		return url;
	}

	public String getEmpty() {
		return empty;
	}

	public String getFull() {
		return full;
	}

}
