package com.bralalia.android.mobile;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.androidnetworking.AndroidNetworking;
import com.bralalia.android.mobile.activity.LandingActivity;
import com.bralalia.android.mobile.activity.SplashActivity;
import com.bralalia.android.mobile.application.TeleTangoApplication;
import com.bralalia.android.mobile.util.AdServerDatabaseHelper;
import com.bralalia.android.mobile.util.ApiCentralTT;
import com.bralalia.android.mobile.util.AppUtils;
import com.bralalia.android.mobile.util.UserPreferences;
import com.bralalia.android.mobile.util.UserSession;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared test setup: one backend stand-in per test JVM, reset for every test, and the app's
 * singletons and static state dropped so each test starts from the fresh application Robolectric gives it.
 */
public class TestSupport {
    private static BackendServer server;

    public static BackendServer server() {
        if (server == null) {
            try {
                server = new BackendServer(new File("stubs/backend/data"));
                server.start(0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /**
     * Call from @Before: resets the server's data and the app's singletons, and points the app at
     * the server.
     */
    public static BackendServer reset(Context context) {
        // Requests an earlier test left running must not answer into this one.
        stopRequests();
        server().reset();
        clear(UserPreferences.class, "instance", null);
        clear(UserSession.class, "instance", null);
        clear(ApiCentralTT.class, "instance", null);
        clear(AdServerDatabaseHelper.class, "instance", null);
        clear(AppUtils.class, "internetAlert", null);
        clear(TeleTangoApplication.class, "topActivityName", "");
        UserSession.getInstance(context).setBaseUrl(server.baseUrl());
        return server;
    }

    /**
     * Call from @After: requests still running must not answer into the next test, whose setup
     * runs the main looper before its @Before.
     */
    public static void stopRequests() {
        AndroidNetworking.cancelAll();
    }

    private static void clear(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stores a logged-in user the way completeLogin leaves it. */
    public static void login(Context context, String appUserId) {
        UserSession.getInstance(context).setAppUserId(appUserId);
        UserSession.getInstance(context).setApiKey("key-" + appUserId);
        UserSession.getInstance(context).setLoginType("login_type_email");
        UserPreferences.getInstance(context).setAppLoggedIn(true);
    }

    /**
     * Starts the app as Android does (splash, then landing) for a user whose location is saved, so
     * no map picker comes first, and waits for the lounge's grid.
     */
    public static LandingActivity startLanding() {
        UserSession.getInstance(RuntimeEnvironment.getApplication()).setLatitude("12.97");
        UserSession.getInstance(RuntimeEnvironment.getApplication()).setLongitude("77.59");
        Intent next = shadowOf(Robolectric.buildActivity(SplashActivity.class).setup().get()).getNextStartedActivity();
        assertEquals(LandingActivity.class.getName(), next.getComponent().getClassName());
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class, next).setup().get();
        waitFor(() -> landing.isReady);
        return landing;
    }

    /** The events of a type the app logged to the server (api/events), oldest first. */
    public static List<JsonObject> events(String type) {
        List<JsonObject> found = new ArrayList<>();
        synchronized (server()) { // the server adds events under its lock while it answers
            for (JsonElement event : server().list("events")) {
                if (event.getAsJsonObject().get("event").getAsString().equals(type)) {
                    found.add(event.getAsJsonObject());
                }
            }
        }
        return found;
    }

    /** The first event of a type the app logged, or null. */
    public static JsonObject event(String type) {
        return events(type).isEmpty() ? null : events(type).get(0);
    }

    /** Runs the main looper until the condition holds; fails after about ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not met in time");
    }
}
