package com.bralalia.android.mobile.callback;

/**
 * Events LandingActivity passes on to the fragment registered with setLandingListener.
 */
public interface ActivityCallback {
    void onDataLoaded(int api);

    void openMediaPicker(String filter);

    void onPanelExpanded();

    void toggleLeftDrawer();

    void toggleRightDrawer();
}
