/*
 * Runs the program screen: it fetches the program view for the stored program id, splits it into
 * action buttons and feed rows, and places ProgramVideoFragment, which reads those public lists
 * and calls back here for user actions. Answers from ApiClient reach onApiSuccess or onApiError
 * keyed by the id passed to callApi, while chat loads and sends use their own listeners. Chat
 * state (conversations, attachment, chatType, friendsPostShown) is shared with FriendsPostFragment
 * and is fed both by local broadcasts and by server loads. Twitter calls run on background threads
 * and hand results back through runOnUiThread; searched tweets are appended after the feed rows
 * and the fragment is told to update its list.
 */
package com.bralalia.android.mobile.activity;

import android.Manifest;
import android.app.Dialog;
import android.arch.lifecycle.Lifecycle;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.bralalia.android.just_local_tango.mobile.R;
import com.bralalia.android.mobile.adapter.ProgramListAdapter;
import com.bralalia.android.mobile.callback.ApiResponseListener;
import com.bralalia.android.mobile.callback.TweetListener;
import com.bralalia.android.mobile.model.ActionButton;
import com.bralalia.android.mobile.model.Conversation;
import com.bralalia.android.mobile.model.FacebookFriend;
import com.bralalia.android.mobile.model.FeedItem;
import com.bralalia.android.mobile.model.ProgramView;
import com.bralalia.android.mobile.upload.FriendsPostFragment;
import com.bralalia.android.mobile.upload.ProgramVideoFragment;
import com.bralalia.android.mobile.util.FilePathUtils;
import com.bralalia.android.mobile.util.TeleTangoTwitterActivity;
import com.bralalia.android.mobile.util.TweetMediaExtractor;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import twitter4j.Query;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * The program screen: loads the program view for the stored program id and hosts
 * ProgramVideoFragment, which calls back here for login, likes, comments, the leaderboard, action
 * buttons and the playback and ad event logs.
 */
public class ProgramActivity extends BaseActivity implements ProgramVideoFragment.VideoPlaybackControlListener, ApiResponseListener {

    /**
     * Bundle key for the program view saved as Gson JSON, so a recreated screen can rebuild its
     * lists without another request.
     */
    private static final String SAVED_PROGRAM_VIEW = " Save_Instance_State_Data";
    /**
     * onRequestPermissionsResult matches 120, and onActivityResult matches 121 and 122 for image
     * and video picks and 123 for the Twitter sign-in result.
     */
    static final int REQUEST_CHAT_STORAGE = 120, REQUEST_CHAT_IMAGE = 121, REQUEST_CHAT_VIDEO = 122, REQUEST_TWITTER_LOGIN = 123;

    public ProgramView programView;
    public ArrayList<ActionButton> actionButtons = new ArrayList<>();
    /**
     * The feed rows, their row types (ProgramListAdapter.TYPE_*) and what every row's actions need
     * (program_id).
     */
    public ArrayList<FeedItem> mixedListData = new ArrayList<>();
    /**
     * mixedListTypes runs parallel to mixedListData: entry i of one describes entry i of the
     * other, so every add or remove must touch both, as fillLists and showTweets do.
     */
    public ArrayList<Integer> mixedListTypes = new ArrayList<>();
    public HashMap<String, String> mixedListExtras = new HashMap<>();
    public Intent launchIntent;
    public boolean isInFullScreen = false;
    /**
     * Set only in showProgram and null before that, which onBackPressed and showTweets check.
     */
    ProgramVideoFragment videoFragment;
    public ArrayList<Conversation> conversations = new ArrayList<>();
    /**
     * pickAttachment opens the video picker only for "video/mp4" and the image picker for any
     * other value, null included; sendMessage sends it with the file.
     */
    public String attachmentMimeType;
    public String chatType = "friendsprogram";
    /** Local path of the picked file the next message carries (null when none). */
    public String attachment;
    /**
     * Set by openChat; the receiver and refreshChat only touch friendsPostFragment while this is
     * true.
     */
    public boolean friendsPostShown = false;
    FriendsPostFragment friendsPostFragment;
    /**
     * Set by a pushed message while the chat is closed, and consumed by openChat to light the
     * new-message icon.
     */
    boolean newChatMessage = false;
    Twitter twitter;
    /**
     * Kept between postToTwitter and finishTwitterLogin, since the verifier must be exchanged
     * against this same request token.
     */
    RequestToken twitterRequestToken;
    /**
     * The text waiting to be posted once an access token exists.
     */
    String pendingTweet;
    List<Status> tweets = new ArrayList<>();
    /**
     * The FeedItems the last showTweets call added, kept so the next call removes exactly those
     * before adding fresh ones.
     */
    ArrayList<FeedItem> tweetRows = new ArrayList<>();
    TweetMediaExtractor tweetMedia;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_program);
        launchIntent = getIntent();
        // Runs after launchIntent is set because initChat reads the conversation extra from it.
        initChat();
        // Notifications name the program in the intent; every other opener stores it first.
        if (launchIntent.getStringExtra("program_id") != null) {
            AppPreferences.setProgramId(launchIntent.getStringExtra("program_id"));
        }
        // Only the "Android/Mobile" device type is locked to portrait; any other keeps the default
        // orientation.
        if (ApiClient.getDeviceType().equals("Android/Mobile")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The restored path rebuilds programView and the lists with no network call; onResume then
        // places the fragment if the container holds none.
        if (savedInstanceState != null && savedInstanceState.getString(SAVED_PROGRAM_VIEW) != null) {
            programView = gson.fromJson(savedInstanceState.getString(SAVED_PROGRAM_VIEW), ProgramView.class);
            fillLists();
        } else {
            loadProgramView();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (programView != null) {
            outState.putString(SAVED_PROGRAM_VIEW, gson.toJson(programView));
        }
    }

    void loadProgramView() {
        HashMap<String, String> params = programParams();
        // rule_ids passes through from the intent, or as an empty string when absent.
        params.put("rule_ids", launchIntent.getStringExtra("rule_ids") != null ? launchIntent.getStringExtra("rule_ids") : "");
        // The 100 returns as the api argument of onApiSuccess and onApiError, which routes the
        // answer.
        ApiClient.callApi(100, params, this, "API_PROGRAM_VIEW_TAG");
    }

    /**
     * Each call builds a fresh map, so every request carries the program id stored at that moment
     * and callers can add keys without affecting others.
     */
    HashMap<String, String> programParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("program_id", AppPreferences.getProgramId());
        return params;
    }

    /**
     * Splits the program view into the action buttons and the feed rows the fragment reads.
     */
    void fillLists() {
        actionButtons = programView.getAction_buttons();
        // New lists replace the earlier ones, so rows from a previous load, tweet rows included,
        // are dropped.
        mixedListData = new ArrayList<>();
        mixedListTypes = new ArrayList<>();
        for (FeedItem item : programView.getFeed()) {
            mixedListData.add(item);
            mixedListTypes.add(ProgramListAdapter.typeOf(item.getType()));
        }
        // Taken from the loaded program, not from preferences.
        mixedListExtras.put("program_id", programView.getProgram().getId());
    }

    void showProgram() {
        videoFragment = new ProgramVideoFragment();
        getFragmentManager().beginTransaction().replace(R.id.lyt_program_fragment_container, videoFragment).commit();
        // Runs the replace at once, so the fragment's view exists before bindActionButtons is
        // called next.
        getFragmentManager().executePendingTransactions();
        videoFragment.bindActionButtons();
    }

    public void showDescription() {
        // The pattern removes img tags so only text shows: "<p>Hi<img src='a.png'/></p>" becomes
        // "<p>Hi</p>", and a null synopsis gives an empty message.
        String synopsis = programView.getProgram().getSynopsis() != null ? programView.getProgram().getSynopsis().replaceAll("<img.+?/(img)*>", "") : "";
        new AlertDialog.Builder(this)
                .setTitle(Html.fromHtml(programView.getProgram().getName()))
                .setMessage(Html.fromHtml(synopsis))
                .setPositiveButton("OK", null)
                .show();
    }

    public void showFullImage(String url) {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_full_image);
        ImageView image = (ImageView) dialog.findViewById(R.id.img_full_image);
        // Picasso loads in the background and fills the view when done, so the dialog opens at
        // once and the image appears later.
        Picasso.with(this).load(url).into(image);
        dialog.show();
    }

    public void likeProgram() {
        // Only the program id is sent; onApiSuccess has no 101 branch, so a successful like shows
        // nothing.
        ApiClient.callApi(101, programParams(), this, "API_PROGRAM_LIKE_TAG");
    }

    public void showLikes() {
        // Answered in onApiSuccess as 102; 103 and 105 below likewise show their answers as list
        // dialogs.
        ApiClient.callApi(102, programParams(), this, "API_PROGRAM_LIKES_TAG");
    }

    public void openComments() {
        ApiClient.callApi(103, programParams(), this, "API_PROGRAM_COMMENTS_TAG");
    }

    public void openLeaderboard() {
        ApiClient.callApi(105, programParams(), this, "API_PROGRAM_LEADERBOARD_TAG");
    }

    /**
     * Type "1" buttons are answered by the server in place.
     */
    public void handleActionButton(ActionButton button) {
        HashMap<String, String> params = programParams();
        params.put("button_id", button.getId());
        // The answer returns as 106, whose JSON string is parsed for its responseMessage and
        // toasted.
        ApiClient.callApi(106, params, this, "API_PROGRAM_ACTION_BUTTON_TAG");
    }

    public void openActionButton(ActionButton button) {
        Intent intent = new Intent(this, TeleTangoWebViewActivity.class);
        // The button's url opens in the in-app web view rather than going to the server.
        intent.putExtra("url", button.getUrl());
        startActivity(intent);
    }

    public void logPlaybackEvent(String type, HashMap<String, String> data) {
        // Playback and ad events both go through eventParams, so each carries the program id plus
        // the player's values.
        ApiClient.logEvent(type, eventParams(data));
    }

    public void logAdEvent(String type, HashMap<String, String> data) {
        ApiClient.logEvent(type, eventParams(data));
    }

    /**
     * A value the player did not have (e.g. no video url) is sent empty.
     */
    HashMap<String, String> eventParams(HashMap<String, String> data) {
        HashMap<String, String> params = programParams();
        for (String key : data.keySet()) {
            // Keys from data overwrite the base map; e.g. {"position":"30","url":null} becomes
            // program_id plus "position":"30" and "url":"".
            params.put(key, data.get(key) != null ? data.get(key) : "");
        }
        return params;
    }

    void showList(String title, ArrayList<String> rows) {
        new AlertDialog.Builder(this).setTitle(title).setItems(rows.toArray(new String[0]), null).setPositiveButton("OK", null).show();
    }

    @Override
    public void onApiProgress(int api, long progress, long total) {
    }

    @Override
    public void onApiSuccess(int api, Object response) {
        switch (api) {
            case 100:
                // A screen that was left takes no answer; one in the background shows it in onResume.
                if (isFinishing() || isDestroyed()) {
                    break;
                }
                programView = (ProgramView) response;
                fillLists();
                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    showProgram();
                }
                // Called after fillLists, so tweet rows land after the feed rows.
                loadTweets();
                break;
            case 102:
                ArrayList<String> names = new ArrayList<>();
                // 102, 103 and 105 each read their answer as a ProgramView and use only the list
                // they need.
                for (FacebookFriend friend : ((ProgramView) response).getLike_user_list()) {
                    names.add(friend.getName());
                }
                showList("Likes", names);
                break;
            case 103:
                ArrayList<String> comments = new ArrayList<>();
                for (FeedItem comment : ((ProgramView) response).getFeed()) {
                    comments.add(comment.getName() + ": " + comment.getText());
                }
                showList("Comments", comments);
                break;
            case 105:
                ArrayList<String> rows = new ArrayList<>();
                ArrayList<FeedItem> leaderboard = ((ProgramView) response).getLeaderboard();
                for (int i = 0; i < leaderboard.size(); i++) {
                    // Positions are numbered from one in list order: entry 0 with name X and score
                    // 40 reads "1. X - 40".
                    rows.add((i + 1) + ". " + leaderboard.get(i).getName() + " - " + leaderboard.get(i).getScore());
                }
                showList("Leaderboard", rows);
                break;
            case 106:
                // Unlike the other answers, 106 arrives as a raw JSON string and is parsed here.
                Toast.makeText(this, gson.fromJson((String) response, JsonObject.class).get("responseMessage").getAsString(), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onApiError(int api, String error) {
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
        // A failed program load closes the screen since it has nothing to show; other failures
        // only toast.
        if (api == 100) {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The empty-container check keeps a resume from stacking a second fragment, and places the
        // one deferred when the answer came while paused.
        if (programView != null && getFragmentManager().findFragmentById(R.id.lyt_program_fragment_container) == null) {
            showProgram();
        }
    }

    @Override
    public void onVideoPlaybackStarted() {
        // The screen stays on only between playback start and stop.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onVideoPlaybackStopped() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onBackPressed() {
        // Back first leaves full screen, then closes the chat, and only then leaves the screen.
        if (videoFragment != null && videoFragment.isFullScreen) {
            videoFragment.exitFullScreen();
        } else if (friendsPostShown) {
            getFragmentManager().beginTransaction().remove(friendsPostFragment).commit();
            // Runs the removal now rather than on a later pass.
            getFragmentManager().executePendingTransactions();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * A chat message of this screen's program pushed while the screen is on top: it goes into the
     * open chat, which lights its new-message icon, or waits for the chat to open.
     */
    BroadcastReceiver chatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The fixed message value and a program id equal to the stored one must both match, so
            // pushes for other programs are ignored.
            if ("local_broadcast_chat_notification".equals(intent.getStringExtra("message"))
                    && AppPreferences.getProgramId().equals(intent.getStringExtra("program_id"))) {
                conversations.add(gson.fromJson(intent.getStringExtra("conversation"), Conversation.class));
                if (friendsPostShown) {
                    friendsPostFragment.refreshPosts();
                    friendsPostFragment.showNotificationIcon();
                } else {
                    newChatMessage = true;
                }
            }
        }
    };

    /** Registers the chat receiver and takes the message a chat notification was opened with. */
    void initChat() {
        // A local broadcast stays within this app's process; onDestroy unregisters the same
        // receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(chatReceiver, new IntentFilter("teletango_local_broadcast"));
        if ("chat".equals(launchIntent.getStringExtra("notification_type")) && launchIntent.getStringExtra("conversation") != null) {
            // This message stays until loadConversations replaces the whole list.
            conversations.add(gson.fromJson(launchIntent.getStringExtra("conversation"), Conversation.class));
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(chatReceiver);
        super.onDestroy();
    }

    /**
     * Shows the chat over the program (the caller has paused playback); back closes it. With
     * feature 2004 the chat loads its conversation itself.
     */
    public void openChat() {
        // The same chatType is sent by loadConversations and sendMessage, so both address the same
        // chat.
        chatType = featureAccess.isFeatureEnabled(2004) ? "chat" : "friendsprogram";
        friendsPostShown = true;
        friendsPostFragment = new FriendsPostFragment();
        // Added over the whole content view instead of replacing the program fragment, which stays
        // underneath.
        getFragmentManager().beginTransaction().add(android.R.id.content, friendsPostFragment).commit();
        if (!featureAccess.isFeatureEnabled(2004)) {
            loadConversations();
        }
        if (newChatMessage) {
            newChatMessage = false;
            // commit is asynchronous, so post waits until the fragment's view exists before
            // lighting the icon.
            getWindow().getDecorView().post(() -> friendsPostFragment.showNotificationIcon());
        }
    }

    void refreshChat() {
        if (friendsPostShown) {
            friendsPostFragment.refreshPosts();
        }
    }

    public void loadConversations() {
        HashMap<String, String> params = programParams();
        params.put("chat_type", chatType);
        ApiClient.callApi(120, params, new ApiResponseListener() {
            @Override
            public void onApiProgress(int api, long progress, long total) {
            }

            @Override
            public void onApiSuccess(int api, Object response) {
                conversations.clear();
                // The answer is a Conversation array; clear and addAll keep the same list
                // instance.
                conversations.addAll(Arrays.asList((Conversation[]) response));
                refreshChat();
            }

            @Override
            public void onApiError(int api, String error) {
                Toast.makeText(ProgramActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        }, "API_CHAT_CONVERSATIONS_TAG");
    }

    /**
     * Shows the message at once (without the sent check) and replaces it with the one the server
     * stored.
     */
    public void sendMessage(String message) {
        HashMap<String, String> params = programParams();
        params.put("chat_type", chatType);
        params.put("text", message);
        JsonObject local = new JsonObject();
        local.addProperty("name", preferences.getUserName());
        local.addProperty("text", message);
        local.addProperty("is_mine", true);
        // Cleared once added, so the next message carries no file unless a new one is picked.
        if (attachment != null) {
            params.put("fileToUpload", attachment);
            params.put("mime_type", attachmentMimeType);
            local.addProperty("mime_type", attachmentMimeType);
            // The local copy points at the file on disk so it can be shown before the upload ends.
            local.addProperty("url", Uri.fromFile(new File(attachment)).toString());
            local.addProperty("thumbnail", Uri.fromFile(new File(attachment)).toString());
            attachment = null;
        }
        // Kept final so both callbacks can find this placeholder in the list.
        final Conversation sent = gson.fromJson(local, Conversation.class);
        conversations.add(sent);
        refreshChat();
        ApiClient.callApi(121, params, new ApiResponseListener() {
            @Override
            public void onApiProgress(int api, long progress, long total) {
            }

            @Override
            public void onApiSuccess(int api, Object response) {
                // indexOf finds the placeholder by equals; a negative index, e.g. after
                // loadConversations cleared the list, skips the swap.
                if (conversations.indexOf(sent) >= 0) {
                    conversations.set(conversations.indexOf(sent), (Conversation) response);
                    refreshChat();
                }
            }

            @Override
            public void onApiError(int api, String error) {
                // On failure the placeholder goes, so the chat does not keep showing an unsent
                // message.
                conversations.remove(sent);
                refreshChat();
                Toast.makeText(ProgramActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        }, "API_CHAT_SEND_TAG");
    }

    public void requestStoragePermission() {
        // With the permission the picker opens at once; otherwise the request's result opens it in
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            pickAttachment();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CHAT_STORAGE);
        }
    }

    void pickAttachment() {
        if ("video/mp4".equals(attachmentMimeType)) {
            pickVideo();
        } else {
            pickImage();
        }
    }

    public void pickImage() {
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_CHAT_IMAGE);
    }

    public void pickVideo() {
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI), REQUEST_CHAT_VIDEO);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults can be empty when the request is interrupted; only the first entry is
        // checked because one permission is requested.
        if (requestCode == REQUEST_CHAT_STORAGE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            pickAttachment();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or sign-in returns without changing anything.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_CHAT_IMAGE || requestCode == REQUEST_CHAT_VIDEO) {
            // The picked content uri becomes a local path, which sendMessage then uploads.
            attachment = FilePathUtils.getPath(this, data.getData());
        } else if (requestCode == REQUEST_TWITTER_LOGIN) {
            finishTwitterLogin(data.getStringExtra("oauth_verifier"));
        }
    }

    /** twitter4j pointed at the server's Twitter API, with the app's consumer key. */
    Twitter twitterClient(boolean applicationOnly) {
        // Every endpoint hangs off getBaseUrl() plus "twitter/", e.g. REST calls go to that base
        // plus "1.1/".
        String base = preferences.getBaseUrl() + "twitter/";
        ConfigurationBuilder config = new ConfigurationBuilder()
                .setOAuthConsumerKey(getString(R.string.twitter_consumer_key))
                .setOAuthConsumerSecret(getString(R.string.twitter_consumer_secret))
                .setRestBaseURL(base + "1.1/")
                .setOAuthRequestTokenURL(base + "oauth/request_token")
                .setOAuthAuthorizationURL(base + "oauth/authorize")
                .setOAuthAccessTokenURL(base + "oauth/access_token")
                .setOAuthAuthenticationURL(base + "oauth/authenticate")
                .setOAuth2TokenURL(base + "oauth2/token")
                .setApplicationOnlyAuthEnabled(applicationOnly);
        // true turns on application-only OAuth2, used by loadTweets for search; false keeps the
        // user sign-in flow used for posting.
        return new TwitterFactory(config.build()).getInstance();
    }

    /** Posts with the kept Twitter token; without one, the user signs in first. */
    public void postToTwitter(final String text) {
        final SharedPreferences tokens = getSharedPreferences("Twitter", MODE_PRIVATE);
        pendingTweet = text;
        // Network calls may not run on the main thread, so they run here and UI steps go through
        // runOnUiThread.
        new Thread(() -> {
            try {
                twitter = twitterClient(false);
                // A stored token skips sign-in and posts directly.
                if (tokens.getString("oauth_token", null) != null) {
                    twitter.setOAuthAccessToken(new AccessToken(tokens.getString("oauth_token", null), tokens.getString("oauth_token_secret", null)));
                    postTweet();
                } else {
                    // The sign-in screen returns oauth_verifier through onActivityResult with
                    // REQUEST_TWITTER_LOGIN, and finishTwitterLogin exchanges it.
                    twitterRequestToken = twitter.getOAuthRequestToken(preferences.getTwitterCallbackUrl());
                    runOnUiThread(() -> {
                        Intent intent = new Intent(this, TeleTangoTwitterActivity.class);
                        // RequestToken builds its URL from twitter4j's global settings, so it is built here.
                        intent.putExtra("URL", preferences.getBaseUrl() + "twitter/oauth/authenticate?oauth_token=" + twitterRequestToken.getToken());
                        startActivityForResult(intent, REQUEST_TWITTER_LOGIN);
                    });
                }
            } catch (TwitterException e) {
                showTwitterError(e);
            }
        }).start();
    }

    void finishTwitterLogin(final String verifier) {
        new Thread(() -> {
            try {
                // Needs twitter and twitterRequestToken as set by postToTwitter in this same
                // screen instance.
                AccessToken token = twitter.getOAuthAccessToken(twitterRequestToken, verifier);
                // commit writes synchronously, which this background thread allows; later posts
                // then skip sign-in.
                getSharedPreferences("Twitter", MODE_PRIVATE).edit().putString("oauth_token", token.getToken()).putString("oauth_token_secret", token.getTokenSecret()).commit();
                postTweet();
            } catch (TwitterException e) {
                showTwitterError(e);
            }
        }).start();
    }

    void postTweet() throws TwitterException {
        // Runs on the caller's background thread and lets TwitterException reach that caller's
        // catch.
        twitter.updateStatus(pendingTweet);
        runOnUiThread(() -> Toast.makeText(this, "Posted to Twitter", Toast.LENGTH_SHORT).show());
    }

    void showTwitterError(final TwitterException e) {
        // Twitter's own error message is preferred, with the exception message as fallback.
        runOnUiThread(() -> Toast.makeText(this, e.getErrorMessage() != null ? e.getErrorMessage() : e.getMessage(), Toast.LENGTH_SHORT).show());
    }

    /** Searches the program's Twitter query (e.g. its hashtag) with the app's own sign-in. */
    public void loadTweets() {
        final String query = programView.getProgram().getTwitter();
        // A program with no query, or one of blanks only, skips the search.
        if (query == null || query.trim().isEmpty()) {
            return;
        }
        new Thread(() -> {
            try {
                Twitter search = twitterClient(true);
                // The app-only bearer token must be fetched before search can be called.
                search.getOAuth2Token();
                final List<Status> found = search.search(new Query(query)).getTweets();
                // Only the tweets of the first result page are used.
                runOnUiThread(() -> tweetListener.onTweetsLoaded(found));
            } catch (TwitterException e) {
                runOnUiThread(() -> tweetListener.onError(e.getStatusCode(), e.getErrorMessage() != null ? e.getErrorMessage() : e.getMessage()));
            }
        }).start();
    }

    TweetListener tweetListener = new TweetListener() {
        @Override
        public void onTweetsLoaded(List<Status> loaded) {
            tweets = loaded;
            tweetMedia = new TweetMediaExtractor(loaded);
            // The extractor reports each image it finds through this same listener's
            // onStatusChanged, which rebuilds the tweet rows.
            tweetMedia.listener = this;
            tweetMedia.processStatuses();
            showTweets();
        }

        @Override
        public void onError(int status_code, String status_message) {
            Toast.makeText(ProgramActivity.this, status_message, Toast.LENGTH_SHORT).show();
        }

        /** A tweet's image was found on its linked page. */
        @Override
        public void onStatusChanged(int status_code, String status_message) {
            showTweets();
        }
    };

    /** Puts the tweets, with the images found so far, after the program's feed rows. */
    void showTweets() {
        for (FeedItem row : tweetRows) {
            int index = mixedListData.indexOf(row);
            // Removing by the same index from both lists keeps them aligned.
            if (index >= 0) {
                mixedListData.remove(index);
                mixedListTypes.remove(index);
            }
        }
        tweetRows.clear();
        // Times are formatted in the device's default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (Status status : tweets) {
            JsonObject row = new JsonObject();
            row.addProperty("id", String.valueOf(status.getId()));
            row.addProperty("type", "tweet");
            row.addProperty("name", status.getUser().getName());
            row.addProperty("profile_pic_url", status.getUser().getProfileImageURL());
            row.addProperty("text", status.getText());
            row.addProperty("created", format.format(status.getCreatedAt()));
            // getUrls maps a tweet id to its image url; a tweet not yet resolved gets null, stored
            // as JSON null.
            row.addProperty("attachment_url", tweetMedia.getUrls().get(status.getId()));
            row.addProperty("nbr_retweets", status.getRetweetCount());
            FeedItem item = gson.fromJson(row, FeedItem.class);
            tweetRows.add(item);
            mixedListData.add(item);
            mixedListTypes.add(ProgramListAdapter.TYPE_TWEET);
        }
        if (videoFragment != null) {
            // The fragment redraws from the shared lists, which now hold the new tweet rows.
            videoFragment.updateList();
        }
    }
}
