// Stand-in for the Facebook SDK's CallbackManager: turns the result of FacebookActivity (request code
// 64206) into the login callback registered through LoginManager.registerCallback.
// RESULT_OK with extra "user_id" (and "access_token") -> current AccessToken set, onSuccess;
// RESULT_CANCELED -> onCancel; RESULT_OK without a user id -> onError.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;

public class CallbackManager {

    public static final int LOGIN_REQUEST_CODE = 64206;

    private FacebookCallback<LoginResult> loginCallback;

    private CallbackManager() {
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /**
     * Used by LoginManager.registerCallback.
     */
    public void setLoginCallback(FacebookCallback<LoginResult> callback) {
        loginCallback = callback;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LOGIN_REQUEST_CODE) {
            return false;
        }
        if (loginCallback == null) {
            return true;
        }
        String userId = data != null ? data.getStringExtra("user_id") : null;
        if (resultCode == Activity.RESULT_OK && userId != null) {
            AccessToken token = new AccessToken(data.getStringExtra("access_token"), userId);
            AccessToken.setCurrentAccessToken(token);
            loginCallback.onSuccess(new LoginResult(token));
        } else if (resultCode == Activity.RESULT_OK) {
            loginCallback.onError(new FacebookException("Login returned no user"));
        } else {
            loginCallback.onCancel();
        }
        return true;
    }
}
