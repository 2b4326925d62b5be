/*
 * Robolectric tests of the talent profile screen, its footprint tab, the profile editor and the
 * friends panel, run against a BackendServer whose data is reset before each test. Each test
 * changes the server data first, then starts LandingActivity and reaches each screen through the
 * same calls or clicks the app uses, via openProfile and openFriendsPanel. The fields app, server
 * and landing are shared by the tests and helpers, and landing is only set once startLanding runs.
 * Most checks go through await, which moves the main looper clock forward in 20 ms steps between
 * polls so that asynchronous loads and layout passes can finish.
 */
package com.bralalia.android.mobile.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bralalia.android.just_local_tango.mobile.R;
import com.bralalia.android.mobile.TestSupport;
import com.bralalia.android.mobile.adapter.ProgramFriendsAdapter;
import com.bralalia.android.mobile.adapter.TalentPostAdapter;
import com.bralalia.android.mobile.upload.EditProfileFragment;
import com.bralalia.android.mobile.upload.FriendsPanelFragment;
import com.bralalia.android.mobile.util.TalentProfileCustomButton;
import com.bralalia.android.mobile.util.UserPreferences;
import com.bralalia.android.mobile.util.UserSession;
import com.facebook.share.widget.AppInviteDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfilesTest {
    Application app;
    /**
     * Returned by TestSupport.reset; tests change its lists before opening a screen so the app
     * loads the changed data.
     */
    BackendServer server;
    /**
     * Null until startLanding runs; openProfile and openFriendsPanel both set it.
     */
    LandingActivity landing;

    @Before
    public void setUp() {
        // The city and state set below are what the first test expects to see as "Pune-MH" on the
        // profile.
        app = RuntimeEnvironment.getApplication();
        server = TestSupport.reset(app);
        TestSupport.login(app, "1");
        UserSession.getInstance(app).setCity("Pune");
        UserSession.getInstance(app).setState("MH");
    }

    @After
    public void tearDown() {
        TestSupport.stopRequests();
    }

    /** Wall (88) name and location, the user's posts (90) paged until an empty page; offline nothing. */
    @Test
    public void showsATalentProfileWithPagedPosts() {
        // eleven posts by Ben: pages of ten
        JsonArray programs = server.list("programs");
        // Starts at Ben's current post count and adds copies until he has eleven; for example,
        // with 2 existing posts, i runs 2..10 and adds 9 copies. A deep copy is taken so changing
        // the id does not change the first program.
        for (int i = postsOf("2"); i < 11; i++) {
            JsonObject copy = programs.get(0).getAsJsonObject().deepCopy();
            // Each copy gets its own id ("extra2", "extra3", …) so the copies count as separate
            // posts.
            copy.addProperty("id", "extra" + i);
            programs.add(copy);
        }
        TalentProfileActivity profile = openProfile(null, "2", "Ben");
        // The profile loads asynchronously, so the test waits for it. The full name "Ben Cole"
        // comes from the server, while openProfile only passes "Ben".
        await(() -> text(profile, R.id.txt_profile_user_name).equals("Ben Cole"));
        assertEquals("Pune-MH", text(profile, R.id.txt_left_menu_current_location));
        RecyclerView posts = profile.findViewById(R.id.rcl_profile_programs);
        await(() -> posts.getAdapter() != null);
        TalentPostAdapter adapter = (TalentPostAdapter) posts.getAdapter();
        // The first page holds ten posts.
        assertEquals(10, adapter.getItemCount());
        // Scrolling to the last loaded row, index 9, triggers the request for the next page, which
        // adds the eleventh post.
        posts.scrollToPosition(9);
        await(() -> adapter.getItemCount() == 11);
        // the end again: page 2 comes back empty and paging stops
        posts.scrollToPosition(10);
        // A lastLoadedPage of -1 marks that paging has stopped after the empty page; the count
        // stays at 11.
        await(() -> adapter.lastLoadedPage == -1);
        assertEquals(11, adapter.getItemCount());
        // The viewed-posts tab is hidden because user "2" is not the logged-in user "1".
        assertEquals(View.GONE, profile.findViewById(R.id.cb_viewed_post).getVisibility());

        // A null active network makes the app treat the device as offline. The rebuilt activity
        // shows a dialog and never sets an adapter.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        TalentProfileActivity offline = Robolectric.buildActivity(TalentProfileActivity.class, profile.getIntent()).setup().get();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(((RecyclerView) offline.findViewById(R.id.rcl_profile_programs)).getAdapter());
    }

    /** Own footprint tab, tab looks, sharing a post from its menu, a post opens its program and shows as viewed. */
    @Test
    public void showsTheFootprintTabOnOnesOwnProfile() {
        // With no picture URL, the row falls back to the blur_0 drawable that is checked below.
        server.list("users").get(1).getAsJsonObject().remove("profile_pic_url"); // Ben, who viewed p2 and p12
        // Opens the logged-in user's own profile, so the footprint tab is available; the brand is
        // set on the session before landing starts.
        TalentProfileActivity profile = openProfile("FILMY FUN", "1", "Asha");
        await(() -> text(profile, R.id.txt_profile_user_name).equals("Asha Rao"));
        TalentProfileCustomButton myPosts = profile.findViewById(R.id.cb_my_post);
        TalentProfileCustomButton viewed = profile.findViewById(R.id.cb_viewed_post);
        viewed.performClick();
        RecyclerView list = profile.findViewById(R.id.rcl_profile_programs);
        assertTrue(list.getAdapter() instanceof ProgramFriendsAdapter);
        // Two programs viewed by others: p2 and p12.
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(viewed.isSelected());
        assertFalse(myPosts.isSelected());

        View row = row(list, 0);
        ImageView ben = row.findViewById(R.id.img_friend_image_0);
        assertEquals(R.drawable.blur_0, shadowOf(ben.getDrawable()).getCreatedFromResId());
        row.findViewById(R.id.iv_more_button).performClick();
        // Item 0 of the row's popup menu is share. The chooser wraps the ACTION_SEND intent, whose
        // text ends with the program id.
        clickPopupItem(profile, 0);
        Intent chooser = shadowOf(profile).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("p2"));

        row.findViewById(R.id.item).performClick();
        Intent program = shadowOf(profile).getNextStartedActivity();
        assertEquals(ProgramActivity.class.getName(), program.getComponent().getClassName());
        // Opening the program first stores its id in preferences, which ProgramActivity then
        // reads.
        assertEquals("p2", profile.AppPreferences.getProgramId());

        myPosts.performClick();
        // Changing back to the posts tab reloads asynchronously, so the test waits for the adapter
        // to be swapped.
        await(() -> list.getAdapter() instanceof TalentPostAdapter);
        assertTrue(myPosts.isSelected());
        assertFalse(viewed.isSelected());

        row(list, 0).findViewById(R.id.item).performClick();
        // Starting the program records a view. A freshly built profile then lists 3 viewed
        // programs instead of 2.
        ProgramTest.start(shadowOf(profile).getNextStartedActivity());
        TalentProfileActivity again = Robolectric.buildActivity(TalentProfileActivity.class, profile.getIntent()).setup().get();
        await(() -> text(again, R.id.txt_profile_user_name).equals("Asha Rao"));
        again.findViewById(R.id.cb_viewed_post).performClick();
        assertEquals(3, ((RecyclerView) again.findViewById(R.id.rcl_profile_programs)).getAdapter().getItemCount());

        // a tab button made in code takes the selected state as the laid-out ones do
        TalentProfileCustomButton made = new TalentProfileCustomButton(again);
        // Selecting a button built in code must turn its text white, the same as the buttons from
        // the layout.
        made.setSelectedWithBackground(true, 0);
        assertEquals(app.getColor(R.color.White), ((TextView) made.findViewById(R.id.tv_text)).getCurrentTextColor());
    }

    /** The picture opens EditProfileFragment (86), invalid input refused, Continue saves (85) and reloads;
     * a failed save can be tried again; Skip shows only where the preference allows it. */
    @Test
    public void editsOnesOwnProfile() throws Exception {
        TalentProfileActivity profile = openProfile(null, "1", "Asha");
        await(() -> text(profile, R.id.txt_profile_user_name).equals("Asha Rao"));
        EditText firstName = openEditor(profile);
        // Skip stays hidden until the preference is set later in this test.
        assertEquals(View.GONE, profile.findViewById(R.id.txt_edit_profile_skip_button).getVisibility());
        EditText email = profile.findViewById(R.id.edt_edit_profile_input_email);
        // The email is checked before the first name, so with both fields bad only the email gets
        // an error.
        email.setText("not-an-email");
        profile.findViewById(R.id.txt_edit_profile_continue_button).performClick();
        assertEquals("Please enter email", email.getError().toString());
        email.setText("asha@example.com");
        // A first name of only a space is refused as empty.
        firstName.setText(" ");
        profile.findViewById(R.id.txt_edit_profile_continue_button).performClick();
        assertEquals("Please enter first name", firstName.getError().toString());

        firstName.setText("Ashwini");
        // a picked picture is uploaded and the profile shows it from the server
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        profile.findViewById(R.id.img_edit_profile_user_image).performClick();
        File picture = new File(app.getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // Three bytes are enough for a file that exists to be picked; the server's copy is
            // what is shown later.
            out.write(new byte[]{1, 2, 3});
        }
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // A wrong key makes the first save fail. The test waits for that request to finish before
        // restoring the key and retrying.
        UserSession.getInstance(app).setApiKey("wrong-key");
        profile.findViewById(R.id.txt_edit_profile_continue_button).performClick();
        await(() -> !profile.ApiClient.isRequestInProgress());
        UserSession.getInstance(app).setApiKey("key-1");
        profile.findViewById(R.id.txt_edit_profile_continue_button).performClick();
        await(() -> text(profile, R.id.txt_profile_user_name).equals("Ashwini Rao"));
        // the refresh rebuilds the posts from page 0 instead of adding them again
        await(() -> !profile.ApiClient.isRequestInProgress());
        // Equals user "1"'s own post count, so the reload after the save replaced the list instead
        // of adding to it.
        assertEquals(postsOf("1"), ((RecyclerView) profile.findViewById(R.id.rcl_profile_programs)).getAdapter().getItemCount());
        ImageView image = profile.findViewById(R.id.img_profile_user_image);
        await(() -> image.getDrawable() instanceof BitmapDrawable); // not the grey circle of a picture not found
        // A successful save removes the editor from the container.
        assertNull(profile.getFragmentManager().findFragmentById(R.id.profileContainer));

        UserPreferences.getInstance(app).setEditProfileAllowSkip(true);
        openEditor(profile);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.txt_edit_profile_skip_button).getVisibility());
        profile.findViewById(R.id.txt_edit_profile_skip_button).performClick();
        // Flushes the skip's pending removal so the fragment lookup sees it.
        profile.getFragmentManager().executePendingTransactions();
        assertNull(profile.getFragmentManager().findFragmentById(R.id.profileContainer));
    }

    /** Programs friends watched with their pictures; a friend opens their profile, a program opens it. */
    @Test
    public void friendsPanelListsWhatFriendsWatched() {
        View panel = openFriendsPanel();
        RecyclerView list = panel.findViewById(R.id.rcl_right_panel_program_list);
        // Three programs that friends watched; the first one has at least three friend faces.
        assertEquals(3, list.getAdapter().getItemCount());
        View row = row(list, 0);
        assertEquals("Stadium Anthems", ((TextView) row.findViewById(R.id.sliding_menu_footprint_program_name)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.sliding_menu_footprint_program_friend_image_2).getVisibility());

        row.findViewById(R.id.sliding_menu_footprint_program_friend_image_0).performClick();
        Intent friend = shadowOf(landing).getNextStartedActivity();
        assertEquals(TalentProfileActivity.class.getName(), friend.getComponent().getClassName());
        // Tapping a face opens that friend's profile, passing the user id in friend_app_user_id.
        assertEquals("2", friend.getStringExtra("friend_app_user_id"));
        row.findViewById(R.id.sliding_menu_footprint_program_image).performClick();
        assertEquals(ProgramActivity.class.getName(), shadowOf(landing).getNextStartedActivity().getComponent().getClassName());
        assertEquals("p2", landing.AppPreferences.getProgramId());

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        row.findViewById(R.id.sliding_menu_footprint_program_friend_image_1).performClick();
        // While offline, tapping a face starts nothing and shows a dialog instead.
        assertNull(shadowOf(landing).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // a program whose friend list the answer leaves out shows without faces
        ReflectionHelpers.setField(landing.panelData.getFriendsfootprint().getPrograms().get(0), "friendswatching", null);
        landing.getFragmentManager().beginTransaction().replace(R.id.lyt_right_drawer, new FriendsPanelFragment()).commitNow();
        View bare = row(landing.getFragmentManager().findFragmentById(R.id.lyt_right_drawer).getView().findViewById(R.id.rcl_right_panel_program_list), 0);
        // The missing faces are INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, bare.findViewById(R.id.sliding_menu_footprint_program_friend_image_0).getVisibility());
    }

    /** With no friends' views the invite text shows: a share chooser, or Facebook App Invite for a Facebook login. */
    @Test
    public void emptyFriendsPanelInvitesFriends() {
        // An empty friends array on the server makes the panel show the invite text.
        server.data().getAsJsonObject("walls").add("friends", new JsonArray());
        View panel = openFriendsPanel();
        TextView invite = panel.findViewById(R.id.textview_no_friends);
        assertEquals(View.VISIBLE, invite.getVisibility());
        invite.performClick();
        Intent chooser = shadowOf(landing).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(app.getString(R.string.app_download_link)));

        // A Facebook login type makes the same tap send an App Invite instead of the share
        // chooser.
        landing.preferences.setLoginType("login_type_fb");
        invite.performClick();
        Intent appInvite = shadowOf(landing).getNextStartedActivity();
        assertEquals(AppInviteDialog.ACTION_APP_INVITE, appInvite.getAction());
        assertEquals(app.getString(R.string.facebook_app_link), appInvite.getStringExtra("applink_url"));
    }

    /**
     * A null brand leaves the session's brand as it was.
     */
    void startLanding(String brand) {
        if (brand != null) {
            UserSession.getInstance(app).setBrandName(brand);
        }
        landing = TestSupport.startLanding();
    }

    /** Opens a profile the way the friends panel does, through LandingActivity.openUserProfile. */
    TalentProfileActivity openProfile(String brand, String appUserId, String name) {
        startLanding(brand);
        // Clears earlier intents so the next one taken is the profile intent from openUserProfile.
        shadowOf(landing).clearNextStartedActivities();
        landing.openUserProfile(appUserId, name);
        // Builds the profile from that exact intent, so its extras match what the app sends.
        return Robolectric.buildActivity(TalentProfileActivity.class, shadowOf(landing).getNextStartedActivity()).setup().get();
    }

    /** The friends button opens the right drawer, which shows the friends panel. */
    View openFriendsPanel() {
        startLanding(null);
        landing.showProgramFragment();
        // Flushes the fragment transaction so its views are attached before the friends button is
        // looked up.
        landing.getFragmentManager().executePendingTransactions();
        landing.findViewById(R.id.txt_lounge_friends).performClick();
        await(() -> landing.getFragmentManager().findFragmentById(R.id.lyt_right_drawer) instanceof FriendsPanelFragment);
        // Later assertions in the test only see activities started after the panel is open.
        shadowOf(landing).clearNextStartedActivities();
        return landing.getFragmentManager().findFragmentById(R.id.lyt_right_drawer).getView();
    }

    EditText openEditor(TalentProfileActivity profile) {
        profile.findViewById(R.id.img_profile_user_image).performClick();
        profile.getFragmentManager().executePendingTransactions();
        assertTrue(profile.getFragmentManager().findFragmentById(R.id.profileContainer) instanceof EditProfileFragment);
        EditText firstName = profile.findViewById(R.id.edt_edit_profile_input_first_name);
        // Waits until the first name is filled from the server ("Asha…"), so the test's own edits
        // are not overwritten.
        await(() -> firstName.getText().toString().startsWith("Ash"));
        return firstName;
    }

    /** Clicks an item of the popup menu last shown over the activity. */
    static void clickPopupItem(Activity activity, int position) {
        // The popup is the last view added to the activity's window manager; its ListView is found
        // and clicked. performItemClick gets a null view and uses the position as the item id.
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        List<View> views = windows.getViews();
        ListView items = find(views.get(views.size() - 1), ListView.class);
        items.performItemClick(null, position, position);
    }

    /**
     * Depth-first, pre-order search: the view itself is checked first, then each child in order.
     * Returns the first match, or null if there is none.
     */
    static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static View row(RecyclerView list, int position) {
        // A view holder exists only after a layout pass has bound that position, so the test waits
        // for it.
        await(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Waits as TestSupport.waitFor does, letting the clock run so layout passes (scroll callbacks) happen. */
    static void await(BooleanSupplier condition) {
        // Each poll first runs 20 ms of main-looper time, so delayed posts and scroll callbacks
        // run between checks. The overall time limit is the one TestSupport.waitFor applies.
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Counts server programs whose posted_by_appuser_id equals the id as a string. It gives both
     * the loop start for Ben's extra posts and the expected post count after a profile save.
     */
    int postsOf(String appUserId) {
        int count = 0;
        for (JsonElement program : server.data().getAsJsonArray("programs")) {
            if (appUserId.equals(program.getAsJsonObject().get("posted_by_appuser_id").getAsString())) {
                count++;
            }
        }
        return count;
    }
}
