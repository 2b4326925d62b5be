/*
 * Lists programs in a RecyclerView on a talent profile. Each card shows a thumbnail, name, start
 * date, comment and view counts, and up to three avatars of friends watching. The card layout and
 * the tap behaviour depend on feature 2014 of the hosting TalentProfileActivity, so the context
 * must be that activity. bindProgram fills a ProgramCardViewHolder and wires an overflow menu
 * whose only handled item shares the program. With the feature on, taps on the card or the play
 * icon go through openProgram, which stores the program id and starts ProgramActivity when the
 * network is up.
 */
package com.bralalia.android.mobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.bralalia.android.just_local_tango.mobile.R;
import com.bralalia.android.mobile.activity.ProgramActivity;
import com.bralalia.android.mobile.activity.TalentProfileActivity;
import com.bralalia.android.mobile.model.PanelProgramsFriends;
import com.bralalia.android.mobile.util.AppUtils;
import com.bralalia.android.mobile.util.ProgramCardViewHolder;
import com.bralalia.android.mobile.util.RoundedTransformation;
import com.bralalia.android.mobile.util.ShareHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONArray;

public class ProgramFriendsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference; bindProgram and the click handlers read it at the captured position.
     */
    private ArrayList<PanelProgramsFriends> programs;
    private com.squareup.picasso.Picasso imageLoader;
    private SimpleDateFormat parseFormat;
    private SimpleDateFormat displayFormat;
    private RoundedTransformation roundTransform;
    private Context context;

    public ProgramFriendsAdapter(Context c, ArrayList<PanelProgramsFriends> programs) {
        this.programs = programs;
        this.imageLoader = com.squareup.picasso.Picasso.with(c);
        // No zone is set, so server times are read and shown in the device's default zone.
        this.parseFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Only day and month are shown; the uppercasing in formatTime gives, for example, "05
        // MAR".
        this.displayFormat = new SimpleDateFormat("dd MMM");
        this.roundTransform = new RoundedTransformation(70, 0);

        this.context = c;
    }

    /**
     * The epoch string or null yields an empty string; parse failures are logged and also give an
     * empty string.
     */
    private String formatTime(String serverTime) {
        String result = "";
        if (serverTime != null && !serverTime.equals("1970-01-01 00:00:00")) {
            try {
                Date date = parseFormat.parse(serverTime);
                result = displayFormat.format(date);
            } catch (Exception e) {
                e.printStackTrace();
            }

            result = result.toUpperCase();
        }

        return result;
    }

    private void bindProgram(final ProgramCardViewHolder holder, int pos) {

        // The card gradient cycles through five colours by position.
        holder.card.setBackgroundResource(getBackgroundRes(pos));

        // With no thumbnail, the position's blur drawable itself is loaded, so the view is still
        // filled.
        if(this.programs.get(pos).getProgram().getThumbnail()!=null && !this.programs.get(pos).getProgram().getThumbnail().isEmpty()) {
            imageLoader
                    .load(this.programs.get(pos).getProgram().getThumbnail())
                    .placeholder(AppUtils.getBlurDrawable(pos))
                    .fit()
                    .centerCrop()
                    .config(Bitmap.Config.RGB_565)
                    .into(holder.programImage);
        }else {
            imageLoader
                    .load(AppUtils.getBlurDrawable(pos))
                    .fit()
                    .centerCrop()
                    .into(holder.programImage);
        }

        // The play icon shows only for programs with a recorded video, and its visibility is
        // changed only while feature 2014 is enabled.
        if(((TalentProfileActivity)context).featureAccess.isFeatureEnabled(2014)){
            if(this.programs.get(pos).getProgram().getRecorded_video() != null){
                holder.playIcon.setVisibility(View.VISIBLE);
            }
            else{
                holder.playIcon.setVisibility(View.GONE);
            }
        }

        // Android N and later take the mode argument.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            holder.programName.setText(Html.fromHtml(this.programs.get(pos).getProgram().getName(), Html.FROM_HTML_MODE_LEGACY));
        else
            holder.programName.setText(Html.fromHtml(this.programs.get(pos).getProgram().getName()));
        holder.time.setText(formatTime(this.programs.get(pos).getProgram().getStart_time()));


        holder.commentsCount.setText(this.programs.get(pos).getProgram().getNbr_conversations());

        holder.viewsCount.setText(this.programs.get(pos).getProgram().getNbr_views());

        // Avatars fill in order: with two friends, slots 0 and 1 show and slot 2 hides; with none,
        // all three hide. Every slot is set in each branch because holders are recycled.
        if(this.programs.get(pos).getFriendswatching()!=null && this.programs.get(pos).getFriendswatching().size()>0) {

            holder.friendImage0.setVisibility(View.VISIBLE);
            imageLoader
                    .load(this.programs.get(pos).getFriendswatching().get(0).getProfile_pic_url())
                    .transform(roundTransform)
                    .placeholder(AppUtils.getBlurDrawable(pos))
                    .error(AppUtils.getBlurDrawable(pos))
                    .fit()
                    .centerCrop()
                    .config(Bitmap.Config.RGB_565)
                    .into(holder.friendImage0);

            if(this.programs.get(pos).getFriendswatching().size() > 1)
            {
                holder.friendImage1.setVisibility(View.VISIBLE);
                imageLoader
                        .load(this.programs.get(pos).getFriendswatching().get(1).getProfile_pic_url())
                        .transform(roundTransform)
                        .placeholder(AppUtils.getBlurDrawable(pos))
                        .error(AppUtils.getBlurDrawable(pos))
                        .fit()
                        .centerCrop()
                        .config(Bitmap.Config.RGB_565)
                        .into(holder.friendImage1);

                if(this.programs.get(pos).getFriendswatching().size() > 2)
                {
                    holder.friendImage2.setVisibility(View.VISIBLE);
                    imageLoader
                            .load(this.programs.get(pos).getFriendswatching().get(2).getProfile_pic_url())
                            .transform(roundTransform)
                            .placeholder(AppUtils.getBlurDrawable(pos))
                            .error(AppUtils.getBlurDrawable(pos))
                            .fit()
                            .centerCrop()
                            .config(Bitmap.Config.RGB_565)
                            .into(holder.friendImage2);
                }
                else
                    holder.friendImage2.setVisibility(View.GONE);
            }
            else {
                holder.friendImage1.setVisibility(View.GONE);
                holder.friendImage2.setVisibility(View.GONE);
            }

        }else {
            holder.friendImage0.setVisibility(View.GONE);
            holder.friendImage1.setVisibility(View.GONE);
            holder.friendImage2.setVisibility(View.GONE);
        }


        // A layout may have no overflow button, and then the listener wiring is skipped.
        if(holder.moreButton != null)
        {
            holder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showContextMenu(context, view, holder, pos);
                }
            });
        }

        if(((TalentProfileActivity)context).featureAccess.isFeatureEnabled(2014)){
            holder.playIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap does nothing without a recorded video. If the program has rule ids,
                    // they are passed as a JSON array string; otherwise the literal "user_profile"
                    // goes in their place.
                    if(programs.get(pos).getProgram().getRecorded_video() != null){
                        if(programs.get(pos).getProgram().getRules() !=null && programs.get(pos).getProgram().getRules().getRule_ids() !=null)
                            openProgram(programs.get(pos).getProgram().getId(), new JSONArray(Arrays.asList(programs.get(pos).getProgram().getRules().getRule_ids())).toString());
                        else
                            openProgram(programs.get(pos).getProgram().getId(), "user_profile");
                    }
                }
            });

            holder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(programs.get(pos).getProgram().getRecorded_video() != null){
                        if(programs.get(pos).getProgram().getRules() !=null && programs.get(pos).getProgram().getRules().getRule_ids() !=null)
                            openProgram(programs.get(pos).getProgram().getId(), new JSONArray(Arrays.asList(programs.get(pos).getProgram().getRules().getRule_ids())).toString());
                        else
                            openProgram(programs.get(pos).getProgram().getId(), "user_profile");
                    }
                }
            });
        }
    }

    /**
     * For example, position 7 gives 7 % 5 = 2, the blue gradient; the default case catches only
     * negative remainders.
     */
    private int getBackgroundRes(int position)
    {
        switch (position % 5)
        {
            case 0: return R.drawable.alpha_gradient_top_to_bottom_black;
            case 1: return R.drawable.alpha_gradient_top_to_bottom_red;
            case 2: return R.drawable.alpha_gradient_top_to_bottom_blue;
            case 3: return R.drawable.alpha_gradient_top_to_bottom_green;
            case 4: return R.drawable.alpha_gradient_top_to_bottom_yellow;
            default: return R.drawable.alpha_gradient_top_to_bottom_black;
        }
    }

    @Override
    public int getItemCount() {
        return programs == null ? 0 : programs.size();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The same feature flag picks the card layout, so bindProgram must work with holders from
        // either layout.
        if(((TalentProfileActivity)context).featureAccess.isFeatureEnabled(2014)){
            return new ProgramCardViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_item_talent_profile_my_post_youtube_style, parent, false));
        }
        return new ProgramCardViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_item_profile_program_list_type_0, parent, false));
    }


    /**
     * Only the share item is handled; any other menu item is consumed with no action. The listener
     * reads the program at the position passed when the menu opened.
     */
    public void showContextMenu(Context context, View anchor, final ProgramCardViewHolder holder, final int position)
    {
        PopupMenu popup = new PopupMenu(context, anchor);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                switch (item.getItemId())
                {
                     case R.id.item_share:
                         ShareHelper.share(programs.get(position).getProgram().getId(), ProgramFriendsAdapter.this.context);
                        break;
                }
                return true;
            }
        });

        popup
                .inflate(R.menu.talent_profile_context_menu);

        popup.show();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindProgram((ProgramCardViewHolder) holder, position);
    }


    /**
     * The program id is saved in the activity's preferences before the network check, so it is
     * stored even when ProgramActivity is not opened; offline, an internet alert is shown instead.
     */
    public void openProgram(String pid, String rule_ids)
    {
        ((TalentProfileActivity)context).AppPreferences.setProgramId(pid);

        if(!AppUtils.isNetworkUnavailable(context))
        {
            Intent intent = new Intent(context, ProgramActivity.class);
            intent.putExtra("rule_ids", rule_ids);
            context.startActivity(intent);
        }else {
            AppUtils.showInternetAlert(context);
        }
    }
}
