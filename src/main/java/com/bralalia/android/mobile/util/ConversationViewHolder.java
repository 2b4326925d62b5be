/*
 * Holds the four views of one conversation row (header text, body text, attachment image and
 * sent-check icon), so a RecyclerView adapter can rebind a recycled row without searching its view
 * tree again.
 */
package com.bralalia.android.mobile.util;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralalia.android.just_local_tango.mobile.R;

public class ConversationViewHolder extends RecyclerView.ViewHolder {
    public TextView topText;
    public TextView text;
    public ImageView attachmentImage;
    public ImageView checkIcon;

    /**
     * Looks each view up once, when the row is created; an id missing from the inflated layout
     * leaves its field null.
     */
    public ConversationViewHolder(View view) {
        super(view);
        topText = (TextView) view.findViewById(R.id.txt_conversation_top_text);
        text = (TextView) view.findViewById(R.id.txt_conversation_text);
        attachmentImage = (ImageView) view.findViewById(R.id.img_conversation_attachment_image);
        checkIcon = (ImageView) view.findViewById(R.id.img_msg_sent_check);
    }
}
