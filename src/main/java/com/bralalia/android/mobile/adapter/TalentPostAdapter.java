/*
 * Lists a talent's posts as program cards in a RecyclerView and requests further pages as the user
 * scrolls to the end. The constructor attaches a scroll listener to the given RecyclerView that
 * fires the load-more ActionListener once; the loading flag then blocks further requests until
 * appendPosts adds the next page and clears it. Each card shows a thumbnail or blurred
 * placeholder, a gradient overlay cycling through five colours, a date reformatted from
 * "yyyy-MM-dd HH:mm:ss" to "dd MMM", counts, and up to three friend avatars. Tapping the card or
 * its play icon opens ProgramActivity for programs with a recorded video, and the overflow menu
 * offers sharing. The context must be a TalentProfileActivity, because openProgram casts it.
 */
package com.bralalia.android.mobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.PopupMenu;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.bralalia.android.just_local_tango.mobile.R;
import com.bralalia.android.mobile.activity.ProgramActivity;
import com.bralalia.android.mobile.activity.TalentProfileActivity;
import com.bralalia.android.mobile.callback.ActionListener;
import com.bralalia.android.mobile.model.PanelProgramsFriends;
import com.bralalia.android.mobile.util.AppUtils;
import com.bralalia.android.mobile.util.ProgramCardViewHolder;
import com.bralalia.android.mobile.util.RoundedTransformation;
import com.bralalia.android.mobile.util.ShareHelper;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONArray;

public class TalentPostAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Created once and reused for every card; month names follow the default locale.
     */
    private SimpleDateFormat sourceDateFormat;
    private SimpleDateFormat displayDateFormat;

    /**
     * Pages are appended to this list, so it must be non-null before appendPosts is called;
     * getItemCount alone treats null as empty.
     */
    public ArrayList<PanelProgramsFriends> posts;
    public int lastLoadedPage = 0;
    private Context context;
    private Picasso imageLoader;
    private ActionListener loadMoreListener;
    private boolean loading;
    private int lastVisibleItemPosition, totalItemCount;
    /**
     * A load starts only when the last item is visible. With 20 items, last visible position 19
     * gives 20 <= 20 and triggers a load, while position 18 gives 20 <= 19 and does not.
     */
    private int threshold = 1;
    private RoundedTransformation avatarTransform;

    public TalentPostAdapter(RecyclerView recyclerView, Context context, ArrayList<PanelProgramsFriends> posts) {
        this.posts = posts;
        this.context = context;
        imageLoader = Picasso.with(context);
        sourceDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        displayDateFormat = new SimpleDateFormat("dd MMM");
        // One transformation instance is shared by all avatar loads.
        avatarTransform = new RoundedTransformation(70, 0);

        // The RecyclerView must already have a LinearLayoutManager set, or this cast throws.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView
                .getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx,
                                   int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalItemCount = layoutManager.getItemCount();
                lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                if (!loading
                        && totalItemCount <= lastVisibleItemPosition + threshold) {
                    if (loadMoreListener != null) {
                        loadMoreListener.onCompleted();
                    }
                    // The flag is set even when no listener is registered, so a listener added
                    // later fires only after appendPosts resets it.
                    loading = true;
                }

            }
        });
    }
    /**
     * Turns a server timestamp into an upper-cased day and short month. Null, the epoch-zero
     * string or an unparsable value yield "", so the card shows no date.
     */
    private String formatDate(String date) {
        String dateToDisplay = "";
        if (date != null && !date.equals("1970-01-01 00:00:00")) {
            try {
                Date sourceDate = sourceDateFormat.parse(date);
                dateToDisplay = displayDateFormat.format(sourceDate);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return dateToDisplay.toUpperCase();
    }

    private void bindPost(ProgramCardViewHolder holder, int position) {

        // Overlays cycle by position; see backgroundForPosition.
        holder.imageOverlay.setBackgroundResource(backgroundForPosition(position));

        if (posts.get(position).getProgram().getThumbnail() != null && !posts.get(position).getProgram().getThumbnail().isEmpty()) {
            // The blurred drawable picked by position is shown while the thumbnail loads, and it
            // is loaded by itself when there is no thumbnail.
            imageLoader.load(posts.get(position).getProgram().getThumbnail()).placeholder(AppUtils.getBlurDrawable(position)).fit().centerCrop().config(Bitmap.Config.RGB_565).into(holder.programImage);
        } else {
            imageLoader.load(AppUtils.getBlurDrawable(position)).fit().centerCrop().into(holder.programImage);
        }

        // The click handlers below check the same condition, so a card without a recorded video
        // shows no play icon and ignores taps.
        if (posts.get(position).getProgram().getRecorded_video() != null) {
            holder.playIcon.setVisibility(View.VISIBLE);
        } else {
            holder.playIcon.setVisibility(View.GONE);
        }


        // Program names are parsed as HTML; from API 24 the two-argument form is used, with legacy
        // mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (holder.programName != null) {
                holder.programName.setText(Html.fromHtml(posts.get(position).getProgram().getName(), Html.FROM_HTML_MODE_LEGACY));
            }
        } else {
            holder.programName.setText(Html.fromHtml(posts.get(position).getProgram().getName()));
        }

        holder.time.setText(formatDate(posts.get(position).getProgram().getStart_time()));
        holder.commentsCount.setText(posts.get(position).getProgram().getNbr_conversations());
        holder.viewsCount.setText(posts.get(position).getProgram().getNbr_views());

        // Shows the first one to three friends who watched the program, and hides unused slots so
        // a recycled card keeps no old avatars. For example, two friends make images 0 and 1
        // visible and image 2 gone.
        if (posts.get(position).getProgram().getFriendsWatched() != null && posts.get(position).getProgram().getFriendsWatched().size() > 0) {
            holder.friendImage0.setVisibility(View.VISIBLE);
            imageLoader.load(posts.get(position).getProgram().getFriendsWatched().get(0).getProfile_pic_url()).transform(avatarTransform).placeholder(AppUtils.getBlurDrawable(position)).error(AppUtils.getBlurDrawable(position)).fit().centerCrop().config(Bitmap.Config.RGB_565).into(holder.friendImage0);

            if (posts.get(position).getProgram().getFriendsWatched().size() > 1) {
                holder.friendImage1.setVisibility(View.VISIBLE);
                imageLoader.load(posts.get(position).getProgram().getFriendsWatched().get(1).getProfile_pic_url()).transform(avatarTransform).placeholder(AppUtils.getBlurDrawable(position)).error(AppUtils.getBlurDrawable(position)).fit().centerCrop().config(Bitmap.Config.RGB_565).into(holder.friendImage1);
                if (posts.get(position).getProgram().getFriendsWatched().size() > 2) {
                    holder.friendImage2.setVisibility(View.VISIBLE);
                    imageLoader.load(posts.get(position).getProgram().getFriendsWatched().get(2).getProfile_pic_url()).transform(avatarTransform).placeholder(AppUtils.getBlurDrawable(position)).error(AppUtils.getBlurDrawable(position)).fit().centerCrop().config(Bitmap.Config.RGB_565).into(holder.friendImage2);
                } else {
                    holder.friendImage2.setVisibility(View.GONE);
                }
            } else {
                holder.friendImage1.setVisibility(View.GONE);
                holder.friendImage2.setVisibility(View.GONE);
            }
        } else {
            holder.friendImage0.setVisibility(View.GONE);
            holder.friendImage1.setVisibility(View.GONE);
            holder.friendImage2.setVisibility(View.GONE);
        }

        // Listeners are replaced on each bind and capture the position of that bind.
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPostMenu(context, v, holder, position);
            }
        });

        holder.playIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (posts.get(position).getProgram().getRecorded_video() != null) {
                    // Rule ids are passed as a JSON array string. Without rules, the literal
                    // "user_profile" goes in the same extra.
                    if (posts.get(position).getProgram().getRules() != null && posts.get(position).getProgram().getRules().getRule_ids() != null) {
                        openProgram(posts.get(position).getProgram().getId(), new JSONArray(Arrays.asList(posts.get(position)
                                .getProgram().getRules().getRule_ids())).toString());
                    } else {
                        openProgram(posts.get(position).getProgram().getId(), "user_profile");
                    }
                }
            }
        });

        // The whole card behaves like the play icon.
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (posts.get(position).getProgram().getRecorded_video() != null) {
                    if (posts.get(position).getProgram().getRules() != null && posts.get(position).getProgram().getRules().getRule_ids() != null) {
                        openProgram(posts.get(position).getProgram().getId(), new JSONArray(Arrays.asList(posts.get(position)
                                .getProgram().getRules().getRule_ids())).toString());
                    } else {
                        openProgram(posts.get(position).getProgram().getId(), "user_profile");
                    }
                }
            }
        });

    }

    /**
     * Picks the overlay by position modulo 5. For example, position 7 gives 7 % 5 = 2, which is
     * blue. The default branch is reached only for negative indices.
     */
    private int backgroundForPosition(int index) {
        int resource;
        switch (index % 5) {
            case (0):
                resource = R.drawable.alpha_gradient_top_to_bottom_black;
                break;
            case (1):
                resource = R.drawable.alpha_gradient_top_to_bottom_red;
                break;
            case (2):
                resource = R.drawable.alpha_gradient_top_to_bottom_blue;
                break;
            case (3):
                resource = R.drawable.alpha_gradient_top_to_bottom_green;
                break;
            case (4):
                resource = R.drawable.alpha_gradient_top_to_bottom_yellow;
                break;
            default:
                resource = R.drawable.alpha_gradient_top_to_bottom_black;
                break;
        }
        return resource;
    }

    @Override
    public int getItemCount() {
        return posts == null ? 0 : posts.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // All cards use the same layout and holder type, whatever viewType is.
        return new ProgramCardViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_item_talent_profile_my_post_youtube_style, parent, false));

    }

    /**
     * Only the share item is acted on; the listener returns true for every item, so each click
     * counts as handled.
     */
    public void showPostMenu(Context context, View view, ProgramCardViewHolder holder, int index) {

        PopupMenu popup = new PopupMenu(context, view);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {

                    case R.id.item_share:
                        ShareHelper.share(posts.get(index).getProgram().getId(), TalentPostAdapter.this.context);
                        break;
                }
                return true;
            }
        });
        popup.inflate(R.menu.talent_profile_context_menu);
        popup.show();

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int index) {
        bindPost((ProgramCardViewHolder) holder, index);
    }

    public void setLoadMoreListener(ActionListener listener) {
        this.loadMoreListener = listener;
    }

    /**
     * The program id is stored in the activity's preferences before the network check, so it is
     * set even when only the alert is shown. Rule ids travel under "rule_ids".
     */
    public void openProgram(String id, String ruleIds) {
        ((TalentProfileActivity) context).AppPreferences.setProgramId(id);
        if (!AppUtils.isNetworkUnavailable(context)) {
            Intent intent = new Intent(context, ProgramActivity.class);
            intent.putExtra("rule_ids", ruleIds);
            context.startActivity(intent);
        } else {
            AppUtils.showInternetAlert(context);
        }
    }

    /**
     * A null page is ignored and leaves loading set, so scrolling requests nothing more until a
     * non-null page arrives.
     */
    public void appendPosts(ArrayList<PanelProgramsFriends> posts) {
        if (posts != null) {
            this.posts.addAll(posts);
            // the page has arrived, so reaching the end may ask for the next one
            loading = false;
            // The whole list is rebound, which also refreshes the positions captured by the click
            // listeners.
            notifyDataSetChanged();
        }
    }
}
