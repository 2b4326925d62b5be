/*
 * Builds a static page from state the host LandingActivity already holds: the channel name from
 * its preferences as the title, and its description field rendered from HTML. Nothing is requested
 * here, so the page shows whatever that field holds when the view is created.
 */
package com.bralalia.android.mobile.upload;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralalia.android.just_local_tango.mobile.R;
import com.bralalia.android.mobile.activity.LandingActivity;

/**
 * Shows the current channel's description (HTML) that API 61 left in LandingActivity.description.
 */
public class LoungeDescriptionFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_lounge_description, container, false);
        // The host must be a LandingActivity; the cast fails otherwise.
        LandingActivity activity = (LandingActivity) getActivity();
        ((TextView) rootView.findViewById(R.id.txt_lounge_description_title)).setText(activity.AppPreferences.getLoungeFilterChannelName());
        ((TextView) rootView.findViewById(R.id.txt_lounge_description)).setText(Html.fromHtml(activity.description));
        return rootView;
    }
}
