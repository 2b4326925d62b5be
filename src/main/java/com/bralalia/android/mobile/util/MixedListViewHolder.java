/*
 * Caches every view a mixed feed row can show, so an adapter can rebind recycled rows without
 * searching the tree again. The fields fall into three groups: the header and body of the post,
 * the like, comment, reply and retweet controls with their counters, and a question with four
 * answer options and a voting button. One holder type serves all of these, so a layout that lacks
 * some ids gives null fields, and an adapter must check a field before using it.
 */
package com.bralalia.android.mobile.util;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralalia.android.just_local_tango.mobile.R;

public class MixedListViewHolder extends RecyclerView.ViewHolder {
    public ImageView itemTypeIcon;
    public ImageView userImage;
    public TextView username;
    public TextView itemTime;
    public TextView itemText;
    public ImageView attachmentImage;
    public LinearLayout likeWrapper;

    public LinearLayout retweetWrapper;

    public LinearLayout commentButton;
    public LinearLayout likeButton;
    public LinearLayout replyButton;
    public LinearLayout retweetButton;
    public ImageView likeIcon;
    public TextView likeCount;
    public TextView likeLabel;
    public TextView commentCount;
    public TextView retweetCount;

    public TextView votingButton;
    public TextView gameQuestion;
    public TextView firstOption;
    public TextView secondOption;
    public TextView thirdOption;
    public TextView fourthOption;


    /**
     * Each lookup is done once, at creation. findViewById returns null for any id the inflated
     * layout does not contain, so a layout holding only the post part leaves the voting and option
     * fields null.
     */
    public MixedListViewHolder(View view) {
        super(view);

        itemTypeIcon = (ImageView) view.findViewById(R.id.img_program_mixed_list_item_type);
        userImage = (ImageView) view.findViewById(R.id.img_program_mixed_list_user_image);
        username = (TextView) view.findViewById(R.id.txt_program_mixed_list_username);
        itemTime = (TextView) view.findViewById(R.id.txt_program_mixed_list_item_time);
        itemText = (TextView) view.findViewById(R.id.txt_program_mixed_list_item_text);
        attachmentImage = (ImageView) view.findViewById(R.id.img_program_list_item_attachment_image);
        // The wrappers are the containers around the like and retweet controls. This lets a binder
        // hide or show a whole group through one view rather than through each child.
        likeWrapper = (LinearLayout) view.findViewById(R.id.lyt_program_mixed_list_like_wrapper);

        retweetWrapper = (LinearLayout) view.findViewById(R.id.lyt_program_mixed_list_retweet_wrapper);

        commentButton = (LinearLayout) view.findViewById(R.id.lyt_comment_button);
        likeButton = (LinearLayout) view.findViewById(R.id.lyt_like_button);
        replyButton = (LinearLayout) view.findViewById(R.id.lyt_reply_button);
        retweetButton = (LinearLayout) view.findViewById(R.id.lyt_retweet_button);
        likeIcon = (ImageView) view.findViewById(R.id.img_program_mixed_list_item_like_icon);
        likeCount = (TextView) view.findViewById(R.id.txt_program_mixed_list_item_like_count);
        likeLabel = (TextView) view.findViewById(R.id.txt_program_mixed_list_item_like_label);
        commentCount = (TextView) view.findViewById(R.id.txt_program_mixed_list_item_comment_count);
        retweetCount = (TextView) view.findViewById(R.id.txt_program_mixed_list_item_retweet_count);

        // The last block belongs to the question-and-answers layout. Each option view is found by
        // a plain numbered id, so the four fields map in order to option1 through option4.
        votingButton = (TextView) view.findViewById(R.id.txt_voting_button);
        gameQuestion = (TextView) view.findViewById(R.id.txt_programe_game_question);
        firstOption = (TextView) view.findViewById(R.id.option1);
        secondOption = (TextView) view.findViewById(R.id.option2);
        thirdOption = (TextView) view.findViewById(R.id.option3);
        fourthOption = (TextView) view.findViewById(R.id.option4);

    }
}
