/*
 * Reuses SearchFragment's screen and query parameters, adding only the current-channel choice.
 */
package com.bralalia.android.mobile.upload;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

/**
 * The search with a choice to keep it to the current channel (feature 2012).
 */
public class AdvancedSearchFragment extends SearchFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // The checkbox comes from the parent's layout and is made visible here.
        currentChannelOnly.setVisibility(View.VISIBLE);
        return rootView;
    }

    @Override
    protected HashMap<String, String> buildParams(String query) {
        HashMap<String, String> params = super.buildParams(query);
        // Unchecked, the parameters are exactly the parent's; checked, channel_id is set to the
        // lounge filter channel.
        if (currentChannelOnly.isChecked()) {
            params.put("channel_id", activity.AppPreferences.getLoungeFilterChannelId());
        }
        return params;
    }
}
