package com.bralalia.android.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bralalia.android.mobile.util.UserPreferences;

/**
 * The launcher: opens the login screen when login is mandatory and nobody is logged in, else the
 * landing screen.
 */
public class SplashActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserPreferences preferences = UserPreferences.getInstance(this);
        Intent intent;
        if (preferences.isLoginMandatory() && !preferences.isAppLoggedIn()) {
            intent = new Intent(this, BralaliaLoginActivity.class);
            intent.putExtra("first_login_fragment", "common_login_fragment");
        } else {
            intent = new Intent(this, LandingActivity.class);
        }
        startActivity(intent);
        finish();
    }
}
