/*
 * Captures a login or user-profile reply as text fields read once from JSON, plus an exists flag,
 * and exposes them through getters only. Token fields such as access_token and profile fields such
 * as FullName come from the same object. getPicUrl is the only getter that changes its value
 * before returning it.
 */
package com.zalrirex.sleeptracker.Request.Parsers;

import com.zalrirex.sleeptracker.Class.API;

import org.json.JSONObject;

public class UserLogin {

    private String access_token;
    private String token_type;
    private String expires_in;
    private String userName;
    private String created;
    /**
     * Distinct from userName above: the two JSON keys differ only in letter case and are read
     * independently.
     */
    private String Username;
    private String Id;
    private String MedicalId;
    private String FullName;
    private String Height;
    private String Weight;
    private String Age;
    private String Gender;
    private String PicUrl;
    /**
     * Filled from the plural key Notifications, not Notification.
     */
    private String Notification;
    private String issued;
    private String expires;
    private boolean exists;

    /**
     * Leaves every field null and exists false.
     */
    public UserLogin() {
    }

    public UserLogin(JSONObject json) {
        this.access_token = json.optString("access_token");
        this.token_type = json.optString("token_type");
        this.expires_in = json.optString("expires_in");
        this.userName = json.optString("userName");
        this.created = json.optString("created");
        this.Username = json.optString("Username");
        this.Id = json.optString("Id");
        this.MedicalId = json.optString("MedicalId");
        this.FullName = json.optString("FullName");
        this.Height = json.optString("Height");
        this.Weight = json.optString("Weight");
        this.Age = json.optString("Age");
        this.Gender = json.optString("Gender");
        this.PicUrl = json.optString("PicUrl");
        this.Notification = json.optString("Notifications");
        this.issued = json.optString("issued");
        this.expires = json.optString("expires");
        // Boolean.valueOf is true only for the text true in any letter case, so an absent key (an
        // empty string) or any other text gives false.
        this.exists = Boolean.valueOf(json.optString("exists"));
    }

    public String getAccess_token() {
        return access_token;
    }

    public String getToken_type() {
        return token_type;
    }

    public String getExpires_in() {
        return expires_in;
    }

    public String getUserName() {
        return userName;
    }

    public String getCreated() {
        return created;
    }

    public String getUsername() {
        return Username;
    }

    public String getId() {
        return Id;
    }

    public String getMedicalId() {
        return MedicalId;
    }

    public String getFullName() {
        return FullName;
    }

    public String getHeight() {
        return Height;
    }

    public String getWeight() {
        return Weight;
    }

    public String getAge() {
        return Age;
    }

    public String getGender() {
        return Gender;
    }

    /**
     * Prefixes a non-blank relative path with the server's base address; a blank path returns an
     * empty string rather than the bare base address.
     */
    public String getPicUrl() {
        if (!API.isBlank(PicUrl)) return "http://192.168.88.42:8005/" + PicUrl;
        else return "";
    }

    public String getNotification() {
        return Notification;
    }

    public String getIssued() {
        return issued;
    }

    public String getExpires() {
        return expires;
    }

    public boolean getExists() {
        return exists;
    }

}
