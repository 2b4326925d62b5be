/*
 * Gives every subclass screen the shared helpers before its own onCreate code runs, and reports
 * each resume and pause to the application object. The API client and both preference stores come
 * from getInstance calls given this activity, while FeatureAvailability and Gson are made new for
 * each screen. Subclasses call super.onCreate first and can then use any of these fields; onResume
 * and onPause bracket the time the screen is in front.
 */
package com.bralalia.android.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.bralalia.android.mobile.application.TeleTangoApplication;
import com.bralalia.android.mobile.util.ApiCentralTT;
import com.bralalia.android.mobile.util.FeatureAvailability;
import com.bralalia.android.mobile.util.UserPreferences;
import com.bralalia.android.mobile.util.UserSession;
import com.google.gson.Gson;

/**
 * What the app's main screens share: the API client, the preference stores, the feature switch and
 * the login entry.
 */
public class BaseActivity extends AppCompatActivity {
    public ApiCentralTT ApiClient;
    public UserPreferences AppPreferences;
    public UserSession preferences;
    public FeatureAvailability featureAccess;
    public Context appContext;
    public Gson gson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        appContext = getApplicationContext();
        ApiClient = ApiCentralTT.getInstance(this);
        AppPreferences = UserPreferences.getInstance(this);
        preferences = UserSession.getInstance(this);
        featureAccess = new FeatureAvailability(this);
        gson = new Gson();
        // The fields are assigned before super.onCreate, so code the framework runs during that
        // call already finds them set.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((TeleTangoApplication) getApplication()).onActivityResumed(this);
    }

    @Override
    public void onPause() {
        ((TeleTangoApplication) getApplication()).onActivityPaused(this);
        super.onPause();
    }

    public void showLogin() {
        Intent intent = new Intent(this, BralaliaLoginActivity.class);
        intent.putExtra("first_login_fragment", "common_login_fragment");
        startActivity(intent);
    }
}
