/*
 * Caches the views of one program card in a RecyclerView list: image with overlay and play icon,
 * name, poster, time, view and comment counters, up to three friend avatars and a more button. An
 * adapter binds data to these fields when a card is recycled. Lookups run once per holder, and any
 * id absent from the inflated layout leaves its field null.
 */
package com.bralalia.android.mobile.util;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralalia.android.just_local_tango.mobile.R;

public class ProgramCardViewHolder extends RecyclerView.ViewHolder {
    public CardView card;
    public View imageOverlay;
    public ImageView programImage;
    public ImageView playIcon;
    public TextView programName;
    public TextView postedBy;
    public TextView time;
    public RelativeLayout countWrapper;
    public TextView viewsCount;
    public TextView commentsCount;
    public ImageView friendImage0;
    public ImageView friendImage1;
    public ImageView friendImage2;
    public ImageView moreButton;
    public RelativeLayout item;

    /**
     * All lookups happen here, so binding code can use the fields directly. Any field whose id is
     * missing from the layout stays null.
     */
    public ProgramCardViewHolder(View view) {
        super(view);
        card = (CardView) view.findViewById(R.id.cv_lounge_program_type_0_program_card);
        // The overlay is kept as a plain View with no cast, because only generic View calls such
        // as visibility or background are needed on it.
        imageOverlay = view.findViewById(R.id.view_program_image_overlay);
        programImage = (ImageView) view.findViewById(R.id.img_program_image);
        playIcon = (ImageView) view.findViewById(R.id.img_play_icon);
        programName = (TextView) view.findViewById(R.id.txt_program_name);
        postedBy = (TextView) view.findViewById(R.id.txt_lounge_program_type_0_posted_by);
        time = (TextView) view.findViewById(R.id.txt_program_time);
        countWrapper = (RelativeLayout) view.findViewById(R.id.lyt_program_count_wrapper);
        viewsCount = (TextView) view.findViewById(R.id.txt_lounge_program_type_0_program_nbr_views_count);
        commentsCount = (TextView) view.findViewById(R.id.txt_lounge_program_type_0_program_nbr_comments_count);
        // The friend avatars are three fixed slots, so a card can show at most three friend images
        // however many friends a program has.
        friendImage0 = (ImageView) view.findViewById(R.id.img_friend_image_0);
        friendImage1 = (ImageView) view.findViewById(R.id.img_friend_image_1);
        friendImage2 = (ImageView) view.findViewById(R.id.img_friend_image_2);
        moreButton = (ImageView) view.findViewById(R.id.iv_more_button);
        item = (RelativeLayout) view.findViewById(R.id.item);
    }
}
