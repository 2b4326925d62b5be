package com.bralalia.android.mobile.model;

import java.util.ArrayList;

/**
 * Answer of the lounge API (32): the channel tree and a page of the current channel's programs.
 */
public class LoungeResponse {
    private ArrayList<Channel> channels;
    private ArrayList<Program> lounge_programs;
    private LandingConfig landing_config;

    public ArrayList<Channel> getChannels() {
        return channels;
    }

    public ArrayList<Program> getLoungePrograms() {
        return lounge_programs;
    }

    public LandingConfig getLanding_config() {
        return landing_config;
    }
}
