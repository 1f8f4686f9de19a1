/*
 * Holds one note choice, a name and a checked flag, read from JSON or set later; the static list
 * gathers the notes picked for a night and is shared by the whole process.
 */
package com.zalrirex.sleeptracker.Request.Parsers;

import java.util.ArrayList;

import org.json.JSONObject;

public class NotesOBJ {

    /**
     * The notes checked before a night, sent with it and shown on PostSleep.
     */
    public static ArrayList<NotesOBJ> arrayNotesToSend = new ArrayList<NotesOBJ>();

    public String name;
    public boolean isChecked;

    public NotesOBJ() {

    }

    public NotesOBJ(JSONObject json) {
        name = json.optString("name");
        // The flag is read from the key "setIsChecked". optString and optBoolean give an empty
        // name and false when a key is missing.
        isChecked = json.optBoolean("setIsChecked");
    }

    public String getName() {
        return name;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }
}
