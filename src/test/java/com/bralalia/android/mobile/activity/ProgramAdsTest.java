package com.bralalia.android.mobile.activity;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bralalia.android.just_local_tango.mobile.R;
import com.bralalia.android.mobile.TestSupport;
import com.bralalia.android.mobile.util.ExoPlayerManager;
import com.bralalia.android.mobile.util.TeleTangoTwitterActivity;
import com.bralalia.android.mobile.util.UserPreferences;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static com.bralalia.android.mobile.TestSupport.events;
import static com.bralalia.android.mobile.activity.ProgramTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Insert videos, overlay ads, VAST ads and the ad and playback events. */
@RunWith(RobolectricTestRunner.class)
public class ProgramAdsTest {
    Application app;
    ActivityController<ProgramActivity> controller;
    ProgramActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestSupport.reset(app);
        UserPreferences.getInstance(app).setAutoPlayProgramVideo(false);
    }

    @After
    public void tearDown() {
        TestSupport.stopRequests();
    }

    /** Opens the program as LandingActivity.openProgram does and taps play. */
    void play(String programId) {
        UserPreferences.getInstance(app).setProgramId(programId);
        controller = ProgramTest.start(new Intent(app, ProgramActivity.class).putExtra("rule_ids", "[]"));
        activity = controller.get();
        activity.findViewById(R.id.img_program_video_play_icon).performClick();
    }

    long position() {
        return ExoPlayerManager.getInstance().getCurrentPosition();
    }

    int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    View overlay() {
        ViewGroup wrapper = activity.findViewById(R.id.lyt_program_overlay_ads_wrapper);
        return wrapper.getChildCount() == 0 ? null : wrapper.getChildAt(0);
    }

    /** The inserts pause content, skip after skip_after, resume content, and are logged. */
    @Test
    public void insertVideosPlayAtTheirOffsetsAndResumeContent() {
        play("p1");
        run(10300); // the first insert starts within the second before its 10 s offset
        assertEquals(View.VISIBLE, visibility(R.id.txt_program_video_overlay_ad_label));
        long contentPosition = ReflectionHelpers.getField(activity.videoFragment, "resumePosition");
        assertTrue(contentPosition > 9000 && contentPosition < 10000);
        ((DefaultTimeBar) activity.findViewById(R.id.exo_progress)).scrubTo(7000); // no seeking in an insert
        assertTrue(position() < 1000);
        run(4500);
        assertEquals(View.VISIBLE, visibility(R.id.txt_program_video_overlay_ad_skip_button));
        String skippedAt = String.valueOf(position() / 1000);
        activity.findViewById(R.id.txt_program_video_overlay_ad_skip_button).performClick();
        TestSupport.waitFor(() -> !events("INSERT_VIDEO").isEmpty());
        JsonObject skipped = events("INSERT_VIDEO").get(0);
        assertEquals("iv1", skipped.get("ad_id").getAsString());
        assertEquals("true", skipped.get("skipped").getAsString());
        assertEquals(skippedAt, skipped.get("skipped_at").getAsString());
        run(300);
        assertTrue(position() >= contentPosition);
        assertEquals(View.GONE, visibility(R.id.txt_program_video_overlay_ad_label));

        run(31000); // the second insert, never skippable, plays to its end
        assertEquals(View.VISIBLE, visibility(R.id.txt_program_video_overlay_ad_label));
        run(6500);
        assertEquals(View.GONE, visibility(R.id.txt_program_video_overlay_ad_skip_button));
        TestSupport.waitFor(() -> events("INSERT_VIDEO").size() == 2);
        JsonObject ended = events("INSERT_VIDEO").get(1);
        assertEquals("iv2", ended.get("ad_id").getAsString());
        assertEquals("6", ended.get("view_time").getAsString());
        assertEquals("false", ended.get("skipped").getAsString());
        assertEquals(View.GONE, visibility(R.id.txt_program_video_overlay_ad_label));
        assertNoContentStop();
    }

    /** Content plays on after an insert or a VAST ad: no CONTENT_PLAY_STOP is logged. */
    void assertNoContentStop() {
        assertTrue(ExoPlayerManager.getInstance().isPlaying());
        TestSupport.waitFor(() -> !activity.ApiClient.isRequestInProgress());
        assertTrue(events("CONTENT_PLAY_STOP").isEmpty());
    }

    /** The quiz and each call-to-action type, answered or not, logged as OVERLAY_ADS. */
    @Test
    public void overlayAdsShowInTheirWindowsAndActByType() {
        play("p3");
        run(5600);
        Button wrong = overlay().findViewById(R.id.ad_option2);
        assertEquals("Blue Notes", wrong.getText().toString());
        wrong.performClick();
        TestSupport.waitFor(() -> !events("OVERLAY_ADS").isEmpty());
        JsonObject quiz = events("OVERLAY_ADS").get(0);
        assertEquals("false", quiz.get("answered_correctly").getAsString());
        assertEquals("The Riffs", quiz.get("answer").getAsString());

        run(15000); // twitter at 20 s
        overlay().performClick();
        Dialog tweet = ShadowDialog.getLatestDialog();
        assertEquals("Post To Twitter", ((TextView) tweet.findViewById(R.id.voting_button_dialog_title)).getText().toString());
        assertEquals("@justlocal Loving Basement Session!", ((TextView) tweet.findViewById(R.id.post_text_to_twitter)).getText().toString());
        tweet.findViewById(R.id.twitter_post_reply).performClick();
        assertTrue(!tweet.isShowing());
        // postToTwitter: no token yet, so the Twitter sign-in opens
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(TeleTangoTwitterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        run(10000); // sms at 30 s
        overlay().performClick();
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals("smsto:5550101", sms.getDataString());
        assertEquals("ROCK", sms.getCharSequenceExtra("sms_body").toString());
        run(10000); // email at 40 s
        overlay().performClick();
        Intent email = shadowOf(activity).getNextStartedActivity();
        assertEquals("mailto:win@example.com", email.getDataString());
        assertEquals("Tickets", email.getCharSequenceExtra(Intent.EXTRA_SUBJECT).toString());
        run(10000); // tel at 50 s
        overlay().performClick();
        assertEquals("tel:5550102", shadowOf(activity).getNextStartedActivity().getDataString());
        run(10000); // link at 60 s
        overlay().performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(TeleTangoWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(TestSupport.server().baseUrl() + "pages/store", page.getStringExtra("url"));
        TestSupport.waitFor(() -> events("OVERLAY_ADS").size() == 6);
        // the events are sent on the networking library's threads, so they may arrive in any order
        JsonObject tweeted = null, linked = null;
        for (JsonObject logged : events("OVERLAY_ADS")) {
            String id = logged.get("ad_id").getAsString();
            tweeted = id.equals("oa2") ? logged : tweeted;
            linked = id.equals("oa6") ? logged : linked;
        }
        assertEquals("twitter", tweeted.get("cta_type").getAsString());
        assertEquals("true", linked.get("responded").getAsString());
    }

    /** An overlay's message or call with no app to take it is told, not thrown. */
    @Test
    public void overlayActionWithoutAnAppIsTold() {
        play("p3");
        shadowOf(app).checkActivities(true);
        run(30600); // sms at 30 s
        overlay().performClick();
        assertEquals("No application found for this action.", ShadowToast.getTextOfLatestToast());
    }

    /** The VAST ad plays on the player, then content resumes where it was. */
    @Test
    public void vastAdPlaysBeforeTheContentResumes() {
        UserPreferences.getInstance(app).setProgramId("p2");
        controller = ProgramTest.start(new Intent(app, ProgramActivity.class).putExtra("rule_ids", "[]"));
        activity = controller.get();
        TestSupport.waitFor(() -> ReflectionHelpers.getField(activity.videoFragment, "adResponseXml") != null);
        activity.findViewById(R.id.img_program_video_play_icon).performClick();
        run(1000); // LOADED, CONTENT_PAUSE_REQUESTED: the ad's media plays
        assertTrue(ReflectionHelpers.<Boolean>getField(activity.videoFragment, "adPlaying"));
        assertEquals(5000, ExoPlayerManager.getInstance().getDuration());
        run(5000); // the ad ends: CONTENT_RESUME_REQUESTED, ALL_ADS_COMPLETED
        run(500);
        assertEquals(90000, ExoPlayerManager.getInstance().getDuration());
        assertTrue(ExoPlayerManager.getInstance().isPlaying());
        assertNull(ReflectionHelpers.getField(activity.videoFragment, "adsManager"));
        TestSupport.waitFor(() -> !events("CONTENT_PLAY_START").isEmpty());
        assertEquals("90", events("CONTENT_PLAY_START").get(0).get("total_video_time").getAsString());
        assertNoContentStop();
    }

    /** Leaving mid-insert or mid-content logs where it was left. */
    @Test
    public void leavingLogsTheInsertOrContentPosition() {
        play("p1");
        run(12300); // 2.x s into the first insert
        controller.pause().stop().destroy();
        TestSupport.waitFor(() -> !events("INSERT_VIDEO").isEmpty());
        JsonObject insert = events("INSERT_VIDEO").get(0);
        assertEquals("2", insert.get("view_time").getAsString());
        assertEquals("false", insert.get("skipped").getAsString());

        play("p3");
        run(7300);
        controller.pause().stop().destroy();
        TestSupport.waitFor(() -> !events("CONTENT_PLAY_STOP").isEmpty());
        JsonObject stop = events("CONTENT_PLAY_STOP").get(0);
        assertEquals("7", stop.get("drop_time").getAsString());
        assertEquals("120", stop.get("total_video_time").getAsString());
    }

    /** Overlay window: shown strictly inside offset..offset+duration, removed in its last second;
     * skip: shown once the whole seconds played exceed skip_after, never for 0. */
    @Test
    public void offsetWindowAndSkipRules() {
        play("p3");
        run(5050); // 4.95 s into content (buffering took 0.1 s)
        assertNull(overlay());
        run(500);
        assertNotNull(overlay());
        run(8500); // 13.95 s: still inside
        assertNotNull(overlay());
        run(500); // 14.45 s: the last second removes it, logged as unanswered
        assertNull(overlay());
        TestSupport.waitFor(() -> events("OVERLAY_ADS").size() == 1);
        assertEquals("false", events("OVERLAY_ADS").get(0).get("responded").getAsString());
        run(1000); // logged once
        assertEquals(1, events("OVERLAY_ADS").size());
        controller.pause().stop().destroy();

        play("p1");
        run(10300);
        run(3400 - position()); // 3.4 s into the insert: not past skip_after 3
        assertEquals(View.GONE, visibility(R.id.txt_program_video_overlay_ad_skip_button));
        run(1100);
        assertEquals(View.VISIBLE, visibility(R.id.txt_program_video_overlay_ad_skip_button));
    }
}
