/*
 * Shows, in a side panel of LandingActivity, a vertical list of programs with up to three friend
 * pictures each, taken from the activity's panelData. onCreateView sets up the list and wires the
 * empty-state text as an invite button. It then copies the programs and their friend lists into
 * two parallel structures indexed by position, which the adapter reads. Tapping a friend picture
 * opens that friend's profile when a network is available, and tapping a program image opens the
 * program. The context is cast to LandingActivity throughout, so the host must be one.
 */
package com.bralalia.android.mobile.upload;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralalia.android.just_local_tango.mobile.R;
import com.bralalia.android.mobile.activity.LandingActivity;
import com.bralalia.android.mobile.model.FacebookFriend;
import com.bralalia.android.mobile.model.Program;
import com.bralalia.android.mobile.util.AppUtils;
import com.bralalia.android.mobile.util.RoundedTransformation;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

/* Fragment for showing friends's in half view pane of Landing Activity */
public class FriendsPanelFragment extends Fragment {
    /**
     * Programs in panel order. An index here is both the adapter position and the key into
     * friendsWatching.
     */
    private ArrayList<Program> programs;
    /**
     * Keyed by the same index as programs; a program whose friend list was null in the panel data
     * gets an empty list, so its row shows no friends.
     */
    private HashMap<Integer, ArrayList<FacebookFriend>> friendsWatching;
    RecyclerView recyclerView;
    private View rootView;
    private Context context;
    private TextView noFriendsText;
    /**
     * One Picasso instance, taken from the context in initViews and reused for every row.
     */
    Picasso picasso;

    /**
     * row is the adapter position and column is the friend slot, 0 to 2. bindViewHolder makes a
     * slot visible only when that friend exists. When offline, an alert is shown instead of
     * opening the profile.
     */
    private void openFriendProfile(int row, int column) {
        if (!AppUtils.isNetworkUnavailable(context)) {
            ((LandingActivity) context).openUserProfile(
                    friendsWatching.get(row).get(column).getApp_user_id(),
                    friendsWatching.get(row).get(column).getName()
            );
        } else {
            AppUtils.showInternetAlert(context);
        }
    }

    /**
     * Must run after rootView is inflated. The empty-state string is rendered as HTML, and
     * setHasFixedSize tells the list that its size doesn't depend on item content.
     */
    private void initViews() {
        context = getActivity();
        picasso = Picasso.with(context);
        noFriendsText = rootView.findViewById(R.id.textview_no_friends);
        noFriendsText.setText(Html.fromHtml(getResources().getString(R.string.friends_emptylist_text)));
        recyclerView = rootView.findViewById(R.id.rcl_right_panel_program_list);

        DefaultItemAnimator mItemAnimator = new DefaultItemAnimator();
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(mItemAnimator);
    }

    private void setupInviteButton() {
        // The empty-state text doubles as an invite action. Users who logged in with Facebook get
        // the app invite dialog when it can be shown, and everyone else gets a plain-text share
        // chooser with the app name and download link.
        noFriendsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (((LandingActivity) context).preferences.getLoginType().equals("login_type_fb")) {
                    view.playSoundEffect(SoundEffectConstants.CLICK);
                    if (com.facebook.share.widget.AppInviteDialog.canShow()) {
                        com.facebook.share.model.AppInviteContent content = new com.facebook.share.model.AppInviteContent.Builder()
                                .setApplinkUrl(context.getResources().getString(R.string.facebook_app_link))
                                .build();

                        com.facebook.share.widget.AppInviteDialog.show(((LandingActivity) context), content);

                    }
                } else {
                    try {
                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        sharingIntent.putExtra(Intent.EXTRA_SUBJECT,
                                getResources().getString(R.string.app_name));
                        String shareBody = "\nHey! Am using " + getResources().getString(R.string.app_name) + ". Join me at " + getResources().getString(R.string.app_download_link) + " for some exciting interaction\n\n";
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                        // Any exception while building or starting the chooser is caught and
                        // ignored, so the tap then does nothing.
                        startActivity(Intent.createChooser(sharingIntent, "Invite using"));
                    } catch (Exception e) {

                    }
                }
            }
        });
    }

    void loadPrograms() {
        // Rebuilds both structures from scratch. When the footprint or its program list is null,
        // both stay empty and the no-friends text is shown instead of the list. For example, three
        // programs whose second has a null friend list give keys 0, 1 and 2, with key 1 mapped to
        // an empty list.
        programs = new ArrayList<>();
        friendsWatching = new HashMap<>();

        if (((LandingActivity) context).panelData.getFriendsfootprint() != null &&
                ((LandingActivity) context).panelData.getFriendsfootprint().getPrograms() != null){
            for (int i = 0; i < ((LandingActivity) context).panelData.getFriendsfootprint().getPrograms().size(); i++) {
                programs.add(((LandingActivity) context).panelData.getFriendsfootprint().getPrograms().get(i).getProgram());
                if (((LandingActivity) context).panelData.getFriendsfootprint().getPrograms().get(i).getFriendswatching() != null){
                    friendsWatching.put(i, ((LandingActivity) context).panelData.getFriendsfootprint().getPrograms().get(i).getFriendswatching());
                } else {
                    friendsWatching.put(i, new ArrayList<>());
                }
            }
        }
        if (programs.isEmpty()) {
            noFriendsText.setVisibility(View.VISIBLE);
        } else {
            noFriendsText.setVisibility(View.GONE);
            // The adapter is set only when there is something to show, so an empty panel has no
            // adapter.
            recyclerView.setAdapter(new FriendsAdapter());
        }
    }

    /**
     * Delegates binding to the fragment and reads programs.size() live, so loadPrograms must fill
     * both structures before the adapter is attached.
     */
    class FriendsAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindRow((FriendViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createRowHolder(parent, viewType);
        }

        @Override
        public int getItemCount() {
            return programs.size();
        }

        public void bindRow(FriendViewHolder holder, int position) {
            FriendsPanelFragment.this.bindViewHolder(holder, position);
        }

        public FriendViewHolder createRowHolder(ViewGroup parent, int viewType) {
            // Inflated with a null parent, so the row root's layout_* attributes are not applied.
            return new FriendViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.friends_half_pane_footprint_new,
                            null)
            );
        }
    }

    public void bindViewHolder(FriendViewHolder holder, int position) {
        // Rows are recycled, so all three friend slots are hidden first and shown again only for
        // friends that exist at this position. Without this reset, a row could keep pictures from
        // an earlier program.
        holder.friendImage0.setVisibility(View.INVISIBLE);
        holder.friendImage1.setVisibility(View.INVISIBLE);
        holder.friendImage2.setVisibility(View.INVISIBLE);
        //get current program
        holder.programName.setText(programs.get(position).getName());
        if (programs.get(position).getThumbnail() != null && !programs.get(position).getThumbnail().isEmpty()) {
            picasso.load(programs.get(position).getThumbnail())
                    .placeholder(AppUtils.getBlurDrawable(position)).
                    error(AppUtils.getBlurDrawable(position)).fit().centerCrop()
                    .config(Bitmap.Config.RGB_565).into(holder.programImage);
        } else {
            // Without a thumbnail URL, the blur drawable chosen by position is loaded as the image
            // itself.
            picasso.load(AppUtils.getBlurDrawable(position))
                    .placeholder(AppUtils.getBlurDrawable(position)).
                    error(AppUtils.getBlurDrawable(position)).fit().centerCrop()
                    .config(Bitmap.Config.RGB_565).into(holder.programImage);
        }

        // Friend pictures come from the Facebook Graph picture endpoint by fb_user_id. A row with
        // five friends shows only the first three.
        if (0 < friendsWatching.get(position).size()) {
            picasso.load("https://graph.facebook.com/" + friendsWatching.get(position).get(0).getFb_user_id() + "/picture")
                    .transform(new RoundedTransformation(70,0))
                    .placeholder(AppUtils.getBlurDrawable(position))
                    .error(AppUtils.getBlurDrawable(position)).fit().centerCrop()
                    .config(Bitmap.Config.RGB_565).into(holder.friendImage0);
            holder.friendImage0.setVisibility(View.VISIBLE);
        }
        if (1 < friendsWatching.get(position).size()) {
            picasso.load("https://graph.facebook.com/" + friendsWatching.get(position).get(1).getFb_user_id() + "/picture")
                    .transform(new RoundedTransformation(70,0))
                    .placeholder(AppUtils.getBlurDrawable(position))
                    .error(AppUtils.getBlurDrawable(position)).fit().centerCrop()
                    .config(Bitmap.Config.RGB_565).into(holder.friendImage1);
            holder.friendImage1.setVisibility(View.VISIBLE);
        }
        if (2 < friendsWatching.get(position).size()) {
            picasso.load("https://graph.facebook.com/" + friendsWatching.get(position).get(2).getFb_user_id() + "/picture")
                    .transform(new RoundedTransformation(70,0))
                    .placeholder(AppUtils.getBlurDrawable(position))
                    .error(AppUtils.getBlurDrawable(position)).fit().centerCrop()
                    .config(Bitmap.Config.RGB_565).into(holder.friendImage2);
            holder.friendImage2.setVisibility(View.VISIBLE);
        }

        // Listeners are set again on each bind so they capture the current position.
        setClickListeners(holder, position);
    }

    /**
     * position is final so the anonymous listeners can capture it. Each slot passes its own fixed
     * column.
     */
    public void setClickListeners(FriendViewHolder holder, final int position) {
        holder.friendImage0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFriendProfile(position, 0);
            }
        });
        holder.friendImage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFriendProfile(position, 1);
            }
        });
        holder.friendImage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFriendProfile(position, 2);
            }
        });
        holder.programImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LandingActivity) context).openProgram(programs.get(position).getId(), "[friends_panel]");
            }
        });
    }

    /**
     * Looks up the row's views once per inflated row, so binding avoids repeated findViewById
     * calls.
     */
    class FriendViewHolder extends RecyclerView.ViewHolder {
        LinearLayout rowLayout;
        ImageView programImage;
        TextView programName;
        ImageView friendImage0;
        ImageView friendImage1;
        ImageView friendImage2;

        public FriendViewHolder(View itemView) {
            super(itemView);
            rowLayout = itemView.findViewById(R.id.lyt_friends_half_pane_row);
            programImage = itemView.findViewById(R.id.sliding_menu_footprint_program_image);
            programName = itemView.findViewById(R.id.sliding_menu_footprint_program_name);
            friendImage0 = itemView.findViewById(R.id.sliding_menu_footprint_program_friend_image_0);
            friendImage1 = itemView.findViewById(R.id.sliding_menu_footprint_program_friend_image_1);
            friendImage2 = itemView.findViewById(R.id.sliding_menu_footprint_program_friend_image_2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // initViews must run first because it sets the context and the views that
        // setupInviteButton and loadPrograms use.
        rootView = inflater.inflate(R.layout.friends_half_view_pane, container, false);
        initViews();
        setupInviteButton();
        loadPrograms();
        return rootView;
    }
}
