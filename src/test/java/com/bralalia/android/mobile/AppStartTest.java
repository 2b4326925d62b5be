package com.bralalia.android.mobile;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;

/**
 * The start command (see README): starts the backend stand-in, then the app as Android does (the
 * Application class, then the launcher activity and the activity it opens, for a user whose
 * location is saved) and prints the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @After
    public void tearDown() {
        TestSupport.stopRequests();
    }

    @Test
    public void startsOnTheLandingScreenWithTheServersChannels() {
        TestSupport.reset(RuntimeEnvironment.getApplication());
        Activity landing = TestSupport.startLanding();
        System.out.println("== " + landing.getClass().getSimpleName() + " shows:");
        for (String text : texts(landing.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        String firstChannel = TestSupport.server().data().getAsJsonArray("channels").get(0).getAsJsonObject().get("name").getAsString();
        assertTrue(texts(landing.getWindow().getDecorView()).contains(firstChannel));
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
