/*
 * Receives Firebase data messages, parses the JSON in their "message" field into a
 * TeleTangoNotification with Gson, and reacts according to login state and message type.
 * onMessageReceived must set the shared context field before handleMessage runs, and handleMessage
 * must set preferences before any path reaches buildNotification. For a logged-in user, program,
 * channel, summary and chat messages raise the unread count and send a local broadcast; a chat
 * that arrives while ProgramActivity is on top goes only as a broadcast, and every other case also
 * posts a system notification and refreshes the cached notification list. Without a logged-in
 * user, any message becomes a notification that opens SplashActivity.
 */
package com.bralalia.android.mobile.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.bralalia.android.just_local_tango.mobile.R;
import com.bralalia.android.mobile.activity.LandingActivity;
import com.bralalia.android.mobile.activity.ProgramActivity;
import com.bralalia.android.mobile.activity.SplashActivity;
import com.bralalia.android.mobile.application.TeleTangoApplication;
import com.bralalia.android.mobile.callback.ApiResponseListener;
import com.bralalia.android.mobile.model.TeleTangoNotification;
import com.bralalia.android.mobile.util.AdServerDatabaseHelper;
import com.bralalia.android.mobile.util.ApiCentralTT;
import com.bralalia.android.mobile.util.AppLog;
import com.bralalia.android.mobile.util.UserPreferences;
import com.bralalia.android.mobile.util.UserSession;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFcmListenerService extends FirebaseMessagingService {

    /**
     * Set to this service in onMessageReceived; every other method reads it, so none of them can
     * run before the first message arrives.
     */
    Context context;
    /**
     * Filled by handleMessage; buildNotification reads the header colour from it.
     */
    UserPreferences preferences;

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    private void showNotification(TeleTangoNotification notification) {
        // Notification ID 0 is also used by sendNotificationIntent, so a new notification replaces
        // the one still shown instead of stacking beside it.
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = buildNotification(notification, buildPendingIntent(notification));
        notificationManager.notify(0, n);
    }

    /**
     * Title and body come from the parsed message, and the tap action is whatever PendingIntent
     * the caller passes, which is null for types that buildPendingIntent doesn't handle.
     */
    public Notification buildNotification(TeleTangoNotification notification, PendingIntent intent) {

        long when = System.currentTimeMillis();
        // From Android 8.0 a notification is only shown on a registered channel, so both paths
        // (showNotification and sendNotificationIntent) create it here. Creating a channel whose
        // ID already exists does nothing, so repeating this for every message is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = context.getResources().getString(R.string.app_name)+"_channel_id_1";
            String CHANNEL_NAME = context.getResources().getString(R.string.app_name);
            int IMPORTANCE = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel =
                    new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, IMPORTANCE);
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
        // The channel ID must equal the one created above. The stored header colour
        // gets "#" prepended, so "FF5722" becomes "#FF5722"; a malformed value throws
        // IllegalArgumentException, caught in onMessageReceived. PRIORITY_LOW only matters below
        // Android 8.0; above it the channel's high importance applies.
        notificationBuilder.setContentTitle(notification.getTitle_text())
                .setContentText(notification.getBody_text())
                .setSmallIcon(R.drawable.notification_icon_system)
                .setChannelId(context.getResources().getString(R.string.app_name)+"_channel_id_1")
                .setColor(Color.parseColor("#" + preferences.getActivityHeaderColor()))
                .setWhen(when)
                .setContentIntent(intent)
                .setPriority(Notification.PRIORITY_LOW)
                .setAutoCancel(true);

        // BigTextStyle repeats the title and body so that a long body shows in full when the
        // notification is expanded.
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.setBigContentTitle(notification.getTitle_text());
        bigTextStyle.bigText(notification.getBody_text());
        notificationBuilder.setStyle(bigTextStyle);
        return notificationBuilder.build();
    }

    /**
     * Maps the type, compared ignoring case, to a screen: program and chat open ProgramActivity
     * with the action as program_id, channel opens LandingActivity with the action as channel_id,
     * and summary and coupons open LandingActivity with an empty channel_id. Any other type
     * returns null.
     */
    public PendingIntent buildPendingIntent(TeleTangoNotification notification) {
        PendingIntent intent = null;
        if (notification.getType().equalsIgnoreCase("program")) {
            Intent programIntent = new Intent(context, ProgramActivity.class);
            programIntent.putExtra("program_id", notification.getAction());
            programIntent.putExtra("notification_type", "program");
            programIntent.putExtra("notification_id", notification.getId());
            programIntent.putExtra("intent_from", "notification");
            // CLEAR_TOP reuses an instance of the target activity already in the task and closes
            // the activities above it.
            programIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Extras don't count when PendingIntents are matched, so for the same target activity,
            // request code 0 with FLAG_CANCEL_CURRENT cancels the earlier PendingIntent and the
            // newest extras take effect.
            intent = PendingIntent.getActivity(context, 0, programIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        } else if (notification.getType().equalsIgnoreCase("channel")) {
            Intent channelIntent = new Intent(context, LandingActivity.class);
            channelIntent.putExtra("channel_id", notification.getAction());
            channelIntent.putExtra("notification_type", "channel");
            channelIntent.putExtra("notification_id", notification.getId());
            channelIntent.putExtra("intent_from", "notification");
            channelIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent = PendingIntent.getActivity(context, 0, channelIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        } else if (notification.getType().equalsIgnoreCase("summary")) {
            Intent channelIntent = new Intent(context, LandingActivity.class);
            channelIntent.putExtra("channel_id", "");
            channelIntent.putExtra("notification_type", "summary");
            channelIntent.putExtra("notification_id", notification.getId());
            channelIntent.putExtra("intent_from", "notification");
            channelIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent = PendingIntent.getActivity(context, 0, channelIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        } else if (notification.getType().equalsIgnoreCase("coupons")) {
            Intent channelIntent = new Intent(context, LandingActivity.class);
            channelIntent.putExtra("channel_id", "");
            channelIntent.putExtra("notification_type", "coupons");
            channelIntent.putExtra("notification_id", notification.getId());
            channelIntent.putExtra("intent_from", "notification");
            channelIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent = PendingIntent.getActivity(context, 0, channelIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        } else if(notification.getType().equalsIgnoreCase("chat")){

            Intent programIntent = new Intent(context, ProgramActivity.class);
            programIntent.putExtra("program_id", notification.getAction());
            programIntent.putExtra("notification_type", "chat");
            programIntent.putExtra("notification_id", notification.getId());
            programIntent.putExtra("intent_from", "notification");
            programIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // The chat message is packed as a conversation JSON string with is_mine always false
            // and name left empty, unlike the broadcast in handleMessage, which fills name.
            JSONObject jObj = new JSONObject();
            try {
                jObj.put("conversation_id", notification.getConversation_id());
                jObj.put("name", "");
                jObj.put("text", notification.getBody_text());
                jObj.put("created", notification.getCreated());
                jObj.put("is_mine", false);
                jObj.put("profile_pic_url", notification.getProfile_pic_url());

            } catch (JSONException e) {
                e.printStackTrace();
            }

            programIntent.putExtra("conversation", jObj.toString());

            intent = PendingIntent.getActivity(context, 0, programIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        }
        return intent;
    }

    /**
     * Requests page 0 with a limit of 20 through ApiCentralTT call 47 and stores the result;
     * progress and errors are ignored.
     */
    void fetchNotifications() {
        HashMap<String, String> postData = new HashMap<>();
        postData.put("limit", "20");
        postData.put("page", "0");
        ApiResponseListener apiResponseListener = new ApiResponseListener() {
            @Override
            public void onApiProgress(int api, long progress, long total) {

            }

            @Override
            public void onApiSuccess(int api, Object response) {
                //cache response ..
                AdServerDatabaseHelper.getInstance(context).saveNotificationResponse(new Gson().toJson(response));
            }

            @Override
            public void onApiError(int api, String error) {

            }
        };

        ApiCentralTT.getInstance(context).callApi(47, postData, apiResponseListener, "API_GET_NOTIFICATIONS_TAG");
    }

    /**
     * Only the logged-out path in handleMessage calls this: a tap opens the passed intent, and the
     * JSON is parsed here rather than by the caller.
     */
    public void sendNotificationIntent(Intent intent, String json) {
        // SINGLE_TOP together with CLEAR_TOP delivers the intent to an existing top instance
        // through onNewIntent instead of creating a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,  intent, PendingIntent.FLAG_CANCEL_CURRENT);
        TeleTangoNotification notification = new Gson().fromJson(json, TeleTangoNotification.class);
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(NOTIFICATION_SERVICE);
        Notification n = buildNotification(notification, pendingIntent);
        // OR keeps every flag that the builder already set.
        n.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(0, n);
    }

    public void handleMessage(String json) {

        // This must happen before either branch below, because both reach buildNotification, which
        // reads the header colour from preferences.
        preferences = UserPreferences.getInstance(context);
        UserSession session = UserSession.getInstance(context);
        AppLog.log("You've got notification: " + json);

        // An empty app user ID counts as logged out; such messages skip the type filter and the
        // unread count, and they open SplashActivity.
        if (session.getAppUserId().length() > 0) {
            TeleTangoNotification notification = new Gson().fromJson(json, TeleTangoNotification.class);
            // For a logged-in user, coupons and any other type are dropped here, with no count,
            // broadcast or notification.
            if (notification.getType().equalsIgnoreCase("program") || notification.getType().equalsIgnoreCase("channel") || notification.getType().equalsIgnoreCase("summary") || notification.getType().equalsIgnoreCase("chat")) {
                // The stored count goes up by one, for example from 3 to 4, before the branch
                // below, so a chat delivered only to the open ProgramActivity still counts as
                // unread.
                preferences.setUnreadNotificationCount(preferences.getUnreadNotificationCount() + 1);
                // Receivers registered with LocalBroadcastManager for teletango_local_broadcast
                // get this within the process; responseCode 200 is sent in both branches.
                final Intent intent = new Intent("teletango_local_broadcast");
                intent.putExtra("responseCode", 200);

                TeleTangoApplication app = (TeleTangoApplication) getApplication();
                // The check compares canonical class names, so only a chat that arrives while
                // ProgramActivity is in front takes this branch, and it posts no system
                // notification.
                if(TeleTangoApplication.getTopActivityName().equals(ProgramActivity.class.getCanonicalName())  && notification.getType().equalsIgnoreCase("chat")){
                    intent.putExtra("message", "local_broadcast_chat_notification");
                    intent.putExtra("program_id", notification.getAction());
                    intent.putExtra("notification_type", "chat");
                    intent.putExtra("notification_id", notification.getId());
                    intent.putExtra("intent_from", "notification");

                    JSONObject jObj = new JSONObject();
                    try {
                        jObj.put("conversation_id", notification.getConversation_id());
                        jObj.put("name", notification.getName());
                        jObj.put("text", notification.getBody_text());
                        jObj.put("created", notification.getCreated());
                        jObj.put("is_mine", false);
                        jObj.put("profile_pic_url", notification.getProfile_pic_url());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    intent.putExtra("conversation", jObj.toString());
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }else {
                    // In every other case, receivers are told that a new notification arrived, the
                    // system notification is posted, and the cached list is refreshed from the
                    // server.
                    intent.putExtra("message", "local_broadcast_new_notification");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    showNotification(notification);
                    fetchNotifications();
                }
            }
        } else {
            Intent intent = new Intent(context, SplashActivity.class);
            sendNotificationIntent(intent, json);
        }

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        AppLog.log("onMessageReceived " + remoteMessage);
        // Messages without a data payload are ignored; a missing message key passes null on, and
        // any exception that follows is caught below.
        if (remoteMessage.getData().size() > 0) {
            String json = remoteMessage.getData().get("message");
            // context must be set before handleMessage, since every method it calls reads this
            // field.
            context = this;
            try {
                handleMessage(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
