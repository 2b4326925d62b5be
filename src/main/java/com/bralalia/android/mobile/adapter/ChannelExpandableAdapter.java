/*
 * Shows channels in an expandable left menu: each top-level Channel is a group header, its
 * sub-channels are child rows, and a third level is drawn inline inside a child row instead of as
 * list children. Groups named "OPTIONS" get plain option rows whose icon is picked by title; every
 * other group gets filter rows with Picasso-loaded logos, icon backgrounds tinted from the
 * channel's color code, and a highlight when the row matches the selection stored in the
 * LandingActivity's AppPreferences. Tapping a filter row either toggles its inline rows or, when
 * it has none, stores the selection and asks the activity to reload the lounge; tapping an inline
 * row stores all three levels. Expansion state lives on each Channel through its viewExpanded
 * flag, while selectedGroup and selectedChild remember the last tapped row so that tapping a
 * different one collapses it. The context must be a LandingActivity, because binding and click
 * handlers cast it.
 */
package com.bralalia.android.mobile.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralalia.android.just_local_tango.mobile.R;
import com.bralalia.android.mobile.activity.LandingActivity;
import com.bralalia.android.mobile.model.Channel;
import com.bralalia.android.mobile.util.UserPreferences;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ChannelExpandableAdapter extends BaseExpandableListAdapter {
    /**
     * Cast to LandingActivity when binding and on clicks, to read and write the stored selection
     * positions and to reload the lounge.
     */
    Context context;
    private LayoutInflater inflater;
    public UserPreferences settings;
    private Picasso imageLoader;
    /**
     * Groups of the list; each entry's sub-channels are its children, and their own sub-channels
     * become inline rows. Replaced as a whole by setChannels.
     */
    private ArrayList<Channel> channels;
    private Typeface typeface;
    /**
     * Group and child index of the last tapped filter row, or -1 before any tap. They are used
     * only to collapse that row when another row is tapped, and are separate from the selection
     * stored in AppPreferences.
     */
    private int selectedGroup = -1;
    private int selectedChild = -1;

    public ChannelExpandableAdapter(Context context, ArrayList<Channel> channels) {
        this.context = context;
        this.channels = channels;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        settings = UserPreferences.getInstance(context);
        imageLoader = Picasso.with(context);
        // Loaded once from the assets and reused for every header and filter-row title.
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/nexa_bold.otf");
    }



    @Override
    public int getChildrenCount(int groupPosition) {
        // A null sub-channel list counts as zero children, so such a group shows only its header.
        return channels.get(groupPosition).getSubChannels() != null ? channels.get(groupPosition).getSubChannels().size() : 0;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Child rows are bound straight from channels by index, so no child object is handed out.
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        // The type depends only on the group name: every child of an "OPTIONS" group is type 1
        // (option row) and all others are type 0 (filter row). With two declared types, the list
        // recycles a view only for a row of the same type, so the holder casts in getChildView
        // match the inflated layout.
        return channels.get(groupPosition).getName().equals("OPTIONS") ? 1 : 0;
    }

    @Override
    public int getChildTypeCount() {
        return 2;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean lastChild, View view, ViewGroup parent) {

        // A non-null view is a recycled row of the same child type, so its tag already holds the
        // matching holder and only the data has to be rebound.
        if (getChildType(groupPosition, childPosition) == 0) { // channel filters
            ChannelExpandableAdapter.FilterRowHolder holder = null;
            if (view == null) {
                view = inflater.inflate(R.layout.program_filter_row_item, null);
                holder = new ChannelExpandableAdapter.FilterRowHolder();
                holder.row = (RelativeLayout) view.findViewById(R.id.lyt_program_filter_row_item);
                holder.icon = (ImageView) view.findViewById(R.id.img_lounge_channel_filter_icon);
                holder.title = (TextView) view.findViewById(R.id.txt_lounge_channel_filter_name);
                holder.expandIcon = (ImageView) view.findViewById(R.id.img_program_filter_header_state_icon);
                holder.subRows = (LinearLayout) view.findViewById(R.id.lyt_program_sub_filter_level_2);
                view.setTag(holder);
            } else {
                holder = (ChannelExpandableAdapter.FilterRowHolder) view.getTag();
            }

            bindFilterRow(holder, groupPosition, childPosition);

        } else {
            ChannelExpandableAdapter.OtherOptionHolder holder = null;
            if (view == null) {

                view = inflater.inflate(
                        R.layout.row_item_lounge_option_menu_other_child, null);
                holder = new ChannelExpandableAdapter.OtherOptionHolder();
                holder.title = (TextView) view.findViewById(R.id.txt_lounge_other_option_name);
                holder.icon = (ImageView) view.findViewById(R.id.img_lounge_other_option_icon);
                view.setTag(holder);
            } else {
                holder = (ChannelExpandableAdapter.OtherOptionHolder) view.getTag();
            }
            bindOptionRow(holder, groupPosition, childPosition);
        }

        return view;

    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public int getGroupCount() {
        // The group count is the size of channels, which must not be null.
        return channels.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public int getGroupTypeCount() {
        return 2;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {

        ChannelExpandableAdapter.GroupHeaderHolder holder = null;
        if (view == null) {
            view = inflater.inflate(R.layout.row_item_lounge_option_header, null);
            holder = new ChannelExpandableAdapter.GroupHeaderHolder();
            holder.icon = (ImageView) view.findViewById(R.id.img_lounge_channel_filter_header_icon);
            holder.title = (TextView) view.findViewById(R.id.txt_channel_filter_header);
            holder.expandIcon = (ImageView) view.findViewById(R.id.img_channel_filter_header_state_icon);
            view.setTag(holder);
        } else {
            holder = (ChannelExpandableAdapter.GroupHeaderHolder) view.getTag();
        }

        bindGroupHeader(holder, groupPosition, isExpanded);

        return view;

    }


    @Override
    public boolean hasStableIds() {
        // Every id is 0, so ids are reported as not stable.
        return false;
    }

    /**
     * Maps an option title to its drawable by exact string match. Any other title keeps the
     * settings icon: "Logout" gives app_logout_option, while "Help" would give app_setting_option.
     */
    private int getOptionIcon(String title) {
        int id = R.drawable.app_setting_option;
        switch (title) {
            case "App Settings":
                id = R.drawable.app_setting_option;
                break;
            case "Coupons":
                id = R.drawable.app_coupons_option;
                break;
            case "Feedback":
                id = R.drawable.app_feedback_option;
                break;
            case "Terms & Condition":
                id = R.drawable.app_terms_and_condition_option;
                break;
            case "Logout":
                id = R.drawable.app_logout_option;
                break;

        }
        return id;
    }

    /**
     * The three fixed sections OPTIONS, COUPONS and CHANGE LOCATION get no icon and a light title;
     * other channels may show a tinted logo. The expand icon has three shapes, expanded or
     * collapsed for groups with sub-channels and an arrow for the rest, each in a coloured or grey
     * variant chosen by whether feature 2001 is enabled in the activity's featureAccess.
     */
    private void bindGroupHeader(ChannelExpandableAdapter.GroupHeaderHolder holder, int position, boolean isExpanded) {
        if (channels.get(position).getName().equals("OPTIONS") || channels.get(position).getName().equals("COUPONS") || channels.get(position).getName().equals("CHANGE LOCATION")) {
            // The icon is hidden but still reset to black with no image, so a recycled header that
            // showed a channel logo carries nothing over. The icon background must be a
            // GradientDrawable, or the cast throws.
            holder.icon.setVisibility(View.GONE);
            ((GradientDrawable) holder.icon.getBackground())
                    .setColor(Color.parseColor("#000000"));

            holder.icon.setImageResource(0);
            holder.title.setTextColor(Color.parseColor("#efefef"));
        } else {
            // Header icons follow the activity's AppPreferences flag, while filter-row icons in
            // bindFilterRow follow the settings field instead.
            if (((LandingActivity) context).AppPreferences.isShowChannelIconsInLeftMenu()) {
                // The color code is stored without '#'; "ff0000" is parsed as "#ff0000". A code
                // that is no colour leaves the icon black.
                if (channels.get(position).getChannel_bouquet_color_code() != null) {
                    try {
                        ((GradientDrawable) holder.icon.getBackground())
                                .setColor(Color.parseColor("#" + channels.get(position).getChannel_bouquet_color_code()));
                    } catch (IllegalArgumentException e) {
                        ((GradientDrawable) holder.icon.getBackground())
                                .setColor(Color.parseColor("#000000"));
                    }
                } else {
                    ((GradientDrawable) holder.icon.getBackground())
                            .setColor(Color.parseColor("#000000"));
                }

                // A null or empty logo URL clears the image, so a recycled header keeps no stale
                // logo.
                if (channels.get(position).getLogo_url() != null && !channels.get(position).getLogo_url().isEmpty()) {
                    // RGB_565 stores two bytes per pixel instead of four, at the cost of
                    // transparency in the logo bitmap.
                    imageLoader.load(channels.get(position).getLogo_url()).fit().centerCrop().config(Bitmap.Config.RGB_565).into(holder.icon);
                } else {
                    holder.icon.setImageResource(0);
                }
                holder.icon.setVisibility(View.VISIBLE);
            } else {
                holder.icon.setVisibility(View.GONE);
                holder.icon.setImageResource(0);
            }

            holder.title.setTextColor(Color.parseColor("#edc544"));
        }
        holder.title.setTypeface(typeface);
        holder.title.setText(channels.get(position).getName());
        // The expand icon depends on sub-channels, not on getChildrenCount, so a group with an
        // empty list shows the arrow.
        if (channels.get(position).getSubChannels() != null && !channels.get(position).getSubChannels().isEmpty()) {
            if (isExpanded) {
                if (((LandingActivity) context).featureAccess.isFeatureEnabled(2001)) {
                    holder.expandIcon.setImageResource(R.drawable.expanded_list_icon);
                } else {
                    holder.expandIcon.setImageResource(R.drawable.expanded_list_icon_grey);
                }
            } else {
                if (((LandingActivity) context).featureAccess.isFeatureEnabled(2001)) {
                    holder.expandIcon.setImageResource(R.drawable.collapsed_list_icon);
                } else {
                    holder.expandIcon.setImageResource(R.drawable.collapsed_list_icon_grey);
                }
            }
        } else {
            if (((LandingActivity) context).featureAccess.isFeatureEnabled(2001)) {
                holder.expandIcon.setImageResource(R.drawable.arrow_list_row_icon);
            } else {
                holder.expandIcon.setImageResource(R.drawable.arrow_list_row_icon_grey);
            }
        }
    }

    /**
     * Fills a second-level row: an optional logo, a tinted icon background, the highlight and
     * inline rows for the stored selection, and the title. It also installs a click listener bound
     * to this row's indices and finally sets the expand icon from the channel's viewExpanded flag.
     */
    private void bindFilterRow(final ChannelExpandableAdapter.FilterRowHolder holder, final int parentPosition, final int position) {

        if (!settings.isShowChannel1IconsInLeftMenu()) {
            // INVISIBLE keeps the icon's layout space, unlike GONE.
            holder.icon.setVisibility(View.INVISIBLE);
        } else {
            holder.icon.setVisibility(View.VISIBLE);
            if (channels.get(parentPosition).getSubChannels().get(position).getLogo_url() != null && !channels.get(parentPosition).getSubChannels().get(position).getLogo_url().isEmpty()) {
                imageLoader.load(channels.get(parentPosition).getSubChannels().get(position).getLogo_url()).fit().centerCrop().config(Bitmap.Config.RGB_565).into(holder.icon);
            } else {
                holder.icon.setImageResource(0);
            }
        }

        // In #AARRGGBB form, "#11ffffff" is a faint white tint and "#00ffffff" fully transparent.
        // A color code that is no colour leaves the row transparent and skips the selection
        // handling below.
        try {
            if (channels.get(parentPosition).getSubChannels().get(position).getChannel_bouquet_color_code() != null) {
                ((GradientDrawable) holder.icon.getBackground())
                        .setColor(Color.parseColor("#" + channels.get(parentPosition).getSubChannels().get(position).getChannel_bouquet_color_code()));
            } else {
                ((GradientDrawable) holder.icon.getBackground())
                        .setColor(Color.parseColor("#000000"));
            }

            // A row is selected only when both stored positions match. For example, stored level-0
            // position 2 and level-1 position 0 highlight child 0 of group 2 and no other row.
            if (parentPosition == ((LandingActivity) context).AppPreferences.getSelectedChannelLevel0Position() && position == ((LandingActivity) context).AppPreferences.getSelectedChannelLevel1Position()) {
                holder.row.setBackgroundColor(Color.parseColor("#11ffffff"));

                if (channels.get(parentPosition).getSubChannels().get(position).getSubChannels() != null && !channels.get(parentPosition).getSubChannels().get(position).getSubChannels().isEmpty()) {
                    // addSubFilterRows only appends, so the container is emptied first to avoid
                    // duplicated inline rows on every rebind. The selected row is marked expanded
                    // each time it is bound.
                    holder.subRows.removeAllViews();
                    holder.expandIcon.setImageResource(R.drawable.collapsed_list_icon);
                    channels.get(parentPosition).getSubChannels().get(position).setViewExpanded(true);
                    addSubFilterRows(holder, parentPosition, position);
                }

            } else {
                holder.row.setBackgroundColor(Color.parseColor("#00ffffff"));
                // A recycled view may still hold inline rows from another position; non-selected
                // rows drop them, and a row the user expanded gets its own back.
                holder.subRows.removeAllViews();
                if (channels.get(parentPosition).getSubChannels().get(position).isViewExpanded()) {
                    addSubFilterRows(holder, parentPosition, position);
                }
            }

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            holder.row.setBackgroundColor(Color.parseColor("#00ffffff"));
        }

        holder.title.setTypeface(typeface);
        holder.title.setText(channels.get(parentPosition).getSubChannels().get(position).getName());
        // The listener is replaced on every bind, so a recycled row always acts on the indices it
        // was last bound to.
        holder.row.setOnClickListener((View view) -> {
            if (selectedGroup != -1 && selectedChild != -1) {
                // The previously tapped row, if different, is marked collapsed and the whole list
                // is rebound, which empties its inline rows through the non-selected branch above.
                if (selectedGroup != parentPosition || selectedChild != position) {
                    channels.get(selectedGroup).getSubChannels().get(selectedChild).setViewExpanded(false);
                    notifyDataSetChanged();
                }
            }
            selectedGroup = parentPosition;
            selectedChild = position;

            // A row with inline children only toggles them locally and stores nothing. A row
            // without them stores level 0 and 1, resets level 2 to -1, reloads the lounge with
            // true and calls openLeftDrawer.
            if (channels.get(parentPosition).getSubChannels().get(position).getSubChannels() != null && !channels.get(parentPosition).getSubChannels().get(position).getSubChannels().isEmpty()) {
                if (channels.get(parentPosition).getSubChannels().get(position).isViewExpanded()) { // already expanded case
                    // Collapsing removes the inline rows and clears the flag, so the next rebind
                    // keeps them removed unless this row is the stored selection.
                    holder.subRows.removeAllViews();
                    holder.expandIcon.setImageResource(R.drawable.collapsed_list_icon);
                    channels.get(parentPosition).getSubChannels().get(position).setViewExpanded(false);
                } else {
                    addSubFilterRows(holder, parentPosition, position);
                }
            } else {
                ((LandingActivity) context).AppPreferences.setSelectedChannelLevel0Position(parentPosition);
                ((LandingActivity) context).AppPreferences.setSelectedChannelLevel1Position(position);
                ((LandingActivity) context).AppPreferences.setSelectedChannelLevel2Position(-1);
                ((LandingActivity) context).reloadLounge(true);
                ((LandingActivity) context).openLeftDrawer();
            }
        });

        // Runs after the branches above and overrides their icon. The selected row has just been
        // flagged expanded by addSubFilterRows, so it ends up with the expanded icon.
        if (channels.get(parentPosition).getSubChannels().get(position).getSubChannels() != null && !channels.get(parentPosition).getSubChannels().get(position).getSubChannels().isEmpty()) {
            if (channels.get(parentPosition).getSubChannels().get(position).isViewExpanded()) {
                holder.expandIcon.setImageResource(R.drawable.expanded_list_icon);
            } else {
                holder.expandIcon.setImageResource(R.drawable.collapsed_list_icon);
            }
        } else {
            holder.expandIcon.setImageResource(R.drawable.arrow_list_row_icon);
        }
    }

    /**
     * Option rows show the name and a title-based icon and install no click listener of their own.
     */
    private void bindOptionRow(ChannelExpandableAdapter.OtherOptionHolder holder, int parentPosition, int position) {
        holder.title.setText(channels.get(parentPosition).getSubChannels().get(position).getName());
        holder.icon.setImageResource(getOptionIcon(channels.get(parentPosition).getSubChannels().get(position).getName()));
    }

    /**
     * Appends one row per third-level channel and then a spacer, without clearing the container,
     * so callers empty subRows first. At the end the channel is flagged expanded, so later binds
     * re-add the rows through the non-selected branch of bindFilterRow.
     */
    private void addSubFilterRows(final ChannelExpandableAdapter.FilterRowHolder holder, int parentPosition, int position) {
        for (int i = 0; i < channels.get(parentPosition).getSubChannels().get(position).getSubChannels().size(); i++) {
            View subfilter = inflater.inflate(R.layout.program_sub_filter_row_item, null);
            // The index is kept as the tag and read back as an Integer in the click listener as
            // the level-2 position.
            subfilter.setTag(i);
            ImageView icon = (ImageView) subfilter.findViewById(R.id.img_lounge_channel_sub_filter_icon);
            icon.setImageResource(R.drawable.arrow_icon_hand);
            TextView title = (TextView) subfilter.findViewById(R.id.txt_lounge_channel_sub_filter_name);
            try {
                // All three stored levels must match. For example, stored positions 1, 3 and 0
                // highlight the first inline row under child 3 of group 1.
                if (parentPosition == ((LandingActivity) context).AppPreferences.getSelectedChannelLevel0Position() && position == ((LandingActivity) context).AppPreferences.getSelectedChannelLevel1Position() && i == ((LandingActivity) context).AppPreferences.getSelectedChannelLevel2Position()) {
                    if (channels.get(parentPosition).getSubChannels().get(position).getSubChannels().get(i).getLounge_channel_title_text_color() != null) {
                        subfilter.setBackgroundColor(Color.parseColor("#11ffffff"));
                    } else {
                        subfilter.setBackgroundColor(Color.parseColor("#11ffffff"));
                    }
                } else {
                    subfilter.setBackgroundColor(Color.parseColor("#00ffffff"));
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                subfilter.setBackgroundColor(Color.parseColor("#00ffffff"));
            }

            title.setText(channels.get(parentPosition).getSubChannels().get(position).getSubChannels().get(i).getName());
            holder.subRows.addView(subfilter);
            // Stores all three levels, then reloads the lounge with false, unlike a leaf filter
            // row, which passes true.
            subfilter.setOnClickListener((View v) -> {
                ((LandingActivity) context).AppPreferences.setSelectedChannelLevel0Position(parentPosition);
                ((LandingActivity) context).AppPreferences.setSelectedChannelLevel1Position(position);
                ((LandingActivity) context).AppPreferences.setSelectedChannelLevel2Position((int) v.getTag());
                ((LandingActivity) context).reloadLounge(false);
                ((LandingActivity) context).openLeftDrawer();
            });
        }

        View v = new View(context);
        // The minimum height is in pixels; this white view closes off the inline block.
        v.setMinimumHeight(10);
        v.setBackgroundColor(Color.WHITE);
        holder.subRows.addView(v);
        holder.expandIcon.setImageResource(R.drawable.expanded_list_icon);
        channels.get(parentPosition).getSubChannels().get(position).setViewExpanded(true);
    }

    public void setChannels(ArrayList<Channel> channels) {
        // The last tapped row belongs to the old list, so it is forgotten.
        this.channels = channels;
        // Expanded flags stay on the Channel objects, so rows of the new list start with whatever
        // flags those objects carry.
        selectedGroup = -1;
        selectedChild = -1;
        notifyDataSetChanged();
    }

    /**
     * Holders cache the child views found once per inflated row and are stored as the row's tag.
     */
    private class GroupHeaderHolder {
        TextView title;
        ImageView icon;
        ImageView expandIcon;
    }

    private class OtherOptionHolder {
        TextView title;
        ImageView icon;
    }

    private class FilterRowHolder {
        RelativeLayout row;
        ImageView icon;
        ImageView expandIcon;
        TextView title;
        /**
         * Container for the inline third-level rows, filled by addSubFilterRows and emptied before
         * each refill.
         */
        LinearLayout subRows;
    }
}
