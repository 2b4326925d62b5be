/*
 * Robolectric tests deliver push payloads to the messaging service as the platform would, then
 * check the unread count, local broadcasts, system notifications and the activities that a tap
 * starts. setUp resets the backend, puts a location in the session and registers a receiver that
 * collects each broadcast with the app's local action. json builds a payload and push hands it to
 * a new service instance before idling the looper. shownNotification requires exactly one
 * notification, and tap starts the activity saved in that notification's pending intent. Token
 * refresh and the settings screen are checked on their own.
 */
package com.bralalia.android.mobile.services;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.bralalia.android.just_local_tango.mobile.R;
import com.bralalia.android.mobile.TestSupport;
import com.bralalia.android.mobile.activity.LandingActivity;
import com.bralalia.android.mobile.activity.ProgramActivity;
import com.bralalia.android.mobile.activity.SettingsActivity;
import com.bralalia.android.mobile.activity.SplashActivity;
import com.bralalia.android.mobile.model.Program;
import com.bralalia.android.mobile.upload.CouponsFragment;
import com.bralalia.android.mobile.upload.LoungeProgramFragment;
import com.bralalia.android.mobile.upload.NotificationFragment;
import com.bralalia.android.mobile.util.AdServerDatabaseHelper;
import com.bralalia.android.mobile.util.ApiCentralTT;
import com.bralalia.android.mobile.util.ExoPlayerManager;
import com.bralalia.android.mobile.util.UserPreferences;
import com.bralalia.android.mobile.util.UserSession;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pushes delivered to the services as Android does, the taps' activities, token refresh
 * and the settings screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    Application app;
    BackendServer server;
    NotificationManager notifications;
    /**
     * Filled in delivery order by the receiver registered in setUp.
     */
    List<Intent> broadcasts = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = TestSupport.reset(app);
        UserSession.getInstance(app).setLatitude("12.97");
        UserSession.getInstance(app).setLongitude("77.59");
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only intents whose action is teletango_local_broadcast reach this receiver.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("teletango_local_broadcast"));
    }

    @After
    public void tearDown() {
        TestSupport.stopRequests();
    }

    /** A program push for a logged-in user: count, broadcast, system notification, list refresh. */
    @Test
    public void pushWhileLoggedInNotifiesAndRefreshesTheList() {
        TestSupport.login(app, "1");
        // The colour is stored without a leading hash, and the notification's colour equals it
        // parsed with one.
        UserPreferences.getInstance(app).setActivityHeaderColor("6A1B9A");
        push(json("program", "p1"));
        // One program push raises the unread count to 1 and sends a broadcast carrying the
        // new-notification message and response code 200.
        assertEquals(1, UserPreferences.getInstance(app).getUnreadNotificationCount());
        assertEquals("local_broadcast_new_notification", broadcasts.get(0).getStringExtra("message"));
        assertEquals(200, broadcasts.get(0).getIntExtra("responseCode", 0));
        Notification shown = shownNotification();
        // The same id names both the notification's channel and the channel that was created.
        assertEquals("JUST LOCAL_channel_id_1", shown.getChannelId());
        assertEquals("JUST LOCAL_channel_id_1", notifications.getNotificationChannels().get(0).getId());
        assertEquals("Title program", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Body program", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(Color.parseColor("#6A1B9A"), shown.color);
        // The list refresh runs asynchronously, so the stored notification response is polled
        // until it has been saved with the server's list.
        TestSupport.waitFor(() -> AdServerDatabaseHelper.getInstance(app).getNotificationResponse() != null);
        assertTrue(AdServerDatabaseHelper.getInstance(app).getNotificationResponse().contains("A coupon for you"));
    }

    /** Logged in, other types and broken payloads show nothing (the four types: see the taps below). */
    @Test
    public void otherTypesAndBrokenPayloadsShowNothing() {
        TestSupport.login(app, "1");
        // A coupons push, an empty payload and a message that is not valid JSON each leave the
        // count, the broadcasts and the notifications untouched.
        push(json("coupons", ""));
        push(Collections.<String, String>emptyMap());
        push(Collections.singletonMap("message", "{not json"));
        assertEquals(0, UserPreferences.getInstance(app).getUnreadNotificationCount());
        assertTrue(broadcasts.isEmpty());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    /** A chat while the program screen is on top only goes to it as a broadcast with the message. */
    @Test
    public void chatWhileProgramScreenIsOnTopIsOnlyBroadcast() {
        TestSupport.login(app, "1");
        // The program screen is started and left on top before the chat push arrives.
        Robolectric.buildActivity(ProgramActivity.class,
                new Intent(app, ProgramActivity.class).putExtra("program_id", "p1")).setup();
        push(json("chat", "p1"));
        // No system notification is shown. The broadcast carries the program id and a conversation
        // JSON built from the payload's conversation id, name and body, marked as not the user's
        // own.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        Intent chat = broadcasts.get(0);
        assertEquals("local_broadcast_chat_notification", chat.getStringExtra("message"));
        assertEquals("p1", chat.getStringExtra("program_id"));
        JsonObject conversation = JsonParser.parseString(chat.getStringExtra("conversation")).getAsJsonObject();
        assertEquals("c9", conversation.get("conversation_id").getAsString());
        assertEquals("Asha", conversation.get("name").getAsString());
        assertEquals("Body chat", conversation.get("text").getAsString());
        assertFalse(conversation.get("is_mine").getAsBoolean());
    }

    /** Logged out, any type shows a notification that opens the app's start. */
    @Test
    public void pushWhileLoggedOutOpensTheSplashScreen() {
        // Logged out, even a type that is dropped when logged in shows a notification whose
        // channel exists. Its tap opens the splash screen, and the unread count stays 0.
        push(json("coupons", ""));
        assertNotNull(notifications.getNotificationChannel(shownNotification().getChannelId()));
        Intent tap = shadowOf(shownNotification().contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(0, UserPreferences.getInstance(app).getUnreadNotificationCount());
    }

    /** A channel tap opens the landing screen on that channel's programs and reports the tap. */
    @Test
    public void channelTapLoadsThatChannelsPrograms() {
        TestSupport.login(app, "1");
        // For a channel push the action holds the channel id, here 30.
        push(json("channel", "30"));
        LandingActivity landing = tap(LandingActivity.class).get();
        assertEquals(0, UserPreferences.getInstance(app).getUnreadNotificationCount());
        // The landing screen expands its sliding panel and puts the lounge programs fragment in
        // the other-fragment wrapper.
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, landing.slidingPanel.getPanelState());
        TestSupport.waitFor(() -> landing.getFragmentManager().findFragmentById(R.id.lyt_other_fragment_wrapper) instanceof LoungeProgramFragment);
        TestSupport.waitFor(() -> landing.loungeResponse != null && !landing.loungeResponse.getLoungePrograms().isEmpty());
        for (Program program : landing.loungeResponse.getLoungePrograms()) {
            // Every lounge program loaded from the tap belongs to channel 30.
            assertEquals("30", program.getChannel_id());
        }
        // The tap is reported to the server as an accepted-notification event carrying the
        // notification's id.
        TestSupport.waitFor(() -> accepted().contains("n-channel"));
    }

    /** Summary opens the notifications list, coupons the coupons; the unread count never goes below zero. */
    @Test
    public void summaryAndCouponsTapsOpenTheirLists() {
        TestSupport.login(app, "1");
        push(json("summary", ""));
        // The count is forced to 0 before the tap, so the assertion after it shows the count does
        // not go below zero.
        UserPreferences.getInstance(app).setUnreadNotificationCount(0);
        LandingActivity landing = tap(LandingActivity.class).get();
        TestSupport.waitFor(() -> landing.getFragmentManager().findFragmentById(R.id.lyt_other_fragment_wrapper) instanceof NotificationFragment);
        assertEquals(0, UserPreferences.getInstance(app).getUnreadNotificationCount());
        TestSupport.waitFor(() -> accepted().contains("n-summary"));

        // A coupons tap (buildPendingIntent's extras; pushes of that type are dropped) opens the coupons.
        LandingActivity coupons = Robolectric.buildActivity(LandingActivity.class, new Intent(app, LandingActivity.class)
                .putExtra("intent_from", "notification").putExtra("notification_type", "coupons")
                .putExtra("channel_id", "").putExtra("notification_id", "n-coupons")).setup().get();
        // The intent is built by hand because a coupons push shows no notification when the user
        // is logged in.
        TestSupport.waitFor(() -> coupons.getFragmentManager().findFragmentById(R.id.lyt_other_fragment_wrapper) instanceof CouponsFragment);
    }

    /** Program and chat taps open the program screen on that program; chat brings the message. */
    @Test
    public void programAndChatTapsOpenTheProgram() {
        TestSupport.login(app, "1");
        push(json("program", "p2"));
        ActivityController<ProgramActivity> opened = tap(ProgramActivity.class);
        // The tap stores the program id in the screen's preferences and passes the notification id
        // along. The screen is paused and stopped before the next push.
        assertEquals("p2", opened.get().AppPreferences.getProgramId());
        assertEquals("n-program", opened.get().getIntent().getStringExtra("notification_id"));
        opened.pause().stop();

        push(json("chat", "p3"));
        ProgramActivity chat = tap(ProgramActivity.class).get();
        assertEquals("p3", chat.AppPreferences.getProgramId());
        assertEquals("chat", chat.getIntent().getStringExtra("notification_type"));
        JsonObject conversation = JsonParser.parseString(chat.getIntent().getStringExtra("conversation")).getAsJsonObject();
        // For a chat tap the conversation's name is empty and its text is the push body.
        assertEquals("", conversation.get("name").getAsString());
        assertEquals("Body chat", conversation.get("text").getAsString());
        // After the friend's post is shown, 2 s of looper time pass without playback starting.
        TestSupport.waitFor(() -> chat.friendsPostShown);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000)); // past the auto-play
        assertFalse(ExoPlayerManager.getInstance().isPlaying());
    }

    /** A refreshed token is stored for the user; not while another request runs. */
    @Test
    public void tokenRefreshRegistersTheDevice() {
        TestSupport.login(app, "1");
        MyFcmInstanceIdService service = Robolectric.buildService(MyFcmInstanceIdService.class).create().get();
        // An API request is started first, so the refresh comes while it is in progress and no
        // token is stored.
        ApiCentralTT.getInstance(app).callApi(47, null, null, "");
        service.onTokenRefresh();
        TestSupport.waitFor(() -> !ApiCentralTT.getInstance(app).isRequestInProgress());
        assertNull(user("1").get("gcm_regid"));

        // With no request running, a second refresh stores the current Firebase token as the
        // user's gcm_regid.
        service.onTokenRefresh();
        String token = FirebaseInstanceId.getInstance().getToken();
        TestSupport.waitFor(() -> user("1").get("gcm_regid") != null);
        assertEquals(token, user("1").get("gcm_regid").getAsString());
    }

    /** The drawer's App Settings screen shows the build time, in portrait on a phone. */
    @Test
    public void settingsScreenShowsTheBuildDate() {
        TimeZone zone = TimeZone.getDefault();
        Locale locale = Locale.getDefault();
        // UTC and the US locale fix how the build time is formatted. The finally block restores
        // the JVM defaults so later tests do not inherit them.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        Locale.setDefault(Locale.US);
        try {
            SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)).setup().get();
            assertEquals("10 Apr 18 12:38", settings.findPreference("build_date").getTitle().toString());
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, settings.getRequestedOrientation());
        } finally {
            TimeZone.setDefault(zone);
            Locale.setDefault(locale);
        }
    }

    /** A push's data payload as the server sends it: "message" holding the notification JSON. */
    static java.util.Map<String, String> json(String type, String action) {
        JsonObject n = new JsonObject();
        // The id is n- followed by the lower-cased type, which is what the accepted-notification
        // checks look for.
        n.addProperty("id", "n-" + type.toLowerCase(Locale.US));
        n.addProperty("type", type);
        n.addProperty("action", action);
        n.addProperty("title_text", "Title " + type);
        n.addProperty("body_text", "Body " + type);
        n.addProperty("created", "2024-05-05T10:00:00.000");
        n.addProperty("conversation_id", "c9");
        n.addProperty("name", "Asha");
        n.addProperty("profile_pic_url", "");
        // The payload holds a single message entry with the notification object as a JSON string.
        return Collections.singletonMap("message", n.toString());
    }

    void push(java.util.Map<String, String> data) {
        // Each push builds and creates a new service instance, then idles the main looper so that
        // posted work runs before the assertions.
        Robolectric.buildService(MyFcmListenerService.class).create().get().onMessageReceived(new RemoteMessage(data));
        shadowOf(Looper.getMainLooper()).idle();
    }

    Notification shownNotification() {
        List<Notification> all = shadowOf(notifications).getAllNotifications();
        // Fails unless exactly one notification has been posted, so repeated calls within a test
        // return that same one.
        assertEquals(1, all.size());
        return all.get(0);
    }

    /** Starts the activity the shown notification's tap opens, as Android would. */
    <T extends android.app.Activity> ActivityController<T> tap(Class<T> type) {
        // Reads the intent saved in the notification's pending intent and checks its target class
        // and its notification origin before starting it through the full lifecycle.
        Intent intent = shadowOf(shownNotification().contentIntent).getSavedIntent();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        assertEquals("notification", intent.getStringExtra("intent_from"));
        return Robolectric.buildActivity(type, intent).setup();
    }

    List<String> accepted() {
        List<String> ids = new ArrayList<>();
        // Collects the notification ids of every accepted-notification event the server has
        // logged, in the order returned.
        for (JsonObject event : TestSupport.events("ACCEPTED_NOTIFICATION")) {
            ids.add(event.get("notification_id").getAsString());
        }
        return ids;
    }

    JsonObject user(String appUserId) {
        // Finds a user by app_user_id in the server data and fails the test when none matches,
        // whereas ProgramTest's program lookup returns null.
        for (JsonElement user : server.data().getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("app_user_id").getAsString().equals(appUserId)) {
                return user.getAsJsonObject();
            }
        }
        throw new AssertionError("no user " + appUserId);
    }
}
