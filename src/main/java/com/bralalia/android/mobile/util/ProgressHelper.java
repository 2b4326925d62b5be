package com.bralalia.android.mobile.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.bralalia.android.just_local_tango.mobile.R;

/**
 * Ongoing progress notification for a listing upload. It is shown on creation, marked started by
 * status 101 and removed by status 102 (done, with or without success).
 */
public class ProgressHelper {

    public static final int NOTIFICATION_ID = 101;
    NotificationManager notificationManager;
    Notification.Builder builder;

    public ProgressHelper(Context context, String message) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        builder = new Notification.Builder(context)
                .setOngoing(true)
                .setContentTitle(message)
                .setSmallIcon(R.drawable.app_icon)
                .setProgress(0, 0, true);
        useUploadChannel(notificationManager, builder);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * Puts an upload notification on the "Uploads" channel; without a channel API 26+ does not
     * show it.
     */
    public static void useUploadChannel(NotificationManager notificationManager, Notification.Builder builder) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel("upload_channel", "Uploads", NotificationManager.IMPORTANCE_LOW));
            builder.setChannelId("upload_channel");
        }
    }

    public void updateStatus(int status) {
        switch (status) {
            case 101:
                builder.setContentText("Uploading...");
                notificationManager.notify(NOTIFICATION_ID, builder.build());
                break;
            case 102:
                notificationManager.cancel(NOTIFICATION_ID);
                break;
            default:
                break;
        }
    }
}
