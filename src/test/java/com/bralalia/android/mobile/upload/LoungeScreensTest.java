/*
 * Robolectric tests that drive the landing activity's lounge screens (program search, channel
 * description, schedule list, notifications and coupons) against a local BackendServer. Expected
 * values are read from the server's own seed data rather than fixed in the test. Each test starts
 * the landing activity, switches it to a screen, and polls with TestSupport.waitFor until
 * asynchronous responses reach the views. The helpers find screens by their type in the
 * other-fragment wrapper, after first running pending fragment transactions. setUp and tearDown
 * give each test a freshly reset server and logged-in user "1", and end its requests.
 */
package com.bralalia.android.mobile.upload;

import android.app.Application;
import android.app.Fragment;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bralalia.android.just_local_tango.mobile.R;
import com.bralalia.android.mobile.TestSupport;
import com.bralalia.android.mobile.activity.LandingActivity;
import com.bralalia.android.mobile.activity.ProgramActivity;
import com.bralalia.android.mobile.util.AdServerDatabaseHelper;
import com.bralalia.android.mobile.util.UserPreferences;
import com.bralalia.android.mobile.util.UserSession;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoungeScreensTest {
    Application app;
    /**
     * Returned by TestSupport.reset. Its data() seed supplies the expected names, descriptions,
     * schedule slots and coupons.
     */
    BackendServer server;
    /**
     * Each test assigns this. The helpers below dereference it, so they can only run after
     * startLanding.
     */
    LandingActivity landing;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The reset comes before login so the session is made against the fresh server.
        server = TestSupport.reset(app);
        // User "1" is the owner that couponsListTheUsersCoupons filters the seed coupons by.
        TestSupport.login(app, "1");
    }

    @After
    public void tearDown() {
        // Ends requests the test left running, so they do not reach the next test's views.
        TestSupport.stopRequests();
    }

    /** Results from the server's programs, queries kept newest first, a row opens its program. */
    @Test
    public void searchesProgramsAndOpensAResult() {
        landing = TestSupport.startLanding();
        landing.showSearchFragment();
        View search = shown(AdvancedSearchFragment.class).getView();
        JsonObject program = server.data().getAsJsonArray("programs").get(0).getAsJsonObject();
        // Takes the first word of the first program's name, with HTML entities resolved, so the
        // query is sure to match at least that program.
        String word = Html.fromHtml(program.get("name").getAsString()).toString().split(" ")[0];

        // a second query at once: its status holds while the first request is cancelled
        search(search, "kite");
        search(search, "no such program");
        // This is read before any idling, so it shows the message while the second request is
        // still outstanding.
        assertEquals(app.getString(R.string.search_in_progress), text(search, R.id.txt_search_message));
        TestSupport.waitFor(() -> text(search, R.id.txt_search_message).equals(app.getString(R.string.search_no_results)));
        search(search, word);
        ListView results = search.findViewById(R.id.lst_search_results);
        TestSupport.waitFor(() -> results.getAdapter().getCount() > 0);
        // Every returned row must contain the query word, ignoring case, not just the first row.
        for (int i = 0; i < results.getAdapter().getCount(); i++) {
            View row = results.getAdapter().getView(i, null, results);
            assertTrue(text(row, R.id.txt_search_result_program_name).toLowerCase().contains(word.toLowerCase()));
        }
        // Each query is stored and listed newest first: the matching word, then "no such program",
        // then "kite".
        assertEquals(Arrays.asList(word, "no such program", "kite"), AdServerDatabaseHelper.getInstance(app).getSearchSuggestions());

        // Clears earlier starts so that getNextStartedActivity returns the one caused by this
        // click.
        shadowOf(landing).clearNextStartedActivities();
        // A null view with position 0 and id 0 fires the item listener as a tap on the first row.
        results.performItemClick(null, 0, 0);
        assertEquals(ProgramActivity.class.getName(), shadowOf(landing).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyQuerySearchesNothing() {
        landing = TestSupport.startLanding();
        landing.showSearchFragment();
        View search = shown(AdvancedSearchFragment.class).getView();
        // A whitespace-only query counts as empty: it shows the message and stores no suggestion.
        search(search, "   ");
        assertEquals(app.getString(R.string.search_empty_query), text(search, R.id.txt_search_message));
        assertTrue(AdServerDatabaseHelper.getInstance(app).getSearchSuggestions().isEmpty());
    }

    /** The search header asks for the channel's description; none opens nothing. */
    @Test
    public void showsTheCurrentChannelsDescription() {
        landing = TestSupport.startLanding();
        pickChannel("30");
        // Reads the id the app actually filters on, rather than assuming "30", because pickChannel
        // also resets the lower levels.
        String channelId = landing.AppPreferences.getLoungeFilterChannelId();
        String html = server.data().getAsJsonObject("descriptions").get(channelId).getAsString();
        landing.showSearchFragment();
        shown(AdvancedSearchFragment.class).getView().findViewById(R.id.txt_search_channel_info).performClick();
        TestSupport.waitFor(() -> current() instanceof LoungeDescriptionFragment);
        assertEquals(Html.fromHtml(html).toString(), text(current().getView(), R.id.txt_lounge_description));

        landing.getFragmentManager().popBackStackImmediate();
        // With the description removed, the same tap must find none and leave the search screen in
        // place.
        server.data().getAsJsonObject("descriptions").remove(channelId);
        current().getView().findViewById(R.id.txt_search_channel_info).performClick();
        // The landing activity's description field going back to null marks the point where the
        // failed lookup has been handled.
        TestSupport.waitFor(() -> landing.description == null);
        assertTrue(current() instanceof AdvancedSearchFragment);
    }

    /** The Schedule channel lists the scheduled programs by start time; a tap opens one. */
    @Test
    public void scheduleChannelListsProgramsWithStartTimes() {
        // The brand is set before startLanding so the activity starts with it.
        UserSession.getInstance(app).setBrandName("beIN SPORTS");
        landing = TestSupport.startLanding();
        pickChannel("00");
        ListView list = shown(EpgFragment.class).getView().findViewById(R.id.lst_lounge_list);
        int slots = server.data().getAsJsonArray("epg").size();
        // Expects one row for each entry in the seed's epg array.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == slots);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < slots; i++) {
            rows.add(list.getAdapter().getItem(i).toString());
        }
        // The first row must be a three-letter word, two digits, a three-letter word, a comma and
        // hh:mm, then two spaces and the name. The row text is the failure message.
        assertTrue(rows.get(0), rows.get(0).matches("\\w{3} \\d{2} \\w{3}, \\d{2}:\\d{2}  .+"));

        shadowOf(landing).clearNextStartedActivities();
        list.performItemClick(null, 0, 0);
        assertEquals(ProgramActivity.class.getName(), shadowOf(landing).getNextStartedActivity().getComponent().getClassName());
    }

    /** The cached list at once, then the server's; unread rows white; the count reset. */
    @Test
    public void notificationsShowCacheThenServerList() {
        landing = TestSupport.startLanding();
        // The cache is seeded before the screen opens, so the list can show it without any
        // request.
        AdServerDatabaseHelper.getInstance(app).saveNotificationResponse("[{\"title_text\":\"Cached one\",\"body_text\":\"b\",\"created\":\"2024-01-01T00:00:00.000\"}]");
        UserPreferences.getInstance(app).setUnreadNotificationCount(2);
        landing.showNotificationFragment();
        // Runs the transaction now, so the cached row is checked before any server response can
        // arrive.
        landing.getFragmentManager().executePendingTransactions();
        ListView list = current().getView().findViewById(R.id.lst_lounge_list);
        assertEquals("Cached one", text(row(list, 0), R.id.txt_notification_title));
        // Opening the screen resets the stored unread count of 2 to zero.
        assertEquals(0, UserPreferences.getInstance(app).getUnreadNotificationCount());

        // The server's list has three entries and replaces the single cached one.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("A coupon for you", text(row(list, 0), R.id.txt_notification_title));
        assertFalse(text(row(list, 0), R.id.txt_notification_time).isEmpty());
        // The two rows' backgrounds differ, one per read state, per the test's own description.
        assertEquals(0xffffffff, ((ColorDrawable) row(list, 1).getBackground()).getColor());
        assertEquals(0xffededed, ((ColorDrawable) row(list, 2).getBackground()).getColor());
        // The server response overwrites the cached one.
        assertTrue(AdServerDatabaseHelper.getInstance(app).getNotificationResponse().contains("A coupon for you"));
    }

    /** The drawer's Coupons lists the user's coupons. */
    @Test
    public void couponsListTheUsersCoupons() {
        landing = TestSupport.startLanding();
        landing.showCouponsFragment();
        ListView list = shown(CouponsFragment.class).getView().findViewById(R.id.lst_lounge_list);
        TestSupport.waitFor(() -> list.getAdapter().getCount() > 0);
        List<String> codes = new ArrayList<>();
        // Builds the expected codes from the seed coupons owned by user "1", in seed order. The
        // rows are compared to them position by position.
        for (JsonElement coupon : server.data().getAsJsonArray("coupons")) {
            if (coupon.getAsJsonObject().get("app_user_id").getAsString().equals("1")) {
                codes.add(coupon.getAsJsonObject().get("code").getAsString());
            }
        }
        assertEquals(codes.size(), list.getAdapter().getCount());
        for (int i = 0; i < codes.size(); i++) {
            assertTrue(list.getAdapter().getItem(i).toString().contains(codes.get(i)));
        }
    }

    /** Picks a top-level channel as a tap on the landing grid does. */
    void pickChannel(String id) {
        // Scans the top-level channels for id. The last match wins, and if nothing matches the
        // positions are left as they were, though the reload still runs.
        for (int i = 0; i < landing.loungeResponse.getChannels().size(); i++) {
            if (landing.loungeResponse.getChannels().get(i).getId().equals(id)) {
                landing.AppPreferences.setSelectedChannelLevel0Position(i);
                // The lower levels go back to their first entries, as a fresh tap on a top-level
                // channel would.
                landing.AppPreferences.setSelectedChannelLevel1Position(0);
                landing.AppPreferences.setSelectedChannelLevel2Position(0);
            }
        }
        landing.reloadLounge(true);
    }

    Fragment current() {
        // Runs committed transactions first, so a fragment shown just before is returned. The
        // result is null when the wrapper is empty.
        landing.getFragmentManager().executePendingTransactions();
        return landing.getFragmentManager().findFragmentById(R.id.lyt_other_fragment_wrapper);
    }

    Fragment shown(Class<? extends Fragment> type) {
        // Polls until the wrapper holds an instance of type, then returns that instance.
        TestSupport.waitFor(() -> type.isInstance(current()));
        return current();
    }

    /**
     * Types the query and presses the button, as the user would.
     */
    void search(View search, String query) {
        ((EditText) search.findViewById(R.id.edt_search_query)).setText(query);
        search.findViewById(R.id.btn_search).performClick();
    }

    static View row(ListView list, int position) {
        // Builds a fresh row from the adapter with no recycled view, so rows can be read even if
        // the ListView has not laid out its children.
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View root, int id) {
        // Throws if id is absent under root or is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
