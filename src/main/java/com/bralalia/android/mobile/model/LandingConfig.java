package com.bralalia.android.mobile.model;

/**
 * Landing screen settings sent with the lounge response ("landing_config"). The title is HTML.
 */
public class LandingConfig {
    private String title = "";

    public String getTitle() {
        return title;
    }
}
