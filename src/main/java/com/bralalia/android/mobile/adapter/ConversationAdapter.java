/*
 * Renders a chat thread in a RecyclerView. Each message gets one of two row layouts, picked by
 * whether it is the user's own, and is then filled with a header, HTML text, an optional image or
 * video attachment and an optional check icon. Both layouts use ConversationViewHolder, so
 * onBindViewHolder casts every holder the same way and bindConversation does all the filling.
 * Timestamps pass through formatTime, which reads server times as UTC and prints them in the
 * device's zone. The list is held by reference, and setConversations swaps it and redraws every
 * row.
 */
package com.bralalia.android.mobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;

import com.bralalia.android.just_local_tango.mobile.R;
import com.bralalia.android.mobile.activity.ProgramActivity;
import com.bralalia.android.mobile.model.Conversation;
import com.bralalia.android.mobile.util.AppUtils;
import com.bralalia.android.mobile.util.ConversationViewHolder;
import com.bralalia.android.mobile.util.RoundedTransformation;
import com.bralalia.android.mobile.util.UserSession;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class ConversationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * One rounded transformation is built once and reused for every attachment image load.
     */
    RoundedTransformation roundTransform;
    private Context context;
    private UserSession session;
    private List<Conversation> conversations;
    /**
     * Reads server timestamps; the constructor pins it to UTC so the parsed instant is right
     * whatever the device zone is.
     */
    private SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Left in the device's default zone, so shown times are local: a server time of 14:07 UTC
     * shows as 03:07 pm on a UTC+1 device, before uppercasing.
     */
    private SimpleDateFormat displayFormat = new SimpleDateFormat("dd MMM, hh:mm a");
    Picasso imageLoader;

    public ConversationAdapter(Context context, List<Conversation> conversations) {

        this.context = context;
        this.conversations = conversations;

        session = UserSession.getInstance(context);

        parseFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        imageLoader = Picasso.with(context);
        roundTransform = new RoundedTransformation(15,0);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView can be attached before data arrives.
        return conversations == null ? 0 : conversations.size();
    }

    // 0 = own message, 1 = someone else's
    @Override
    public int getItemViewType(int position) {
        return conversations.get(position).is_mine() ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;

        // Type 1 and any other value fall to the default branch and get the friend layout.
        switch (viewType) {

            case 0:

                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_item_my_chat, parent, false);
                holder = new ConversationViewHolder(v);

                break;

            default:

                View v1 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_item_friend_chat, parent, false);
                holder = new ConversationViewHolder(v1);

                break;
        }

        return holder;
    }

    String formatTime(String serverTime) {
        String result = "";
        // The epoch timestamp string is treated as no time and, like null, yields an empty string;
        // a parse failure is logged and also leaves the result empty.
        if (serverTime != null && !serverTime.equals("1970-01-01 00:00:00")) {
            try {
                Date date = parseFormat.parse(serverTime);
                result = displayFormat.format(date);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Uppercasing capitalises the month abbreviation and the AM/PM marker that follows
            // the 12-hour time.
            result = result.toUpperCase();
        }

        return result;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        bindConversation((ConversationViewHolder) holder , position);
    }

    void bindConversation(ConversationViewHolder holder, final int position) {

        // The header is the name and the formatted time; with no usable time it ends in " | "
        // followed by nothing.
        holder.topText.setText(conversations.get(position).getName() + " | " + formatTime(conversations.get(position).getCreated()));

        // Blank or whitespace-only text hides the text view; visibility is set in both branches
        // because holders are recycled and may still carry a previous row's state.
        if(conversations.get(position).getText() !=null && !conversations.get(position).getText().trim().isEmpty())
        {
            holder.text.setVisibility(View.VISIBLE);
            // Android N and later take the mode argument; older versions use the one-argument
            // form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
                holder.text.setText(Html.fromHtml(conversations.get(position).getText(), Html.FROM_HTML_MODE_LEGACY));
            } else
            {
                holder.text.setText(Html.fromHtml(conversations.get(position).getText()));
            }
        }else {
            holder.text.setVisibility(View.GONE);
        }

        // An attachment shows only when a mime type is present and the needed source exists: a
        // thumbnail for video, the URL itself for anything else; otherwise the image view is
        // hidden.
        if(conversations.get(position).getMime_type()!=null && !conversations.get(position).getMime_type().isEmpty()) {

            holder.attachmentImage.setVisibility(View.VISIBLE);

            // Any mime type containing "video" is treated as video: its thumbnail is shown, and a
            // tap opens the message URL in an external viewer as video/mp4.
            if (conversations.get(position).getMime_type().contains("video")) {

                if(conversations.get(position).getThumbnail() !=null && !conversations.get(position).getThumbnail().isEmpty()) {
                    // The placeholder and the error image are both a drawable picked by position;
                    // RGB_565 uses half the memory per pixel of ARGB_8888.
                    imageLoader.load(conversations.get(position).getThumbnail())
                            .placeholder(AppUtils.getBlurDrawable(position))
                            .error(AppUtils.getBlurDrawable(position))
                            .fit()
                            .centerCrop()
                            .transform(roundTransform)
                            .config(Bitmap.Config.RGB_565)
                            .into(holder.attachmentImage);

                    holder.attachmentImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            v.playSoundEffect(SoundEffectConstants.CLICK);
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.parse(conversations.get(position).getUrl()), "video/mp4");
                            context.startActivity(intent);
                        }
                    });
                }else {
                    holder.attachmentImage.setVisibility(View.GONE);
                }

            } else {

                if(conversations.get(position).getUrl() !=null && !conversations.get(position).getUrl().isEmpty()) {
                    imageLoader.load(conversations.get(position).getUrl())
                            .placeholder(AppUtils.getBlurDrawable(position))
                            .error(AppUtils.getBlurDrawable(position))
                            .fit()
                            .centerCrop()
                            .transform(roundTransform)
                            .config(Bitmap.Config.RGB_565)
                            .into(holder.attachmentImage);

                    // A tap on an image attachment asks the hosting activity to show it full
                    // screen; the cast requires the adapter's context to be a ProgramActivity.
                    holder.attachmentImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            v.playSoundEffect(SoundEffectConstants.CLICK);
                            ((ProgramActivity) context).showFullImage(conversations.get(position).getUrl());
                        }
                    });
                }else {
                    holder.attachmentImage.setVisibility(View.GONE);
                }
            }

        }else {
            holder.attachmentImage.setVisibility(View.GONE);
        }

        // The holder may have no check icon, and then this step is skipped; when present, the icon
        // shows only for messages with a non-empty conversation id.
        if(holder.checkIcon !=null)
        {
            if(conversations.get(position).getConversation_id() !=null && !conversations.get(position).getConversation_id().isEmpty())
            {
                holder.checkIcon.setVisibility(View.VISIBLE);
            }else {
                holder.checkIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Replaces the list reference and redraws every row, since no finer change notice is sent.
     */
    public void setConversations(List<Conversation> conversations) {
        this.conversations = conversations;
        notifyDataSetChanged();
    }

}
