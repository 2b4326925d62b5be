package com.bralalia.android.mobile;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralalia.android.mobile.activity.LandingActivity;
import com.bralalia.android.mobile.activity.SplashActivity;
import com.bralalia.android.mobile.util.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): starts the backend stand-in, then the app as Android does (the
 * Application class, then the launcher activity and the activity it opens) and prints the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void startsOnTheLandingScreenWithTheServersChannels() {
        TestSupport.reset(RuntimeEnvironment.getApplication());
        // A location picked on an earlier run, so the landing screen comes up without the map picker.
        UserSession.getInstance(RuntimeEnvironment.getApplication()).setLatitude("12.97");
        UserSession.getInstance(RuntimeEnvironment.getApplication()).setLongitude("77.59");
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LandingActivity.class.getName(), next.getComponent().getClassName());
        Activity landing = Robolectric.buildActivity(LandingActivity.class, next).setup().get();
        String firstChannel = TestSupport.server().data().getAsJsonArray("channels").get(0).getAsJsonObject().get("name").getAsString();
        TestSupport.waitFor(() -> texts(landing.getWindow().getDecorView()).contains(firstChannel));
        System.out.println("== " + landing.getClass().getSimpleName() + " shows:");
        for (String text : texts(landing.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        assertTrue(splash.isFinishing());
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
