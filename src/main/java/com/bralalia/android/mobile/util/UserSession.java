/*
 * Keeps app settings and the logged-in user as strings in one private preferences file, behind a
 * singleton built from the application context. Every setter goes through put and every getter
 * through get with its own default: empty for login fields, null for the coordinates, and the
 * resource value for server and brand until one is stored. getDeviceType reads the screen
 * configuration on each call instead of storing it.
 */
package com.bralalia.android.mobile.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.bralalia.android.just_local_tango.mobile.R;

/**
 * The app's settings (server, brand, terminal) and the logged-in user, kept in the "UserSession"
 * preferences file. The server and brand read their resource default until a value is stored.
 */
public class UserSession {
    private static UserSession instance;
    private final Context context;
    private final SharedPreferences preferences;

    private UserSession(Context context) {
        // The application context, so the singleton holds no reference to the activity that first
        // asked for it.
        this.context = context.getApplicationContext();
        preferences = this.context.getSharedPreferences("UserSession", Context.MODE_PRIVATE);
    }

    public static UserSession getInstance(Context context) {
        if (instance == null) {
            instance = new UserSession(context);
        }
        return instance;
    }

    private String get(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    private void put(String key, String value) {
        // commit writes synchronously, so the value is on disk by the time the setter returns.
        preferences.edit().putString(key, value).commit();
    }

    public String getBaseUrl() {
        return get("base_url", context.getString(R.string.base_url));
    }

    public void setBaseUrl(String baseUrl) {
        // Adds the trailing slash ApiCentralTT relies on when appending paths: …/v1 is stored as
        // …/v1/. The resource default is returned as is.
        put("base_url", baseUrl.endsWith("/") ? baseUrl : baseUrl + "/");
    }

    public String getBrandName() {
        return get("brand_name", context.getString(R.string.brand_name));
    }

    public void setBrandName(String brandName) {
        put("brand_name", brandName);
    }

    /**
     * "Android/Tablet" on screens of 600dp and wider, else "Android/Mobile".
     */
    public String getDeviceType() {
        // Smallest width ignores rotation: 600 gives Android/Tablet and 599 gives Android/Mobile,
        // in either orientation.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600 ? "Android/Tablet" : "Android/Mobile";
    }

    public String getAppId() {
        return context.getString(R.string.app_id);
    }

    public String getTwitterCallbackUrl() {
        return context.getString(R.string.twitter_callback_url);
    }

    public String getAppUserId() {
        // Empty until a login stores a value, and again after ApiCentralTT.logoutUser.
        return get("app_user_id", "");
    }

    public void setAppUserId(String appUserId) {
        put("app_user_id", appUserId);
    }

    public String getApiKey() {
        return get("api_key", "");
    }

    public void setApiKey(String apiKey) {
        put("api_key", apiKey);
    }

    public String getUserName() {
        return get("user_name", "");
    }

    public void setUserName(String userName) {
        put("user_name", userName);
    }

    public String getFacebookUserId() {
        return get("facebook_user_id", "");
    }

    public void setFacebookUserId(String facebookUserId) {
        put("facebook_user_id", facebookUserId);
    }

    public String getLoginType() {
        return get("login_type", "");
    }

    public void setLoginType(String loginType) {
        put("login_type", loginType);
    }

    /**
     * Null until a location is saved.
     */
    public String getLatitude() {
        return get("latitude", null);
    }

    public void setLatitude(String latitude) {
        put("latitude", latitude);
    }

    public String getLongitude() {
        return get("longitude", null);
    }

    public void setLongitude(String longitude) {
        put("longitude", longitude);
    }

    /**
     * "latitude,longitude" of the saved location, or empty when none is saved.
     */
    public String getLocation() {
        // Both coordinates must be saved: 12.97 and 77.59 give "12.97,77.59", while a latitude
        // alone gives empty.
        return getLatitude() == null || getLongitude() == null ? "" : getLatitude() + "," + getLongitude();
    }

    public String getCity() {
        return get("city", "");
    }

    public void setCity(String city) {
        put("city", city);
    }

    public void setCounty(String county) {
        put("county", county);
    }

    public String getState() {
        return get("state", "");
    }

    public void setState(String state) {
        put("state", state);
    }

    public void setCountry(String country) {
        put("country", country);
    }

    public void setPostalCode(String postalCode) {
        put("postal_code", postalCode);
    }
}
