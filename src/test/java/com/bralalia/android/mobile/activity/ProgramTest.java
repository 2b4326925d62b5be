/*
 * Robolectric tests drive ProgramActivity against a local BackendServer whose JSON data a test may
 * edit before opening the screen. setUp resets the server and takes the preferences before each
 * test, and tearDown calls TestSupport.stopRequests after each one. open puts the program id in
 * preferences and hands the intent to start, which waits until the video fragment exists so that
 * assertions run on a loaded program. The remaining helpers read views, click and then idle the
 * main looper, move the looper clock forward for timed behaviour, find programs in the server data
 * and take the next intent the screen started.
 */
package com.bralalia.android.mobile.activity;

import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.bralalia.android.just_local_tango.mobile.R;
import com.bralalia.android.mobile.TestSupport;
import com.bralalia.android.mobile.upload.ProgramVideoFragment;
import com.bralalia.android.mobile.util.ExoPlayerManager;
import com.bralalia.android.mobile.util.UserPreferences;
import com.bralalia.android.mobile.util.UserSession;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import backend.BackendServer;

import static com.bralalia.android.mobile.TestSupport.event;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The program screen, opened as LandingActivity.openProgram opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class ProgramTest {
    Application app;
    BackendServer server;
    UserPreferences prefs;
    /**
     * A test that builds its own screen, as leavingBeforeTheProgramLoadsPlaysNothing does, assigns
     * controller and activity itself, so the later lifecycle calls and view helpers reach that
     * screen.
     */
    ActivityController<ProgramActivity> controller;
    ProgramActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // TestSupport.reset returns the server the app talks to, and the tests change its data()
        // JSON before they open screens.
        server = TestSupport.reset(app);
        prefs = UserPreferences.getInstance(app);
    }

    @After
    public void tearDown() {
        // JUnit runs this after every test, whether it passed or failed.
        TestSupport.stopRequests();
    }

    /** Stores the id and starts the screen with the rule ids, as LandingActivity.openProgram does. */
    ProgramActivity open(String programId) {
        // The program id goes through preferences. The intent carries only rule_ids, here a JSON
        // array string holding one id.
        prefs.setProgramId(programId);
        controller = start(new Intent(app, ProgramActivity.class).putExtra("rule_ids", "[\"r2\"]"));
        // The activity is kept in a field so that text, click and next act on the screen opened
        // most recently.
        return activity = controller.get();
    }

    /** Starts the screen with the intent its opener built and waits for the loaded program. */
    static ActivityController<ProgramActivity> start(Intent intent) {
        // Robolectric's setup runs the create, start, postCreate, resume and visible steps in that
        // order.
        ActivityController<ProgramActivity> controller = Robolectric.buildActivity(ProgramActivity.class, intent).setup();
        // Polls until the fragment field is set, which these tests take as the sign that the
        // program response has been handled.
        TestSupport.waitFor(() -> controller.get().videoFragment != null);
        return controller;
    }

    ProgramVideoFragment fragment() {
        return activity.videoFragment;
    }

    TextView text(int id) {
        return activity.findViewById(id);
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        // Idling the main looper runs anything the click posted, so the next assertion sees its
        // effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void run(long millis) {
        // Moves the looper clock forward and runs the tasks that fall due in that span. This is
        // how tests step to points such as the 1.5 s auto-play delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    JsonObject program(String id) {
        // Linear search of the server's programs array by id, returning null when nothing matches.
        // The object returned is the one held in the server data, so edits made through it change
        // that data.
        for (JsonElement program : server.data().getAsJsonArray("programs")) {
            if (program.getAsJsonObject().get("id").getAsString().equals(id)) {
                return program.getAsJsonObject();
            }
        }
        return null;
    }

    Intent next() {
        // Each call removes and returns the next started intent, or null if there is none, so a
        // test calls it once per start it expects.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Name, poster, date, counts, action buttons and the feed from the server. */
    @Test
    public void openingAProgramShowsTheServersProgramView() {
        // Turned on before opening so that the posted-by line is filled in on the first load.
        prefs.setShowPostedBy(true);
        open("p1");
        assertEquals("Garage Riffs", text(R.id.txt_program_name).getText().toString());
        assertEquals("From: Ben Cole", text(R.id.txt_program_posted_by).getText().toString());
        // This program dates from more than a day back, so its date uses the dd MMM yy form.
        assertEquals("02 Apr 18", text(R.id.txt_program_date).getText().toString());
        assertEquals("3", text(R.id.txt_program_video_like_count).getText().toString());
        assertEquals("1", text(R.id.txt_program_video_comment_count).getText().toString());
        assertEquals("138", text(R.id.txt_program_video_view_count).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_action_button_1).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.img_action_button_2).getVisibility());
        assertEquals(4, activity.programView.getFeed().size());
        // The adapter may hold rows beyond the four feed entries, so only a lower bound is
        // checked.
        assertTrue(((RecyclerView) activity.findViewById(R.id.rcl_program_mixed_list)).getAdapter().getItemCount() >= 4);

        click(R.id.img_action_button_0); // type "1": answered in place
        // The vote is answered asynchronously, so the test polls for the toast instead of checking
        // it right after the click.
        TestSupport.waitFor(() -> "Thanks for your vote".equals(ShadowToast.getTextOfLatestToast()));
        click(R.id.img_action_button_1); // other types are opened
        Intent page = next();
        // The second action opens the app's web view screen on a page under the server's base URL.
        assertEquals(TeleTangoWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(server.baseUrl() + "pages/tickets", page.getStringExtra("url"));
    }

    /** Play, buffering, events, auto-play, pause/resume, full screen, audio tracks, YouTube. */
    @Test
    public void playingTheVideoLogsPlaybackEvents() {
        // The screen loads its data from the program_views entry, not from the programs list. Here
        // its video becomes a media link with a 120 s duration and en and hi audio, and the start
        // event shows the {server} placeholder replaced by the base URL.
        JsonObject p3 = server.data().getAsJsonObject("program_views").getAsJsonObject("p3").getAsJsonObject("program");
        p3.addProperty("recorded_video", "http://{server}/media/p3.mp4?duration=120&audio=en,hi");
        open("p3");
        // At 1400 ms playback has not started. The next 100 ms reach the 1.5 s auto-play point,
        // where the buffering logo appears, and 200 ms more clear it.
        run(1400);
        assertNull(event("CONTENT_PLAY_START"));
        run(100); // auto-play after 1.5 s
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pb_program_video_on_buffering_logo).getVisibility());
        run(200);
        assertEquals(View.GONE, activity.findViewById(R.id.pb_program_video_on_buffering_logo).getVisibility());
        TestSupport.waitFor(() -> event("CONTENT_PLAY_START") != null);
        JsonObject start = event("CONTENT_PLAY_START");
        assertEquals(server.baseUrl() + "media/p3.mp4?duration=120&audio=en,hi", start.get("video_url").getAsString());
        assertEquals("120", start.get("total_video_time").getAsString());
        // drop_time is the playback position in whole seconds: 0 at the start, and 3 after the
        // 3000 ms run that comes before the pause.
        assertEquals("0", start.get("drop_time").getAsString());
        // two audio tracks and none saved: the dialog opens and the choice is saved
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_select_track).getVisibility());
        ListView tracks = ShadowDialog.getLatestDialog().findViewById(R.id.list_audio_tracks);
        // Row 1 of the track list is the hi track. Clicking its checkbox saves hi as the chosen
        // audio language.
        CheckBox hindi = (CheckBox) tracks.getAdapter().getView(1, null, tracks);
        hindi.performClick();
        assertEquals("hi", prefs.getSelectedAudioLanguage());

        run(3000);
        // Pausing the activity logs a pause event with drop time 3.
        controller.pause();
        TestSupport.waitFor(() -> event("CONTENT_PLAY_PAUSE") != null);
        assertEquals("3", event("CONTENT_PLAY_PAUSE").get("drop_time").getAsString());
        // Stop, restart, start and resume bring the screen back. After 300 ms the shared player is
        // playing and a resume event is logged.
        controller.stop().restart().start().resume();
        run(300);
        assertTrue(ExoPlayerManager.getInstance().isPlaying());
        TestSupport.waitFor(() -> event("CONTENT_PLAY_RESUME") != null);

        click(R.id.img_full_screen_toggle_button);
        assertTrue(fragment().isFullScreen);
        click(R.id.img_full_screen_toggle_button);
        assertFalse(fragment().isFullScreen);

        // The fragment is kept before destroy so that its private handler and runnable can still
        // be read through reflection afterwards.
        ProgramVideoFragment played = fragment();
        controller.pause().stop().destroy();
        // the progress ticks end with the screen
        assertFalse(ReflectionHelpers.<Handler>getField(played, "handler").hasCallbacks(ReflectionHelpers.getField(played, "progressUpdater")));
        // The player is a singleton shared by every screen, so it is released before the next
        // program opens.
        ExoPlayerManager.getInstance().release();
        // a YouTube link is not auto-played; a tap hands it to the YouTube app
        open("p4");
        run(2000);
        // Two seconds is past the auto-play point, and no started intent means the YouTube link
        // was not played by itself.
        assertNull(next());
        click(R.id.img_program_video_play_icon);
        Intent youtube = next();
        // The tap starts an intent aimed at the YouTube app's package, carrying the link's video
        // id as an extra.
        assertEquals("com.google.android.youtube", youtube.getPackage());
        assertEquals("yt4Riffs", youtube.getStringExtra("video_id"));
    }

    /** Back, or Home, before the program answers: nothing thrown or played; return shows it. */
    @Test
    public void leavingBeforeTheProgramLoadsPlaysNothing() {
        // Unlike open, this intent has no extras, so the program comes from the preference alone.
        prefs.setProgramId("p3");
        Intent intent = new Intent(app, ProgramActivity.class);
        // the server answers nothing while its lock is held
        synchronized (server) {
            // The first screen is backed out of and destroyed while its program request is still
            // unanswered.
            ActivityController<ProgramActivity> left = Robolectric.buildActivity(ProgramActivity.class, intent).setup();
            left.get().onBackPressed();
            left.pause().stop().destroy();
            // The second screen goes to the background with saved state before any answer arrives.
            controller = Robolectric.buildActivity(ProgramActivity.class, intent).setup();
            controller.pause().saveInstanceState(new Bundle()).stop();
        }
        activity = controller.get();
        // Once the lock is released the held request completes. Waiting for it, and then 2 s more,
        // shows that a backgrounded screen builds no fragment, plays nothing and logs no start.
        TestSupport.waitFor(() -> !activity.ApiClient.isRequestInProgress());
        run(2000);
        assertNull(fragment());
        assertFalse(ExoPlayerManager.getInstance().isPlaying());
        assertNull(event("CONTENT_PLAY_START"));

        // After coming back to the foreground the name shows at once, and 1600 ms, just past the
        // 1.5 s delay, start the player.
        controller.restart().start().resume();
        assertEquals("Basement Session", text(R.id.txt_program_name).getText().toString());
        run(1600);
        assertTrue(ExoPlayerManager.getInstance().isPlaying());
    }

    /** A like counts once and is stored; logged out opens the login. */
    @Test
    public void likingAProgramStoresTheLikeOnce() {
        open("p1");
        click(R.id.lyt_program_video_like_button_wrapper);
        // Logged out, the like tap opens the login screen, and the count stays as the server sent
        // it.
        assertEquals(BralaliaLoginActivity.class.getName(), next().getComponent().getClassName());
        controller.pause().stop().destroy();

        // Logged in as user 2, one like raises the server's count from 3 to 4 and switches the
        // label.
        TestSupport.login(app, "2");
        open("p1");
        click(R.id.lyt_program_video_like_button_wrapper);
        assertEquals("4", text(R.id.txt_program_video_like_count).getText().toString());
        assertEquals("Liked", text(R.id.txt_program_video_like_label).getText().toString());
        // The test waits for the like request to finish so that the second tap meets the stored
        // like.
        TestSupport.waitFor(() -> !activity.ApiClient.isRequestInProgress());

        click(R.id.lyt_program_video_like_button_wrapper);
        // A repeated like is refused with a toast and then opens the likers list, which now holds
        // four names, the logged-in user's being the fourth.
        assertEquals("You have already liked this video", ShadowToast.getTextOfLatestToast());
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        android.support.v7.app.AlertDialog likes = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(4, likes.getListView().getAdapter().getCount());
        assertEquals("Ben Cole", likes.getListView().getAdapter().getItem(3));
        // the next opening comes back liked
        controller.pause().stop().destroy();
        open("p1");
        // The like is stored, so a fresh screen shows the Liked label right away.
        assertEquals("Liked", text(R.id.txt_program_video_like_label).getText().toString());
    }

    /** Comments, leaderboard, description and full image. */
    @Test
    public void commentsLeaderboardDescriptionAndImageShowTheServersData() {
        TestSupport.login(app, "2");
        prefs.setShowProgramLeaderBoard(true);
        open("p1");
        click(R.id.lyt_program_video_comment_button_wrapper);
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        android.support.v7.app.AlertDialog comments = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The comments dialog lists each comment as the commenter's name, a colon and the text.
        assertEquals(1, comments.getListView().getAdapter().getCount());
        assertEquals("Asha Rao: Loved the solo", comments.getListView().getAdapter().getItem(0));

        // The menu is driven through the fragment's handler with a fake item, without the long
        // press that would show it.
        fragment().onContextItemSelected(new RoboMenuItem(R.id.option_leader_board));
        // Waiting for a dialog other than the comments one means the leaderboard has become the
        // latest dialog.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != comments);
        android.support.v7.app.AlertDialog leaderboard = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Each leaderboard row reads as rank, name and score.
        assertEquals("1. Chen Li - 40", leaderboard.getListView().getAdapter().getItem(0));
        controller.pause().stop().destroy();

        // a program with nothing to play shows its description, and its picture in full
        open("p6");
        // p6 has nothing to play, so opening it shows its description in a dialog straight away.
        android.support.v7.app.AlertDialog description = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = description.findViewById(android.R.id.message);
        assertEquals("Unplugged Rock on the Rock channel.", message.getText().toString());
        description.dismiss();
        // The no-video thumbnail opens the program's picture in a full-image dialog.
        click(R.id.img_program_no_video_thumbnail);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.img_full_image));
    }

    /**
     * Depth-first search of a view tree for the first EditText, checking the view itself before
     * its children in order, and returning null when there is none. The tests use it to reach the
     * reply dialog's input without its id.
     */
    static android.widget.EditText findEditText(View view) {
        if (view instanceof android.widget.EditText) {
            return (android.widget.EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.widget.EditText found = findEditText(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The feed rows and their like, reply, answer and vote actions. */
    @Test
    public void feedRowsSendTheirActionsToTheServer() {
        TestSupport.login(app, "2");
        open("p1");
        RecyclerView list = activity.findViewById(R.id.rcl_program_mixed_list);
        // A short looper run lets the RecyclerView lay out its rows so that findViewByPosition can
        // return them.
        run(10);
        View post = list.getLayoutManager().findViewByPosition(0);
        assertEquals("New song tonight!", ((TextView) post.findViewById(R.id.txt_program_mixed_list_item_text)).getText().toString());
        // Row 0 is a plain post with its retweet block hidden, while row 2 shows its retweet
        // block.
        assertEquals(View.GONE, post.findViewById(R.id.lyt_program_mixed_list_retweet_wrapper).getVisibility());
        assertEquals(View.VISIBLE, list.getLayoutManager().findViewByPosition(2).findViewById(R.id.lyt_program_mixed_list_retweet_wrapper).getVisibility());

        post.findViewById(R.id.lyt_like_button).performClick();
        TestSupport.waitFor(() -> "Liked".equals(ShadowToast.getTextOfLatestToast()));
        // The row is fetched again after the like because the update can rebind a different view
        // at position 0. Its count reads 3, and a second like is refused.
        run(10);
        post = list.getLayoutManager().findViewByPosition(0);
        assertEquals("3", ((TextView) post.findViewById(R.id.txt_program_mixed_list_item_like_count)).getText().toString());
        post.findViewById(R.id.lyt_like_button).performClick();
        TestSupport.waitFor(() -> "You have already liked this".equals(ShadowToast.getTextOfLatestToast()));

        post.findViewById(R.id.txt_voting_button).performClick();
        TestSupport.waitFor(() -> "Thanks for voting".equals(ShadowToast.getTextOfLatestToast()));
        post.findViewById(R.id.lyt_reply_button).performClick();
        android.support.v7.app.AlertDialog reply = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Fills the reply dialog's input and presses its positive button, which posts the reply
        // and brings the confirmation toast.
        findEditText(reply.getWindow().getDecorView()).setText("See you there");
        reply.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> "Reply posted".equals(ShadowToast.getTextOfLatestToast()));

        View game = list.getLayoutManager().findViewByPosition(3);
        // Row 3 is a game row with its fourth option hidden, and option2 is the one the server
        // counts as correct.
        assertEquals(View.GONE, game.findViewById(R.id.option4).getVisibility());
        game.findViewById(R.id.option2).performClick();
        TestSupport.waitFor(() -> "Correct answer!".equals(ShadowToast.getTextOfLatestToast()));

        // updateList shows the activity's current rows
        activity.mixedListData.remove(3);
        // Both parallel lists lose the same index so that data and types stay aligned. The adapter
        // then counts the shorter list, and the removed feed entry is gone from it.
        activity.mixedListTypes.remove(3);
        fragment().updateList();
        assertEquals(activity.mixedListData.size(), list.getAdapter().getItemCount());
        assertFalse(activity.mixedListData.contains(activity.programView.getFeed().get(3)));
    }

    /** A no-video program's document: cached download, Downloads copy, download menu, a name without extension. */
    @Test
    public void documentOpensAfterDownloadingAndDownloadsWhenAllowed() throws Exception {
        open("p5");
        ShadowDialog.getLatestDialog().dismiss(); // the description
        // The tap shows a donut progress dialog while the document downloads into the cache
        // directory under its file name, and the dialog closes when the download ends.
        click(R.id.img_program_no_video_thumbnail);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertNotNull(progress.findViewById(R.id.donut_progress));
        TestSupport.waitFor(() -> !progress.isShowing());
        assertTrue(new File(app.getCacheDir(), "power_chords.pdf").exists());
        // The cached file opens through a content URI with the PDF MIME type.
        Intent view = next();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());
        assertEquals("application/pdf", view.getType());

        // p5 allows downloads, so the menu option queues exactly one DownloadManager request.
        fragment().onContextItemSelected(new RoboMenuItem(R.id.option_download));
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());

        // a copy in Downloads opens from there
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // An empty file with the same name in the public Downloads directory is opened from there,
        // by a file URI, instead of from the cache.
        dir.mkdirs();
        new FileOutputStream(new File(dir, "power_chords.pdf")).close();
        click(R.id.img_program_no_video_thumbnail);
        assertEquals("file", next().getData().getScheme());
        controller.pause().stop().destroy();

        open("p1");
        // p1 does not allow downloads, so the same option only shows a refusal toast.
        fragment().onContextItemSelected(new RoboMenuItem(R.id.option_download));
        assertEquals("Sorry you are not allowed to download this content", ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();

        // a document whose name has no extension opens too
        server.data().getAsJsonObject("program_views").getAsJsonObject("p5").getAsJsonObject("program")
                .addProperty("document", server.keep("application/pdf", "%PDF-1.4".getBytes()));
        // server.keep stores the bytes under a MIME type and returns the link that becomes the
        // document. The document still opens even though that name has no extension.
        open("p5");
        ShadowDialog.getLatestDialog().dismiss();
        click(R.id.img_program_no_video_thumbnail);
        Dialog again = ShadowDialog.getLatestDialog();
        TestSupport.waitFor(() -> !again.isShowing());
        assertEquals(Intent.ACTION_VIEW, next().getAction());
    }

    /** The share link, and the deep link opening it online, offline and without data. */
    @Test
    public void shareSendsTheDeepLinkThatOpensTheProgram() {
        open("p1");
        click(R.id.lyt_program_video_share_button_wrapper);
        // The share tap starts a chooser wrapping a send intent, and that intent's text is the
        // deep link with the program id as pid.
        Intent chooser = next();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String link = share.getStringExtra(Intent.EXTRA_TEXT);
        assertEquals("justlocal://program/open?pid=p1", link);

        // A different id already in preferences is replaced by the link's pid before the program
        // screen starts, and the link screen then finishes.
        prefs.setProgramId("p9");
        DirectLinkActivity direct = Robolectric.buildActivity(DirectLinkActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        assertEquals("p1", prefs.getProgramId());
        assertEquals(ProgramActivity.class.getName(), shadowOf(direct).getNextStartedActivity().getComponent().getClassName());
        assertTrue(direct.isFinishing());

        // With no data in the intent, the link screen goes to the landing screen.
        DirectLinkActivity empty = Robolectric.buildActivity(DirectLinkActivity.class, new Intent(Intent.ACTION_VIEW)).setup().get();
        assertEquals(LandingActivity.class.getName(), shadowOf(empty).getNextStartedActivity().getComponent().getClassName());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the link also leads to the landing screen and shows the
        // no-connection alert.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        DirectLinkActivity offline = Robolectric.buildActivity(DirectLinkActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        assertEquals(LandingActivity.class.getName(), shadowOf(offline).getNextStartedActivity().getComponent().getClassName());
        assertTrue(MapsTest.message(ShadowDialog.getLatestDialog()).startsWith("Internet connection not available"));
        // the next alert belongs to the screen that shows it, not to the one that closed
        ShadowDialog.getLatestDialog().dismiss();
        DirectLinkActivity again = Robolectric.buildActivity(DirectLinkActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        // Unwraps the dialog's context through ContextWrapper layers until it reaches the new
        // screen or runs out of layers. assertSame fails if the alert was bound to any other
        // context.
        Context owner = ShadowDialog.getLatestDialog().getContext();
        while (owner instanceof ContextWrapper && owner != again) {
            owner = ((ContextWrapper) owner).getBaseContext();
        }
        assertSame(again, owner);
    }

    /** The views button tells the count. */
    @Test
    public void viewsButtonTellsHowManyViewed() {
        open("p1");
        click(R.id.lyt_program_video_view_button_wrapper);
        // The toast repeats the count shown on the button, using "people" for this count.
        assertEquals("138 people has viewed this", ShadowToast.getTextOfLatestToast());
    }

    /** With feature 2014 the poster's name opens their profile (login needed). */
    @Test
    public void postedByOpensThePostersProfile() {
        UserSession.getInstance(app).setBrandName("FILMY FUN");
        prefs.setShowPostedBy(true);
        open("p1");
        // A logged-out tap opens the login. After logging in as user 1, the same view on the same
        // screen opens the poster's profile with their user id and name.
        click(R.id.txt_program_posted_by);
        assertEquals(BralaliaLoginActivity.class.getName(), next().getComponent().getClassName());
        TestSupport.login(app, "1");
        click(R.id.txt_program_posted_by);
        Intent profile = next();
        assertEquals(TalentProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("2", profile.getStringExtra("friend_app_user_id"));
        assertEquals("Ben Cole", profile.getStringExtra("friend_user_name"));
    }

    /** Date: time ago under a day, else dd MMM yy, none when missing; counts: "0" and "1 person". */
    @Test
    public void dateAndCountFormattingRules() {
        JsonObject p2 = program("p2");
        // A start_time two hours before now, written in the server's yyyy-MM-dd HH:mm:ss form,
        // renders as time ago.
        p2.addProperty("start_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 2 * 3600 * 1000L)));
        p2.addProperty("nbr_views", "0");
        // With views at 0 and the conversation count removed, the comment count shows 0 and the
        // views toast says 1 person.
        p2.remove("nbr_conversations");
        open("p2");
        assertEquals("2 hours ago", text(R.id.txt_program_date).getText().toString());
        assertEquals("0", text(R.id.txt_program_video_comment_count).getText().toString());
        click(R.id.lyt_program_video_view_button_wrapper);
        assertEquals("1 person has viewed this", ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();

        // An empty start_time hides the date. The view count is removed from the list entry and
        // blanked in the view data, so it shows 0 and the toast says 0 person.
        program("p3").addProperty("start_time", "");
        program("p3").remove("nbr_views");
        server.data().getAsJsonObject("program_views").getAsJsonObject("p3").getAsJsonObject("program").addProperty("nbr_views", "");
        open("p3");
        assertEquals(View.GONE, text(R.id.txt_program_date).getVisibility());
        assertEquals("0", text(R.id.txt_program_video_view_count).getText().toString());
        click(R.id.lyt_program_video_view_button_wrapper);
        assertEquals("0 person has viewed this", ShadowToast.getTextOfLatestToast());
    }
}
