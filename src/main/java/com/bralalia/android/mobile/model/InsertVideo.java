/*
 * Ad data read from the server plus one local flag; the offset and the skip time are whole
 * seconds.
 */
package com.bralalia.android.mobile.model;

import java.util.ArrayList;

/**
 * A video ad inserted into the program at start_offset_secs, skippable after skip_after seconds (0: never).
 */
public class InsertVideo {
    private String id;
    private String recorded_video;
    private int start_offset_secs;
    private int skip_after;
    private ArrayList<OverlayAds> overlay_ads_list;
    /**
     * The only field with a setter; it starts false, so code can mark the insert as played and
     * check it later.
     */
    private boolean adShown;

    public String getId() {
        return id;
    }

    public String getRecorded_video() {
        return recorded_video;
    }

    public int getStart_offset_secs() {
        return start_offset_secs;
    }

    public int getSkip_after() {
        return skip_after;
    }

    public ArrayList<OverlayAds> getOverlay_ads_list() {
        return overlay_ads_list;
    }

    public boolean isAdShown() {
        return adShown;
    }

    public void setAdShown(boolean adShown) {
        this.adShown = adShown;
    }
}
