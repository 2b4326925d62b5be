/*
 * Binds a feed of parallel lists into a RecyclerView and turns taps on its rows into server
 * requests. The caller supplies the items, a types list aligned with them by position, and an
 * extras map that must hold program_id; updateData swaps all three and redraws. Every like,
 * comment, reply, answer or vote goes through sendAction, which either shows the login or calls
 * API 107 with this adapter as listener. onApiSuccess then puts the returned item in place of each
 * row with the same id and redraws those rows.
 */
package com.bralalia.android.mobile.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bralalia.android.just_local_tango.mobile.R;
import com.bralalia.android.mobile.activity.ProgramActivity;
import com.bralalia.android.mobile.callback.ApiResponseListener;
import com.bralalia.android.mobile.model.FeedItem;
import com.bralalia.android.mobile.util.ApiCentralTT;
import com.bralalia.android.mobile.util.MixedListViewHolder;
import com.bralalia.android.mobile.util.UserPreferences;
import com.github.kevinsawicki.timeago.TimeAgo;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * The program's feed: posts, comments and tweets share one row layout, game questions have their
 * own. Like, comment, reply, answer and vote go to the server, whose answer replaces the row.
 */
public class ProgramListAdapter extends RecyclerView.Adapter<MixedListViewHolder> implements ApiResponseListener {
    /**
     * View type numbers; typeOf maps the server's type strings onto them, and onCreateViewHolder
     * picks the game layout only for TYPE_GAME.
     */
    public static final int TYPE_POST = 0, TYPE_COMMENT = 1, TYPE_TWEET = 2, TYPE_GAME = 3;

    private Context context;
    private ArrayList<FeedItem> items;
    /**
     * Read by position in getItemViewType, so it must be as long as items and in the same order; a
     * shorter list throws IndexOutOfBoundsException on bind.
     */
    private ArrayList<Integer> types;
    /**
     * Only program_id is read here, and it is sent with every action.
     */
    private HashMap<String, String> extras;
    /**
     * Parses the server's created timestamps in the device's default time zone; shared by all
     * formatTime calls.
     */
    private SimpleDateFormat apiDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public ProgramListAdapter(Context context, ArrayList<FeedItem> items, ArrayList<Integer> types, HashMap<String, String> extras) {
        this.context = context;
        this.items = items;
        this.types = types;
        this.extras = extras;
    }

    /**
     * The literal is compared first, so a null type does not throw; null or any unknown string
     * falls back to TYPE_POST.
     */
    public static int typeOf(String type) {
        if ("comment".equals(type)) {
            return TYPE_COMMENT;
        } else if ("tweet".equals(type)) {
            return TYPE_TWEET;
        } else if ("game".equals(type)) {
            return TYPE_GAME;
        }
        return TYPE_POST;
    }

    /**
     * Keeps the given lists themselves, so later changes to them show up here;
     * notifyDataSetChanged redraws every row.
     */
    public void updateData(ArrayList<FeedItem> items, ArrayList<Integer> types, HashMap<String, String> extras) {
        this.items = items;
        this.types = types;
        this.extras = extras;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return types.get(position);
    }

    @Override
    public MixedListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_GAME ? R.layout.row_item_program_game_question : R.layout.row_item_program_mixed_list;
        return new MixedListViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(MixedListViewHolder holder, int position) {
        final FeedItem item = items.get(position);
        // Game rows only bind the question and options, then return before the post, comment and
        // tweet fields.
        if (getItemViewType(position) == TYPE_GAME) {
            holder.gameQuestion.setText(Html.fromHtml(item.getQuestion()));
            // Always four option views; item.getOption(i) maps i from 0 to 3 onto option1 to
            // option4.
            TextView[] options = {holder.firstOption, holder.secondOption, holder.thirdOption, holder.fourthOption};
            for (int i = 0; i < options.length; i++) {
                final String option = item.getOption(i);
                // A null or empty option hides its view, so a question with two options shows only
                // the first two rows.
                if (option == null || option.isEmpty()) {
                    options[i].setVisibility(View.GONE);
                    continue;
                }
                // Visibility is set again on each bind because a recycled holder may have hidden
                // this view for an earlier item.
                options[i].setVisibility(View.VISIBLE);
                options[i].setText(Html.fromHtml(option));
                // The option equal to the stored answer gets the correct or incorrect background
                // and no click handler.
                if (item.getAnswer() != null && item.getAnswer().equals(option)) {
                    options[i].setBackgroundResource(item.isAnswered_correctly() ? R.drawable.game_answered_correct_background : R.drawable.game_answered_incorrect_background);
                    options[i].setOnClickListener(null);
                } else {
                    // The plain background is reset so a recycled view does not keep an earlier
                    // answer's colour.
                    options[i].setBackgroundResource(R.drawable.game_option_background);
                    // Only the first answer counts.
                    options[i].setOnClickListener(item.getAnswer() != null ? null : new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The option's text itself is sent as the answer.
                            sendAction(item, "answer", option);
                        }
                    });
                }
            }
            return;
        }
        int type = getItemViewType(position);
        // Tweet and comment get their own icon; every other type shows the post icon.
        holder.itemTypeIcon.setImageResource(type == TYPE_TWEET ? R.drawable.feed_type_tweet : type == TYPE_COMMENT ? R.drawable.feed_type_comment : R.drawable.feed_type_post);
        holder.username.setText(item.getName());
        holder.itemTime.setText(formatTime(item.getCreated()));
        // A null text shows as empty; otherwise the text is read as HTML.
        holder.itemText.setText(item.getText() != null ? Html.fromHtml(item.getText()) : "");
        // With no picture url the image view is left as it is.
        if (item.getProfile_pic_url() != null && !item.getProfile_pic_url().isEmpty()) {
            Picasso.with(context).load(item.getProfile_pic_url()).placeholder(R.drawable.image_placeholder_transparent).into(holder.userImage);
        }
        // The attachment view is shown only while a url is present and hidden otherwise.
        if (item.getAttachment_url() != null && !item.getAttachment_url().isEmpty()) {
            holder.attachmentImage.setVisibility(View.VISIBLE);
            Picasso.with(context).load(item.getAttachment_url()).into(holder.attachmentImage);
        } else {
            holder.attachmentImage.setVisibility(View.GONE);
        }
        holder.likeCount.setText(String.valueOf(item.getNbr_likes()));
        holder.likeLabel.setText(item.isLiked() ? "Liked" : "Like");
        holder.likeIcon.setImageResource(item.isLiked() ? R.drawable.program_like_icon_red : R.drawable.program_like_icon);
        holder.commentCount.setText(String.valueOf(item.getNbr_comments()));
        // The retweet count is visible only on tweets.
        holder.retweetWrapper.setVisibility(type == TYPE_TWEET ? View.VISIBLE : View.GONE);
        holder.retweetCount.setText(String.valueOf(item.getNbr_retweets()));
        // The vote count sits in the button label, e.g. 3 votes reads "Vote (3)".
        holder.votingButton.setText("Vote (" + item.getNbr_votes() + ")");
        // Listeners are set on every bind so that they capture this row's item, not the one the
        // holder showed before.
        holder.likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendAction(item, "like", "");
            }
        });
        holder.commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askText(item, "comment");
            }
        });
        holder.replyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askText(item, "reply");
            }
        });
        holder.votingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendAction(item, "vote", "");
            }
        });
    }

    /**
     * Under a day: relative text; older: "dd MMM yy"; unreadable: empty.
     */
    String formatTime(String created) {
        try {
            // Expects the yyyy-MM-dd HH:mm:ss form; text that does not parse ends in the catch and
            // gives an empty string.
            Date date = apiDateFormat.parse(created);
            // Under 86,400,000 ms gives relative text: one hour ago is 3,600,000 ms and reads
            // relatively, while two days ago is 172,800,000 ms and is printed as day, month and
            // year.
            if (System.currentTimeMillis() - date.getTime() < 24 * 60 * 60 * 1000L) {
                return new TimeAgo().timeAgo(date);
            }
            return new SimpleDateFormat("dd MMM yy").format(date);
        } catch (ParseException e) {
            return "";
        }
    }

    /**
     * Opens a text dialog titled Reply for "reply" and Comment for any other action; blank or
     * whitespace-only input sends nothing, while other input is sent untrimmed.
     */
    void askText(final FeedItem item, final String action) {
        final EditText input = new EditText(context);
        new AlertDialog.Builder(context)
                .setTitle(action.equals("reply") ? "Reply" : "Comment")
                .setView(input)
                .setPositiveButton("Post", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!input.getText().toString().trim().isEmpty()) {
                            sendAction(item, action, input.getText().toString());
                        }
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    void sendAction(FeedItem item, String action, String text) {
        // Without a login no request is made; the context is cast to ProgramActivity to show the
        // login, so the adapter needs that activity as its context.
        if (!UserPreferences.getInstance(context).isAppLoggedIn()) {
            ((ProgramActivity) context).showLogin();
            return;
        }
        // text is empty for like and vote, the option for answer, and the typed text for comment
        // and reply.
        HashMap<String, String> params = new HashMap<>();
        params.put("program_id", extras.get("program_id"));
        params.put("item_id", item.getId());
        params.put("action", action);
        params.put("text", text);
        // API number 107 with this adapter as listener, so the result comes back through
        // onApiSuccess or onApiError.
        ApiCentralTT.getInstance(context).callApi(107, params, this, "API_PROGRAM_FEED_ACTION_TAG");
    }

    /**
     * Progress is not shown for feed actions.
     */
    @Override
    public void onApiProgress(int api, long progress, long total) {
    }

    @Override
    public void onApiSuccess(int api, Object response) {
        // The response is taken to be the updated FeedItem; every row whose id matches is
        // replaced, so duplicates are all updated.
        FeedItem updated = (FeedItem) response;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId().equals(updated.getId())) {
                items.set(i, updated);
                notifyItemChanged(i);
            }
        }
        // Shows the server's responseMessage after the rows are redrawn.
        Toast.makeText(context, updated.getResponseMessage(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onApiError(int api, String error) {
        // The error text from the request is shown unchanged.
        Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
    }
}
