package com.bralalia.android.mobile.upload;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.androidnetworking.interfaces.StringRequestListener;
import com.bralalia.android.just_local_tango.mobile.R;
import com.bralalia.android.mobile.activity.ProgramActivity;
import com.bralalia.android.mobile.activity.TalentProfileActivity;
import com.bralalia.android.mobile.activity.TeleTangoWebViewActivity;
import com.bralalia.android.mobile.adapter.ProgramListAdapter;
import com.bralalia.android.mobile.model.FacebookFriend;
import com.bralalia.android.mobile.model.OverlayAds;
import com.bralalia.android.mobile.model.ProgramView;
import com.bralalia.android.mobile.util.AppLog;
import com.bralalia.android.mobile.util.AppUtils;
import com.bralalia.android.mobile.util.ExoPlayerManager;
import com.bralalia.android.mobile.util.ShareHelper;
import com.bralalia.android.mobile.util.UserPreferences;
import com.bralalia.android.mobile.util.UserSession;
import com.github.kevinsawicki.timeago.TimeAgo;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.ui.TimeBar;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The fragment is its own click, player, IMA and scrub listener, so one instance receives every
 * callback and they all share its fields. Nearly every method casts context to ProgramActivity, so
 * it can only be hosted by that activity, and attachListener also requires the host to implement
 * VideoPlaybackControlListener.
 */
public class ProgramVideoFragment extends Fragment implements View.OnClickListener, ExoPlayerManager.PlayerListener, AdErrorEvent.AdErrorListener, AdEvent.AdEventListener, AdsLoader.AdsLoadedListener, TimeBar.OnScrubListener {

    /**
     * Set to getActivity() in initViews, so every later method that casts it to ProgramActivity
     * relies on initViews having run first.
     */
    Context context;
    UserPreferences session;
    UserSession socialUser;

    View rootView;
    Picasso imageLoader;
    LayoutInflater layoutInflater;

    private RelativeLayout synopsisContainer;
    /**
     * Most of these are resolved in initViews, but videoPlayerWrapper and overlayAdsWrapper exist
     * only once setupVideoPlayer has inflated the player layout, which bindProgram does only when
     * the program has playable media. menuLayout is set in setupMenu.
     */
    RelativeLayout videoPlayerWrapper, overlayAdsWrapper, likeButtonWrapper, commentButtonWrapper, viewButtonWrapper, shareButtonWrapper, menuLayout;
    LinearLayout metaWrapper;
    AppBarLayout appBarLayout;
    /**
     * synopsisText and viewMoreLabel are looked up only in setupMenu, and only when feature 2014
     * is enabled. Otherwise they stay null.
     */
    TextView nameText, viewCountText, commentCountText, likeCountText, dateText, viewMoreLabel, likeLabel, synopsisText, postedByText, contextButton;
    /**
     * thumbnail and playIcon come from the player layout inflated in setupVideoPlayer. The three
     * action buttons are shown or hidden by bindActionButtons according to how many action buttons
     * the host holds.
     */
    ImageView thumbnail, noVideoThumbnail, playIcon, likeIcon, actionButton0, actionButton1, actionButton2, floatingButton, menuButton;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    ProgramListAdapter adapter;
    NestedScrollView synopsisScrollView;

    /**
     * documentName is set when the no-video thumbnail opens a document, and onDestroy deletes the
     * cached file of that name. bindProgram fills videoUrl from the recorded video, or else the
     * audio link. When it stays null, the program has only inserted videos.
     */
    String documentName, videoUrl;
    /**
     * currentMediaUrl is the URL last handed to prepare, and initPlayer uses it to rebuild the
     * player after onStop released it. adResponseXml is the VAST document fetched in setupIma, and
     * requestAds gives it to IMA as the ads response.
     */
    private String currentMediaUrl, adTagUrl, adResponseXml;
    /**
     * The overlay ad whose view is on screen. onDestroy logs it as not responded if the user never
     * interacted with it.
     */
    private OverlayAds currentOverlayAd;
    View overlayAdView;

    public boolean isFullScreen;
    /**
     * pausedOnLifecycle is set only when onPause actually paused a playing player, so onResume
     * restarts playback only in that case. hasStartedContent picks START on the first content play
     * and RESUME afterwards. insertVideoPlaying is true while an inserted video occupies the
     * player.
     */
    boolean pausedOnLifecycle = false, hasStartedContent = false, insertVideoPlaying = false;
    /**
     * adPlaying is true from IMA's loadAd or playAd until CONTENT_RESUME_REQUESTED. While it is
     * set, player callbacks are forwarded to adPlayerCallbacks instead of updating content state.
     */
    private boolean adPlaying;
    /**
     * -1 means no inserted video is pending. nextInsertVideo advances the index and wraps it back
     * to -1 past the last entry.
     */
    int insertVideoIndex = -1;
    /**
     * savedPosition is the position inside the current inserted video. totalVideoTime is the
     * content duration captured on its first play. adViewTime is the inserted video's duration,
     * reported as view time when it completes. All are in milliseconds.
     */
    long savedPosition, totalVideoTime, adViewTime;
    /**
     * Content position in milliseconds, saved before inserted videos, IMA ads or lifecycle pauses
     * take over the player, and used to continue content from where it left off.
     */
    private long resumePosition;

    /**
     * Released and set to null in onStop. initPlayer and startPlayback recreate it, so callers
     * outside playback paths check it for null.
     */
    private ExoPlayerManager playerManager;
    /**
     * These player widgets are found in setupVideoPlayer and stay null for a program with no
     * playable media. startTimer is the delayed autostart created in bindProgram and cancelled in
     * onStop.
     */
    private SimpleExoPlayerView playerView;
    private ProgressBar bufferingProgress;
    private TextView overlayAdLabel, skipAdButton, selectTrackButton;
    DefaultTimeBar timeBar;
    CountDownTimer startTimer;
    /**
     * Created with the fragment and bound to the main thread's looper, so progressUpdater's
     * updates run on the UI thread.
     */
    private Handler handler = new Handler();

    /**
     * The IMA objects are created only by setupIma, which bindProgram calls only when the program
     * has no inserted videos. A non-null imaSdkFactory is what tells startPlayback to request ads.
     */
    private ImaSdkFactory imaSdkFactory;
    private AdsLoader adsLoader;
    private AdsManager adsManager;
    private AdDisplayContainer adDisplayContainer;
    private VideoAdPlayer videoAdPlayer;
    /**
     * IMA registers its callbacks through the VideoAdPlayer's addCallback. The player listener
     * methods loop over this list to report play, pause, end and error for the ad.
     */
    private final List<VideoAdPlayer.VideoAdPlayerCallback> adPlayerCallbacks = new ArrayList<>(1);
    private ContentProgressProvider contentProgressProvider;

    /**
     * apiDateFormat parses the program start_time. displayDateFormat renders starts that are a day
     * or more old. Both use the device's default locale and time zone.
     */
    private SimpleDateFormat apiDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"), displayDateFormat = new SimpleDateFormat("dd MMM yy");
    /**
     * Each unit is built from the one before it. For example, MILLIS_PER_DAY = 24 × 60 × 60 × 1000
     * = 86,400,000.
     */
    private final int MILLIS_PER_SECOND = 1000, MILLIS_PER_MINUTE = 60 * MILLIS_PER_SECOND, MILLIS_PER_HOUR = 60 * MILLIS_PER_MINUTE, MILLIS_PER_DAY = 24 * MILLIS_PER_HOUR;

    /**
     * Its click listener is attached by enableControls once a video starts playing.
     * disableControls does not detach it.
     */
    private ImageView fullScreenToggle;
    /**
     * The host activity, cast in attachListener. onPlaying, onPaused and onEnded report to it.
     */
    VideoPlaybackControlListener playbackListener;

    /**
     * Lets the host react when this fragment's video starts or stops, for example to adjust its
     * own UI.
     */
    public interface VideoPlaybackControlListener {
        void onVideoPlaybackStarted();

        void onVideoPlaybackStopped();
    }

    /**
     * Must run after onCreateView has inflated rootView and before bindProgram, which uses the
     * views found here. setupMenu at the end reads the host's programView, so that must already be
     * set.
     */
    void initViews() {
        context = getActivity();
        imageLoader = Picasso.with(context);
        session = UserPreferences.getInstance(context);
        socialUser = UserSession.getInstance(context);

        isFullScreen = false;
        synopsisContainer = (RelativeLayout) rootView.findViewById(R.id.re_video_fragment_synopsis);
        metaWrapper = (LinearLayout) rootView.findViewById(R.id.lyt_program_video_meta_wrapper);
        noVideoThumbnail = (ImageView) rootView.findViewById(R.id.img_program_no_video_thumbnail);
        nameText = (TextView) rootView.findViewById(R.id.txt_program_name);
        contextButton = (TextView) rootView.findViewById(R.id.txt_program_context_button);
        postedByText = (TextView) rootView.findViewById(R.id.txt_program_posted_by);
        // With feature 2014 enabled, tapping the posted-by text opens the poster's profile, and
        // bindProgram also renders that text as a link span.
        if (((ProgramActivity) context).featureAccess.isFeatureEnabled(2014)) {
            postedByText.setOnClickListener(talentProfileClickListener);
        }
        dateText = (TextView) rootView.findViewById(R.id.txt_program_date);
        appBarLayout = (AppBarLayout) rootView.findViewById(R.id.lyt_program_video_app_bar);
        actionButton0 = (ImageView) rootView.findViewById(R.id.img_action_button_0);
        actionButton1 = (ImageView) rootView.findViewById(R.id.img_action_button_1);
        actionButton2 = (ImageView) rootView.findViewById(R.id.img_action_button_2);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rcl_program_mixed_list);
        floatingButton = (ImageView) rootView.findViewById(R.id.img_program_floating_button);
        likeButtonWrapper = (RelativeLayout) rootView.findViewById(R.id.lyt_program_video_like_button_wrapper);
        likeIcon = (ImageView) rootView.findViewById(R.id.img_program_video_like_icon);
        likeLabel = (TextView) rootView.findViewById(R.id.txt_program_video_like_label);
        likeCountText = (TextView) rootView.findViewById(R.id.txt_program_video_like_count);
        commentButtonWrapper = (RelativeLayout) rootView.findViewById(R.id.lyt_program_video_comment_button_wrapper);
        commentCountText = (TextView) rootView.findViewById(R.id.txt_program_video_comment_count);
        viewButtonWrapper = (RelativeLayout) rootView.findViewById(R.id.lyt_program_video_view_button_wrapper);
        shareButtonWrapper = (RelativeLayout) rootView.findViewById(R.id.lyt_program_video_share_button_wrapper);
        shareButtonWrapper.setOnClickListener(shareClickListener);
        viewCountText = (TextView) rootView.findViewById(R.id.txt_program_video_view_count);
        // Tells RecyclerView that item changes never resize the list itself, so it can skip
        // re-measuring.
        recyclerView.setHasFixedSize(true);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(itemAnimator);
        setupMenu();
    }

    /**
     * Called from both onAttach overloads. A host that is not a VideoPlaybackControlListener fails
     * right away with a message naming the context, rather than later in a playback callback.
     */
    protected void attachListener(Context context) {
        try {
            playbackListener = (VideoPlaybackControlListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement VideoPlaybackControlListener");
        }


    }

    /**
     * Runs from onActivityCreated. It restores the program from the JSON string saved under this
     * key and installs it on the host only when the host has no programView of its own, so the
     * activity's current data takes precedence.
     */
    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            String programJson = savedInstanceState.getString(" Save_Instance_State_Data");
            AppLog.log(getActivity(), "Video Fragment json value:" + programJson);
            Log.d("Video Fragment", "json value:" + programJson);
            if (programJson != null) {
                Gson gson = new Gson();
                ProgramView data = gson.fromJson(programJson, ProgramView.class);
                // Only a missing programView is replaced. A restored copy never overwrites data
                // the activity already loaded.
                if (((ProgramActivity) context).programView == null) {
                    ((ProgramActivity) context).programView = data;
                }

            }
        }

    }

    /**
     * Opening a profile requires a logged-in user and a network connection. Otherwise the login
     * screen or the internet alert is shown instead. The poster's app user id and name are passed
     * as extras for the profile screen.
     */
    private View.OnClickListener talentProfileClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (session.isAppLoggedIn()) {
                if (!AppUtils.isNetworkUnavailable(getActivity())) {
                    Intent intent = new Intent(getActivity(), TalentProfileActivity.class);
                    intent.putExtra("friend_app_user_id", ((ProgramActivity) ProgramVideoFragment.this.context).programView.getProgram().getPosted_by_appuser_id());
                    intent.putExtra("friend_user_name", ((ProgramActivity) ProgramVideoFragment.this.context).programView.getProgram().getPosted_by());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    AppUtils.showInternetAlert(getActivity());
                }
            } else {
                ((ProgramActivity) context).showLogin();
            }
        }
    };


    /**
     * Shares by program id. The null checks keep a tap that arrives before the program is bound
     * from doing anything.
     */
    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ProgramVideoFragment.this.context != null && ((ProgramActivity) ProgramVideoFragment.this.context).programView != null) {
                ShareHelper.share(((ProgramActivity) ProgramVideoFragment.this.context).programView.getProgram().getId(), ProgramVideoFragment.this.context);
            }
        }
    };

    /**
     * setupMenu attaches this only when feature 2014 is disabled, and the button is hidden in that
     * case.
     */
    private View.OnClickListener menuButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ProgramVideoFragment.this.showPopupMenu(v);
        }
    };

    /**
     * Builds a popup from talent_profile_context_menu anchored at the tapped view. Only item_share
     * does anything, and returning true marks every item as handled.
     */
    public void showPopupMenu(View anchor) {
        PopupMenu popup = new PopupMenu(context, anchor);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.item_share:
                        if (ProgramVideoFragment.this.context != null && ((ProgramActivity) ProgramVideoFragment.this.context).programView != null) {
                            ShareHelper.share(((ProgramActivity) ProgramVideoFragment.this.context).programView.getProgram().getId(), ProgramVideoFragment.this.context);
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        popup.inflate(R.menu.talent_profile_context_menu);
        popup.show();
    }

    /**
     * setupMenu attaches this to the arrow button when feature 2014 is enabled, so the synopsis
     * panel expands and collapses in place.
     */
    private View.OnClickListener toggleMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ProgramVideoFragment.this.toggleSynopsis();

        }
    };

    /**
     * Delegates to the host, which shows the full program description.
     */
    private View.OnClickListener viewMoreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((ProgramActivity) ProgramVideoFragment.this.context).showDescription();
        }
    };

    /**
     * Marks the ad as responded on both references so that removeOverlayAd and onDestroy do not
     * also log it as ignored. It then logs one OVERLAY_ADS event with the question, the expected
     * answer and whether the tapped option matched.
     */
    private void onQuizOptionSelected(OverlayAds ads, Button clickedButton) {
        currentOverlayAd.setResponded(true);
        ads.setResponded(true);
        HashMap<String, String> eventData = new HashMap<>();
        eventData.put("ad_id", ads.getId());
        eventData.put("cta_type", ads.getAd_feed_calltoaction_type());
        eventData.put("responded", String.valueOf(ads.isResponded()));
        eventData.put("question", ads.getAd_feed_overlay_quiz_question());
        eventData.put("answer", ads.getAd_feed_overlay_quiz_correct_answer());
        // Compares the button's rendered text with the raw correct-answer string. For example, if
        // the answer is "Blue" and the tapped button reads "Blue", answered_correctly is true and
        // the button gets the correct-answer background. Any other text gets the incorrect
        // background.
        if (clickedButton.getText().toString().equals(ads.getAd_feed_overlay_quiz_correct_answer())) {
            eventData.put("answered_correctly", String.valueOf(true));
            clickedButton.setBackgroundResource(R.drawable.game_answered_correct_background);
        } else {
            eventData.put("answered_correctly", String.valueOf(false));
            clickedButton.setBackgroundResource(R.drawable.game_answered_incorrect_background);
        }
        ((ProgramActivity) context).logAdEvent("OVERLAY_ADS", eventData);
    }

    /**
     * Wires IMA to this fragment's player: the VideoAdPlayer plays the ad media, playerView hosts
     * the ad UI, and contentProgressProvider reports content time.
     */
    private void requestAds(String adTagURL) {
        adDisplayContainer = imaSdkFactory.createAdDisplayContainer();
        adDisplayContainer.setPlayer(videoAdPlayer);
        adDisplayContainer.setAdContainer(playerView);
        // The request carries the VAST XML fetched in setupIma as a ready response rather than a
        // tag URL. The result arrives asynchronously in onAdsManagerLoaded or onAdError.
        AdsRequest request = imaSdkFactory.createAdsRequest();
        request.setAdsResponse(adResponseXml);
        request.setAdDisplayContainer(adDisplayContainer);
        request.setContentProgressProvider(contentProgressProvider);
        adsLoader.requestAds(request);
    }

    /**
     * Picks one of two layouts: a quiz when the ad has a question, otherwise a call to action. The
     * view is inflated without a parent and then added to overlayAdsWrapper, and overlayAdView
     * keeps it so checkOverlayAds, onEnded and removeOverlayAd can take it off again.
     */
    void showOverlayAd(OverlayAds ad) {
        if (ad.getAd_feed_overlay_quiz_question() != null && !ad.getAd_feed_overlay_quiz_question().isEmpty()) {
            overlayAdView = LayoutInflater.from(context).inflate(R.layout.ad_layout_quiz, null);
            overlayAdsWrapper.addView(overlayAdView);
            ImageView image = (ImageView) overlayAdView.findViewById(R.id.img_ad_game_image);
            // An empty image URL hides the image entirely (GONE), so the rest of the quiz moves
            // up.
            if (ad.getAd_feed_overlay_image_url().isEmpty()) {
                image.setVisibility(View.GONE);
            } else {
                image.setVisibility(View.VISIBLE);
                Picasso.with(context).load(ad.getAd_feed_overlay_image_url()).into(image);
            }
            TextView question = (TextView) overlayAdView.findViewById(R.id.txt_ad_game_question);
            final Button option1 = (Button) overlayAdView.findViewById(R.id.ad_option1);
            final Button option2 = (Button) overlayAdView.findViewById(R.id.ad_option2);
            final Button option3 = (Button) overlayAdView.findViewById(R.id.ad_option3);
            final Button option4 = (Button) overlayAdView.findViewById(R.id.ad_option4);
            // From Android N on, fromHtml takes a mode flag, and the legacy mode matches the
            // parsing of the one-argument call used on older versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                question.setText(Html.fromHtml(ad.getAd_feed_overlay_quiz_question(), Html.FROM_HTML_MODE_LEGACY));
            } else {
                question.setText(Html.fromHtml(ad.getAd_feed_overlay_quiz_question()));
            }
            // An empty answer hides its button with INVISIBLE rather than GONE. The button keeps
            // its space, so the other options stay in their positions.
            if (!ad.getAd_feed_overlay_quiz_answer1().isEmpty()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    option1.setText(Html.fromHtml(ad.getAd_feed_overlay_quiz_answer1(), Html.FROM_HTML_MODE_LEGACY));
                } else {
                    option1.setText(Html.fromHtml(ad.getAd_feed_overlay_quiz_answer1()));
                }
            } else {
                option1.setVisibility(View.INVISIBLE);
            }
            if (!ad.getAd_feed_overlay_quiz_answer2().isEmpty()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    option2.setText(Html.fromHtml(ad.getAd_feed_overlay_quiz_answer2(), Html.FROM_HTML_MODE_LEGACY));
                } else {
                    option2.setText(Html.fromHtml(ad.getAd_feed_overlay_quiz_answer2()));
                }
            } else {
                option2.setVisibility(View.INVISIBLE);
            }
            if (!ad.getAd_feed_overlay_quiz_answer3().isEmpty()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    option3.setText(Html.fromHtml(ad.getAd_feed_overlay_quiz_answer3(), Html.FROM_HTML_MODE_LEGACY));
                } else {
                    option3.setText(Html.fromHtml(ad.getAd_feed_overlay_quiz_answer3()));
                }
            } else {
                option3.setVisibility(View.INVISIBLE);
            }
            if (!ad.getAd_feed_overlay_quiz_answer4().isEmpty()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    option4.setText(Html.fromHtml(ad.getAd_feed_overlay_quiz_answer4(), Html.FROM_HTML_MODE_LEGACY));
                } else {
                    option4.setText(Html.fromHtml(ad.getAd_feed_overlay_quiz_answer4()));
                }
            } else {
                option4.setVisibility(View.INVISIBLE);
            }
            // Each option first clears all four listeners, so only the first tap counts and the
            // answer is logged once.
            option1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    option1.setOnClickListener(null);
                    option2.setOnClickListener(null);
                    option3.setOnClickListener(null);
                    option4.setOnClickListener(null);
                    onQuizOptionSelected(ad, option1);
                }
            });
            option2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    option1.setOnClickListener(null);
                    option2.setOnClickListener(null);
                    option3.setOnClickListener(null);
                    option4.setOnClickListener(null);
                    onQuizOptionSelected(ad, option2);
                }
            });
            option3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    option1.setOnClickListener(null);
                    option2.setOnClickListener(null);
                    option3.setOnClickListener(null);
                    option4.setOnClickListener(null);
                    onQuizOptionSelected(ad, option3);
                }
            });
            option4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    option1.setOnClickListener(null);
                    option2.setOnClickListener(null);
                    option3.setOnClickListener(null);
                    option4.setOnClickListener(null);
                    onQuizOptionSelected(ad, option4);
                }
            });
        } else {
            // Call-to-action variant: the whole overlay is one tap target that hands the ad to
            // onOverlayAdClicked.
            overlayAdView = LayoutInflater.from(context).inflate(R.layout.ad_layout_call_to_action, null);
            overlayAdsWrapper.addView(overlayAdView);
            ImageView image = (ImageView) overlayAdView.findViewById(R.id.img_ad_c2a_image);
            if (ad.getAd_feed_overlay_image_url().isEmpty()) {
                image.setVisibility(View.GONE);
            } else {
                image.setVisibility(View.VISIBLE);
                Picasso.with(context).load(ad.getAd_feed_overlay_image_url()).into(image);
            }
            TextView text = (TextView) overlayAdView.findViewById(R.id.txt_ad_c2a_text);
            TextView button = (TextView) overlayAdView.findViewById(R.id.txt_ad_c2a_button);
            // Empty text or button label hides that view. Unlike the quiz, these use the
            // one-argument fromHtml on every version.
            if (ad.getAd_feed_overlay_text().isEmpty()) {
                text.setVisibility(View.GONE);
            } else {
                text.setVisibility(View.VISIBLE);
                text.setText(Html.fromHtml(ad.getAd_feed_overlay_text()));
            }
            if (ad.getAd_feed_calltoaction_text().isEmpty()) {
                button.setVisibility(View.GONE);
            } else {
                button.setVisibility(View.VISIBLE);
                button.setText(Html.fromHtml(ad.getAd_feed_calltoaction_text()));
            }
            overlayAdView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOverlayAdClicked(ad);
                }
            });
        }
    }

    /**
     * Shows a toast chosen by error type: a fixed message for source errors, and the underlying
     * exception's message for renderer and unexpected errors. Any other type gives an empty toast.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        error.printStackTrace();
        String msg = "";
        switch (error.type) {
            case ExoPlaybackException.TYPE_SOURCE:
                AppLog.log("TYPE_SOURCE: " + error.getSourceException().getMessage());
                msg = "Sorry! \uD83D\uDE14 \nCannot read this video stream";
                break;
            case ExoPlaybackException.TYPE_RENDERER:
                AppLog.log("TYPE_RENDERER: " + error.getRendererException().getMessage());
                msg = error.getRendererException().getMessage();
                break;
            case ExoPlaybackException.TYPE_UNEXPECTED:
                AppLog.log("TYPE_UNEXPECTED: " + error.getUnexpectedException().getMessage());
                msg = error.getUnexpectedException().getMessage();
                break;
        }
        // If the failing media is an IMA ad, the error goes to IMA's callbacks so the SDK can drop
        // that ad.
        if (adPlaying) {
            for (VideoAdPlayer.VideoAdPlayerCallback callback : adPlayerCallbacks) {
                callback.onError();
            }
        }
        if (bufferingProgress != null) {
            bufferingProgress.setVisibility(View.GONE);
        }
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Sends clicks from the metadata area to onClick. contextButton is also registered for a
     * context menu, so onCreateContextMenu builds its items.
     */
    void setListeners() {
        registerForContextMenu(contextButton);
        contextButton.setOnClickListener(this);
        actionButton0.setOnClickListener(this);
        actionButton1.setOnClickListener(this);
        actionButton2.setOnClickListener(this);
        floatingButton.setOnClickListener(this);
        likeButtonWrapper.setOnClickListener(this);
        commentButtonWrapper.setOnClickListener(this);
        viewButtonWrapper.setOnClickListener(this);
        // skipAdButton is found only by setupVideoPlayer. The videoUrl check skips it when there
        // is no content URL, and enableControls sets the same listener once a video starts.
        if (videoUrl != null) {
            skipAdButton.setOnClickListener(this);
        }
    }

    /**
     * Marks the ad as responded and then dispatches on substrings of the call-to-action type,
     * tested in the order twitter, sms, email, tel, link, with the first match winning. For
     * example, a type containing both "sms" and "link" takes the SMS branch. The OVERLAY_ADS event
     * is logged even when no branch matched.
     */
    void onOverlayAdClicked(OverlayAds ads) {
        currentOverlayAd.setResponded(true);
        ads.setResponded(true);
        String cta_type = ads.getAd_feed_calltoaction_type();
        if (cta_type.contains("twitter")) {
            // Opens a dialog prefilled with the ad's target and text. Reply hands the edited text
            // to the host's postToTwitter.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.voting_button_response_dialog);
            final EditText tweetText = (EditText) dialog.findViewById(R.id.post_text_to_twitter);
            final TextView title = (TextView) dialog.findViewById(R.id.voting_button_dialog_title);
            final Button reply = (Button) dialog.findViewById(R.id.twitter_post_reply);
            Button cancel = (Button) dialog.findViewById(R.id.cancel_post);
            title.setText("Post To Twitter");
            tweetText.setSelection(0);
            // Prefills the tweet as "target text", separated by a single space.
            tweetText.setText(ads.getAd_feed_calltoaction_to() + " " + ads.getAd_feed_calltoaction_text());
            reply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.playSoundEffect(SoundEffectConstants.CLICK);
                    ((ProgramActivity) context).postToTwitter(tweetText.getText().toString());
                    dialog.dismiss();
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.playSoundEffect(SoundEffectConstants.CLICK);
                    dialog.dismiss();
                }
            });
            dialog.show();
            // A fully transparent window background lets the dialog layout's own background and
            // shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(0, 200, 200, 200)));
        } else if (cta_type.contains("sms")) {
            // smsto opens a messaging app addressed to the target. The body is the rendered HTML
            // of the ad data. If no app handles the intent, a toast appears instead of a crash.
            Uri sms_uri = Uri.parse("smsto:" + ads.getAd_feed_calltoaction_to());
            Intent sms_intent = new Intent(Intent.ACTION_SENDTO, sms_uri);
            sms_intent.putExtra("sms_body", Html.fromHtml(ads.getAd_feed_calltoaction_data()));
            if (sms_intent != null) {
                try {
                    context.startActivity(sms_intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, "No application found for this action.", Toast.LENGTH_LONG).show();
                }
            }
        } else if (cta_type.contains("email")) {
            // mailto pre-addresses the mail. Subject and body are passed as rendered HTML.
            Uri email_uri = Uri.parse("mailto:" + ads.getAd_feed_calltoaction_to());
            Intent email_intent = new Intent(Intent.ACTION_SENDTO, email_uri);
            email_intent.putExtra(Intent.EXTRA_SUBJECT, Html.fromHtml(ads.getAd_feed_calltoaction_subject()));
            email_intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(ads.getAd_feed_calltoaction_data()));
            if (email_intent != null) {
                try {
                    context.startActivity(email_intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, "No application found for this action.", Toast.LENGTH_LONG).show();
                }
            }
        } else if (cta_type.contains("tel")) {
            // ACTION_DIAL only opens the dialer with the number filled in. It does not place the
            // call.
            Intent telIntent = new Intent(Intent.ACTION_DIAL);
            telIntent.setData(Uri.parse("tel:" + ads.getAd_feed_calltoaction_to()));
            try {
                context.startActivity(telIntent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, "No application found for this action.", Toast.LENGTH_LONG).show();
            }
        } else if (cta_type.contains("link")) {
            // Links open in the app's own web view activity, with the target passed as its "url"
            // extra.
            Intent intent = new Intent(context, TeleTangoWebViewActivity.class);
            intent.putExtra("url", ads.getAd_feed_calltoaction_to());
            context.startActivity(intent);
        }
        // Logged for every tap, whichever branch ran, with responded already set to true above.
        HashMap<String, String> eventData = new HashMap<>();
        eventData.put("ad_id", ads.getId());
        eventData.put("cta_type", ads.getAd_feed_calltoaction_type());
        eventData.put("responded", String.valueOf(ads.isResponded()));
        ((ProgramActivity) context).logAdEvent("OVERLAY_ADS", eventData);
    }

    /**
     * Binds program metadata, then decides between the player and the no-video thumbnail, and
     * finally tints the floating button. The first block relies on nameText, which is set once
     * initViews has run.
     */
    void bindProgram() {
        // nameText is null only if initViews has not run. This block fills text fields only and
        // does not touch the player.
        if (nameText != null) {
            if (!((ProgramActivity) context).featureAccess.isFeatureEnabled(2014)) {
                // Only when feature 2014 is off: a white header color switches the title texts to
                // dark gray. Both cases of the hex string are accepted.
                if (session.getActivityHeaderColor().equals("FFFFFF") || session.getActivityHeaderColor().equals("ffffff")) {
                    nameText.setTextColor(Color.parseColor("#333333"));
                    contextButton.setTextColor(Color.parseColor("#333333"));
                    postedByText.setTextColor(Color.parseColor("#333333"));
                    dateText.setTextColor(Color.parseColor("#333333"));
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                nameText.setText(Html.fromHtml(((ProgramActivity) context).programView.getProgram().getName(), Html.FROM_HTML_MODE_LEGACY));
                // Posted-by is shown only when the session allows it and the name is non-empty.
                // Otherwise the view is hidden entirely.
                if (session.isShowPostedBy() && ((ProgramActivity) context).programView.getProgram().getPosted_by() != null && !((ProgramActivity) context).programView.getProgram().getPosted_by().isEmpty()) {
                    if (((ProgramActivity) context).featureAccess.isFeatureEnabled(2014)) {
                        Spanned result = Html.fromHtml(((ProgramActivity) context).programView.getProgram().getPosted_by(), Html.FROM_HTML_MODE_LEGACY);
                        SpannableString spannableString = new SpannableString(result);
                        // With feature 2014 on, the whole name is wrapped in one URLSpan so it
                        // renders as a link. The tap itself is handled by
                        // talentProfileClickListener from initViews.
                        spannableString.setSpan(new URLSpan(""), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        postedByText.setText(spannableString, TextView.BufferType.SPANNABLE);
                    } else {
                        postedByText.setText(Html.fromHtml("From: " + ((ProgramActivity) context).programView.getProgram().getPosted_by(), Html.FROM_HTML_MODE_LEGACY));
                    }
                } else {
                    postedByText.setVisibility(View.GONE);
                }
            } else {
                nameText.setText(Html.fromHtml(((ProgramActivity) context).programView.getProgram().getName()));
                if (session.isShowPostedBy() && ((ProgramActivity) context).programView.getProgram().getPosted_by() != null && !((ProgramActivity) context).programView.getProgram().getPosted_by().isEmpty()) {
                    postedByText.setText(Html.fromHtml("From: " + ((ProgramActivity) context).programView.getProgram().getPosted_by()));
                } else {
                    postedByText.setVisibility(View.GONE);
                }
            }
            // Whether the menu text button shows is a per-session setting.
            if (session.isShowMenuIconInProgramScreen()) {
                contextButton.setVisibility(View.VISIBLE);
            } else {
                contextButton.setVisibility(View.GONE);
            }
            // A missing or unparsable start time hides the date. Otherwise it becomes relative
            // text or a short date.
            if (((ProgramActivity) context).programView.getProgram().getStart_time() != null && !((ProgramActivity) context).programView.getProgram().getStart_time().isEmpty()) {
                Date created;
                try {
                    created = apiDateFormat.parse(((ProgramActivity) context).programView.getProgram().getStart_time());
                    Date today = new Date();
                    // DAYS.convert truncates. For example, 30 hours is 108,000,000 ms, which is 1
                    // day, so it shows "dd MMM yy", while 20 hours is 0 days and shows the
                    // relative TimeAgo text. A start time in the future gives a negative value and
                    // also takes the relative branch.
                    long days = TimeUnit.DAYS.convert(today.getTime() - created.getTime(), TimeUnit.MILLISECONDS);
                    if (days < 1) {
                        dateText.setText(new TimeAgo().timeAgo(created));
                    } else {
                        dateText.setText(displayDateFormat.format(created));
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                    dateText.setVisibility(View.GONE);
                }
            } else {
                dateText.setVisibility(View.GONE);
            }
            // Only a liked program changes the icon and label. Otherwise the layout defaults stay.
            if (((ProgramActivity) context).programView.getProgram().getIs_favorite() == 1) {
                imageLoader.load(R.drawable.program_like_icon_red).fit().centerCrop().into(likeIcon);
                likeLabel.setText("Liked");
            }
            likeCountText.setText(String.valueOf(((ProgramActivity) context).programView.getProgram().getNbr_favs()));
            // Comment and view counts arrive as strings. Null or empty shows "0", while the like
            // count is numeric.
            if (((ProgramActivity) context).programView.getProgram().getNbr_conversations() != null && !((ProgramActivity) context).programView.getProgram().getNbr_conversations().isEmpty()) {
                commentCountText.setText(((ProgramActivity) context).programView.getProgram().getNbr_conversations());
            } else {
                commentCountText.setText("0");
            }
            if (((ProgramActivity) context).programView.getProgram().getNbr_views() != null && !((ProgramActivity) context).programView.getProgram().getNbr_views().isEmpty()) {
                viewCountText.setText(((ProgramActivity) context).programView.getProgram().getNbr_views());
            } else {
                viewCountText.setText("0");
            }
            // Only tablets with a non-empty synopsis get the inline synopsis block. Both its text
            // and its "view more" label open the full description through the host.
            if (((ProgramActivity) context).ApiClient.getDeviceType().equals("Android/Tablet") && ((ProgramActivity) context).programView.getProgram().getSynopsis() != null && !((ProgramActivity) context).programView.getProgram().getSynopsis().isEmpty()) {
                View synopsisLayout = layoutInflater.inflate(R.layout.row_item_program_synopsis, null);
                synopsisScrollView = (NestedScrollView) rootView.findViewById(R.id.n_scroll_program_synopsis_wrapper);
                synopsisScrollView.addView(synopsisLayout);
                TextView text = (TextView) synopsisLayout.findViewById(R.id.txt_synopsis);
                TextView viewMoreLabel = (TextView) synopsisLayout.findViewById(R.id.txt_view_more_label);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // Text from "<img" through the next "/>" or "/img>" is stripped before HTML
                    // rendering, so the synopsis carries no image placeholders.
                    text.setText(Html.fromHtml(((ProgramActivity) context).programView.getProgram().getSynopsis().replaceAll("<img.+?/(img)*>", ""), Html.FROM_HTML_MODE_LEGACY));
                } else {
                    text.setText(Html.fromHtml(((ProgramActivity) context).programView.getProgram().getSynopsis().replaceAll("<img.+?/(img)*>", "")));
                }
                text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((ProgramActivity) context).showDescription();
                    }
                });
                viewMoreLabel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((ProgramActivity) context).showDescription();
                    }
                });
            }
        }
        // Programs with inserted videos never set up IMA. The first nextInsertVideo call moves the
        // index from -1 to 0, so the first insert becomes pending for checkInsertVideo.
        if (((ProgramActivity) context).programView != null) {
            // The insert list and IMA are mutually exclusive here: IMA is configured only when the
            // list is null or empty.
            if (((ProgramActivity) context).programView.getInsert_videos() != null && !((ProgramActivity) context).programView.getInsert_videos().isEmpty()) {
                nextInsertVideo();
            } else {
                setupIma();
            }
            if (((ProgramActivity) context).programView.getProgram() != null) {
                // The recorded video takes precedence over the audio link. If both are empty,
                // videoUrl keeps its previous value.
                if (((ProgramActivity) context).programView.getProgram().getRecorded_video() != null && !((ProgramActivity) context).programView.getProgram().getRecorded_video().isEmpty()) {
                    videoUrl = ((ProgramActivity) context).programView.getProgram().getRecorded_video();
                } else if (((ProgramActivity) context).programView.getProgram().getAudio_link() != null && !((ProgramActivity) context).programView.getProgram().getAudio_link().isEmpty()) {
                    videoUrl = ((ProgramActivity) context).programView.getProgram().getAudio_link();
                }
            }
            // The player is built when there is either content or at least one inserted video.
            if ((((ProgramActivity) context).programView.getInsert_videos() != null && !((ProgramActivity) context).programView.getInsert_videos().isEmpty()) || (videoUrl != null && !videoUrl.isEmpty())) {
                // On phones, the orientation is unlocked so that rotating triggers
                // onConfigurationChanged, which switches full screen.
                if (((ProgramActivity) context).ApiClient.getDeviceType().equals("Android/Mobile")) {
                    ((ProgramActivity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }
                // setupVideoPlayer must come before the playIcon use below, because that view is
                // created by the player layout it inflates.
                noVideoThumbnail.setVisibility(View.GONE);
                setupVideoPlayer();
                savedPosition = 0;
                resumePosition = 0;
                session.setHasVideo(true);
                // With only inserted videos there is no content to start, so the play button is
                // hidden.
                if (videoUrl == null) {
                    playIcon.setVisibility(View.GONE);
                }
                // Single delayed start after 1.5 s, none while the chat is shown. The interval
                // equals the duration, so only onFinish matters.
                startTimer = new CountDownTimer(1500, 1500) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        // Autostart is skipped while the host shows the friends post.
                        if (((ProgramActivity) context).friendsPostShown) {
                            return;
                        }
                        // With feature 2014 on, playback starts regardless of the autoplay
                        // setting. Otherwise it needs autoplay enabled and a URL that is not on
                        // youtube.com, since YouTube links open an external player.
                        if (((ProgramActivity) context).featureAccess.isFeatureEnabled(2014)) {
                            startPlayback();
                        } else if (session.isAutoPlayProgramVideo()) {
                            if (videoUrl != null && !videoUrl.startsWith("https://www.youtube.com")) {
                                startPlayback();
                            }
                        }
                    }
                }.start();
            } else {
                // Without media, the thumbnail becomes a tap target: it opens the program's
                // document or shows the full image, in onClick.
                noVideoThumbnail.setVisibility(View.VISIBLE);
                noVideoThumbnail.setOnClickListener(this);
                if (((ProgramActivity) context).programView.getProgram().getThumbnail() != null && !((ProgramActivity) context).programView.getProgram().getThumbnail().isEmpty()) {
                    // RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4, halving bitmap
                    // memory for an image that needs no transparency.
                    imageLoader.load(((ProgramActivity) context).programView.getProgram().getThumbnail()).placeholder(AppUtils.getBlurDrawable(0)).error(AppUtils.getBlurDrawable(0)).fit().centerCrop().config(Bitmap.Config.RGB_565).into(noVideoThumbnail);
                } else {
                    imageLoader.load(AppUtils.getBlurDrawable(0)).error(AppUtils.getBlurDrawable(0)).fit().centerCrop().config(Bitmap.Config.RGB_565).into(noVideoThumbnail);
                }
                // The gradient keeps the metadata readable over the thumbnail, and the description
                // opens right away.
                metaWrapper.setBackgroundResource(R.drawable.alpha_gradient_bottom_to_top);
                ((ProgramActivity) context).showDescription();
            }
        }
        // The header color is parsed as "#" plus the stored hex. A malformed value makes
        // parseColor throw IllegalArgumentException, which is caught so the button keeps its
        // default color. A white header falls back to dark gray.
        try {
            if (!session.getActivityHeaderColor().equals("FFFFFF") && !session.getActivityHeaderColor().equals("ffffff")) {
                ((GradientDrawable) floatingButton.getBackground()).setColor(Color.parseColor("#" + session.getActivityHeaderColor()));
            } else {
                ((GradientDrawable) floatingButton.getBackground()).setColor(Color.parseColor("#333333"));
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does something only while an overlay view is on screen. It clears both overlay references
     * and logs a non-response unless the ad was answered.
     */
    void removeOverlayAd(OverlayAds ads) {
        if (overlayAdView != null) {
            overlayAdsWrapper.removeView(overlayAdView);
            overlayAdView = null;
            currentOverlayAd = null;
            // Ads the user already answered were logged when they answered, so only ignored ads
            // are logged here.
            if (!ads.isResponded()) {
                HashMap<String, String> eventData = new HashMap<>();
                eventData.put("ad_id", ads.getId());
                eventData.put("cta_type", ads.getAd_feed_calltoaction_type());
                eventData.put("responded", String.valueOf(false));
                ((ProgramActivity) context).logAdEvent("OVERLAY_ADS", eventData);
            }
        }
    }

    /**
     * Builds the player UI inside lyt_program_video_wrapper and binds it to the shared player. It
     * must run before any playback method, since those use playerView, timeBar, skipAdButton and
     * the other views found here.
     */
    void setupVideoPlayer() {
        layoutInflater.inflate(R.layout.program_video_layout, (ViewGroup) rootView.findViewById(R.id.lyt_program_video_wrapper));
        videoPlayerWrapper = (RelativeLayout) rootView.findViewById(R.id.lyt_video_player_wrapper);
        thumbnail = (ImageView) rootView.findViewById(R.id.img_program_video_thumbnail);
        playIcon = (ImageView) rootView.findViewById(R.id.img_program_video_play_icon);
        overlayAdsWrapper = (RelativeLayout) rootView.findViewById(R.id.lyt_program_overlay_ads_wrapper);
        // The manager is a shared instance. init registers this fragment as its PlayerListener, so
        // buffering, play, pause, end and error come back here.
        playerManager = ExoPlayerManager.getInstance();
        playerManager.init(context, this);
        // Volume 1 is full volume on the player's 0 to 1 scale.
        playerManager.getPlayer().setVolume(1);
        playerView = (SimpleExoPlayerView) rootView.findViewById(R.id.video_frame);
        playerView.setPlayer(playerManager.getPlayer());
        timeBar = (DefaultTimeBar) playerView.findViewById(R.id.exo_progress);
        bufferingProgress = (ProgressBar) rootView.findViewById(R.id.pb_program_video_on_buffering_logo);
        overlayAdLabel = (TextView) rootView.findViewById(R.id.txt_program_video_overlay_ad_label);
        skipAdButton = (TextView) rootView.findViewById(R.id.txt_program_video_overlay_ad_skip_button);
        selectTrackButton = (TextView) rootView.findViewById(R.id.txt_select_track);
        fullScreenToggle = (ImageView) rootView.findViewById(R.id.img_full_screen_toggle_button);
        thumbnail.setOnClickListener(this);
        playIcon.setOnClickListener(this);
        timeBar.setListener(this);
        if (((ProgramActivity) context).programView.getProgram().getThumbnail() != null && !((ProgramActivity) context).programView.getProgram().getThumbnail().isEmpty()) {
            imageLoader.load(((ProgramActivity) context).programView.getProgram().getThumbnail()).placeholder(AppUtils.getBlurDrawable(0)).error(AppUtils.getBlurDrawable(0)).fit().centerCrop().config(Bitmap.Config.RGB_565).into(thumbnail);
        } else {
            imageLoader.load(AppUtils.getBlurDrawable(0)).error(AppUtils.getBlurDrawable(0)).fit().centerCrop().config(Bitmap.Config.RGB_565).into(thumbnail);
        }
        // Starts in the inline layout, which also applies the fixed player height and places the
        // overlay ads below the player.
        exitFullScreen();
    }

    /**
     * Shows one button for each host action button, up to three, in list order, and hides the
     * rest. For example, a list of two shows buttons 0 and 1 and hides 2. Entries past the third
     * are not shown. A logo is loaded only when its URL is non-empty, and the button stays visible
     * either way.
     */
    public void bindActionButtons() {
        if (((ProgramActivity) context).actionButtons != null && ((ProgramActivity) context).actionButtons.size() > 0) {
            if (!((ProgramActivity) context).actionButtons.get(0).getLogo_url().isEmpty()) {
                imageLoader.load(((ProgramActivity) context).actionButtons.get(0).getLogo_url()).placeholder(R.drawable.image_placeholder_transparent).fit().centerCrop().config(Bitmap.Config.RGB_565).into(actionButton0);
            }
            actionButton0.setVisibility(View.VISIBLE);
            if (((ProgramActivity) context).actionButtons.size() > 1) {
                if (!((ProgramActivity) context).actionButtons.get(1).getLogo_url().isEmpty()) {
                    imageLoader.load(((ProgramActivity) context).actionButtons.get(1).getLogo_url()).placeholder(R.drawable.image_placeholder_transparent).fit().centerCrop().config(Bitmap.Config.RGB_565).into(actionButton1);
                }
                actionButton1.setVisibility(View.VISIBLE);
                if (((ProgramActivity) context).actionButtons.size() > 2) {
                    if (!((ProgramActivity) context).actionButtons.get(2).getLogo_url().isEmpty()) {
                        imageLoader.load(((ProgramActivity) context).actionButtons.get(2).getLogo_url()).placeholder(R.drawable.image_placeholder_transparent).fit().centerCrop().config(Bitmap.Config.RGB_565).into(actionButton2);
                    }
                    actionButton2.setVisibility(View.VISIBLE);
                } else {
                    actionButton2.setVisibility(View.GONE);
                }
            } else {
                actionButton1.setVisibility(View.GONE);
                actionButton2.setVisibility(View.GONE);
            }
        } else {
            actionButton0.setVisibility(View.GONE);
            actionButton1.setVisibility(View.GONE);
            actionButton2.setVisibility(View.GONE);
        }
    }

    /**
     * The first call creates the adapter from the host's three parallel lists. Later calls pass
     * the current lists to updateData on the same adapter. Nothing happens before initViews has
     * found the RecyclerView.
     */
    public void updateList() {
        if (recyclerView != null) {
            if (recyclerView.getAdapter() == null) {
                adapter = new ProgramListAdapter(context, ((ProgramActivity) context).mixedListData, ((ProgramActivity) context).mixedListTypes, ((ProgramActivity) context).mixedListExtras);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.updateData(((ProgramActivity) context).mixedListData, ((ProgramActivity) context).mixedListTypes, ((ProgramActivity) context).mixedListExtras);
            }
        }
    }

    /**
     * Must run after createAdPlayer, because requestAds uses the player and progress provider it
     * builds. The VAST link is fetched as text in the background and stored for requestAds. Fetch
     * errors are only logged, leaving adResponseXml as it was.
     */
    void setupIma() {
        // The VideoAdPlayer and ContentProgressProvider built here are what requestAds hands to
        // IMA.
        createAdPlayer();
        imaSdkFactory = ImaSdkFactory.getInstance();
        adsLoader = imaSdkFactory.createAdsLoader(context);
        adsLoader.addAdErrorListener(this);
        adsLoader.addAdsLoadedListener(this);
        adTagUrl = ((ProgramActivity) context).programView.getProgram().getExternalAdLinkVast();
        // A program without a VAST link skips the fetch, but the loader still exists, so
        // startPlayback still calls loadAds.
        if (adTagUrl != null) {
            AndroidNetworking.get(adTagUrl).build().getAsString(new StringRequestListener() {
                @Override
                public void onError(ANError error) {
                    AppLog.log("XML RESPONSE onFailure " + String.valueOf(error.getErrorCode()) + " " + error.getErrorDetail());
                }

                @Override
                public void onResponse(String result) {
                    AppLog.log("XML RESPONSE " + result);
                    adResponseXml = result;
                }
            });
        }
    }

    /**
     * Builds the bridge that lets IMA drive the shared ExoPlayerManager. Ads load into the same
     * player as the content, which is why CONTENT_PAUSE_REQUESTED saves the content position
     * first.
     */
    void createAdPlayer() {
        adPlaying = false;
        videoAdPlayer = new VideoAdPlayer() {
            // Preparing an ad URL replaces the content media in the player, and setting adPlaying
            // routes later player events to IMA.
            @Override
            public void loadAd(String adUrl) {
                AppLog.log("loadAd()");
                adPlaying = true;
                currentMediaUrl = adUrl;
                playerManager.prepare(adUrl);
            }

            // Ads always play from 0, and resumeAd calls this as well, so a resumed ad starts
            // over.
            @Override
            public void playAd() {
                AppLog.log("playAd()");
                adPlaying = true;
                playerManager.playFrom(0);
            }

            @Override
            public void pauseAd() {
                AppLog.log("pauseAd()");
                playerManager.pause();
            }

            @Override
            public void stopAd() {
                AppLog.log("stopAd()");
                playerManager.stop();
            }

            // IMA polls this while an ad plays. Until the duration is known (greater than 0), or
            // when no ad is playing, it reports "not ready".
            @Override
            public VideoProgressUpdate getAdProgress() {
                if (playerManager != null) {
                    if (adPlaying && playerManager.getDuration() > 0) {
                        return new VideoProgressUpdate(playerManager.getCurrentPosition(), playerManager.getDuration());
                    } else {
                        return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
                    }
                } else {
                    return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
                }
            }

            @Override
            public void addCallback(VideoAdPlayerCallback videoAdPlayerCallback) {
                adPlayerCallbacks.add(videoAdPlayerCallback);
            }

            @Override
            public void removeCallback(VideoAdPlayerCallback videoAdPlayerCallback) {
                adPlayerCallbacks.remove(videoAdPlayerCallback);
            }

            // Resuming an ad goes through playAd.
            @Override
            public void resumeAd() {
                AppLog.log("resumeAd()");
                playAd();
            }
        };
        // Gives IMA the content timeline for scheduling ad breaks. It reports nothing while an ad
        // occupies the player or before the duration is known.
        contentProgressProvider = new ContentProgressProvider() {
            @Override
            public VideoProgressUpdate getContentProgress() {
                if (adPlaying || playerManager.getDuration() <= 0) {
                    return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
                }
                return new VideoProgressUpdate(playerManager.getCurrentPosition(), playerManager.getDuration());
            }
        };
    }

    /**
     * Stretches the player wrapper to fill its parent and pins the overlay ads to the player's
     * bottom edge, over the video. Tablets also hide the list, and the floating button is hidden.
     */
    void enterFullScreen() {
        isFullScreen = true;
        if (((ProgramActivity) context).ApiClient.getDeviceType().equals("Android/Tablet")) {
            recyclerView.setVisibility(View.GONE);
        }
        // New LayoutParams replace the old ones outright, so any earlier rules on the wrapper are
        // dropped.
        videoPlayerWrapper.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        RelativeLayout.LayoutParams overlayAdsLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        overlayAdsLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.lyt_video_player_wrapper);
        overlayAdsWrapper.setLayoutParams(overlayAdsLayoutParams);
        floatingButton.setVisibility(View.GONE);
    }

    /**
     * Restores the fixed-height inline player and moves the overlay ads below it. The list comes
     * back on tablets. The floating button reappears only when the chat icon setting is on, and is
     * otherwise left as it was.
     */
    public void exitFullScreen() {
        isFullScreen = false;
        if (((ProgramActivity) context).ApiClient.getDeviceType().equals("Android/Tablet")) {
            recyclerView.setVisibility(View.VISIBLE);
        }
        // getDimension returns pixels as a float. The cast truncates it to whole pixels.
        videoPlayerWrapper.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) context.getResources().getDimension(R.dimen.program_screen_video_player_height)));
        RelativeLayout.LayoutParams overlayAdsLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        overlayAdsLayoutParams.addRule(RelativeLayout.BELOW, R.id.lyt_video_player_wrapper);
        overlayAdsWrapper.setLayoutParams(overlayAdsLayoutParams);
        if (session.isShowFriendsChatIconInProgramScreen()) {
            floatingButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the spinner. onPlaying, onPaused, onEnded and onPlayerError hide it.
     */
    @Override
    public void onBuffering() {
        bufferingProgress.setVisibility(View.VISIBLE);
    }

    /**
     * Notifies the host first, then splits by which media is playing: IMA ad, inserted video or
     * content. Content logs START on its first play and RESUME afterwards. Durations are sent as
     * whole seconds, for example 125,400 ms becomes "125".
     */
    @Override
    public void onPlaying() {
        bufferingProgress.setVisibility(View.GONE);
        playbackListener.onVideoPlaybackStarted();
        // For ads, only IMA is told. Controls, audio tracks and logging are skipped.
        if (adPlaying) {
            for (VideoAdPlayer.VideoAdPlayerCallback callback : adPlayerCallbacks) {
                callback.onPlay();
            }
        } else {
            // While an inserted video plays, the ad label shows and its duration is kept as
            // adViewTime for the completion event.
            if (insertVideoPlaying) {
                overlayAdLabel.setVisibility(View.VISIBLE);
                adViewTime = playerManager.getDuration();
            } else {
                overlayAdLabel.setVisibility(View.GONE);
                // After the first content play, later plays count as resumes, including content
                // that continues after an inserted video.
                if (hasStartedContent) {
                    HashMap<String, String> eventData = new HashMap<>();
                    eventData.put("video_url", videoUrl);
                    eventData.put("video_source", "TeleTango");
                    eventData.put("total_video_time", String.valueOf(playerManager.getDuration() / MILLIS_PER_SECOND));
                    eventData.put("drop_time", String.valueOf(0));
                    ((ProgramActivity) context).logPlaybackEvent("CONTENT_PLAY_RESUME", eventData);
                } else {
                    totalVideoTime = playerManager.getDuration();
                    HashMap<String, String> eventData = new HashMap<>();
                    eventData.put("video_url", videoUrl);
                    eventData.put("video_source", "TeleTango");
                    eventData.put("total_video_time", String.valueOf(totalVideoTime / MILLIS_PER_SECOND));
                    eventData.put("drop_time", String.valueOf(0));
                    ((ProgramActivity) context).logPlaybackEvent("CONTENT_PLAY_START", eventData);
                    hasStartedContent = true;
                }
            }
            enableControls();
            // With several audio tracks, the track button shows, and the picker opens
            // automatically when no language has been chosen yet. Otherwise the stored language is
            // set to the first track's name, or to "" when there are no tracks.
            if (playerManager.getAudioTracks().size() > 1) {
                selectTrackButton.setVisibility(View.VISIBLE);
                if (session.getSelectedAudioLanguage().isEmpty()) {
                    showAudioTrackDialog();
                } else {
                    session.setSelectedAudioLanguage(playerManager.getAudioTracks().size() > 0 ? playerManager.getAudioTracks().get(0) : "");
                }
            } else {
                session.setSelectedAudioLanguage(playerManager.getAudioTracks().size() > 0 ? playerManager.getAudioTracks().get(0) : "");
            }
        }
    }

    /**
     * Saves the position of whichever media is paused, into savedPosition for an inserted video or
     * resumePosition for content, so onResume and initPlayer can continue there. The int cast
     * truncates the long position.
     */
    @Override
    public void onPaused() {
        bufferingProgress.setVisibility(View.GONE);
        playbackListener.onVideoPlaybackStopped();
        // The insert flag decides where the position goes, so it must still reflect the paused
        // media when this runs.
        if (insertVideoPlaying) {
            savedPosition = (int) playerManager.getCurrentPosition();
        } else {
            resumePosition = (int) playerManager.getCurrentPosition();
        }
        // Ad pauses are reported only to IMA. Content pauses log PAUSE with the drop point in
        // whole seconds.
        if (adPlaying) {
            for (VideoAdPlayer.VideoAdPlayerCallback callback : adPlayerCallbacks) {
                callback.onPause();
            }
        } else {
            if (!insertVideoPlaying) {
                HashMap<String, String> eventData = new HashMap<>();
                eventData.put("video_url", videoUrl);
                eventData.put("video_source", "TeleTango");
                eventData.put("total_video_time", String.valueOf(totalVideoTime / MILLIS_PER_SECOND));
                eventData.put("drop_time", String.valueOf(resumePosition / MILLIS_PER_SECOND));
                ((ProgramActivity) context).logPlaybackEvent("CONTENT_PLAY_PAUSE", eventData);
            }
        }
    }

    /**
     * IMA ads report their end to IMA only. Otherwise contentComplete tells the IMA loader that
     * content has ended, which it uses for post-roll breaks. It then either returns from an
     * inserted video to content or logs the content stop.
     */
    @Override
    public void onEnded() {
        playbackListener.onVideoPlaybackStopped();
        bufferingProgress.setVisibility(View.GONE);
        if (adPlaying) {
            for (VideoAdPlayer.VideoAdPlayerCallback callback : adPlayerCallbacks) {
                callback.onEnded();
            }
        } else {
            // The loader exists only for programs without inserted videos, so the null check skips
            // this in the insert flow.
            if (adsLoader != null) {
                adsLoader.contentComplete();
            }
            disableControls();
            // Finishing an inserted video clears its overlay and skip button, marks it shown so
            // checkInsertVideo won't replay it, and then continues the content from
            // resumePosition. With no content URL, the thumbnail comes back.
            if (insertVideoPlaying) {
                if (overlayAdView != null) {
                    overlayAdsWrapper.removeView(overlayAdView);
                }
                skipAdButton.setVisibility(View.GONE);
                savedPosition = 0;
                insertVideoPlaying = false;
                ((ProgramActivity) context).programView.getInsert_videos().get(insertVideoIndex).setAdShown(true);
                // Re-preparing is needed because the inserted video replaced the content media in
                // the player.
                if (videoUrl != null) {
                    currentMediaUrl = videoUrl;
                    playerManager.prepare(currentMediaUrl);
                    playerManager.playFrom(resumePosition);
                } else {
                    thumbnail.setVisibility(View.VISIBLE);
                }
                // The completion event uses insertVideoIndex before nextInsertVideo advances it
                // below, so this order matters.
                HashMap<String, String> eventData = new HashMap<>();
                eventData.put("ad_id", ((ProgramActivity) context).programView.getInsert_videos().get(insertVideoIndex).getId());
                eventData.put("video_url", ((ProgramActivity) context).programView.getInsert_videos().get(insertVideoIndex).getRecorded_video());
                eventData.put("view_time", String.valueOf(adViewTime / MILLIS_PER_SECOND));
                eventData.put("skipped", String.valueOf(false));
                eventData.put("skipped_at", String.valueOf(0));
                ((ProgramActivity) context).logAdEvent("INSERT_VIDEO", eventData);
                // Makes the next inserted video pending, or sets the index to -1 after the last
                // one.
                nextInsertVideo();
            } else {
                // Content reached its end. The drop time is the final position in seconds.
                HashMap<String, String> eventData = new HashMap<>();
                eventData.put("video_url", videoUrl);
                eventData.put("video_source", "TeleTango");
                eventData.put("total_video_time", String.valueOf(totalVideoTime / MILLIS_PER_SECOND));
                eventData.put("drop_time", String.valueOf(playerManager.getCurrentPosition() / MILLIS_PER_SECOND));
                ((ProgramActivity) context).logPlaybackEvent("CONTENT_PLAY_STOP", eventData);
            }
        }
    }

    /**
     * Lists the player's audio track names, each as a checkbox. Tapping one selects that track by
     * position, stores its name as the preferred language and closes the dialog. With no tracks,
     * only a toast appears.
     */
    void showAudioTrackDialog() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_select_audio_track);
        ListView listLanguages = (ListView) dialog.findViewById(R.id.list_audio_tracks);
        final ArrayList<String> tracks = playerManager.getAudioTracks();
        // The toast's wording notwithstanding, this branch runs only for an empty track list.
        if (!tracks.isEmpty()) {
            class AudioTrackAdapter extends BaseAdapter {

                @Override
                public int getCount() {
                    return tracks.size();
                }

                @Override
                public Object getItem(int i) {
                    return null;
                }

                @Override
                public long getItemId(int i) {
                    return 0;
                }

                @Override
                public View getView(final int position, View view, ViewGroup parent) {
                    // Each call inflates a fresh row and ignores the recycled view. getItem and
                    // getItemId are not needed because rows read tracks directly.
                    View row = layoutInflater.inflate(R.layout.row_item_video_language_list, null);
                    CheckBox languageName = (CheckBox) row.findViewById(R.id.chk_language);
                    languageName.setText(tracks.get(position));
                    // With no stored language, the first track is shown as checked. Otherwise the
                    // track whose name equals the stored one is checked.
                    if (session.getSelectedAudioLanguage().isEmpty()) {
                        if (position == 0) {
                            languageName.setChecked(true);
                        } else {
                            languageName.setChecked(false);
                        }
                    } else {
                        if (tracks.get(position).equals(session.getSelectedAudioLanguage())) {
                            languageName.setChecked(true);
                        } else {
                            languageName.setChecked(false);
                        }
                    }
                    // The position captured here is also the track index passed to
                    // selectAudioTrack, so list order must match the player's track order.
                    languageName.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            playerManager.selectAudioTrack(position);
                            session.setSelectedAudioLanguage(tracks.get(position));
                            notifyDataSetChanged();
                            dialog.dismiss();
                        }
                    });
                    return row;
                }
            }
            listLanguages.setAdapter(new AudioTrackAdapter());
            dialog.setCancelable(true);
            dialog.show();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(0, 200, 200, 200)));
        } else {
            Toast.makeText(context, "Only one audio track available", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Saved state is applied here, after onCreateView has already bound the views.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        restoreState(savedInstanceState);
    }

    /**
     * Ad errors from both the loader and the manager arrive here and cause no action in this
     * fragment.
     */
    @Override
    public void onAdError(AdErrorEvent adErrorEvent) {

    }

    /**
     * Drives the switch between content and IMA ads on the shared player. Event types not listed
     * are ignored.
     */
    @Override
    public void onAdEvent(AdEvent adEvent) {
        switch (adEvent.getType()) {
            // The manager was initialized in onAdsManagerLoaded, and ads start only once IMA
            // reports them loaded.
            case LOADED:
                AppLog.log("AD_LOADED");
                adsManager.start();
                break;
            // Content position is saved before IMA loads the ad into the same player, so content
            // can continue from that point.
            case CONTENT_PAUSE_REQUESTED:
                AppLog.log("CONTENT_PAUSE_REQUESTED at " + playerManager.getCurrentPosition());
                resumePosition = playerManager.getCurrentPosition();
                playerManager.pause();
                break;
            // The player holds the ad media at this point, so the content is prepared again and
            // seeked to the saved position. adPlaying is cleared afterwards so the following
            // onPlaying counts as content.
            case CONTENT_RESUME_REQUESTED:
                AppLog.log("CONTENT_RESUME_REQUESTED from " + resumePosition);
                if (videoUrl != null) {
                    currentMediaUrl = videoUrl;
                    playerManager.prepare(currentMediaUrl);
                    playerManager.playFrom(resumePosition);
                }
                adPlaying = false;
                break;
            // Once every ad is done, the manager is destroyed and dropped.
            case ALL_ADS_COMPLETED:
                AppLog.log("ALL_ADS_COMPLETED");
                if (adsManager != null) {
                    adsManager.destroy();
                    adsManager = null;
                }
                break;
        }
    }

    /**
     * Registers this fragment on the new manager and initializes it. Its LOADED event then starts
     * the ads in onAdEvent.
     */
    @Override
    public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
        adsManager = adsManagerLoadedEvent.getAdsManager();
        adsManager.addAdErrorListener(this);
        adsManager.addAdEventListener(this);
        adsManager.init();
    }

    /**
     * On API 23 and up, the framework calls onAttach(Context), which attaches the listener itself,
     * so the version check keeps attachListener from running twice.
     */
    @Override
    public void onAttach(Activity activity) {
        // For api < 23
        super.onAttach(activity);
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            attachListener(activity);
        }
    }

    /**
     * Newer entry point. Its super call also reaches the Activity overload above.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attachListener(context);
    }


    /**
     * One dispatcher for every view registered with this fragment, matched by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_action_button_0:
                // Type "1", compared without case, is passed to handleActionButton, and every
                // other type goes to openActionButton. Each button uses the host entry at its own
                // index.
                if (((ProgramActivity) context).actionButtons.get(0).getType().equalsIgnoreCase("1")) {
                    ((ProgramActivity) context).handleActionButton(((ProgramActivity) context).actionButtons.get(0));
                } else {
                    ((ProgramActivity) context).openActionButton(((ProgramActivity) context).actionButtons.get(0));
                }
                break;
            case R.id.img_action_button_1:
                if (((ProgramActivity) context).actionButtons.get(1).getType().equalsIgnoreCase("1")) {
                    ((ProgramActivity) context).handleActionButton(((ProgramActivity) context).actionButtons.get(1));
                } else {
                    ((ProgramActivity) context).openActionButton(((ProgramActivity) context).actionButtons.get(1));
                }
                break;
            case R.id.img_action_button_2:
                if (((ProgramActivity) context).actionButtons.get(2).getType().equalsIgnoreCase("1")) {
                    ((ProgramActivity) context).handleActionButton(((ProgramActivity) context).actionButtons.get(2));
                } else {
                    ((ProgramActivity) context).openActionButton(((ProgramActivity) context).actionButtons.get(2));
                }
                break;
            // Both play icons toggle between pause and resume on the current media.
            case R.id.img_full_screen_play_icon:
                if (playerManager.isPlaying()) {
                    playerManager.pause();
                } else {
                    playerManager.resume();
                }
                break;
            case R.id.img_full_screen_play_icon_center:
                if (playerManager.isPlaying()) {
                    playerManager.pause();
                } else {
                    playerManager.resume();
                }
                break;
            // If the host is itself in full screen, its back handling runs first. Then the
            // fragment flips its own inline or full layout.
            case R.id.img_full_screen_toggle_button:
                if (((ProgramActivity) context).isInFullScreen) {
                    ((ProgramActivity) context).onBackPressed();
                }

                if (isFullScreen) {
                    exitFullScreen();
                } else {
                    enterFullScreen();
                }
                break;
            // Chat needs a login, and a playing video is paused before the chat opens.
            case R.id.img_program_floating_button:
                if (session.isAppLoggedIn()) {
                    if (playerManager != null && playerManager.isPlaying()) {
                        playerManager.pause();
                    }
                    ((ProgramActivity) context).openChat();
                } else {
                    ((ProgramActivity) context).showLogin();
                }
                break;
            // Opens the program's document, looking first in the public Downloads directory, then
            // in the app cache, and otherwise downloading it into the cache. With no document, it
            // shows the thumbnail full size if one exists.
            case R.id.img_program_no_video_thumbnail:
                String document = ((ProgramActivity) context).programView.getProgram().getDocument();
                if (document != null && !document.isEmpty()) {
                    // A document without "/" cannot give a file name, so the tap does nothing.
                    if (document.contains("/")) {
                        // The file name is the text after the last "/". For example,
                        // "a/b/guide.pdf" gives "guide.pdf", which is also the name onDestroy
                        // later deletes from the cache.
                        documentName = document.substring(document.lastIndexOf("/") + 1);
                        // This is the shared Downloads folder, where the context menu's download
                        // option also saves documents.
                        File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                        boolean fileExists = false;
                        if (root != null && root.list() != null) {
                            // Walks the directory listing from its last entry to its first,
                            // looking for an exact name match.
                            for (int i = root.list().length; i > 0; i--) {
                                if (root.list()[i - 1].equals(documentName)) {
                                    fileExists = true;
                                    break;
                                }
                            }
                        }
                        // A dot is required because the MIME type comes from the text starting at
                        // the last dot.
                        if (fileExists && documentName.contains(".")) {
                            Intent intentView = new Intent(Intent.ACTION_VIEW);
                            File filePath = new File(root.getAbsolutePath() + "/" + documentName);
                            // The file is given as a file URI, with the MIME type looked up from
                            // the extension including its dot, such as ".pdf".
                            intentView.setDataAndType(Uri.fromFile(filePath), AppLog.getMimeType(documentName.substring(documentName.lastIndexOf("."))));
                            intentView.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                context.startActivity(intentView);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(context, "No application found to open this file.", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            // Cached copies go through FileProvider because other apps cannot read
                            // the app's private cache by path.
                            File cacheFile = new File(context.getCacheDir(), documentName);
                            if (cacheFile != null && cacheFile.exists()) {
                                // The authority must match the provider declared for the app.
                                // FLAG_GRANT_READ_URI_PERMISSION below lets the viewer read this
                                // one file.
                                Uri fileToOpenUri = FileProvider.getUriForFile(context, getResources().getString(R.string.provider_authorities), cacheFile);
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setDataAndType(fileToOpenUri, AppLog.getMimeType(documentName.substring(documentName.lastIndexOf(".") + 1)));
                                try {
                                    context.startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    Toast.makeText(context, "No application found to open this file.", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                // Download into the cache with a progress dialog, then open it
                                final Dialog dialog = new Dialog(context);
                                // The dialog shows download progress. A touch outside does not
                                // close it, but back cancels it.
                                dialog.setContentView(R.layout.dialog_donut_progress);
                                final DonutProgress progress = (DonutProgress) dialog.findViewById(R.id.donut_progress);
                                // Only back can close it, and that path cancels the network
                                // request too.
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                // Cancelling the dialog cancels the request by its tag, the same
                                // tag set on the download below.
                                dialog.setOnCancelListener(dialogInterface -> AndroidNetworking.cancel("DOCUMENT_DOWNLOAD"));
                                // Downloads straight into the cache under documentName, so the
                                // next tap finds the cached copy until onDestroy deletes it.
                                AndroidNetworking.download(document, context.getCacheDir().getAbsolutePath(), documentName).setTag("DOCUMENT_DOWNLOAD").setPriority(Priority.HIGH).build().setDownloadProgressListener(new DownloadProgressListener() {
                                    @Override
                                    public void onProgress(long bytesDownloaded, long totalBytes) {
                                        // The percentage multiplies before dividing to keep
                                        // integer precision. For example, 512,000 of 2,048,000
                                        // bytes gives 51,200,000 / 2,048,000 = 25.
                                        progress.setProgress((int) (bytesDownloaded * 100 / totalBytes));
                                    }
                                }).startDownload(new DownloadListener() {
                                    // A failed download only closes the dialog, and nothing is
                                    // opened.
                                    @Override
                                    public void onError(ANError error) {
                                        dialog.dismiss();
                                    }

                                    // Opens the freshly cached file the same way as the
                                    // cached-file branch above.
                                    @Override
                                    public void onDownloadComplete() {
                                        dialog.dismiss();
                                        File cacheFile = new File(context.getCacheDir(), documentName);
                                        Uri fileToOpenUri = FileProvider.getUriForFile(context, getResources().getString(R.string.provider_authorities), cacheFile);
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.setDataAndType(fileToOpenUri, AppLog.getMimeType(documentName.substring(documentName.lastIndexOf(".") + 1)));
                                        try {
                                            context.startActivity(intent);
                                        } catch (ActivityNotFoundException e) {
                                            Toast.makeText(context, "No application found to open this file.", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                });
                                dialog.show();
                            }
                        }
                    }
                } else {
                    // A program with neither document nor media shows its thumbnail full size
                    // instead.
                    if (((ProgramActivity) context).programView.getProgram().getThumbnail() != null && !((ProgramActivity) context).programView.getProgram().getThumbnail().isEmpty()) {
                        ((ProgramActivity) context).showFullImage(((ProgramActivity) context).programView.getProgram().getThumbnail());
                    }
                }
                break;
            // Both the play icon and the video thumbnail start playback.
            case R.id.img_program_video_play_icon:
                startPlayback();
                break;
            case R.id.img_program_video_thumbnail:
                startPlayback();
                break;
            // Comments require a login. Otherwise the login screen is shown.
            case R.id.lyt_program_video_comment_button_wrapper:
                if (session.isAppLoggedIn()) {
                    ((ProgramActivity) context).openComments();
                } else {
                    ((ProgramActivity) context).showLogin();
                }
                break;
            // Likes are applied locally first: flag, count plus 1, the current user appended to
            // the like list, icon and label. Then the host's likeProgram is called. A second tap
            // shows a toast and the likes list.
            case R.id.lyt_program_video_like_button_wrapper:
                if (session.isAppLoggedIn()) {
                    // The flag is 0 or 1, and only an unliked program can be liked here.
                    if (((ProgramActivity) context).programView.getProgram().getIs_favorite() == 0) {
                        ((ProgramActivity) context).programView.getProgram().setIs_favorite(1);
                        ((ProgramActivity) context).programView.getProgram().setNbr_favs(((ProgramActivity) context).programView.getProgram().getNbr_favs() + 1);
                        // Builds the current user's entry for the like list from the social
                        // session.
                        FacebookFriend friend = new FacebookFriend();
                        friend.setId(socialUser.getAppUserId());
                        friend.setName(socialUser.getUserName());
                        friend.setFb_user_id(socialUser.getFacebookUserId());
                        ((ProgramActivity) context).programView.getLike_user_list().add(friend);
                        imageLoader.load(R.drawable.program_like_icon_red).fit().centerCrop().into(likeIcon);
                        likeCountText.setText(String.valueOf(((ProgramActivity) context).programView.getProgram().getNbr_favs()));
                        likeLabel.setText("Liked");
                        ((ProgramActivity) context).likeProgram();
                    } else {
                        Toast.makeText(context, "You have already liked this video", Toast.LENGTH_SHORT).show();
                        ((ProgramActivity) context).showLikes();
                    }
                } else {
                    ((ProgramActivity) context).showLogin();
                }
                break;
            // Shows the view count in a toast, singular for exactly "1", with the count string
            // used as is otherwise, and "0" when empty.
            case R.id.lyt_program_video_view_button_wrapper:
                if (((ProgramActivity) context).programView.getProgram().getNbr_views() != null && !((ProgramActivity) context).programView.getProgram().getNbr_views().isEmpty()) {
                    if (((ProgramActivity) context).programView.getProgram().getNbr_views().equals("1")) {
                        Toast.makeText(context, "1 person has viewed this", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, ((ProgramActivity) context).programView.getProgram().getNbr_views() + " people has viewed this", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "0 person has viewed this", Toast.LENGTH_SHORT).show();
                }
                break;
            // Opens the context menu registered in setListeners, whose items onCreateContextMenu
            // supplies.
            case R.id.txt_program_context_button:
                ((ProgramActivity) context).openContextMenu(contextButton);
                break;
            // Skipping logs INSERT_VIDEO with the current position, in whole seconds, as both view
            // time and skip point. The position is read after the pause and before the stop. The
            // content then continues from resumePosition and the next insert becomes pending.
            case R.id.txt_program_video_overlay_ad_skip_button:
                // user clicked on the skip button
                disableControls();
                playerManager.pause();
                // Logged here rather than in onEnded, because a skipped insert never reaches its
                // end.
                HashMap<String, String> eventData = new HashMap<>();
                eventData.put("ad_id", ((ProgramActivity) context).programView.getInsert_videos().get(insertVideoIndex).getId());
                eventData.put("video_url", ((ProgramActivity) context).programView.getInsert_videos().get(insertVideoIndex).getRecorded_video());
                eventData.put("view_time", String.valueOf(playerManager.getCurrentPosition() / MILLIS_PER_SECOND));
                eventData.put("skipped", String.valueOf(true));
                eventData.put("skipped_at", String.valueOf(playerManager.getCurrentPosition() / MILLIS_PER_SECOND));
                ((ProgramActivity) context).logAdEvent("INSERT_VIDEO", eventData);
                // The overlay for the insert is removed and the flag cleared before the content is
                // prepared again, so updateProgress treats the following ticks as content.
                playerManager.stop();
                if (overlayAdView != null) {
                    overlayAdsWrapper.removeView(overlayAdView);
                }
                // The flag is cleared before the content starts, so its onPlaying counts as
                // content rather than as the insert.
                insertVideoPlaying = false;
                skipAdButton.setVisibility(View.GONE);
                currentMediaUrl = videoUrl;
                playerManager.prepare(currentMediaUrl);
                playerManager.playFrom(resumePosition);
                nextInsertVideo();
                break;
            // Lets the user change the audio track at any time once the button is shown.
            case R.id.txt_select_track:
                showAudioTrackDialog();
                break;
        }
    }

    /**
     * On phones, rotation drives full screen: landscape enters it and portrait leaves it. This
     * callback arrives only when the activity handles configuration changes itself.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The window attributes are read before the layout change and set again afterwards.
        WindowManager.LayoutParams attrs = ((ProgramActivity) context).getWindow().getAttributes();
        // Tablets keep their layout on rotation.
        if (((ProgramActivity) context).ApiClient.getDeviceType().equals("Android/Mobile")) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                enterFullScreen();
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                exitFullScreen();
            }
        }
        ((ProgramActivity) context).getWindow().setAttributes(attrs);
    }

    /**
     * Handles the two menu items itself, download and leaderboard, and passes any other item to
     * the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean consumed = false;
        switch (item.getItemId()) {
            case R.id.option_download:
                // Downloads are allowed only when the program permits them. Otherwise a toast
                // explains the refusal.
                if (((ProgramActivity) context).programView.getProgram().isAllow_download()) {
                    String url = ((ProgramActivity) context).programView.getProgram().getDocument();
                    DownloadManager mgr = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                    Uri downloadUri = Uri.parse(url);
                    DownloadManager.Request request = new DownloadManager.Request(downloadUri);
                    // The system DownloadManager does the transfer in the background and saves
                    // under a file name guessed from the document URL.
                    String extension = MimeTypeMap.getFileExtensionFromUrl(url);
                    String fileName = URLUtil.guessFileName(((ProgramActivity) context).programView.getProgram().getDocument(), null, extension);
                    // Saved to the public Downloads folder, where a later tap on the no-video
                    // thumbnail looks first.
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                    mgr.enqueue(request);
                } else {
                    Toast.makeText(context, "Sorry you are not allowed to download this content", Toast.LENGTH_SHORT).show();
                }
                consumed = true;
                break;
            // The leaderboard requires a login, like the other social actions.
            case R.id.option_leader_board:
                if (session.isAppLoggedIn()) {
                    ((ProgramActivity) context).openLeaderboard();
                } else {
                    ((ProgramActivity) context).showLogin();
                }
                consumed = true;
                break;
        }
        // Items not handled here go to the default handling.
        if (!consumed) {
            consumed = super.onContextItemSelected(item);
        }
        return consumed;
    }

    /**
     * The item set depends on the leaderboard setting, and the host's inflater fills the menu.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The leaderboard menu variant is used only when the session enables it.
        if (session.isShowProgramLeaderBoard()) {
            ((ProgramActivity) context).getMenuInflater().inflate(R.menu.program_context_menu_leaderboard, menu);
        } else {
            ((ProgramActivity) context).getMenuInflater().inflate(R.menu.program_context_menu, menu);
        }
    }

    /**
     * The order is required: initViews finds views and the context, updateList needs the
     * RecyclerView, bindProgram fills views and builds the player, and setListeners needs the
     * player's skip button.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, and the view is returned to the framework below.
        rootView = inflater.inflate(R.layout.fragment_program_video, container, false);
        layoutInflater = inflater;
        initViews();
        updateList();
        bindProgram();
        setListeners();
        // When launched from a chat notification, the chat opens right away, or the login screen
        // if the user is signed out, pausing any playing video first.
        if (((ProgramActivity) context).launchIntent != null && ((ProgramActivity) context).launchIntent.getExtras() != null && ((ProgramActivity) context).launchIntent.getExtras().getString("notification_type") != null && ((ProgramActivity) context).launchIntent.getExtras().getString("notification_type").equals("chat")) {
            if (session.isAppLoggedIn()) {
                if (playerManager != null && playerManager.isPlaying()) {
                    playerManager.pause();
                }
                ((ProgramActivity) context).openChat();
            } else {
                ((ProgramActivity) context).showLogin();
            }
        }
        return rootView;
    }

    /**
     * Deletes the cached document, logs an ignored overlay ad, and reports where viewing stopped.
     * It then stops the 500 ms polling.
     */
    @Override
    public void onDestroy() {
        // Only the cache copy is removed, and files saved to Downloads are kept.
        if (documentName != null && !documentName.isEmpty()) {
            File cacheFile = new File(context.getCacheDir(), documentName);
            if (cacheFile.exists()) {
                cacheFile.delete();
            }
        }
        // An overlay still on screen and never answered counts as ignored.
        if (currentOverlayAd != null && !currentOverlayAd.isResponded()) {
            HashMap<String, String> eventData = new HashMap<>();
            eventData.put("ad_id", currentOverlayAd.getId());
            eventData.put("cta_type", currentOverlayAd.getAd_feed_calltoaction_type());
            eventData.put("responded", String.valueOf(false));
            ((ProgramActivity) context).logAdEvent("OVERLAY_ADS", eventData);
        }
        // Leaving during an inserted video logs it as not skipped, with its last saved position as
        // view time. An insert flag with index -1 logs neither event.
        if (insertVideoPlaying && insertVideoIndex != -1) {
            HashMap<String, String> eventData = new HashMap<>();
            eventData.put("ad_id", ((ProgramActivity) context).programView.getInsert_videos().get(insertVideoIndex).getId());
            eventData.put("video_url", ((ProgramActivity) context).programView.getInsert_videos().get(insertVideoIndex).getRecorded_video());
            eventData.put("view_time", String.valueOf(savedPosition / MILLIS_PER_SECOND));
            eventData.put("skipped", String.valueOf(false));
            eventData.put("skipped_at", String.valueOf(savedPosition / MILLIS_PER_SECOND));
            ((ProgramActivity) context).logAdEvent("INSERT_VIDEO", eventData);
        } else if (!insertVideoPlaying) {
            // Otherwise content is reported stopped at resumePosition.
            HashMap<String, String> eventData = new HashMap<>();
            eventData.put("video_url", videoUrl);
            eventData.put("video_source", "TeleTango");
            eventData.put("total_video_time", String.valueOf(totalVideoTime / MILLIS_PER_SECOND));
            eventData.put("drop_time", String.valueOf(resumePosition / MILLIS_PER_SECOND));
            ((ProgramActivity) context).logPlaybackEvent("CONTENT_PLAY_STOP", eventData);
        }
        // Without this, progressUpdater would keep reposting itself after the fragment is gone.
        handler.removeCallbacks(progressUpdater);
        super.onDestroy();
    }

    /**
     * Pauses only a playing player and remembers it, so onResume restarts playback only if the
     * pause came from here.
     */
    @Override
    public void onPause() {
        if (playerManager != null && playerManager.isPlaying()) {
            pausedOnLifecycle = true;
            playerManager.pause();
        }
        super.onPause();
    }

    /**
     * Rebuilds the player that onStop released, then resumes playback only if onPause had
     * interrupted it.
     */
    @Override
    public void onResume() {
        // initPlayer does nothing before any media was prepared. Otherwise it prepares the last
        // media and seeks without playing.
        initPlayer();
        // The flag is cleared before resuming, so one pause leads to one resume.
        if (pausedOnLifecycle) {
            if (playerManager != null) {
                pausedOnLifecycle = false;
                if (insertVideoPlaying) {
                    playerManager.playFrom(savedPosition);
                } else {
                    playerManager.playFrom(resumePosition);
                }
            } else {
                if (insertVideoPlaying) {
                    playerManager.playFrom(savedPosition);
                } else {
                    playerManager.playFrom(resumePosition);
                }
            }
        }
        super.onResume();
    }

    @Override
    public void onScrubMove(TimeBar timeBar, long position) {

    }

    @Override
    public void onScrubStart(TimeBar timeBar, long position) {

    }

    /**
     * Seeks only within content. Scrubbing during an inserted video does not change its position.
     */
    @Override
    public void onScrubStop(TimeBar timeBar, long position, boolean canceled) {
        // Canceled scrubs seek too, since only the insert flag is checked.
        if (!insertVideoPlaying) {
            playerManager.playFrom(position);
        }
    }

    /**
     * Stops the pending autostart and releases the player, dropping the reference so later null
     * checks treat it as gone until initPlayer rebuilds it.
     */
    @Override
    public void onStop() {
        // Cancelling keeps the delayed autostart from firing after the fragment has stopped.
        if (startTimer != null) {
            startTimer.cancel();
        }

        // After this, playback methods must recreate the player before use. initPlayer does that
        // in onResume.
        if (playerManager != null) {
            playerManager.release();
            playerManager = null;
        }
        super.onStop();
    }

    /**
     * Advances to the next inserted video or ends the sequence. With two inserts, the index goes
     * -1 to 0 in bindProgram, 0 to 1 after the first, and 1 to 2, which wraps to -1, after the
     * second. A null or empty list leaves the index unchanged.
     */
    void nextInsertVideo() {
        if (((ProgramActivity) context).programView.getInsert_videos() != null && !((ProgramActivity) context).programView.getInsert_videos().isEmpty()) {
            // The wrap to -1 makes checkInsertVideo stop looking for inserts.
            insertVideoIndex++;
            if (insertVideoIndex >= ((ProgramActivity) context).programView.getInsert_videos().size()) {
                insertVideoIndex = -1;
            }
        }
    }

    /**
     * Activates the track, skip and full-screen buttons once a video plays.
     */
    void enableControls() {
        selectTrackButton.setOnClickListener(this);
        skipAdButton.setOnClickListener(this);
        fullScreenToggle.setOnClickListener(this);
    }

    /**
     * Detaches only the track and skip buttons. Full screen stays usable.
     */
    void disableControls() {
        selectTrackButton.setOnClickListener(null);
        skipAdButton.setOnClickListener(null);
    }

    /**
     * Polled from updateProgress during content. It starts the pending inserted video once content
     * reaches its offset, and each insert is played only once.
     */
    void checkInsertVideo() {
        if (insertVideoIndex != -1 && !insertVideoPlaying) {
            // Fires up to a second early. For an offset of 30 s, it starts once the position
            // passes 29,000 ms. The adShown check blocks a replay after the insert ends or is
            // skipped.
            if ((playerManager.getCurrentPosition() + MILLIS_PER_SECOND) > (((ProgramActivity) context).programView.getInsert_videos().get(insertVideoIndex).getStart_offset_secs() * MILLIS_PER_SECOND) && !((ProgramActivity) context).programView.getInsert_videos().get(insertVideoIndex).isAdShown()) {
                disableControls();
                if (playerManager.isPlaying()) {
                    playerManager.pause();
                }
                if (overlayAdView != null) {
                    overlayAdsWrapper.removeView(overlayAdView);
                }
                // Set after pausing the content, so the pause is still treated as a content pause.
                insertVideoPlaying = true;
                ((ProgramActivity) context).programView.getInsert_videos().get(insertVideoIndex).setAdShown(true);
                // The inserted video replaces the content media in the shared player and starts
                // from 0. resumePosition keeps the content point.
                currentMediaUrl = ((ProgramActivity) context).programView.getInsert_videos().get(insertVideoIndex).getRecorded_video();
                playerManager.prepare(currentMediaUrl);
                playerManager.playFrom(0);
            }
        }
    }

    /**
     * Picks the overlay list of the inserted video or the content, and handles the first ad whose
     * window (offset, offset + duration) in seconds contains the position. Each ad is shown once.
     * For offset 10 and duration 5, a position of 10,500 ms shows it, and 14,200 ms is in the last
     * second, so it is removed.
     */
    void checkOverlayAds() {
        // Overlays follow whichever media plays, so positions are compared against that media's
        // own timeline.
        if (insertVideoPlaying) {
            if (((ProgramActivity) context).programView.getInsert_videos().get(insertVideoIndex).getOverlay_ads_list() != null) {
                for (int i = 0; i < ((ProgramActivity) context).programView.getInsert_videos().get(insertVideoIndex).getOverlay_ads_list().size(); i = i + 1) {
                    // Strictly after the offset. A position of exactly offset × 1000 does not open
                    // the window.
                    if (playerManager.getCurrentPosition() > (((ProgramActivity) context).programView.getInsert_videos().get(insertVideoIndex).getOverlay_ads_list().get(i).getAd_feed_offsetsecs() * MILLIS_PER_SECOND)) {
                        // Before the window's end. Matching this and the check above makes this ad
                        // the one handled on this tick.
                        if (playerManager.getCurrentPosition() < ((((ProgramActivity) context).programView.getInsert_videos().get(insertVideoIndex).getOverlay_ads_list().get(i).getAd_feed_offsetsecs() + ((ProgramActivity) context).programView.getInsert_videos().get(insertVideoIndex).getOverlay_ads_list().get(i).getAd_feed_duration()) * MILLIS_PER_SECOND)) {
                            // Within the final second of the window, the view is removed.
                            // removeOverlayAd also logs a non-response, unless the ad was
                            // answered.
                            if ((playerManager.getCurrentPosition() + MILLIS_PER_SECOND) > ((((ProgramActivity) context).programView.getInsert_videos().get(insertVideoIndex).getOverlay_ads_list().get(i).getAd_feed_offsetsecs() + ((ProgramActivity) context).programView.getInsert_videos().get(insertVideoIndex).getOverlay_ads_list().get(i).getAd_feed_duration()) * MILLIS_PER_SECOND)) {
                                if (overlayAdView != null) {
                                    // Answered ads were already logged, so the view is just taken
                                    // off.
                                    if (((ProgramActivity) context).programView.getInsert_videos().get(insertVideoIndex).getOverlay_ads_list().get(i).isResponded()) {
                                        overlayAdsWrapper.removeView(overlayAdView);
                                    } else {
                                        removeOverlayAd(((ProgramActivity) context).programView.getInsert_videos().get(insertVideoIndex).getOverlay_ads_list().get(i));
                                    }
                                }
                            } else {
                                // Marked shown before display, so later ticks inside the same
                                // window don't add it again. Any other overlay still on screen is
                                // removed first.
                                if (!((ProgramActivity) context).programView.getInsert_videos().get(insertVideoIndex).getOverlay_ads_list().get(i).isAdShown()) {
                                    ((ProgramActivity) context).programView.getInsert_videos().get(insertVideoIndex).getOverlay_ads_list().get(i).setAdShown(true);
                                    if (overlayAdView != null) {
                                        overlayAdsWrapper.removeView(overlayAdView);
                                    }
                                    currentOverlayAd = ((ProgramActivity) context).programView.getInsert_videos().get(insertVideoIndex).getOverlay_ads_list().get(i);
                                    showOverlayAd(((ProgramActivity) context).programView.getInsert_videos().get(insertVideoIndex).getOverlay_ads_list().get(i));
                                }
                            }
                            // Only one overlay is handled per tick. Later ads wait until this
                            // window has passed.
                            break;
                        }
                    }
                }
            }
        } else {
            // Same windowing as above, applied to the program's own overlay list during content.
            if (((ProgramActivity) context).programView.getProgram().getOverlay_ads_list() != null) {
                for (int i = 0; i < ((ProgramActivity) context).programView.getProgram().getOverlay_ads_list().size(); i = i + 1) {
                    if (playerManager.getCurrentPosition() > (((ProgramActivity) context).programView.getProgram().getOverlay_ads_list().get(i).getAd_feed_offsetsecs() * MILLIS_PER_SECOND)) {
                        if (playerManager.getCurrentPosition() < ((((ProgramActivity) context).programView.getProgram().getOverlay_ads_list().get(i).getAd_feed_offsetsecs() + ((ProgramActivity) context).programView.getProgram().getOverlay_ads_list().get(i).getAd_feed_duration()) * MILLIS_PER_SECOND)) {
                            if ((playerManager.getCurrentPosition() + MILLIS_PER_SECOND) > ((((ProgramActivity) context).programView.getProgram().getOverlay_ads_list().get(i).getAd_feed_offsetsecs() + ((ProgramActivity) context).programView.getProgram().getOverlay_ads_list().get(i).getAd_feed_duration()) * MILLIS_PER_SECOND)) {
                                if (overlayAdView != null) {
                                    if (((ProgramActivity) context).programView.getProgram().getOverlay_ads_list().get(i).isResponded()) {
                                        overlayAdsWrapper.removeView(overlayAdView);
                                    } else {
                                        removeOverlayAd(((ProgramActivity) context).programView.getProgram().getOverlay_ads_list().get(i));
                                    }
                                }
                            } else {
                                if (!((ProgramActivity) context).programView.getProgram().getOverlay_ads_list().get(i).isAdShown()) {
                                    ((ProgramActivity) context).programView.getProgram().getOverlay_ads_list().get(i).setAdShown(true);
                                    if (overlayAdView != null) {
                                        overlayAdsWrapper.removeView(overlayAdView);
                                    }
                                    currentOverlayAd = ((ProgramActivity) context).programView.getProgram().getOverlay_ads_list().get(i);
                                    showOverlayAd(((ProgramActivity) context).programView.getProgram().getOverlay_ads_list().get(i));
                                }
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Feature 2014 turns on the expandable synopsis menu. Without the feature, the menu button is
     * hidden.
     */
    private void setupMenu() {
        menuLayout = (RelativeLayout) rootView.findViewById(R.id.menu_layout);
        menuButton = (ImageView) rootView.findViewById(R.id.iv_menu_button);

        // The synopsis here goes through the same image-tag removal as the tablet synopsis in
        // bindProgram.
        if (((ProgramActivity) context).featureAccess.isFeatureEnabled(2014)) {
            setMenuLayoutVisible(true);
            menuButton.setBackgroundResource(R.drawable.ff_down_arrow);
            synopsisText = (TextView) rootView.findViewById(R.id.txt_synopsis);
            viewMoreLabel = (TextView) rootView.findViewById(R.id.txt_view_more_label);
            // "View more" shows only when the program has a separate description. Tapping the
            // synopsis text opens the description either way.
            if (((ProgramActivity) context).programView.getProgram().isHas_description()) {
                viewMoreLabel.setVisibility(View.VISIBLE);
                viewMoreLabel.setOnClickListener(viewMoreClickListener);
            } else {
                viewMoreLabel.setVisibility(View.GONE);
            }
            synopsisText.setOnClickListener(viewMoreClickListener);
            menuButton.setOnClickListener(toggleMenuClickListener);
            // The image-tag pattern and fromHtml mode match the tablet synopsis rendering.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                synopsisText.setText(Html.fromHtml(((ProgramActivity) context).programView.getProgram().getSynopsis().replaceAll("<img.+?/(img)*>", ""), Html.FROM_HTML_MODE_LEGACY));
            } else {
                synopsisText.setText(Html.fromHtml(((ProgramActivity) context).programView.getProgram().getSynopsis().replaceAll("<img.+?/(img)*>", "")));
            }
        } else {
            // The listener is attached even though the button is hidden.
            if (menuButton != null) {
                menuButton.setVisibility(View.GONE);
                menuButton.setOnClickListener(menuButtonClickListener);
            }
        }
    }

    private void setMenuLayoutVisible(boolean show) {
        if (menuLayout != null) {
            if (show) {
                menuLayout.setVisibility(View.VISIBLE);
            } else {
                menuLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Flips the synopsis panel and swaps the arrow: visible becomes hidden with a down arrow, and
     * hidden becomes visible with an up arrow.
     */
    private void toggleSynopsis() {
        if (synopsisContainer != null) {
            if (synopsisContainer.getVisibility() == View.VISIBLE) {
                synopsisContainer.setVisibility(View.GONE);
                menuButton.setBackgroundResource(R.drawable.ff_down_arrow);
            } else {
                synopsisContainer.setVisibility(View.VISIBLE);
                menuButton.setBackgroundResource(R.drawable.up_arrow);
            }
        }
    }

    /**
     * Called from startPlayback only when setupIma created the SDK factory.
     */
    private void loadAds() {
        requestAds(adTagUrl);
    }

    /**
     * Starts content from the beginning. A YouTube watch link opens the external YouTube player
     * instead. With only inserted videos and no content URL, nothing starts here.
     */
    private void startPlayback() {
        if (((ProgramActivity) context).programView.getInsert_videos() != null && !((ProgramActivity) context).programView.getInsert_videos().isEmpty() || videoUrl != null && !videoUrl.isEmpty()) {
            Log.d("abc", "c");
            // Only full watch URLs take this path. Other youtube.com links go to the ExoPlayer
            // branch.
            if (videoUrl != null && videoUrl.startsWith("https://www.youtube.com/watch")) {
                Log.d("abc", "d");
                // The id is the text after the watch prefix minus its first three characters. For
                // example, "?v=abc123" gives "abc123". The intent autoplays from 0 outside
                // lightbox mode.
                startActivity(YouTubeStandalonePlayer.createVideoIntent(getActivity(), context.getResources().getString(R.string.google_api_key), videoUrl.split("https://www.youtube.com/watch")[1].substring(3), 0, true, false));
            } else if (videoUrl != null) {
                // Content starts at 0 in the inline player, so the thumbnail and play icon are
                // hidden.
                Log.d("abc", "e");
                thumbnail.setVisibility(View.GONE);
                playIcon.setVisibility(View.GONE);
                insertVideoPlaying = false;
                currentMediaUrl = videoUrl;
                // The player may have been released in onStop, so it is rebuilt before use.
                if (playerManager == null) {
                    initPlayer();
                }
                playerManager.prepare(currentMediaUrl);
                playerManager.playFrom(0);
                // IMA ads are requested alongside the content, and CONTENT_PAUSE_REQUESTED later
                // hands the player to them.
                if (imaSdkFactory != null) {
                    loadAds();
                }
                // Removing first keeps exactly one updater in the queue, however many times
                // playback restarts.
                handler.removeCallbacks(progressUpdater);
                handler.post(progressUpdater);
            }
        }
        Log.d("abc", "f");
    }

    /**
     * Rebuilds the shared player for the last prepared media and binds it to the view. It seeks to
     * the saved position of whichever media was active, without starting playback.
     */
    private void initPlayer() {
        // Nothing was ever prepared, so there is no player to rebuild.
        if (currentMediaUrl != null) {
            playerManager = ExoPlayerManager.getInstance();
            playerManager.init(context, this);
            playerManager.getPlayer().setVolume(1);
            playerView.setPlayer(playerManager.getPlayer());
            playerManager.prepare(currentMediaUrl);
            // The insert flag decides which saved position applies.
            if (insertVideoPlaying) {
                playerManager.seekTo(savedPosition);
            } else {
                playerManager.seekTo(resumePosition);
            }
        }
    }

    /**
     * Runs every 500 ms through progressUpdater. During an insert it manages the skip button and
     * the insert's overlays. During content it hides the skip button, manages the content overlays
     * and checks for the next insert. A released player makes it a no-op.
     */
    private void updateProgress() {
        if (playerManager != null) {
            if (insertVideoPlaying) {
                // A skip_after of 0 or less means the insert cannot be skipped. For skip_after 5,
                // a position of 6,000 ms gives 6 > 5 and reveals the button, while 5,900 ms gives
                // 5, which does not.
                if (((ProgramActivity) context).programView.getInsert_videos().get(insertVideoIndex).getSkip_after() > 0 && (((int) playerManager.getCurrentPosition()) / MILLIS_PER_SECOND) > ((ProgramActivity) context).programView.getInsert_videos().get(insertVideoIndex).getSkip_after()) {
                    if (skipAdButton.getVisibility() == View.GONE) {
                        skipAdButton.setVisibility(View.VISIBLE);
                    }
                }
                // Overlays run only when the insert defines a list.
                if (((ProgramActivity) context).programView.getInsert_videos().get(insertVideoIndex).getOverlay_ads_list() != null) {
                    checkOverlayAds();
                }
            } else {
                // Keeps the skip button hidden during content on every tick.
                skipAdButton.setVisibility(View.GONE);

                if (((ProgramActivity) context).programView.getProgram().getOverlay_ads_list() != null) {
                    checkOverlayAds();
                }
                // Runs after the overlay check, so a content overlay may be shown on the same tick
                // the insert starts.
                checkInsertVideo();
            }
        }
    }

    /**
     * Reposts itself every 500 ms on the main thread until onDestroy removes it. startPlayback
     * posts it, dropping a post from an earlier start so only one runs.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            // The repost is unconditional, so polling continues while paused or after onStop.
            // updateProgress's null check makes those ticks do nothing until onDestroy removes the
            // runnable.
            handler.postDelayed(progressUpdater, 500);
        }
    };
}
