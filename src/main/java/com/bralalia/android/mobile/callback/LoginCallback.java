package com.bralalia.android.mobile.callback;

/**
 * Outcome of a login attempt, reported by FacebookLoginHelper and the login fragments.
 */
public interface LoginCallback {
    void onFacebookLoginSuccess(String userName);

    void onLoginFailed(String message);
}
