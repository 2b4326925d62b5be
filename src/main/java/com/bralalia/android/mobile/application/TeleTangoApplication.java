package com.bralalia.android.mobile.application;

import android.app.Activity;
import android.app.Application;

import com.androidnetworking.AndroidNetworking;

/**
 * Sets up networking and keeps the name of the activity on top, which the activities report from
 * onResume and onPause.
 */
public class TeleTangoApplication extends Application {
    private static String topActivityName = "";

    public static String getTopActivityName() {
        return topActivityName;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AndroidNetworking.initialize(this);
    }

    public void onActivityResumed(Activity activity) {
        topActivityName = activity.getClass().getCanonicalName();
    }

    public void onActivityPaused(Activity activity) {
        if (topActivityName.equals(activity.getClass().getCanonicalName())) {
            topActivityName = "";
        }
    }
}
