package com.bralalia.android.mobile.callback;

/**
 * The login screen: receives login outcomes and the steps of the phone (region) registration.
 */
public interface LoginView extends LoginCallback {
    void onRegionSelected(String region);

    void onRegistrationStarted(String regionName);
}
