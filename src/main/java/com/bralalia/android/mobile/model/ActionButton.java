package com.bralalia.android.mobile.model;

/**
 * A button shown under the program's name: type "1" is answered by the server in place
 * (e.g. a vote), any other type opens its url.
 */
public class ActionButton {
    private String id;
    private String type;
    private String logo_url = "";
    private String url;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getLogo_url() {
        return logo_url;
    }

    public String getUrl() {
        return url;
    }
}
