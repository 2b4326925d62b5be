/*
 * Robolectric tests for ProgramActivity's friends chat, its Twitter posting and its tweet feed,
 * run against the in-process BackendServer that TestSupport.reset returns. setUp logs in user "1",
 * turns on the chat icon and selects program "p1", so every test starts from the same server seed
 * and the same preferences. Each test acts through view clicks, shadow intents and local
 * broadcasts. It then polls with TestSupport.waitFor until the asynchronous requests have settled,
 * and checks both the activity's own lists and the records the server stored. tearDown stops
 * pending requests after each test.
 */
package com.bralalia.android.mobile.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.bralalia.android.just_local_tango.mobile.R;
import com.bralalia.android.mobile.TestSupport;
import com.bralalia.android.mobile.model.FeedItem;
import com.bralalia.android.mobile.util.ExoPlayerManager;
import com.bralalia.android.mobile.util.TeleTangoTwitterActivity;
import com.bralalia.android.mobile.util.UserPreferences;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import backend.BackendServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The program's chat, posting to Twitter and the program's tweets. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * Refetched in every setUp, so no test holds an application from an earlier one.
     */
    Application app;
    /**
     * The backend the app talks to: tests read stored records through list(...) and edit seed data
     * through data().
     */
    BackendServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = TestSupport.reset(app);
        TestSupport.login(app, "1");
        // Sets the preference that puts the friends chat icon on the program screen, whose
        // floating button openChat clicks.
        UserPreferences.getInstance(app).setShowFriendsChatIconInProgramScreen(true);
        // Pushed chat messages are matched against this program: the notification test sends a
        // push for "p2" that must be ignored, then the same push for "p1", which is shown.
        UserPreferences.getInstance(app).setProgramId("p1");
    }

    @After
    public void tearDown() {
        TestSupport.stopRequests();
    }

    ProgramActivity startProgram(Intent intent) {
        // ProgramTest.start returns a controller; get() hands back the started activity.
        return ProgramTest.start(intent).get();
    }

    RecyclerView chatList(ProgramActivity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rcl_program_friends_posts);
        // RecyclerView creates its child views only in a measure and layout pass. Without this
        // explicit 480 by 2000 pass, findViewByPosition would return null for every row.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }

    ProgramActivity openChat() {
        final ProgramActivity activity = startProgram(new Intent(app, ProgramActivity.class));
        // Advances 2000 ms so auto-play begins. The assertion pins that state so a later
        // assertFalse can show that opening the chat paused playback.
        ProgramTest.run(2000); // auto-play has started
        assertTrue(ExoPlayerManager.getInstance().isPlaying());
        activity.findViewById(R.id.img_program_floating_button).performClick();
        // Waits until the chat panel flag is set and the two seeded conversations have loaded.
        TestSupport.waitFor(() -> activity.friendsPostShown && activity.conversations.size() == 2);
        return activity;
    }

    JsonObject lastStored() {
        JsonArray stored = server.list("conversations");
        // The newest stored conversation is the array's last element. On an empty list this get
        // throws IndexOutOfBoundsException, failing the test.
        return stored.get(stored.size() - 1).getAsJsonObject();
    }

    @Test
    public void floatingButtonOpensChatWithOwnMessagesRightAndBackReturns() {
        ProgramActivity activity = openChat();
        assertFalse(ExoPlayerManager.getInstance().isPlaying());
        RecyclerView list = chatList(activity);
        assertEquals(2, list.getAdapter().getItemCount());
        View friend = list.getLayoutManager().findViewByPosition(0);
        View mine = list.getLayoutManager().findViewByPosition(1);
        // Row 0 belongs to a friend: its top text starts with the sender's name and " | ", and its
        // layout has no sent-check view at all, so findViewById returns null.
        assertTrue(((TextView) friend.findViewById(R.id.txt_conversation_top_text)).getText().toString().startsWith("Ben Cole | "));
        assertEquals(null, friend.findViewById(R.id.img_msg_sent_check));
        // Row 1 is the user's own message, the only one that shows the sent check.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.img_msg_sent_check).getVisibility());
        activity.onBackPressed();
        assertFalse(activity.friendsPostShown);
        // Back both clears the flag and takes the list out of the view hierarchy.
        assertEquals(null, activity.findViewById(R.id.rcl_program_friends_posts));

        // Logged out the chat button opens the login screen.
        UserPreferences.getInstance(app).setAppLoggedIn(false);
        activity.findViewById(R.id.img_program_floating_button).performClick();
        // getNextStartedActivity pops the intent that the click started.
        assertEquals(BralaliaLoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sentMessageIsStoredAndShownAndEmptyTextIsRefused() {
        final ProgramActivity activity = openChat();
        ((EditText) activity.findViewById(R.id.edt_friends_private_comment)).setText("See you at the show");
        activity.findViewById(R.id.img_post_private_chat_button).performClick();
        // A conversation_id on the third entry marks the moment the server acknowledged the post;
        // before that the row exists only locally.
        TestSupport.waitFor(() -> activity.conversations.get(2).getConversation_id() != null);
        assertEquals("See you at the show", lastStored().get("text").getAsString());
        assertEquals("chat", lastStored().get("chat_type").getAsString());
        assertTrue(activity.conversations.get(2).is_mine());
        assertEquals(3, chatList(activity).getAdapter().getItemCount());

        // The edit field is not refilled, so the click below sends empty text. The refusal toast
        // and the unchanged stored count show that nothing reached the server.
        int stored = server.list("conversations").size();
        activity.findViewById(R.id.img_post_private_chat_button).performClick();
        assertEquals("Please enter some text to send", ShadowToast.getTextOfLatestToast());
        assertEquals(stored, server.list("conversations").size());
    }

    @Test
    public void pickedPictureAndVideoAreSentAndOpen() throws Exception {
        final ProgramActivity activity = openChat();
        // Granted up front so that picking a file is not held up by a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File picture = new File(app.getCacheDir(), "stage.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // Three arbitrary bytes that the stored file must give back unchanged.
            out.write(new byte[]{1, 2, 3});
        }
        int[] views = {R.id.img_attach_picture_private_chat, R.id.img_attach_video_private_chat};
        String[] types = {"image/jpeg", "video/mp4"};
        // The same .jpg file is picked both times: i = 0 through the picture button, i = 1 through
        // the video button. The stored mime type therefore follows the button used, not the file.
        for (int i = 0; i < 2; i++) {
            activity.findViewById(views[i]).performClick();
            Intent pick = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
            activity.findViewById(R.id.img_post_private_chat_button).performClick();
            // Two seeded messages plus one per pass, so count is 3 and then 4, and the new message
            // sits at index count - 1.
            final int count = 3 + i;
            TestSupport.waitFor(() -> activity.conversations.size() == count && activity.conversations.get(count - 1).getConversation_id() != null);
            assertEquals(types[i], lastStored().get("mime_type").getAsString());
            // Fetches the URL the server returned, to check that the served content type and bytes
            // match what was sent.
            URLConnection file = new URL(activity.conversations.get(count - 1).getUrl()).openConnection();
            assertEquals(types[i], file.getContentType());
            assertArrayEquals(new byte[]{1, 2, 3}, file.getInputStream().readAllBytes());
        }
        RecyclerView list = chatList(activity);
        // The picture (row 2) opens in an in-app full-image dialog, while the video (row 3) is
        // handed to another app through ACTION_VIEW.
        list.getLayoutManager().findViewByPosition(2).findViewById(R.id.img_conversation_attachment_image).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.img_full_image));
        list.getLayoutManager().findViewByPosition(3).findViewById(R.id.img_conversation_attachment_image).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/mp4", view.getType());
    }

    @Test
    public void chatNotificationOpensChatAndPushedMessageAppears() {
        Intent intent = new Intent(app, ProgramActivity.class);
        intent.putExtra("program_id", "p1");
        intent.putExtra("notification_type", "chat");
        intent.putExtra("conversation", "{\"conversation_id\":\"c1\",\"name\":\"\",\"text\":\"Who is watching Garage Riffs?\",\"is_mine\":false}");
        final ProgramActivity activity = startProgram(intent);
        // Opened from a chat notification, the activity shows the chat by itself, without the
        // floating button being clicked.
        TestSupport.waitFor(() -> activity.friendsPostShown && activity.conversations.size() == 2);

        Intent push = new Intent("teletango_local_broadcast");
        push.putExtra("message", "local_broadcast_chat_notification");
        push.putExtra("program_id", "p2"); // another program's message stays out
        push.putExtra("conversation", "{\"conversation_id\":\"c9\",\"name\":\"Ben Cole\",\"text\":\"Encore!\",\"created\":\"2018-04-02 18:20:00\",\"is_mine\":false}");
        LocalBroadcastManager.getInstance(app).sendBroadcast(push);
        // Runs the looper for 10 ms so the broadcast is delivered before the assertions.
        ProgramTest.run(10);
        assertEquals(2, activity.conversations.size());
        // The new-message marker stays hidden, because the ignored push added no row.
        assertEquals(View.GONE, activity.findViewById(R.id.img_new_row_item_notification).getVisibility());
        // putExtra replaces program_id on the same intent, so the same message now targets the
        // open program.
        LocalBroadcastManager.getInstance(app).sendBroadcast(push.putExtra("program_id", "p1"));
        TestSupport.waitFor(() -> activity.conversations.size() == 3);
        assertEquals(3, chatList(activity).getAdapter().getItemCount());
        assertEquals("Encore!", activity.conversations.get(2).getText());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_new_row_item_notification).getVisibility());
    }

    @Test
    public void postToTwitterSignsInOnceThenPostsWithTheKeptToken() throws Exception {
        final ProgramActivity activity = startProgram(new Intent(app, ProgramActivity.class));
        // A live view of the server's tweet list: three seed tweets, so the first new post lands
        // at index 3 and the second at index 4.
        final JsonArray tweets = server.data().getAsJsonObject("twitter").getAsJsonArray("tweets");
        // With no kept token, posting first starts the Twitter sign-in activity for a result.
        activity.postToTwitter("Loving Garage Riffs #GarageRiffs");
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(TeleTangoTwitterActivity.class.getName(), signIn.getComponent().getClassName());

        // The WebView follows the stand-in's authorize page to the app's callback.
        TeleTangoTwitterActivity page = Robolectric.buildActivity(TeleTangoTwitterActivity.class, signIn).setup().get();
        // The sign-in activity's content view holds the WebView as its first child.
        WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(signIn.getStringExtra("URL"), shadowOf(webView).getLastLoadedUrl());
        // Fetching the authorize URL directly with redirects turned off exposes the callback
        // target in the Location header. The next assert hands that target to the WebViewClient,
        // as the WebView itself would on a redirect.
        HttpURLConnection connection = (HttpURLConnection) new URL(signIn.getStringExtra("URL")).openConnection();
        connection.setInstanceFollowRedirects(false);
        assertEquals(HttpURLConnection.HTTP_MOVED_TEMP, connection.getResponseCode());
        // True means the client intercepted the callback; it then finishes the page with the
        // verifier in its result intent.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, connection.getHeaderField("Location")));
        assertTrue(page.isFinishing());
        Intent result = shadowOf(page).getResultIntent();
        assertNotNull(result.getStringExtra("oauth_verifier"));

        // Delivering the sign-in result lets the post that was waiting go out.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, result);
        TestSupport.waitFor(() -> tweets.size() == 4);
        assertEquals("Loving Garage Riffs #GarageRiffs", tweets.get(3).getAsJsonObject().get("text").getAsString());

        activity.postToTwitter("Second riff #GarageRiffs");
        TestSupport.waitFor(() -> "Posted to Twitter".equals(ShadowToast.getTextOfLatestToast()) && tweets.size() == 5);
        // No second sign-in was started, so the token from the first one was kept and reused.
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void programTweetsShowInFeedWithTheirImagesAndErrorsShow() {
        final ProgramActivity activity = startProgram(new Intent(app, ProgramActivity.class));
        // Tweet 1002's image comes from a page image rather than a tweet image; waiting for it
        // ensures the whole feed has loaded.
        TestSupport.waitFor(() -> (server.baseUrl() + "images/pages/backstage.jpg").equals(tweetImage(activity, "1002")));
        assertEquals(server.baseUrl() + "images/tweets/1001.jpg", tweetImage(activity, "1001"));
        assertEquals(server.baseUrl() + "images/pages/backstage.jpg", tweetImage(activity, "1002"));
        // Null means no tweet with id 1003 is in the feed; a tweet without an attachment would
        // give "" instead.
        assertEquals(null, tweetImage(activity, "1003"));
        RecyclerView feed = (RecyclerView) activity.videoFragment.getView().findViewById(R.id.rcl_program_mixed_list);
        assertEquals(activity.mixedListData.size(), feed.getAdapter().getItemCount());

        // An empty list of Twitter apps makes credential verification fail. loadTweets then
        // reports the error in a toast. String.valueOf turns a missing toast into "null", so
        // contains does not throw while polling.
        server.data().getAsJsonObject("twitter").add("apps", new JsonArray());
        activity.loadTweets();
        TestSupport.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("Unable to verify your credentials"));
    }

    /**
     * Example: a tweet with id "1001" and an attachment gives its URL, a tweet with no attachment
     * gives "", and an id that no tweet in the feed has gives null.
     */
    static String tweetImage(ProgramActivity activity, String id) {
        for (FeedItem item : activity.mixedListData) {
            if ("tweet".equals(item.getType()) && id.equals(item.getId())) {
                return item.getAttachment_url() != null ? item.getAttachment_url() : "";
            }
        }
        return null;
    }
}
