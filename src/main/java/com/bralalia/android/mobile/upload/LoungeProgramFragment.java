/*
 * Shows the selected channel's programs in a RecyclerView and pages them through LandingActivity.
 * onCreateView seeds the rows from the activity's last lounge response. Scrolling calls
 * loadMoreIfNeeded, which raises the activity's page number and calls loadLounge. onDataLoaded,
 * the ActivityCallback method this fragment registers with setLandingListener, handles API 32
 * results by replacing or appending rows and rebuilding the drawer. The open drawer is shared with
 * the activity through activity.drawerState, which holds drawerOpenLeft, drawerOpenRight or null
 * and is kept in step by toggleDrawer and the drawer listener. openProgram is also used by the
 * schedule and search screens.
 */
package com.bralalia.android.mobile.upload;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralalia.android.just_local_tango.mobile.R;
import com.bralalia.android.mobile.activity.LandingActivity;
import com.bralalia.android.mobile.activity.SettingsActivity;
import com.bralalia.android.mobile.activity.TeleTangoWebViewActivity;
import com.bralalia.android.mobile.adapter.ChannelExpandableAdapter;
import com.bralalia.android.mobile.callback.ActivityCallback;
import com.bralalia.android.mobile.model.Channel;
import com.bralalia.android.mobile.model.Program;
import com.bralalia.android.mobile.util.UserPreferences;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;

/**
 * The lounge's program list for the selected channel, paged through LandingActivity.loadLounge,
 * with the channel tree and the app options in the left drawer and the friends panel slot
 * (R.id.lyt_right_drawer) in the right drawer.
 */
public class LoungeProgramFragment extends Fragment implements ActivityCallback {
    /**
     * The names double as the keys onOptionSelected switches on, so renaming one here needs the
     * same change there.
     */
    static final String[] OPTIONS = {"App Settings", "Coupons", "Notifications", "Feedback", "Terms & Condition", "Logout"};

    LandingActivity activity;
    UserPreferences prefs;
    DrawerLayout drawerLayout;
    ExpandableListView channelList;
    ChannelExpandableAdapter channelAdapter;
    ArrayList<Channel> drawerChannels;
    RecyclerView programList;
    RecyclerView.LayoutManager layoutManager;
    ProgramAdapter programAdapter;
    TextView channelTitle;
    final ArrayList<Program> programs = new ArrayList<>();
    /**
     * Set once a page comes back shorter than activity.pageSize; it stops further page requests.
     */
    boolean lastPage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_lounge_program, container, false);
        activity = (LandingActivity) getActivity();
        prefs = activity.AppPreferences;
        // a new list starts with both drawers closed
        activity.drawerState = null;

        // The preference holds the color's hex digits without '#'; Color.parseColor throws
        // IllegalArgumentException for text it cannot read.
        rootView.findViewById(R.id.lyt_lounge_program_header).setBackgroundColor(Color.parseColor("#" + prefs.getActivityHeaderColor()));
        channelTitle = (TextView) rootView.findViewById(R.id.txt_lounge_channel_name);
        channelTitle.setText(prefs.getLoungeFilterChannelName());
        rootView.findViewById(R.id.txt_lounge_menu).setOnClickListener(v -> toggleLeftDrawer());
        rootView.findViewById(R.id.txt_lounge_friends).setOnClickListener(v -> toggleRightDrawer());
        rootView.findViewById(R.id.txt_lounge_search).setOnClickListener(v -> activity.showSearchFragment());
        View upload = rootView.findViewById(R.id.txt_lounge_upload);
        upload.setVisibility(prefs.isShowLoungeUploadButton() ? View.VISIBLE : View.GONE);
        // Uploading needs a logged-in user, and anyone else is sent to login instead.
        upload.setOnClickListener(v -> {
            if (prefs.isAppLoggedIn()) {
                activity.showUploadFragment();
            } else {
                activity.showLogin();
            }
        });

        drawerLayout = (DrawerLayout) rootView.findViewById(R.id.drawer_lounge_program);
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                // Also tracks drawers opened or closed by swiping, so toggleDrawer sees the real
                // state.
                activity.drawerState = drawerView.getId() == R.id.lyt_right_drawer ? activity.drawerOpenRight : activity.drawerOpenLeft;
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                activity.drawerState = null;
            }
        });
        channelList = (ExpandableListView) rootView.findViewById(R.id.elv_lounge_channels);
        drawerChannels = buildDrawerChannels();
        channelAdapter = new ChannelExpandableAdapter(activity, drawerChannels);
        channelList.setAdapter(channelAdapter);
        channelList.setOnGroupClickListener((parent, v, groupPosition, id) -> {
            Channel channel = drawerChannels.get(groupPosition);
            if (channel.getSubChannels() != null && !channel.getSubChannels().isEmpty()) {
                // groups with sub channels expand and collapse
                return false;
            }
            // a top-level channel without sub channels is picked like a landing grid cell
            prefs.setSelectedChannelLevel0Position(groupPosition);
            // The deeper levels reset to their first entry, so a new top-level pick never keeps
            // positions from the previous channel.
            prefs.setSelectedChannelLevel1Position(0);
            prefs.setSelectedChannelLevel2Position(0);
            activity.reloadLounge(true);
            activity.openLeftDrawer();
            return true;
        });
        channelList.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            // only the OPTIONS rows reach here; channel rows handle their own clicks
            onOptionSelected(drawerChannels.get(groupPosition).getSubChannels().get(childPosition).getName());
            return true;
        });

        programList = (RecyclerView) rootView.findViewById(R.id.rcl_lounge_programs);
        String layoutType = prefs.getLoungeLayoutType();
        // "LIST" gives one column, "GRID" a two-column grid, and any other value a two-column
        // vertical staggered grid.
        layoutManager = layoutType.equals("LIST") ? new LinearLayoutManager(activity)
                : layoutType.equals("GRID") ? new GridLayoutManager(activity, 2)
                : new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        programList.setLayoutManager(layoutManager);
        // back from another screen keeps the rows this fragment already holds
        if (programs.isEmpty() && activity.loungeResponse != null && activity.loungeResponse.getLoungePrograms() != null) {
            programs.addAll(activity.loungeResponse.getLoungePrograms());
            // With a pageSize of 20, for example, 7 held rows mean no later page, 20 rows mean
            // another may follow, and an empty list is not marked last.
            lastPage = !programs.isEmpty() && programs.size() < activity.pageSize;
        }
        programAdapter = new ProgramAdapter();
        programList.setAdapter(programAdapter);
        programList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                loadMoreIfNeeded();
            }
        });
        activity.setScrollableView(programList);
        activity.setLandingListener(this);
        return rootView;
    }

    /**
     * The lounge's channel tree followed by the OPTIONS group; group positions of the channels are
     * the level-0 positions LandingActivity reads.
     */
    ArrayList<Channel> buildDrawerChannels() {
        // Channels come first, so each channel's group position equals its level-0 position, and
        // OPTIONS is always the last group.
        ArrayList<Channel> channels = new ArrayList<>();
        if (activity.loungeResponse != null && activity.loungeResponse.getChannels() != null) {
            channels.addAll(activity.loungeResponse.getChannels());
        }
        ArrayList<Channel> options = new ArrayList<>();
        for (String name : OPTIONS) {
            // Logout only for a logged-in user
            if (!name.equals("Logout") || prefs.isAppLoggedIn()) {
                Channel option = new Channel();
                option.setName(name);
                options.add(option);
            }
        }
        Channel optionsGroup = new Channel();
        optionsGroup.setName("OPTIONS");
        optionsGroup.setSubChannels(options);
        channels.add(optionsGroup);
        return channels;
    }

    void onOptionSelected(String option) {
        // Options are picked from the open left drawer, so this toggle closes it when drawerState
        // records it as open.
        toggleLeftDrawer();
        switch (option) {
            case "App Settings":
                startActivity(new Intent(activity, SettingsActivity.class));
                break;
            case "Coupons":
                activity.showCouponsFragment();
                break;
            case "Notifications":
                activity.showNotificationFragment();
                break;
            case "Feedback":
                // The address comes from a string resource; ACTION_SENDTO with a mailto URI limits
                // the chooser to e-mail apps.
                Intent feedback = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.feedback_email)));
                feedback.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
                startActivity(Intent.createChooser(feedback, "Send feedback"));
                break;
            case "Terms & Condition":
                Intent terms = new Intent(activity, TeleTangoWebViewActivity.class);
                terms.putExtra("url", getString(R.string.terms_n_conditions_link));
                startActivity(terms);
                break;
            case "Logout":
                activity.sendDeviceId();
                break;
        }
    }

    /**
     * Asks for the next page when the last rows are on screen, one request at a time, until a page
     * comes back short.
     */
    void loadMoreIfNeeded() {
        // The activity's isLoading flag keeps one request in flight, and an empty list never asks
        // for more. With 20 rows, for example, position 17 coming on screen requests the next
        // page.
        if (!lastPage && !activity.isLoading && !programs.isEmpty()
                && lastVisiblePosition() >= programs.size() - 3) {
            activity.pageNumber++;
            activity.loadLounge();
        }
    }

    int lastVisiblePosition() {
        // A staggered grid reports one last position per span; two spans are set in onCreateView,
        // so the larger of the two entries is taken.
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            int[] last = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
            return Math.max(last[0], last[1]);
        }
        // GridLayoutManager extends LinearLayoutManager, so this cast serves both the list and the
        // grid.
        return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
    }

    @Override
    public void onDataLoaded(int api) {
        if (api != 32) {
            return;
        }
        ArrayList<Program> page = activity.loungeResponse.getLoungePrograms();
        // Page 0 replaces the rows, and any later page is appended.
        if (activity.pageNumber == 0) {
            programs.clear();
        }
        if (page != null) {
            programs.addAll(page);
        }
        // A missing page, or one shorter than pageSize, ends paging; 12 rows with a pageSize of 20
        // is one example.
        lastPage = page == null || page.size() < activity.pageSize;
        // a page that comes while another screen is shown is kept for the rows back returns to
        if (!isAdded()) {
            return;
        }
        programAdapter.notifyDataSetChanged();
        // The drawer is rebuilt from the latest lounge response and the current login state, which
        // decides whether Logout is listed.
        drawerChannels = buildDrawerChannels();
        channelAdapter.setChannels(drawerChannels);
        channelTitle.setText(prefs.getLoungeFilterChannelName());
    }

    @Override
    public void openMediaPicker(String filter) {
    }

    @Override
    public void onPanelExpanded() {
        if (isAdded()) {
            activity.setScrollableView(programList);
        }
    }

    @Override
    public void toggleLeftDrawer() {
        toggleDrawer(GravityCompat.START, activity.drawerOpenLeft);
    }

    @Override
    public void toggleRightDrawer() {
        // The friends panel is put into the right drawer slot before that drawer opens. When the
        // right drawer is already open, the toggle only closes it and does not reload the panel. A
        // null drawerState never equals drawerOpenRight, so it counts as closed.
        if (isAdded() && !activity.drawerOpenRight.equals(activity.drawerState)) {
            activity.showFriendsPanel(R.id.lyt_right_drawer);
        }
        toggleDrawer(GravityCompat.END, activity.drawerOpenRight);
    }

    /**
     * Opening one drawer first closes both, so at most one is open and drawerState names it.
     * Calling with the open drawer's state closes that drawer and clears drawerState. Nothing
     * happens once the fragment has left its activity.
     */
    void toggleDrawer(int gravity, String openState) {
        if (!isAdded()) {
            return;
        }
        if (openState.equals(activity.drawerState)) {
            drawerLayout.closeDrawer(gravity);
            activity.drawerState = null;
        } else {
            drawerLayout.closeDrawers();
            drawerLayout.openDrawer(gravity);
            activity.drawerState = openState;
        }
    }

    /**
     * Opens a program with its rule ids, or with the opening screen's name when it has none.
     */
    static void openProgram(LandingActivity activity, Program program, String source) {
        // Rule ids take precedence over the source label, and numeric ids 3 and 5 are sent as the
        // JSON text [3,5]. Callers pass "[lounge]", "schedule" or "search" as the source.
        if (program.getRules() != null && program.getRules().getRule_ids() != null) {
            activity.openProgram(program.getId(), new JSONArray(Arrays.asList(program.getRules().getRule_ids())).toString());
        } else {
            activity.openProgram(program.getId(), source);
        }
    }

    class ProgramAdapter extends RecyclerView.Adapter<ProgramAdapter.ProgramHolder> {

        @Override
        public ProgramHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ProgramHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_lounge_program, parent, false));
        }

        @Override
        public void onBindViewHolder(ProgramHolder holder, int position) {
            final Program program = programs.get(position);
            holder.name.setText(Html.fromHtml(program.getName()));
            // The same hex-digits rule applies here as for the header color.
            holder.name.setTextColor(Color.parseColor("#" + prefs.getLoungeProgramTitleTextColor()));
            StringBuilder info = new StringBuilder();
            if (prefs.isShowPostedBy() && program.getPosted_by() != null) {
                info.append("by ").append(program.getPosted_by()).append("  ");
            }
            if (prefs.isShowTimeText() && program.getStart_time() != null) {
                info.append(program.getStart_time()).append("  ");
            }
            // With both flags on, a row reads "by X  <start time>  12 views", and a program
            // without a view count shows "0 views".
            info.append(program.getNbr_views() == null ? "0" : program.getNbr_views()).append(" views");
            holder.info.setText(info.toString());
            if (program.getThumbnail() != null && !program.getThumbnail().isEmpty()) {
                Picasso.with(activity).load(program.getThumbnail()).fit().centerCrop().into(holder.thumbnail);
            } else {
                // Clearing the image keeps a recycled holder from showing the previous program's
                // thumbnail.
                holder.thumbnail.setImageDrawable(null);
            }
            // The listener captures this position's program, so each rebinding replaces it.
            holder.itemView.setOnClickListener(v -> openProgram(activity, program, "[lounge]"));
        }

        @Override
        public int getItemCount() {
            return programs.size();
        }

        class ProgramHolder extends RecyclerView.ViewHolder {
            ImageView thumbnail;
            TextView name;
            TextView info;

            ProgramHolder(View itemView) {
                super(itemView);
                thumbnail = (ImageView) itemView.findViewById(R.id.img_lounge_program_thumbnail);
                name = (TextView) itemView.findViewById(R.id.txt_lounge_program_name);
                info = (TextView) itemView.findViewById(R.id.txt_lounge_program_info);
            }
        }
    }
}
