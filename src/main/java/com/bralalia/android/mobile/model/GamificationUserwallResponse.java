package com.bralalia.android.mobile.model;

import java.util.ArrayList;

/**
 * User wall (API 88): who the user is, their connected friends and the programs in their
 * footprint. The friends panel data (API 91) has the same shape.
 */
public class GamificationUserwallResponse {
    private String name;
    private String profile_pic_url;
    private String fb_user_id;
    private ArrayList<FacebookFriend> friendsConnectList;
    private FriendsFootprint friendsfootprint;

    public String getName() {
        return name;
    }

    public String getProfile_pic_url() {
        return profile_pic_url;
    }

    public String getFb_user_id() {
        return fb_user_id;
    }

    public ArrayList<FacebookFriend> getFriendsConnectList() {
        return friendsConnectList;
    }

    public FriendsFootprint getFriendsfootprint() {
        return friendsfootprint;
    }
}
