/*
 * Holds one user's identity fields, a list of PanelProgramsFriends entries and a response code and
 * message, all with direct getters and setters. The code and message are Strings, so success is
 * judged by comparing text rather than numbers. Everything starts null until set.
 */
package com.bralalia.android.mobile.model;

import java.util.ArrayList;

public class posts {

    private String app_user_id;
    private String fb_user_id;
    private String name;
    private String profile_pic_url;


    /**
     * Null until set; the getter returns the stored list itself, so changes made through it affect
     * this object.
     */
    private ArrayList<PanelProgramsFriends> programs;

    /**
     * A String rather than an int, so a code such as "200" must be compared as text or parsed
     * first.
     */
    private String responseCode;
    private String responseMessage;

    public String getApp_user_id() {
        return app_user_id;
    }

    public void setApp_user_id(String app_user_id) {
        this.app_user_id = app_user_id;
    }

    public String getFb_user_id() {
        return fb_user_id;
    }

    public void setFb_user_id(String fb_user_id) {
        this.fb_user_id = fb_user_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProfile_pic_url() {
        return profile_pic_url;
    }

    public void setProfile_pic_url(String profile_pic_url) {
        this.profile_pic_url = profile_pic_url;
    }

    public ArrayList<PanelProgramsFriends> getPrograms() {
        return programs;
    }

    public void setPrograms(ArrayList<PanelProgramsFriends> programs) {
        this.programs = programs;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }
}
