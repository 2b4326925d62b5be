package com.bralalia.android.mobile.util;

import android.app.Activity;
import android.content.Intent;

import com.bralalia.android.mobile.callback.ApiResponseListener;
import com.bralalia.android.mobile.callback.LoginCallback;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

/**
 * Facebook sign-in: runs the Facebook login, then registers the Facebook user with the server
 * (API 3), which answers with the app user id and api key kept in UserSession.
 */
public class FacebookLoginHelper implements FacebookCallback<LoginResult>, ApiResponseListener {
    private Activity activity;
    private LoginCallback callback;
    private Collection<String> permissions;
    private CallbackManager callbackManager;

    /**
     * permissions may be null for the default read permissions (public profile and e-mail).
     */
    public FacebookLoginHelper(Activity activity, LoginCallback callback, Collection<String> permissions) {
        this.activity = activity;
        this.callback = callback;
        this.permissions = permissions != null ? permissions : Arrays.asList("public_profile", "email");
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, this);
    }

    public void start() {
        LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
    }

    /**
     * Returns true when the result belonged to the Facebook login.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void setCallback(LoginCallback callback) {
        this.callback = callback;
    }

    public void release() {
        LoginManager.getInstance().unregisterCallback(callbackManager);
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        String fbUserId = loginResult.getAccessToken().getUserId();
        UserSession.getInstance(activity).setFacebookUserId(fbUserId);
        HashMap<String, String> params = new HashMap<>();
        params.put("fb_user_id", fbUserId);
        params.put("fb_access_token", loginResult.getAccessToken().getToken());
        ApiCentralTT.getInstance(activity).callApi(3, params, this, "API_FACEBOOK_LOGIN_TAG");
    }

    @Override
    public void onCancel() {
        // The login screen reports a cancelled result itself (onActivityResult).
    }

    @Override
    public void onError(FacebookException error) {
        if (callback != null)
            callback.onLoginFailed(error.getMessage());
    }

    @Override
    public void onApiProgress(int api, long progress, long total) {
    }

    @Override
    public void onApiSuccess(int api, Object response) {
        // After setCallback(null) the screen is gone: the answer is dropped.
        if (callback == null)
            return;
        try {
            JSONObject user = new JSONObject((String) response);
            UserSession session = UserSession.getInstance(activity);
            session.setAppUserId(user.getString("app_user_id"));
            session.setApiKey(user.getString("api_key"));
            callback.onFacebookLoginSuccess(user.optString("name"));
        } catch (JSONException e) {
            onApiError(api, e.getMessage());
        }
    }

    @Override
    public void onApiError(int api, String error) {
        if (callback != null)
            callback.onLoginFailed(error);
    }
}
