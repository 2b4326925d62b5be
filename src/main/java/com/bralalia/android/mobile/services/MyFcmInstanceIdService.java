/*
 * When Firebase issues a new instance ID token, onTokenRefresh reads it and hands it to
 * sendTokenToServer, which posts it under the key gcm_regid through the shared ApiCentralTT
 * client.
 */
package com.bralalia.android.mobile.services;

import com.bralalia.android.mobile.util.ApiCentralTT;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.util.HashMap;

public class MyFcmInstanceIdService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {

        String token= FirebaseInstanceId.getInstance().getToken();

        sendTokenToServer(token);
    }

    private void sendTokenToServer(String registrationID) {

        // Nothing is sent when ApiCentralTT already has a request in progress or the token is
        // null, and nothing here tries again later.
        if (!ApiCentralTT.getInstance(MyFcmInstanceIdService.this).isRequestInProgress()) {
            if (registrationID != null) {
                HashMap<String, String> postData = new HashMap<String, String>();
                postData.put("gcm_regid", registrationID);

                ApiCentralTT.getInstance(MyFcmInstanceIdService.this).callApi(6, postData, null, "");
            }
        }
    }
}
