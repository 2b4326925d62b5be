/*
 * Binds a list of channels to rows that show each channel's name and a check box, ticked when that
 * channel's id equals the selected id. The selection is kept as an id rather than a position, so
 * setSelectedChannelId rebinds every row to move the tick. A null selection leaves all boxes
 * unchecked, since equals(null) is false.
 */
package com.bralalia.android.mobile.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.bralalia.android.just_local_tango.mobile.R;
import com.bralalia.android.mobile.model.Channel;
import com.bralalia.android.mobile.util.ChannelViewHolder;

import java.util.ArrayList;

/**
 * Channel list of the upload form: one row per channel, the selected one checked.
 */
public class ChannelAdapter extends RecyclerView.Adapter<ChannelViewHolder> {

    ArrayList<Channel> channels;
    String selectedChannelId;

    public ChannelAdapter(ArrayList<Channel> channels, String selectedChannelId) {
        this.channels = channels;
        this.selectedChannelId = selectedChannelId;
    }

    public void setSelectedChannelId(String selectedChannelId) {
        this.selectedChannelId = selectedChannelId;
        notifyDataSetChanged();
    }

    @Override
    public ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChannelViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_item_add_classified_channel, parent, false));
    }

    @Override
    public void onBindViewHolder(ChannelViewHolder holder, int position) {
        holder.channelName.setText(channels.get(position).getName());
        // Calling equals on the channel's id means each channel needs a non-null id.
        holder.selectCheckBox.setChecked(channels.get(position).getId().equals(selectedChannelId));
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }
}
