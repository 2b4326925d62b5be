/*
 * Read-only notification data: the fields only get values from outside and the getters return them
 * unchanged. Field and getter names mirror the JSON keys, including thumnail, so renaming a field
 * changes which key fills it.
 */
package com.bralalia.android.mobile.model;

/**
 * A push notification as the server sends it (in the push payload and the notifications API 47).
 */
public class TeleTangoNotification {
    private String id;
    private String type;
    private String action;
    private String title_text;
    private String body_text;
    private String thumnail;
    private String created;
    private String conversation_id;
    private String name;
    private String profile_pic_url;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getAction() {
        return action;
    }

    public String getTitle_text() {
        return title_text;
    }

    public String getBody_text() {
        return body_text;
    }

    public String getThumnail() {
        return thumnail;
    }

    public String getCreated() {
        return created;
    }

    public String getConversation_id() {
        return conversation_id;
    }

    public String getName() {
        return name;
    }

    public String getProfile_pic_url() {
        return profile_pic_url;
    }
}
