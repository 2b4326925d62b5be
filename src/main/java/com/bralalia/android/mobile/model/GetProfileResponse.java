/*
 * Read-only profile data: the fields are named after the JSON keys and filled from outside, since
 * no setter exists, and each getter returns its field unchanged.
 */
package com.bralalia.android.mobile.model;

/**
 * Answer of the get-profile API (86).
 */
public class GetProfileResponse {
    private String profile_pic_url;
    private String first_name;
    private String last_name;
    private String email;
    private String phone;

    public String getProfile_pic_url() {
        return profile_pic_url;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }
}
