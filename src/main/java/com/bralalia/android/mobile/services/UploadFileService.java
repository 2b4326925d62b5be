/*
 * Sends a publish request to the server's api/users/publish endpoint, with or without a file, on
 * the IntentService worker thread while an ongoing notification with ID 100 shows upload progress.
 * The caller passes the form fields as a serialisable HashMap in the map extra; onHandleIntent
 * adds the session's API key and user ID, builds a multipart request and runs it synchronously. A
 * static instance field, set in onCreate and cleared in onDestroy, lets isRunning report whether
 * the service exists, and onDestroy also removes the progress notification.
 */
package com.bralalia.android.mobile.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.ANResponse;
import com.androidnetworking.interfaces.UploadProgressListener;
import com.bralalia.android.just_local_tango.mobile.R;
import com.bralalia.android.mobile.util.FeatureAvailability;
import com.bralalia.android.mobile.util.ProgressHelper;
import com.bralalia.android.mobile.util.UserSession;
import com.bralalia.android.mobile.util.AppLog;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class UploadFileService extends IntentService {

    /**
     * Static so that other classes can call isRunning without binding; it holds this service only
     * between onCreate and onDestroy.
     */
    private static UploadFileService instance = null;
    FeatureAvailability featureAccess;
    /**
     * Non-null once onHandleIntent has posted the notification; onDestroy checks it to decide
     * whether ID 100 needs cancelling.
     */
    Notification progressNotification;

    public static boolean isRunning() {
        return instance != null;
    }

    public UploadFileService() {
        super("UploadFileService");
    }

    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        if(progressNotification!=null){
            NotificationManager mNotifyMgr = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            mNotifyMgr.cancel(100);
        }
        instance = null;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // With no intent there are no fields to send, so the call returns at once.
        if (intent == null) return;

        featureAccess = new FeatureAvailability(UploadFileService.this);
        final UserSession session = UserSession.getInstance(UploadFileService.this);
        // The map must be present and should carry program_name for the notification text;
        // fileToUpload, when present, is a local file path.
        final HashMap<String, String> postData = (HashMap<String, String>) intent.getSerializableExtra("map");
        final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        //Obtain a notification builder
        final Notification.Builder notificationBuilder = new Notification.Builder(getApplicationContext());
        // The bar starts determinate at 0 of 100 and is updated by the progress listener below.
        notificationBuilder
                .setOngoing(true)
                .setContentTitle("Uploading your file")
                .setSmallIcon(R.drawable.app_icon)
                .setContentText(postData.get("program_name"))
                .setProgress(100, 0, false);
        ProgressHelper.useUploadChannel(notificationManager, notificationBuilder);
                progressNotification = notificationBuilder.build();
                notificationManager.notify(100,progressNotification);


        // Any values the caller put under these two keys are overwritten with the session's own.
        postData.put("apikey", session.getApiKey());
        postData.put("app_user_id", session.getAppUserId());

        // the api key is left out of the log
        HashMap<String, String> loggedData = new HashMap<>(postData);
        loggedData.remove("apikey");
        AppLog.log("uploadFileToServer " + session.getBaseUrl() + "api/users/publish" + " " + loggedData);
        final ANResponse response;
        // Both branches add to this one builder; only the file branch attaches fileToUpload as a
        // multipart file.
        ANRequest.MultiPartBuilder requestBuilder = AndroidNetworking.upload(session.getBaseUrl() + "api/users/publish");

        ANRequest request;

        // A null or empty path selects the request that carries form fields only.
        if (postData.get("fileToUpload") != null && !postData.get("fileToUpload").isEmpty()) {
            File file = new File(postData.get("fileToUpload"));
            // The path is removed so that it isn't also sent as a text field.
            postData.remove("fileToUpload");


            HashMap<String, String> params = new HashMap<>();
            Set set = postData.entrySet();
            Iterator i = set.iterator();
            while (i.hasNext()) {
                Map.Entry me = (Map.Entry) i.next();
                String data = postData.get(me.getKey());
                // Null values are left out of the form fields.
                if (data != null) {
                    params.put((String) me.getKey(), postData.get(me.getKey()));
                }
            }


            requestBuilder.addMultipartFile("fileToUpload", file).addMultipartParameter(params);

            request = requestBuilder.build().setUploadProgressListener(new UploadProgressListener(){
                @Override
                public void onProgress(long bytesWritten, long totalSize) {
                    // The percentage is computed in long arithmetic before the cast: 512000 of
                    // 2048000 bytes gives 100*512000/2048000 = 25.
                    notificationBuilder.setProgress(100, (int)(100*bytesWritten/totalSize), false);
                    progressNotification = notificationBuilder.build();
                    // Posting again under ID 100 updates the same notification in place.
                    notificationManager.notify(100,progressNotification);
                }
            });

        } else {

            HashMap<String, String> params = new HashMap<>();
            Set set = postData.entrySet();
            Iterator i = set.iterator();
            while (i.hasNext()) {
                Map.Entry me = (Map.Entry) i.next();
                String data = postData.get(me.getKey());
                if (data != null) {
                    params.put((String) me.getKey(), postData.get(me.getKey()));
                }
            }

            request = requestBuilder.addMultipartParameter(params).build();
        }
        // This blocks the worker thread until the server answers, so the service and its progress
        // notification stay alive until then.
        response = request.executeForJSONObject();

            // On success the result is only logged; the user sees the progress notification go
            // away when onDestroy runs.
            if (response.isSuccess()) {
                AppLog.log("RES:: " + response.getResult());
            } else {
                AppLog.log("ERROR " + response.getError());
                // The service has no window, so the failure is told on the main thread.
                new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(getApplicationContext(), "Oh! Snap \uD83D\uDE14 Something went wrong", Toast.LENGTH_SHORT).show());

            }

    }

}
