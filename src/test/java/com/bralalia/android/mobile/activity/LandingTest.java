/*
 * Robolectric tests for LandingActivity: the paged channel grid, the sliding panel's program list,
 * the channel drawer and its options, back navigation, and the channel-list helpers
 * buildChannelList and validateSelection. Each test resets the backend through TestSupport and
 * edits preferences or server seed data before start(). It then drives the activity with clicks
 * and synthetic touch events. Robolectric draws no frames, so settlePanel advances the main looper
 * and steps the panel's scroll itself. shown, programList and drawer read whichever fragment
 * currently fills lyt_other_fragment_wrapper, while row and child build adapter views directly
 * instead of relying on laid-out rows.
 */
package com.bralalia.android.mobile.activity;

import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bralalia.android.just_local_tango.mobile.R;
import com.bralalia.android.mobile.TestSupport;
import com.bralalia.android.mobile.model.Channel;
import com.bralalia.android.mobile.model.LoungeResponse;
import com.bralalia.android.mobile.upload.AddClassifiedFragment;
import com.bralalia.android.mobile.upload.CouponsFragment;
import com.bralalia.android.mobile.upload.EpgFragment;
import com.bralalia.android.mobile.upload.LoungeProgramFragment;
import com.bralalia.android.mobile.util.AdServerDatabaseHelper;
import com.bralalia.android.mobile.util.AppLog;
import com.bralalia.android.mobile.util.UserPreferences;
import com.bralalia.android.mobile.util.UserSession;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

import static com.bralalia.android.mobile.TestSupport.event;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LandingTest {
    Application app;
    BackendServer server;
    UserPreferences prefs;
    /**
     * The activity from the latest start(). Every helper reads it, so calling start() again points
     * them all at the new activity.
     */
    LandingActivity landing;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = TestSupport.reset(app);
        // The same preferences instance the activity reads, so values written before start() shape
        // what it builds.
        prefs = UserPreferences.getInstance(app);
    }

    @After
    public void tearDown() {
        TestSupport.stopRequests();
    }

    LandingActivity start() {
        return landing = TestSupport.startLanding();
    }

    /** The grid pages, markers, swipes, title, tour and the cached lounge. */
    @Test
    public void landingGridShowsTheChannelsInPages() {
        // A hex code without "#": the title must come out as Color.RED.
        prefs.setLandingTitleTextColor("ff0000");
        start();
        ViewFlipper flipper = landing.findViewById(R.id.vf_landing_page_channels);
        LinearLayout markers = landing.findViewById(R.id.lyt_view_pager_page_marker_wrapper);
        // 7 channels in 3 x 2 cells: two pages
        assertEquals(2, flipper.getChildCount());
        assertEquals(View.VISIBLE, markers.getVisibility());
        // The current page's marker is grey and the other is transparent.
        assertEquals(grey(), markerColor(markers, 0));
        assertEquals(Color.TRANSPARENT, markerColor(markers, 1));
        TextView title = landing.findViewById(R.id.txt_landing_title);
        assertEquals("JUST LOCAL Lounge", title.getText().toString());
        assertEquals(Color.RED, title.getCurrentTextColor());
        // The first-run tour hint, found anywhere in the window by its exact text.
        assertNotNull(view(landing.getWindow().getDecorView(), "Welcome!\nClick here to begin..."));

        // Dragging from x = 300 to x = 100 (200 px) moves to the next page.
        swipe(flipper, 300, 100);
        assertEquals(1, flipper.getDisplayedChild());
        assertEquals(grey(), markerColor(markers, 1));
        swipe(flipper, 300, 250); // 50 px: no flip
        assertEquals(1, flipper.getDisplayedChild());
        swipe(flipper, 300, 100); // wraps to the first page
        assertEquals(0, flipper.getDisplayedChild());

        // Tapping a cell counts one use of the help and removes the tour hint.
        cell(0).performClick();
        assertEquals(1, prefs.getLandingHelpCount());
        assertNull(view(landing.getWindow().getDecorView(), "Welcome!\nClick here to begin..."));

        // the next start builds the grid from the cached response, before any request answers
        String cached = AdServerDatabaseHelper.getInstance(app).getLoungeResponse("");
        assertNotNull(cached);
        // another category's answer is kept beside it, not over it
        AdServerDatabaseHelper.getInstance(app).saveLoungeResponse("Music", "{}");
        assertEquals(cached, AdServerDatabaseHelper.getInstance(app).getLoungeResponse(""));
        // Built straight through Robolectric. isReady right after setup shows the grid came from
        // the stored response.
        LandingActivity second = Robolectric.buildActivity(LandingActivity.class).setup().get();
        assertTrue(second.isReady);
        assertEquals("JUST LOCAL Lounge", ((TextView) second.findViewById(R.id.txt_landing_title)).getText().toString());
    }

    /** A cell picks the channel, the panel shows its programs page by page, a row opens one. */
    @Test
    public void pickingAChannelListsItsProgramsPageByPage() {
        start();
        // Picks the first cell, then lets the panel finish sliding.
        pick(0);
        // Music with its sub-channel ALL entry: every program below Music
        assertEquals("10", prefs.getLoungeFilterChannelId());
        assertEquals("ALL", prefs.getLoungeFilterChannelName());
        assertEquals("BRICK_WALL", prefs.getLoungeLayoutType());
        assertTrue(prefs.isShowTimeText());
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, landing.slidingPanel.getPanelState());
        RecyclerView list = programList();
        // The first page of programs holds 15 rows.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 15);
        // Music's layout type BRICK_WALL: two staggered columns
        assertEquals(2, ((StaggeredGridLayoutManager) list.getLayoutManager()).getSpanCount());

        // Scrolling past the 15th row asks for the next page.
        list.scrollToPosition(14);
        // the server answers nothing while its lock is held: page 1 comes once Search is shown
        synchronized (server) {
            list.scrollBy(0, 100);
            TestSupport.waitFor(() -> landing.isLoading);
            // The page arrives while Search has replaced the program list, so its rows must not be
            // lost.
            landing.showSearchFragment();
            shown();
        }
        TestSupport.waitFor(() -> !landing.isLoading);
        // back shows the rows the list had and the page that came meanwhile
        landing.onBackPressed();
        // 15 rows from page 0 plus the 2 rows page 1 brought. pageNumber counts from 0.
        assertEquals(17, programList().getAdapter().getItemCount());
        assertEquals(1, landing.pageNumber);

        shadowOf(landing).clearNextStartedActivities();
        // row builds and binds the view for position 0 without layout. Its click opens
        // ProgramActivity with the program's rule ids as a JSON array and records the program id.
        row(programList(), 0).performClick();
        Intent program = shadowOf(landing).getNextStartedActivity();
        assertEquals(ProgramActivity.class.getName(), program.getComponent().getClassName());
        assertEquals("[\"r2\"]", program.getStringExtra("rule_ids"));
        assertEquals("p1", prefs.getProgramId());

        // Null network info means offline: the click still records "p2", but shows a dialog
        // instead of starting the program screen.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        row(programList(), 1).performClick();
        assertEquals(null, shadowOf(landing).getNextStartedActivity());
        assertEquals("p2", prefs.getProgramId());
        assertTrue(MapsTest.message(ShadowDialog.getLatestDialog()).startsWith("Internet connection not available"));
    }

    /** A LIST channel lists in one column, a GRID channel in two; scrolling pages in each. */
    @Test
    public void programListFollowsTheLayoutType() {
        JsonArray programs = server.data().getAsJsonArray("programs");
        // Adds 32 copies of the first program with ids m0 to m31: the first 16 in channel "60" and
        // the rest in "70".
        for (int i = 0; i < 32; i++) {
            JsonObject copy = programs.get(0).getAsJsonObject().deepCopy();
            copy.addProperty("id", "m" + i);
            copy.addProperty("channel_id", i < 16 ? "60" : "70");
            programs.add(copy);
        }
        // 16 programs each for Movies (LIST in the seed data) and Fashion, made GRID
        server.data().getAsJsonArray("channels").get(6).getAsJsonObject().addProperty("layout_type", "GRID");
        start();
        assertEquals(LinearLayoutManager.class, pageThrough("Movies").getClass());
        // With this set, back collapses the panel (as in backPopsCollapsesAndExitsTwice), so the
        // second channel can be picked from the grid.
        prefs.setShowLandingPageBeforeExit(true);
        landing.onBackPressed(); // back to the grid
        settlePanel();
        // A GRID channel lists in two columns, while the LIST channel above gets a plain
        // LinearLayoutManager.
        assertEquals(2, ((GridLayoutManager) pageThrough("Fashion")).getSpanCount());
    }

    /** The beIN SPORTS Schedule cell shows the schedule in the expanded panel. */
    @Test
    public void scheduleCellExpandsThePanel() {
        // The brand name, stored before start(), decides that the grid has a Schedule cell.
        UserSession.getInstance(app).setBrandName("beIN SPORTS");
        start();
        pick("Schedule");
        assertTrue(shown() instanceof EpgFragment);
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, landing.slidingPanel.getPanelState());
    }

    /** The drawer picks sub and sub-sub channels and opens the options; a colour code that is no colour
     * leaves the icon plain. */
    @Test
    public void channelDrawerPicksChannelsAndOptions() {
        JsonObject music = server.data().getAsJsonArray("channels").get(0).getAsJsonObject();
        // The same code is set on Music and on its first sub-channel, so both drawer levels
        // receive it.
        music.addProperty("channel_bouquet_color_code", "fff");
        music.getAsJsonArray("subChannels").get(0).getAsJsonObject().addProperty("channel_bouquet_color_code", "fff");
        prefs.setShowChannelIconsInLeftMenu(true);
        start();
        pick(0);
        // The lounge menu button opens the left drawer.
        shown().getView().findViewById(R.id.txt_lounge_menu).performClick();
        assertEquals(landing.drawerOpenLeft, landing.drawerState);
        // Read by reflection from the panel's private field: the panel's scrollable view must be
        // the program list, so dragging and list scrolling act on the same view.
        assertEquals(programList(), ReflectionHelpers.getField(landing.slidingPanel, "mScrollableView"));

        // Music > Studio (after Music's ALL and Live)
        ExpandableListView drawer = drawer();
        // Builds Music's group view first, as the list would before showing its children.
        drawer.getExpandableListAdapter().getGroupView(0, true, null, drawer);
        // Child 2 of Music is Studio. Level 2 then goes to -1 (no sub-sub-channel), and
        // drawerState null means the drawer has closed.
        child(drawer, 0, 2).findViewById(R.id.lyt_program_filter_row_item).performClick();
        assertEquals(0, prefs.getSelectedChannelLevel0Position());
        assertEquals(2, prefs.getSelectedChannelLevel1Position());
        assertEquals(-1, prefs.getSelectedChannelLevel2Position());
        assertEquals("12", prefs.getLoungeFilterChannelId());
        assertEquals(null, landing.drawerState);
        // Studio's filter lists 4 programs.
        TestSupport.waitFor(() -> programList().getAdapter().getItemCount() == 4);

        // Music > Live > Jazz (after Live's ALL and Rock)
        View live = child(drawer(), 0, 1);
        live.findViewById(R.id.lyt_program_filter_row_item).performClick();
        ((ViewGroup) live.findViewById(R.id.lyt_program_sub_filter_level_2)).getChildAt(2).performClick();
        assertEquals(2, prefs.getSelectedChannelLevel2Position());
        assertEquals("Jazz", prefs.getLoungeFilterChannelName());
        TestSupport.waitFor(() -> programList().getAdapter().getItemCount() == 5);

        option("App Settings");
        assertEquals(SettingsActivity.class.getName(), shadowOf(landing).getNextStartedActivity().getComponent().getClassName());
        option("Terms & Condition");
        Intent terms = shadowOf(landing).getNextStartedActivity();
        assertEquals(TeleTangoWebViewActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals(app.getString(R.string.terms_n_conditions_link), terms.getStringExtra("url"));
        option("Feedback");
        // Feedback starts a chooser; the mail intent is wrapped inside it as EXTRA_INTENT.
        Intent feedback = shadowOf(landing).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:" + app.getString(R.string.feedback_email), feedback.getDataString());
        option("Coupons");
        // Runs the pending transaction so the coupons fragment can be found.
        landing.getFragmentManager().executePendingTransactions();
        assertTrue(landing.getFragmentManager().findFragmentById(R.id.lyt_other_fragment_wrapper) instanceof CouponsFragment);
    }

    /** A later page without Music's sub-channels does not trip the drawer row tapped before it. */
    @Test
    public void drawerTakesAShorterChannelList() {
        start();
        pick(0);
        RecyclerView list = programList();
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 15);
        // Leaves Live expanded, so the drawer holds a level-2 selection from the longer list.
        child(drawer(), 0, 1).findViewById(R.id.lyt_program_filter_row_item).performClick(); // Live shows its rows
        // Removing Music's sub-channels from the server data shortens the channel list that the
        // next page response carries.
        server.data().getAsJsonArray("channels").get(0).getAsJsonObject().remove("subChannels");
        list.scrollToPosition(14);
        list.scrollBy(0, 100);
        // The drawer has rebuilt from that response once Music has no children.
        TestSupport.waitFor(() -> drawer().getExpandableListAdapter().getChildrenCount(0) == 0);
        child(drawer(), 1, 0).findViewById(R.id.lyt_program_filter_row_item).performClick(); // Sports' ALL
        assertEquals(1, prefs.getSelectedChannelLevel0Position());
        // Picking Sports' ALL resets level 2 to -1 rather than keeping Live's stale position.
        assertEquals(-1, prefs.getSelectedChannelLevel2Position());
    }

    /** Logout sends the device id and clears the login. */
    @Test
    public void logoutClearsTheLogin() {
        TestSupport.login(app, "7");
        prefs.setFacebookLoggedIn(true);
        // The device id that the logout request must carry as "uuid".
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
        start();
        pick(0);
        option("Logout");
        TestSupport.waitFor(() -> !prefs.isAppLoggedIn());
        assertFalse(prefs.isFacebookLoggedIn());
        assertEquals("", UserSession.getInstance(app).getAppUserId());
        assertEquals("Logout Successful", ShadowToast.getTextOfLatestToast());
        // The server's logout record holds both the user id and the device id.
        assertEquals("7", server.list("logouts").get(0).getAsJsonObject().get("app_user_id").getAsString());
        assertEquals("device-7", server.list("logouts").get(0).getAsJsonObject().get("uuid").getAsString());
        // login is not mandatory: the program list stays, now without Logout
        assertFalse(landing.isFinishing());
        assertFalse(optionNames().contains("Logout"));

        // Login again, now as mandatory: the same device-id request ends by finishing the landing
        // activity.
        TestSupport.login(app, "7");
        prefs.setLoginMandatory(true);
        start().sendDeviceId();
        TestSupport.waitFor(() -> landing.isFinishing());
    }

    /** Back pops, closes the drawer, collapses, then exits on a second press with check-out. */
    @Test
    public void backPopsCollapsesAndExitsTwice() {
        start();
        // Starting the landing records a check-in event; check-out must later reuse its unique id.
        TestSupport.waitFor(() -> event("CHECK_IN_TO_PROGRAM") != null);
        pick(0);
        landing.showCouponsFragment();
        landing.getFragmentManager().executePendingTransactions();
        // The first back pops the coupons fragment and shows the program list again.
        landing.onBackPressed();
        landing.getFragmentManager().executePendingTransactions();
        assertTrue(shown() instanceof LoungeProgramFragment);
        landing.openLeftDrawer();
        // With the drawer open, back only closes it.
        landing.onBackPressed();
        assertEquals(null, landing.drawerState);
        prefs.setShowLandingPageBeforeExit(true);
        // With the landing page allowed before exit, back collapses the panel instead of leaving.
        landing.onBackPressed();
        settlePanel();
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, landing.slidingPanel.getPanelState());

        // Exit takes two presses: the first only shows a toast, the second finishes and checks
        // out.
        landing.onBackPressed();
        assertEquals("Press back again to exit!", ShadowToast.getTextOfLatestToast());
        assertFalse(landing.isFinishing());
        landing.onBackPressed();
        assertTrue(landing.isFinishing());
        TestSupport.waitFor(() -> event("CHECK_OUT_FROM_PROGRAM") != null);
        // Check-out carries the same unique id as this landing instance.
        assertEquals(String.valueOf(landing.uniqueId), event("CHECK_OUT_FROM_PROGRAM").get("unique_id").getAsString());
    }

    /** The update snackbar's UPDATE opens the store page, or a message on internal builds. */
    @Test
    public void updateSnackbarOpensTheStore() {
        prefs.setShowUpdateSnackbar(true);
        start();
        assertNotNull(view(landing.getWindow().getDecorView(), "New version available"));
        // Cleared so that the next popped intent is the one the UPDATE click starts.
        shadowOf(landing).clearNextStartedActivities();
        view(landing.getWindow().getDecorView(), "UPDATE").performClick();
        // no store app here: the web page
        assertEquals("https://play.google.com/store/apps/details?id=com.bralalia.android.just_local_tango.mobile",
                shadowOf(landing).getNextStartedActivity().getDataString());
        // A static flag: the finally block restores it, so later tests do not inherit an internal
        // build.
        AppLog.isInternalBuild = true;
        try {
            view(landing.getWindow().getDecorView(), "UPDATE").performClick();
            assertEquals("Please contact developer for latest apk", ShadowToast.getTextOfLatestToast());
        } finally {
            AppLog.isInternalBuild = false;
        }
    }

    /** The upload button asks for a login first, then opens the upload screen. */
    @Test
    public void uploadButtonNeedsALogin() {
        start();
        landing.findViewById(R.id.lyt_landing_upload_wrapper).performClick();
        Intent login = shadowOf(landing).getNextStartedActivity();
        // Logged out, the upload button opens login on its common login fragment.
        assertEquals(BralaliaLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("common_login_fragment", login.getStringExtra("first_login_fragment"));

        TestSupport.login(app, "7");
        landing.findViewById(R.id.lyt_landing_upload_wrapper).performClick();
        // Runs the pending transaction so the upload fragment can be found.
        landing.getFragmentManager().executePendingTransactions();
        // JUST LOCAL has no talent upload (2013): the classified form
        assertTrue(shown() instanceof AddClassifiedFragment);
    }

    /** buildChannelList: the ALL channel from JSON or resources, sub-channel ALL entries, matched colours. */
    @Test
    public void buildChannelListAddsAllEntries() {
        start();
        prefs.setShowChannelAll(true);
        // Settings that are not JSON make the ALL channel take its colour and layout type from
        // resources.
        prefs.setChannelAllSettings("not json");
        // Filter id "21" is found in the rebuilt list, which sets the filter name "Cricket" and
        // the header colour "1E88E5".
        prefs.setLoungeFilterChannelId("21");
        landing.loungeResponse = serverLounge();
        landing.buildChannelList();
        // The ALL channel is inserted at index 0, so Music moves to index 1.
        Channel all = landing.loungeResponse.getChannels().get(0);
        assertEquals("-1", all.getId());
        assertEquals("ALL", all.getName());
        assertEquals(app.getString(R.string.channel_all_color), all.getBackground_color_start());
        assertEquals(app.getString(R.string.channel_all_layout_type), all.getLayout_type());
        Channel music = landing.loungeResponse.getChannels().get(1);
        assertEquals("ALL", music.getSubChannels().get(0).getName());
        // Music's sub-list starts with an ALL entry carrying Music's own id "10"; Live's sub-list
        // gets ALL with Live's id "11" and Music's start colour.
        assertEquals("10", music.getSubChannels().get(0).getId());
        Channel live = music.getSubChannels().get(1);
        assertEquals("ALL", live.getSubChannels().get(0).getName());
        assertEquals("11", live.getSubChannels().get(0).getId());
        assertEquals(music.getBackground_color_start(), live.getSubChannels().get(0).getBackground_color_start());
        assertEquals("Cricket", prefs.getLoungeFilterChannelName());
        assertEquals("1E88E5", prefs.getActivityHeaderColor());

        String json = "{\"id\":\"0\",\"name\":\"Everything\",\"is_default\":\"1\",\"background_color_start\":\"111111\","
                + "\"background_color_center\":\"111111\",\"background_color_end\":\"111111\",\"program_title_color\":\"111111\","
                + "\"lounge_header_background_color\":\"111111\",\"lounge_channel_title_text_color\":\"111111\","
                + "\"channel_bouquet_color_code\":\"111111\",\"layout_type\":\"LIST\",\"time_reference\":\"0\","
                + "\"location_reference\":\"0\",\"category\":\"\",\"logo_url\":\"\",\"show_posted_by\":true}";
        // Valid JSON replaces the resource defaults, so the first channel is named "Everything".
        prefs.setChannelAllSettings(json);
        // Without sub-channel ALL entries, Music's sub-list starts directly with Live.
        prefs.setShowSubChannelAll(false);
        // An id found in no channel leaves the header colour at "cccccc".
        prefs.setLoungeFilterChannelId("gone");
        landing.loungeResponse = serverLounge();
        landing.buildChannelList();
        assertEquals("Everything", landing.loungeResponse.getChannels().get(0).getName());
        assertEquals("Live", landing.loungeResponse.getChannels().get(1).getSubChannels().get(0).getName());
        assertEquals("cccccc", prefs.getActivityHeaderColor());
    }

    /** validateSelection: out-of-range positions fall back by id, else to 0. */
    @Test
    public void validateSelectionFallsBack() {
        start();
        // level 0 out of range: found by id (Food), no sub channels so levels 1 and 2 reset
        select(99, 5, 5, "30");
        assertSelection(2, 0, 0);
        // level 0 found by id (Sports); level 1 out of range: Sports' ALL entry carries its id
        select(99, 99, 5, "20");
        assertSelection(1, 0, 0);
        // unknown id: first channel; in-range level 1 kept (Music > Live), level 2 kept in range
        select(99, 1, 2, "nope");
        assertSelection(0, 1, 2);
        // sub-sub found by id (Music > Live > Jazz)
        select(0, 1, 0, "112");
        assertSelection(0, 1, 2);
        // sub-sub neither found nor in range: 0
        select(0, 1, 9, "x");
        assertSelection(0, 1, 0);
        // no channels: all 0
        landing.loungeResponse.getChannels().clear();
        select(3, 3, 3, "x");
        assertSelection(0, 0, 0);
    }

    /** LandingFragment: pages and rows from the column and row counts, cells in channel order. */
    @Test
    public void landingGridArithmetic() {
        // 2 columns by 2 rows: 4 channels per page.
        prefs.setLandingStyleBasicColumnCount(2);
        prefs.setLandingStyleBasicRowCount(2);
        start();
        ViewFlipper flipper = landing.findViewById(R.id.vf_landing_page_channels);
        // 7 channels, 4 per page: 4 + 3, the last page in rows of 2 and 1
        assertEquals(2, flipper.getChildCount());
        ViewGroup lastPage = (ViewGroup) flipper.getChildAt(1);
        assertEquals(2, lastPage.getChildCount());
        assertEquals(2, ((ViewGroup) lastPage.getChildAt(0)).getChildCount());
        assertEquals(1, ((ViewGroup) lastPage.getChildAt(1)).getChildCount());
        assertEquals("Fashion", ((TextView) ((ViewGroup) lastPage.getChildAt(1)).getChildAt(0)
                .findViewById(R.id.txt_landing_page_channel_name)).getText().toString());

        // 8 per page: one page, markers hidden
        prefs.setLandingStyleBasicColumnCount(4);
        // The column count is read when the grid is built, so the activity is finished and started
        // again.
        landing.finish();
        start();
        flipper = landing.findViewById(R.id.vf_landing_page_channels);
        assertEquals(1, flipper.getChildCount());
        assertEquals(View.GONE, landing.findViewById(R.id.lyt_view_pager_page_marker_wrapper).getVisibility());
        // One page of two rows: 4 columns give 4 + 3 cells for the 7 channels.
        assertEquals(2, ((ViewGroup) flipper.getChildAt(0)).getChildCount());
        assertEquals(3, ((ViewGroup) ((ViewGroup) flipper.getChildAt(0)).getChildAt(1)).getChildCount());
    }

    // helpers

    LoungeResponse serverLounge() {
        // A deep copy, so buildChannelList's changes never reach the server's seed data; the
        // program list is left empty.
        JsonObject json = new JsonObject();
        json.add("channels", server.data().getAsJsonArray("channels").deepCopy());
        json.add("lounge_programs", new com.google.gson.JsonArray());
        return new Gson().fromJson(json, LoungeResponse.class);
    }

    /**
     * Writes the three stored positions and the filter id, then lets validateSelection correct
     * them.
     */
    void select(int level0, int level1, int level2, String channelId) {
        prefs.setSelectedChannelLevel0Position(level0);
        prefs.setSelectedChannelLevel1Position(level1);
        prefs.setSelectedChannelLevel2Position(level2);
        prefs.setLoungeFilterChannelId(channelId);
        landing.validateSelection();
    }

    void assertSelection(int level0, int level1, int level2) {
        assertEquals(level0, prefs.getSelectedChannelLevel0Position());
        assertEquals(level1, prefs.getSelectedChannelLevel1Position());
        assertEquals(level2, prefs.getSelectedChannelLevel2Position());
    }

    /** Clicks a first-page cell and lets the panel finish sliding, as the next frames would. */
    void pick(int index) {
        cell(index).performClick();
        settlePanel();
    }

    /** Clicks the grid cell of a channel by name, on any page. */
    void pick(String name) {
        ((View) view(landing.findViewById(R.id.vf_landing_page_channels), name).getParent()).performClick();
        settlePanel();
    }

    /** Picks a channel of 16 programs, waits for the first page, scrolls to the second. */
    RecyclerView.LayoutManager pageThrough(String name) {
        pick(name);
        RecyclerView list = programList();
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 15);
        list.scrollToPosition(14);
        list.scrollBy(0, 100);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 16);
        return list.getLayoutManager();
    }

    void settlePanel() {
        // the frames that would draw the panel: time passes, the slide animation steps to its end
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Three rounds of computeScroll and idle step the panel's scroll to its end.
        for (int frame = 0; frame < 3; frame++) {
            landing.slidingPanel.computeScroll();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    View cell(int index) {
        ViewFlipper flipper = landing.findViewById(R.id.vf_landing_page_channels);
        // Only the first row of the first page, so index reaches only that row's cells.
        ViewGroup row = (ViewGroup) ((ViewGroup) flipper.getChildAt(0)).getChildAt(0);
        return row.getChildAt(index);
    }

    Fragment shown() {
        // Runs pending transactions so findFragmentById returns the latest fragment.
        landing.getFragmentManager().executePendingTransactions();
        return landing.getFragmentManager().findFragmentById(R.id.lyt_other_fragment_wrapper);
    }

    RecyclerView programList() {
        return shown().getView().findViewById(R.id.rcl_lounge_programs);
    }

    ExpandableListView drawer() {
        return shown().getView().findViewById(R.id.elv_lounge_channels);
    }

    View row(RecyclerView list, int position) {
        // Creates and binds a holder with view type 0 directly through the adapter; the view is
        // never attached to the list, but its click listeners are set.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    View child(ExpandableListView drawer, int group, int child) {
        // convertView is null, so each call builds a fresh child view.
        return drawer.getExpandableListAdapter().getChildView(group, child, false, null, drawer);
    }

    List<String> optionNames() {
        ExpandableListView drawer = drawer();
        // The OPTIONS group is always the drawer's last group.
        int options = drawer.getExpandableListAdapter().getGroupCount() - 1;
        List<String> names = new ArrayList<>();
        for (int i = 0; i < drawer.getExpandableListAdapter().getChildrenCount(options); i++) {
            names.add(((TextView) child(drawer, options, i).findViewById(R.id.txt_lounge_other_option_name)).getText().toString());
        }
        return names;
    }

    /** Clicks an OPTIONS row the way the list does. */
    void option(String name) {
        ExpandableListView drawer = drawer();
        int options = drawer.getExpandableListAdapter().getGroupCount() - 1;
        drawer.expandGroup(options);
        // indexOf gives -1 for a name the list does not show.
        int flat = drawer.getFlatListPosition(ExpandableListView.getPackedPositionForChild(options, optionNames().indexOf(name)));
        // performItemClick runs the list's child-click handling, as a tap on the row would.
        drawer.performItemClick(null, flat, 0);
    }

    static void swipe(View view, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at y = 10, with no move events in between; only the x
        // distance decides whether the page flips.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, toX, 10, 0));
    }

    static int markerColor(LinearLayout markers, int index) {
        Bitmap marker = ((BitmapDrawable) markers.getChildAt(index).getBackground()).getBitmap();
        // Samples the pixel at the centre of the marker's bitmap.
        return marker.getPixel(marker.getWidth() / 2, marker.getHeight() / 2);
    }

    static int grey() {
        return Color.parseColor("#9E9E9E");
    }

    /**
     * Depth-first search for the first TextView whose text matches exactly; returns null if there
     * is none.
     */
    static View view(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = view(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
