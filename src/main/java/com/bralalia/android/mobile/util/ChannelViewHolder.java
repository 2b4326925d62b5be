/*
 * Caches a channel row's name text and selection checkbox so a RecyclerView adapter can bind each
 * recycled row without looking the views up again.
 */
package com.bralalia.android.mobile.util;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bralalia.android.just_local_tango.mobile.R;

public class ChannelViewHolder extends RecyclerView.ViewHolder
{
	public TextView channelName;
	public CheckBox selectCheckBox;


	public ChannelViewHolder(final View view)
	{
		super(view);
		channelName = (TextView)view.findViewById(R.id.txt_add_classified_channel_name);
		selectCheckBox = (CheckBox)view.findViewById(R.id.chk_add_classified_select_channel);
	}


}
