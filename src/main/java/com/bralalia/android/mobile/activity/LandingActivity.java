/*
 * Runs the main landing screen, a sliding-up panel with two sides: the collapsed side shows
 * LandingFragment, and the expanded side holds a back stack of other screens such as lounge
 * programs, search, upload, schedule, notifications and coupons. Lounge data comes from API 32 and
 * is kept in loungeResponse. Each reply is patched by buildChannelList with extra Schedule and ALL
 * channels, checked by validateSelection, written to the AdServerDatabaseHelper cache and then
 * announced to the ActivityCallback listener. initViews and onResume read that cache back before
 * any network reply arrives. The chosen channel, its colors and three saved selection positions
 * live in AppPreferences, which reloadLounge, applyChannelSettings, buildChannelList and
 * loadLounge all share. Lifecycle order matters: onPostCreate runs initViews before any fragment
 * is shown, and showProgramFragment waits until the activity is resumed.
 */
package com.bralalia.android.mobile.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bralalia.android.just_local_tango.mobile.R;
import com.bralalia.android.mobile.callback.ActivityCallback;
import com.bralalia.android.mobile.callback.ApiResponseListener;
import com.bralalia.android.mobile.model.Channel;
import com.bralalia.android.mobile.model.GamificationUserwallResponse;
import com.bralalia.android.mobile.model.GetProfileResponse;
import com.bralalia.android.mobile.model.LandingConfig;
import com.bralalia.android.mobile.model.LoungeResponse;
import com.bralalia.android.mobile.upload.AddClassifiedFragment;
import com.bralalia.android.mobile.upload.AdvancedSearchFragment;
import com.bralalia.android.mobile.upload.CouponsFragment;
import com.bralalia.android.mobile.upload.EpgFragment;
import com.bralalia.android.mobile.upload.FriendsPanelFragment;
import com.bralalia.android.mobile.upload.LandingFragment;
import com.bralalia.android.mobile.upload.LoungeDescriptionFragment;
import com.bralalia.android.mobile.upload.LoungeProgramFragment;
import com.bralalia.android.mobile.upload.NotificationFragment;
import com.bralalia.android.mobile.upload.SearchFragment;
import com.bralalia.android.mobile.upload.UploadFragment;
import com.bralalia.android.mobile.services.UploadFileService;
import com.bralalia.android.mobile.util.AdServerDatabaseHelper;
import com.bralalia.android.mobile.util.AppLog;
import com.bralalia.android.mobile.util.AppUtils;
import com.bralalia.android.mobile.util.ProgressHelper;
import com.bralalia.android.mobile.util.ToastHelper;
import com.facebook.login.LoginManager;
import com.google.gson.Gson;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import tourguide.tourguide.TourGuide;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives, keyed by API number in onApiSuccess and onApiError, the replies to every call it
 * starts with itself as listener, and follows the panel through PanelSlideListener, where only
 * onPanelStateChanged acts.
 */
public class LandingActivity extends BaseActivity implements ApiResponseListener, SlidingUpPanelLayout.PanelSlideListener {
    /**
     * storagePermissionCode pairs requestStorageAccess with onRequestPermissionsResult, and
     * mapRequestCode pairs openMapPicker with onActivityResult.
     */
    final int storagePermissionCode = 122;
    final int locationPermissionCode = 124;
    final int mapRequestCode = 408;
    /**
     * Status values passed to progressHelper.updateStatus: uploadStartCode on the reply to API 41,
     * and uploadDoneCode on either success or failure of API 52.
     */
    final int uploadStartCode = 101;
    final int uploadDoneCode = 102;
    /**
     * Values compared with drawerState in onBackPressed to decide which drawer toggle to call.
     */
    public final String drawerOpenLeft = "drawer_open_left";
    public final String drawerOpenRight = "drawer_open_right";
    /**
     * Cache of lounge replies keyed by the lounge filter category name; written only when a reply
     * has at least one channel.
     */
    public AdServerDatabaseHelper cacheStore;
    /**
     * Latest lounge data, from the network or the cache; null until one of them supplies it, and
     * buildChannelList and validateSelection assume it is set.
     */
    public LoungeResponse loungeResponse;
    public String drawerState;
    public int sessionHours = 2;
    /**
     * Paging values sent by loadLounge. reloadLounge and the channel-notification path reset
     * pageNumber and loadedCount to 0, and each lounge success adds 6 to loadedCount, so two
     * replies after a reset give 12.
     */
    public int pageNumber = 0;
    public int pageSize = 15;
    public int loadedCount = 0;
    public int defaultMode = 1;
    /**
     * isReady is set by onChannelsLoaded. isLoading is true while an API 32 request is out and
     * makes loadLounge drop further calls until onApiSuccess or onApiError clears it.
     */
    public boolean isReady;
    public boolean isLoading;
    /**
     * Computed after sessionHours, which is declared earlier and so already holds 2: 2 * 60 * 60 *
     * 1000 = 7,200,000 ms. onCreate recomputes it as 3,600,000 ms for mobile devices, where
     * sessionHours becomes 1.
     */
    public long sessionTimeoutMillis = sessionHours * 60 * 60 * 1000;
    public int maxPageSize = 20;
    /**
     * Found in initViews; onBackPressed finishes at once when it is still null.
     */
    public SlidingUpPanelLayout slidingPanel;
    /**
     * Text from the API 61 reply; showDescriptionFragment pushes nothing while it is null.
     */
    public String description;
    /**
     * Set from the API 86 reply before the listener is told with onDataLoaded.
     */
    public GetProfileResponse profileResponse;
    // Landing screen settings (title) from the lounge response; empty until one is loaded.
    public LandingConfig landingConfig = new LandingConfig();
    /**
     * Cleaned up when onBackPressed collapses the panel, if one has been set.
     */
    public TourGuide tourGuide;
    Context activityContext;
    /**
     * Time of the last back press that reached the exit check. It starts at 0, so the first press
     * always shows the exit hint.
     */
    long lastBackPressTime;
    /**
     * Registered by setLandingListener; every use here is null-checked, so calls made before
     * registration are dropped.
     */
    ActivityCallback listener;
    /**
     * Filter from the last requestStorageAccess, replayed to openMediaPicker once the storage
     * permission is granted.
     */
    String pendingMediaFilter;
    /**
     * Set once in initViews to the current time in milliseconds, and sent with every lounge page
     * request and with the check-out event, so both carry the same value.
     */
    long uniqueId;
    /**
     * initViews sets both coordinates to -500.0, and the map result falls back to the same value;
     * onActivityResult compares latitude with it to see whether a coordinate has arrived.
     */
    double latitude;
    double longitude;
    /**
     * Created anew by submitListing; the replies to API 41 and 52 update it only when it is not
     * null.
     */
    ProgressHelper progressHelper;
    /**
     * The LandingFragment currently in the landing wrapper; showLandingFragment replaces it, and
     * it is removed when the panel expands.
     */
    private LandingFragment loungeFragment;
    /**
     * isResumed is true between onResume and onPause. pendingOtherFragment records a
     * showProgramFragment call made while not resumed, so that onResume can repeat it.
     */
    private boolean isResumed, pendingOtherFragment;

    /**
     * Logs a lounge check-in event with a fixed program id and name. It is called once from
     * onPostCreate, and checkOutFromLounge later sends the matching check-out with the same
     * program fields.
     */
    private void checkInToLounge() {
        HashMap<String, String> params = new HashMap<>();
        params.put("program_id", "1");
        params.put("program_name", "Lounge");
        ApiClient.logEvent("CHECK_IN_TO_PROGRAM", params);
    }

    /**
     * Cancel has no listener, so it only dismisses the dialog.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton("OK", listener).setNegativeButton("Cancel", null).create().show();
    }

    /**
     * Builds the API 32 request from the saved lounge filter and the paging fields; the reply
     * arrives in onApiSuccess or onApiError under case 32.
     */
    public void loadLounge() {
        // Calls made while a request is out are dropped, not queued.
        if (!isLoading) {
            isLoading = true;
            HashMap<String, String> params = new HashMap<>();
            params.put("app", preferences.getAppId());
            params.put("terminal", ApiClient.getDeviceType());
            // The category is sent only when set; an empty name means no category filter.
            if (!AppPreferences.getLoungeFilterCategoryName().isEmpty()) {
                params.put("category", AppPreferences.getLoungeFilterCategoryName());
            }
            if (!AppPreferences.getLoungeFilterChannelId().isEmpty()) {
                // "-1" is the id buildChannelList gives its fallback top-level ALL channel, so
                // this asks for all channels and sends no channel id.
                if (AppPreferences.getLoungeFilterChannelId().equals("-1")) {
                    params.put("all_channel_data", "1");
                } else {
                    // A sub-channel ALL entry carries its parent's id, so a saved id "7" named ALL
                    // sends all_subchannel_data=1 with channel_id=7, while any other name sends 0.
                    if (AppPreferences.getLoungeFilterChannelName().equals("ALL")) {
                        params.put("all_subchannel_data", "1");
                    } else {
                        params.put("all_subchannel_data", "0");
                    }
                    params.put("channel_id", AppPreferences.getLoungeFilterChannelId());
                    params.put("channel_name", AppPreferences.getLoungeFilterChannelName());
                }
            }
            // Page values go out as decimal strings; with the defaults the first request carries
            // page_number=0 and page_size=15.
            params.put("page_number", String.valueOf(pageNumber));
            params.put("page_size", String.valueOf(pageSize));
            params.put("unique_id", String.valueOf(uniqueId));
            // The tag is what reloadLounge and the notification path pass to stopApiByTag to
            // cancel this request.
            ApiClient.callApi(32, params, this, "API_LOUNGE_TAG");
        }
    }

    /**
     * Empties the program list in place; does nothing before any lounge data exists.
     */
    public void clearLoungePrograms() {
        if (loungeResponse != null) {
            loungeResponse.getLoungePrograms().clear();
        }
    }

    /**
     * Runs on each fresh API 32 reply before validateSelection and changes loungeResponse in
     * place. It may append a Schedule channel and insert ALL channels at the top of the main list
     * and of sub-channel lists, then copies the name and colors of the channel matching the saved
     * filter id into AppPreferences. A null channel list skips everything, including the color
     * update.
     */
    void buildChannelList() {
        if (loungeResponse.getChannels() != null) {
            if (featureAccess.isFeatureEnabled(2002)) {
                // The Schedule entry gets id "00", which reloadLounge checks to show EpgFragment
                // instead of loading programs. It is appended, so it stays the last main channel.
                Channel epgChannel = new Channel();
                epgChannel.setId("00");
                epgChannel.setName("Schedule");
                epgChannel.setIs_default("0");
                epgChannel.setBackground_color_start("591B61");
                epgChannel.setBackground_color_center("591B61");
                epgChannel.setBackground_color_end("591B61");
                epgChannel.setProgram_title_color("591B61");
                epgChannel.setLounge_header_background_color("591B61");
                epgChannel.setCategory("");
                epgChannel.setLogo_url("https://media.example/webroot/images/epg_icon.png");
                loungeResponse.getChannels().add(epgChannel);
            }
            if (AppPreferences.isShowChannelAll()) {
                Channel channel = new Channel();
                try {
                    // Top-level ALL settings come from a JSON string in preferences. Bad JSON or
                    // any missing key drops to the catch block, which sets every field again from
                    // built-in values, including id "-1" and name ALL.
                    JSONObject jsonObject = new JSONObject(AppPreferences.getChannelAllSettings());
                    channel.setId(jsonObject.getString("id"));
                    channel.setName(jsonObject.getString("name"));
                    channel.setIs_default(jsonObject.getString("is_default"));
                    channel.setBackground_color_start(jsonObject.getString("background_color_start"));
                    channel.setBackground_color_center(jsonObject.getString("background_color_center"));
                    channel.setBackground_color_end(jsonObject.getString("background_color_end"));
                    channel.setProgram_title_color(jsonObject.getString("program_title_color"));
                    channel.setLounge_header_background_color(jsonObject.getString("lounge_header_background_color"));
                    channel.setLounge_channel_title_text_color(jsonObject.getString("lounge_channel_title_text_color"));
                    channel.setChannel_bouquet_color_code(jsonObject.getString("channel_bouquet_color_code"));
                    channel.setLayout_type(jsonObject.getString("layout_type"));
                    channel.setTime_reference(jsonObject.getString("time_reference"));
                    channel.setLocation_reference(jsonObject.getString("location_reference"));
                    channel.setCategory(jsonObject.getString("category"));
                    channel.setLogo_url(jsonObject.getString("logo_url"));
                    channel.setShow_posted_by(jsonObject.getBoolean("show_posted_by"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    channel.setId("-1");
                    channel.setName("ALL");
                    channel.setIs_default("1");
                    channel.setBackground_color_start(getResources().getString(R.string.channel_all_color));
                    channel.setBackground_color_center(getResources().getString(R.string.channel_all_color));
                    channel.setBackground_color_end(getResources().getString(R.string.channel_all_color));
                    channel.setProgram_title_color(getResources().getString(R.string.channel_all_color));
                    channel.setLounge_header_background_color(getResources().getString(R.string.channel_all_color));
                    channel.setLounge_channel_title_text_color("FFFFFF");
                    channel.setChannel_bouquet_color_code(getResources().getString(R.string.channel_all_color));
                    channel.setLayout_type(getResources().getString(R.string.channel_all_layout_type));
                    channel.setTime_reference("0");
                    channel.setLocation_reference("0");
                    channel.setCategory("");
                    channel.setLogo_url(getResources().getString(R.string.channel_all_image_url));
                    channel.setShow_posted_by(false);
                }
                // Inserted at index 0 so ALL comes first; the Schedule entry appended above moves
                // one place right but stays last.
                loungeResponse.getChannels().add(0, channel);
            }
            // Adding ALL Channel in sub channel
            if (AppPreferences.isShowSubChannelAll()) {
                // Each main channel with sub-channels gets its own ALL entry at index 0 of that
                // list, copying the parent's id and style. For example, a parent with id "7" and
                // two sub-channels ends with three, the first named ALL with id "7".
                for (int mainChannelPosition = 0; mainChannelPosition < loungeResponse.getChannels().size(); mainChannelPosition++) {
                    if (loungeResponse.getChannels().get(mainChannelPosition).getSubChannels() != null && !loungeResponse.getChannels().get(mainChannelPosition).getSubChannels().isEmpty()) {
                        Channel channel = new Channel();
                        channel.setId(loungeResponse.getChannels().get(mainChannelPosition).getId());
                        channel.setName("ALL");
                        channel.setIs_default("1");
                        channel.setBackground_color_start(loungeResponse.getChannels().get(mainChannelPosition).getBackground_color_start());
                        channel.setBackground_color_center(loungeResponse.getChannels().get(mainChannelPosition).getBackground_color_center());
                        channel.setBackground_color_end(loungeResponse.getChannels().get(mainChannelPosition).getBackground_color_end());
                        channel.setProgram_title_color(loungeResponse.getChannels().get(mainChannelPosition).getProgram_title_color());
                        channel.setLounge_header_background_color(loungeResponse.getChannels().get(mainChannelPosition).getLounge_header_background_color());
                        channel.setLounge_channel_title_text_color(loungeResponse.getChannels().get(mainChannelPosition).getLounge_channel_title_text_color());
                        channel.setChannel_bouquet_color_code(loungeResponse.getChannels().get(mainChannelPosition).getChannel_bouquet_color_code());
                        channel.setLayout_type(loungeResponse.getChannels().get(mainChannelPosition).getLayout_type());
                        channel.setTime_reference(loungeResponse.getChannels().get(mainChannelPosition).getTime_reference());
                        channel.setLocation_reference(loungeResponse.getChannels().get(mainChannelPosition).getLocation_reference());
                        channel.setCategory(loungeResponse.getChannels().get(mainChannelPosition).getCategory());
                        channel.setLogo_url(loungeResponse.getChannels().get(mainChannelPosition).getLogo_url());
                        channel.setShow_posted_by(loungeResponse.getChannels().get(mainChannelPosition).isShow_posted_by());
                        loungeResponse.getChannels().get(mainChannelPosition).getSubChannels().add(0, channel);
                        // Adding ALL channel in subchannel's subchannel.
                        for (int subChannelPosition = 0; subChannelPosition < loungeResponse.getChannels().get(mainChannelPosition).getSubChannels().size(); subChannelPosition++) {
                            if (loungeResponse.getChannels().get(mainChannelPosition).getSubChannels().get(subChannelPosition).getSubChannels() != null && !loungeResponse.getChannels().get(mainChannelPosition).getSubChannels().get(subChannelPosition).getSubChannels().isEmpty()) {
                                Channel channel1 = new Channel();
                                channel1.setId(loungeResponse.getChannels().get(mainChannelPosition).getSubChannels().get(subChannelPosition).getId());
                                channel1.setName("ALL");
                                channel1.setIs_default("1");
                                channel1.setBackground_color_start(loungeResponse.getChannels().get(mainChannelPosition).getBackground_color_start());
                                channel1.setBackground_color_center(loungeResponse.getChannels().get(mainChannelPosition).getBackground_color_center());
                                channel1.setBackground_color_end(loungeResponse.getChannels().get(mainChannelPosition).getBackground_color_end());
                                channel1.setProgram_title_color(loungeResponse.getChannels().get(mainChannelPosition).getProgram_title_color());
                                channel1.setLounge_header_background_color(loungeResponse.getChannels().get(mainChannelPosition).getLounge_header_background_color());
                                channel1.setLounge_channel_title_text_color(loungeResponse.getChannels().get(mainChannelPosition).getLounge_channel_title_text_color());
                                channel1.setChannel_bouquet_color_code(loungeResponse.getChannels().get(mainChannelPosition).getChannel_bouquet_color_code());
                                channel1.setLayout_type(loungeResponse.getChannels().get(mainChannelPosition).getLayout_type());
                                channel1.setTime_reference(loungeResponse.getChannels().get(mainChannelPosition).getTime_reference());
                                channel1.setLocation_reference(loungeResponse.getChannels().get(mainChannelPosition).getLocation_reference());
                                channel1.setCategory(loungeResponse.getChannels().get(mainChannelPosition).getCategory());
                                channel1.setLogo_url("https://s3-ap-southeast-1.amazonaws.com/ott-transcoded-data/images/QDJqQiQ2qRZr-1467102026073-F0p2Ct2FDBCE.png");
                                channel1.setShow_posted_by(loungeResponse.getChannels().get(mainChannelPosition).isShow_posted_by());
                                loungeResponse.getChannels().get(mainChannelPosition).getSubChannels().get(subChannelPosition).getSubChannels().add(0, channel1);
                            }
                        }
                    }
                }
            }
            // Defaults kept when no channel matches the saved filter id.
            String bgColorStart = "cccccc";
            String bgColorCenter = "ffffff";
            String bgColorEnd = "cccccc";
            String bgHeaderColor = "cccccc";
            String programTitleColor = "000000";
            boolean showPostedBy = false;
            // Looks for the entry whose id equals the saved filter channel id at the deepest level
            // under each branch. A main channel with sub-channels is never compared itself, only
            // through its children, such as its ALL entry with the same id. Each break leaves only
            // the innermost loop, so the walk goes on and a later match overwrites the values
            // found earlier.
            for (int mainChannelPosition = 0; mainChannelPosition < loungeResponse.getChannels().size(); mainChannelPosition++) {
                if (loungeResponse.getChannels().get(mainChannelPosition).getSubChannels() != null && !loungeResponse.getChannels().get(mainChannelPosition).getSubChannels().isEmpty()) {
                    for (int subChannelPosition = 0; subChannelPosition < loungeResponse.getChannels().get(mainChannelPosition).getSubChannels().size(); subChannelPosition++) {
                        if (loungeResponse.getChannels().get(mainChannelPosition).getSubChannels().get(subChannelPosition).getSubChannels() != null && !loungeResponse.getChannels().get(mainChannelPosition).getSubChannels().get(subChannelPosition).getSubChannels().isEmpty()) {
                            for (int subSubChannelPosition = 0; subSubChannelPosition < loungeResponse.getChannels().get(mainChannelPosition).getSubChannels().get(subChannelPosition).getSubChannels().size(); subSubChannelPosition++) {
                                if (loungeResponse.getChannels().get(mainChannelPosition).getSubChannels().get(subChannelPosition).getSubChannels().get(subSubChannelPosition).getId().equals(AppPreferences.getLoungeFilterChannelId())) {
                                    AppPreferences.setLoungeFilterChannelName(loungeResponse.getChannels().get(mainChannelPosition).getSubChannels().get(subChannelPosition).getSubChannels().get(subSubChannelPosition).getName());
                                    bgColorStart = loungeResponse.getChannels().get(mainChannelPosition).getSubChannels().get(subChannelPosition).getSubChannels().get(subSubChannelPosition).getBackground_color_start();
                                    bgColorCenter = loungeResponse.getChannels().get(mainChannelPosition).getSubChannels().get(subChannelPosition).getSubChannels().get(subSubChannelPosition).getBackground_color_center();
                                    bgColorEnd = loungeResponse.getChannels().get(mainChannelPosition).getSubChannels().get(subChannelPosition).getSubChannels().get(subSubChannelPosition).getBackground_color_end();
                                    bgHeaderColor = loungeResponse.getChannels().get(mainChannelPosition).getSubChannels().get(subChannelPosition).getSubChannels().get(subSubChannelPosition).getLounge_header_background_color();
                                    programTitleColor = loungeResponse.getChannels().get(mainChannelPosition).getSubChannels().get(subChannelPosition).getSubChannels().get(subSubChannelPosition).getProgram_title_color();
                                    showPostedBy = loungeResponse.getChannels().get(mainChannelPosition).getSubChannels().get(subChannelPosition).getSubChannels().get(subSubChannelPosition).isShow_posted_by();
                                    break;
                                }
                            }
                        } else {
                            if (loungeResponse.getChannels().get(mainChannelPosition).getSubChannels().get(subChannelPosition).getId().equals(AppPreferences.getLoungeFilterChannelId())) {
                                AppPreferences.setLoungeFilterChannelName(loungeResponse.getChannels().get(mainChannelPosition).getSubChannels().get(subChannelPosition).getName());
                                bgColorStart = loungeResponse.getChannels().get(mainChannelPosition).getSubChannels().get(subChannelPosition).getBackground_color_start();
                                bgColorCenter = loungeResponse.getChannels().get(mainChannelPosition).getSubChannels().get(subChannelPosition).getBackground_color_center();
                                bgColorEnd = loungeResponse.getChannels().get(mainChannelPosition).getSubChannels().get(subChannelPosition).getBackground_color_end();
                                bgHeaderColor = loungeResponse.getChannels().get(mainChannelPosition).getSubChannels().get(subChannelPosition).getLounge_header_background_color();
                                programTitleColor = loungeResponse.getChannels().get(mainChannelPosition).getSubChannels().get(subChannelPosition).getProgram_title_color();
                                showPostedBy = loungeResponse.getChannels().get(mainChannelPosition).getSubChannels().get(subChannelPosition).isShow_posted_by();
                                break;
                            }
                        }
                    }
                } else {
                    if (loungeResponse.getChannels().get(mainChannelPosition).getId().equals(AppPreferences.getLoungeFilterChannelId())) {
                        AppPreferences.setLoungeFilterChannelName(loungeResponse.getChannels().get(mainChannelPosition).getName());
                        bgColorStart = loungeResponse.getChannels().get(mainChannelPosition).getBackground_color_start();
                        bgColorCenter = loungeResponse.getChannels().get(mainChannelPosition).getBackground_color_center();
                        bgColorEnd = loungeResponse.getChannels().get(mainChannelPosition).getBackground_color_end();
                        bgHeaderColor = loungeResponse.getChannels().get(mainChannelPosition).getLounge_header_background_color();
                        programTitleColor = loungeResponse.getChannels().get(mainChannelPosition).getProgram_title_color();
                        showPostedBy = loungeResponse.getChannels().get(mainChannelPosition).isShow_posted_by();
                        break;
                    }
                }
            }
            // Written even when nothing matched, so a filter id that is missing from the list
            // resets these to the defaults above.
            AppPreferences.setActivityBackgroundGradientColorCenter(bgColorCenter);
            AppPreferences.setActivityBackgroundGradientColorEnd(bgColorEnd);
            AppPreferences.setActivityBackgroundGradientColorStart(bgColorStart);
            AppPreferences.setActivityHeaderColor(bgHeaderColor);
            AppPreferences.setLoungeProgramTitleTextColor(programTitleColor);
            AppPreferences.setShowPostedBy(showPostedBy);
        }
    }

    /**
     * Sends the device's ANDROID_ID as API 13. Its success branch in onApiSuccess logs the user
     * out of the app, the API client and the Facebook login.
     */
    public void sendDeviceId() {
        HashMap<String, String> params = new HashMap<>();
        String deviceId = Settings.Secure.getString(appContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        params.put("uuid", deviceId);
        ApiClient.callApi(13, params, this, "");
    }

    @Override
    public void onApiProgress(int api, long progress, long total) {
    }

    /**
     * Dispatches on the API number. The progress dialog is dismissed first for every reply,
     * including numbers that have no case.
     */
    @Override
    public void onApiSuccess(int api, Object response) {
        AppUtils.dismissProgressDialog();
        switch (api) {
            case 13:
                AppPreferences.setAppLoggedIn(false);
                ApiClient.logoutUser();
                LoginManager.getInstance().logOut();
                AppPreferences.setFacebookLoggedIn(false);
                // With login mandatory, the activity closes after logout; otherwise the program
                // list is shown again.
                if (AppPreferences.isLoginMandatory()) {
                    finish();
                } else {
                    showProgramFragment();
                }
                Toast.makeText(appContext, "Logout Successful", Toast.LENGTH_SHORT).show();
                break;
            case 32:
                isLoading = false;
                // A fresh reply replaces loungeResponse whole, so ALL and Schedule entries from an
                // earlier buildChannelList do not pile up.
                loungeResponse = (LoungeResponse) response;
                if (loungeResponse.getLanding_config() != null) {
                    landingConfig = loungeResponse.getLanding_config();
                }
                // Adds 6 per reply, whatever the page size.
                loadedCount = (loadedCount + 6);
                // The order matters: buildChannelList adds the extra channels before
                // validateSelection checks the saved positions against the list sizes.
                buildChannelList();
                validateSelection();
                // An empty reply does not replace a cached entry. The stored JSON already holds
                // the added entries, which initViews and restoreLoungeData read back without
                // calling buildChannelList.
                if (loungeResponse.getChannels() != null && !loungeResponse.getChannels().isEmpty()) {
                    cacheStore.saveLoungeResponse(AppPreferences.getLoungeFilterCategoryName(), gson.toJson(loungeResponse));
                }
                if (listener != null) {
                    listener.onDataLoaded(api);
                }
                break;
            case 41:
                // Replies to 41 and 52 move the progress only when submitListing has created a
                // helper.
                if (progressHelper != null) {
                    progressHelper.updateStatus(uploadStartCode);
                }
                break;
            case 52:
                Toast.makeText(appContext, "Your content has been uploaded\uD83D\uDE0A", Toast.LENGTH_SHORT).show();
                if (progressHelper != null) {
                    progressHelper.updateStatus(uploadDoneCode);
                }
                break;
            case 61:
                // The reply is taken as the description text and shown at once.
                description = (String) response;
                showDescriptionFragment();
                break;
            case 86:
                profileResponse = (GetProfileResponse) response;
                if (listener != null) {
                    listener.onDataLoaded(api);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onApiError(int api, String error) {
        AppUtils.dismissProgressDialog();
        switch (api) {
            case 32:
                isLoading = false;
                break;
            case 52:
                // A failed upload gets the same final status, uploadDoneCode, as a successful one.
                Toast.makeText(appContext, "Oh! Snap \uD83D\uDE14 Something went wrong", Toast.LENGTH_SHORT).show();
                if (progressHelper != null) {
                    progressHelper.updateStatus(uploadDoneCode);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Tells the panel which RecyclerView scrolls inside it; slidingPanel must already be set by
     * initViews.
     */
    public void setScrollableView(RecyclerView rv) {
        slidingPanel.setScrollableView(rv);
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
    }

    /**
     * Collapsing recreates the landing fragment, and showLandingFragment also pops the whole back
     * stack. Expanding locks panel dragging, tells the listener and removes the landing fragment.
     * Other states, such as dragging, change nothing.
     */
    @Override
    public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
        if (newState.equals(SlidingUpPanelLayout.PanelState.COLLAPSED)) {
            slidingPanel.setTouchEnabled(true);
            showLandingFragment();
        } else if (newState.equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
            // With touch off, the panel can only be moved from code, as onBackPressed and the show
            // methods do.
            slidingPanel.setTouchEnabled(false);
            if (listener != null) {
                listener.onPanelExpanded();
            }
            if (loungeFragment != null) {
                getFragmentManager().beginTransaction().remove(loungeFragment).commit();
            }
        }
    }

    /**
     * Only one listener is held; a later call replaces the earlier one.
     */
    public void setLandingListener(ActivityCallback listener) {
        this.listener = listener;
    }

    /**
     * Copies a channel's id, name, style and flags into AppPreferences, where loadLounge and the
     * screens read the current channel. reloadLounge calls it once per selection level, so a
     * deeper level overrides its parent.
     */
    public void applyChannelSettings(Channel activeChannel) {
        AppPreferences.setLoungeFilterChannelName(activeChannel.getName());
        AppPreferences.setLoungeFilterChannelId(activeChannel.getId());
        AppPreferences.setActivityBackgroundGradientColorCenter(activeChannel.getBackground_color_center());
        AppPreferences.setActivityBackgroundGradientColorEnd(activeChannel.getBackground_color_end());
        AppPreferences.setActivityBackgroundGradientColorStart(activeChannel.getBackground_color_start());
        AppPreferences.setActivityHeaderColor(activeChannel.getLounge_header_background_color());
        AppPreferences.setLoungeProgramTitleTextColor(activeChannel.getLounge_channel_title_text_color());
        // Flags count as on only for the exact string "1"; null or any other value turns them off.
        if (activeChannel.getTime_reference() != null && activeChannel.getTime_reference().equals("1")) {
            AppPreferences.setShowTimeText(true);
        } else {
            AppPreferences.setShowTimeText(false);
        }
        if (activeChannel.getUser_uploadable() != null && activeChannel.getUser_uploadable().equals("1")) {
            AppPreferences.setShowLoungeUploadButton(true);
        } else {
            AppPreferences.setShowLoungeUploadButton(false);
        }
        // A null category is stored as empty, which loadLounge then leaves out of the request.
        if (activeChannel.getCategory() != null) {
            AppPreferences.setLoungeFilterCategoryName(activeChannel.getCategory());
        } else {
            AppPreferences.setLoungeFilterCategoryName("");
        }
        // A null or empty layout type falls back to BRICK_WALL.
        if (activeChannel.getLayout_type() != null && !activeChannel.getLayout_type().isEmpty()) {
            AppPreferences.setLoungeLayoutType(activeChannel.getLayout_type());
        } else {
            AppPreferences.setLoungeLayoutType("BRICK_WALL");
        }
    }

    /**
     * The filter is kept so the picker can be reopened with it once the permission is granted. Below
     * API 23, permissions are granted at install time, so the picker opens directly.
     */
    public void requestStorageAccess(String filter) {
        pendingMediaFilter = filter;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                if (listener != null) {
                    listener.openMediaPicker(filter);
                }
            } else {
                // The system permission dialog appears only after the user taps OK here; the
                // answer comes back through onRequestPermissionsResult under
                // storagePermissionCode.
                showConfirmDialog("Please allow to access media files", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(LandingActivity.this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, storagePermissionCode);
                    }
                });
            }
        } else {
            if (listener != null) {
                listener.openMediaPicker(filter);
            }
        }
    }

    /**
     * Creates a new progress helper before sending API 52, so the later replies update this helper
     * rather than an older one.
     */
    public void submitListing(HashMap<String, String> params) {
        progressHelper = new ProgressHelper(appContext, "File upload in progress");
        ApiClient.callApi(52, params, this, "API_EDIT_LISTING_TAG");
    }

    /**
     * The program id is saved even when offline, when only the internet alert appears;
     * ProgramActivity receives rule_ids as an extra.
     */
    public void openProgram(String programId, String ruleIds) {
        AppPreferences.setProgramId(programId);
        if (!AppUtils.isNetworkUnavailable(this)) {
            Intent programIntent = new Intent(appContext, ProgramActivity.class);
            programIntent.putExtra("rule_ids", ruleIds);
            startActivity(programIntent);
        } else {
            AppUtils.showInternetAlert(this);
        }
    }

    /**
     * The result comes back to onActivityResult under mapRequestCode; set_new_address is passed
     * through to MapsActivity.
     */
    public void openMapPicker(boolean setNewAddress) {
        Intent mapIntent = new Intent(activityContext, MapsActivity.class);
        mapIntent.putExtra("set_new_address", setNewAddress);
        startActivityForResult(mapIntent, mapRequestCode);
    }

    /**
     * Called by LandingFragment once its channel grid is built.
     */
    public void onChannelsLoaded() {
        isReady = true;
    }

    /**
     * Paints the window's decor view, behind all content, with the given packed color int.
     */
    public void setWindowBackground(int bottomColor) {
        getWindow().getDecorView().setBackgroundColor(bottomColor);
    }

    /**
     * Starts over for the saved selection: cancels any running lounge call, resets paging, empties
     * the programs, then applies channel settings level by level. Nothing more happens when no
     * data is loaded or the level-0 position is out of range; for example, position 2 with two
     * channels stops after clearing.
     */
    public void reloadLounge(boolean showProgramList) {
        ApiClient.stopApiByTag("API_LOUNGE_TAG");
        loadedCount = 0;
        pageNumber = 0;
        clearLoungePrograms();
        if (AppPreferences.getSelectedChannelLevel0Position() >= 0 && loungeResponse != null && loungeResponse.getChannels() != null && loungeResponse.getChannels().size() > AppPreferences.getSelectedChannelLevel0Position()) {
            Channel activeChannel = loungeResponse.getChannels().get(AppPreferences.getSelectedChannelLevel0Position());
            applyChannelSettings(activeChannel);
            if (AppPreferences.getSelectedChannelLevel1Position() >= 0 && activeChannel.getSubChannels() != null && activeChannel.getSubChannels().size() > AppPreferences.getSelectedChannelLevel1Position()) {
                Channel subChannel = activeChannel.getSubChannels().get(AppPreferences.getSelectedChannelLevel1Position());
                applyChannelSettings(subChannel);
                if (AppPreferences.getSelectedChannelLevel2Position() >= 0 && subChannel.getSubChannels() != null && subChannel.getSubChannels().size() > AppPreferences.getSelectedChannelLevel2Position()) {
                    applyChannelSettings(subChannel.getSubChannels().get(AppPreferences.getSelectedChannelLevel2Position()));
                }
            }
            // Only the level-0 channel is checked: the Schedule entry, id "00", opens EpgFragment
            // and loads no programs.
            if (activeChannel.getId().equals("00")) {
                showEpgFragment();
            } else {
                // The panel is expanded only on request; showProgramFragment runs either way.
                if (showProgramList) {
                    slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                }
                showProgramFragment();
                loadLounge();
            }
        }
    }

    /**
     * Called from onPostCreate, after setContentView in onCreate, so the views exist. It loads any
     * cached lounge data for the saved category before the first network reply and sets gson,
     * which restoreLoungeData needs later in onResume.
     */
    void initViews() {
        activityContext = this;
        latitude = -500.0;
        longitude = -500.0;
        slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.sliding_up_layout);
        gson = new Gson();
        cacheStore = AdServerDatabaseHelper.getInstance(this);
        String cache = cacheStore.getLoungeResponse(AppPreferences.getLoungeFilterCategoryName());
        if (cache != null) {
            loungeResponse = gson.fromJson(cache, LoungeResponse.class);
            if (loungeResponse.getLanding_config() != null) {
                landingConfig = loungeResponse.getLanding_config();
            }
            // Saved positions may point past a cached list that is shorter than before, so they
            // are checked against it.
            validateSelection();
        }
        // A new value for each activity instance; loadLounge and checkOutFromLounge both send it.
        uniqueId = System.currentTimeMillis();
        slidingPanel.addPanelSlideListener(this);
        // Above KitKat the other-fragment wrapper gets a 24dp top margin, converted to pixels by
        // screen density; at density 3.0 that is 72 px. From Lollipop on, onPostCreate lays
        // content out fullscreen behind a transparent status bar.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            LinearLayout otherFragmentWrapper = (LinearLayout) findViewById(R.id.lyt_other_fragment_wrapper);
            SlidingUpPanelLayout.LayoutParams layoutParams = (SlidingUpPanelLayout.LayoutParams) otherFragmentWrapper.getLayoutParams();
            layoutParams.setMargins(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, appContext.getResources().getDisplayMetrics()), 0, 0);
            otherFragmentWrapper.setLayoutParams(layoutParams);
        }
    }

    /**
     * Reads the cache only when loungeResponse is null. Unlike initViews, it neither updates
     * landingConfig nor checks saved positions. It runs from onResume, after initViews has set
     * gson.
     */
    public void restoreLoungeData() {
        if (cacheStore == null) {
            cacheStore = AdServerDatabaseHelper.getInstance(this);
        }
        if (loungeResponse == null) {
            String cache = cacheStore.getLoungeResponse(AppPreferences.getLoungeFilterCategoryName());
            if (cache != null) {
                loungeResponse = gson.fromJson(cache, LoungeResponse.class);
            }
        }
    }

    /**
     * Keeps the three saved selection positions pointing at existing entries. Levels 0 and 1 are
     * searched only when out of range: first for the entry whose id equals the saved filter
     * channel id, then falling back to 0. For example, with three main channels and saved position
     * 5, a filter id matching index 1 gives 1, and no match gives 0. Needs loungeResponse to be
     * non-null.
     */
    void validateSelection() {
        if (loungeResponse.getChannels() != null && !loungeResponse.getChannels().isEmpty()) {
            if (AppPreferences.getSelectedChannelLevel0Position() >= loungeResponse.getChannels().size()) {
                for (int mainChannelPosition = 0; mainChannelPosition < loungeResponse.getChannels().size(); mainChannelPosition++) {
                    if (loungeResponse.getChannels().get(mainChannelPosition).getId().equals(AppPreferences.getLoungeFilterChannelId())) {
                        AppPreferences.setSelectedChannelLevel0Position(mainChannelPosition);
                        break;
                    }
                }
                if (AppPreferences.getSelectedChannelLevel0Position() >= loungeResponse.getChannels().size()) {
                    AppPreferences.setSelectedChannelLevel0Position(0);
                }
            }
            Channel activeChannel = loungeResponse.getChannels().get(AppPreferences.getSelectedChannelLevel0Position());
            if (activeChannel.getSubChannels() != null && !activeChannel.getSubChannels().isEmpty()) {
                if (AppPreferences.getSelectedChannelLevel1Position() >= activeChannel.getSubChannels().size()) {
                    for (int subChannelPosition = 0; subChannelPosition < activeChannel.getSubChannels().size(); subChannelPosition++) {
                        if (activeChannel.getSubChannels().get(subChannelPosition).getId().equals(AppPreferences.getLoungeFilterChannelId())) {
                            AppPreferences.setSelectedChannelLevel1Position(subChannelPosition);
                            break;
                        }
                    }
                    if (AppPreferences.getSelectedChannelLevel1Position() >= activeChannel.getSubChannels().size()) {
                        AppPreferences.setSelectedChannelLevel1Position(0);
                    }
                }
                // From here activeChannel is the selected sub-channel, whose children decide level
                // 2.
                activeChannel = activeChannel.getSubChannels().get(AppPreferences.getSelectedChannelLevel1Position());
                if (activeChannel.getSubChannels() != null && !activeChannel.getSubChannels().isEmpty()) {
                    // Level 2 is always searched, keeps its old value when no id matches, and is
                    // reset to 0 only when out of range.
                    for (int subSubChannelPosition = 0; subSubChannelPosition < activeChannel.getSubChannels().size(); subSubChannelPosition++) {
                        if (activeChannel.getSubChannels().get(subSubChannelPosition).getId().equals(AppPreferences.getLoungeFilterChannelId())) {
                            AppPreferences.setSelectedChannelLevel2Position(subSubChannelPosition);
                            break;
                        }
                    }
                    if (AppPreferences.getSelectedChannelLevel2Position() >= activeChannel.getSubChannels().size()) {
                        AppPreferences.setSelectedChannelLevel2Position(0);
                    }
                } else {
                    AppPreferences.setSelectedChannelLevel2Position(0);
                }
            } else {
                // Levels with no children below them are set to 0.
                AppPreferences.setSelectedChannelLevel1Position(0);
                AppPreferences.setSelectedChannelLevel2Position(0);
            }
        } else {
            AppPreferences.setSelectedChannelLevel0Position(0);
            AppPreferences.setSelectedChannelLevel1Position(0);
            AppPreferences.setSelectedChannelLevel2Position(0);
        }
    }

    /**
     * Only the map picker result is handled. On RESULT_OK the coordinates are saved as strings,
     * lounge data is requested again and the landing fragment is shown.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == mapRequestCode) {
                // Missing extras fall back to -500.0, the same value initViews sets.
                latitude = data.getExtras().getDouble("latitude", -500.0);
                longitude = data.getExtras().getDouble("longitude", -500.0);
                preferences.setLatitude(String.valueOf(latitude));
                preferences.setLongitude(String.valueOf(longitude));
                loadLounge();
                showLandingFragment();
            }
        } else if (featureAccess.isFeatureEnabled(2003) && requestCode == mapRequestCode && latitude == -500.0 && preferences.getLocation().isEmpty()) {
            finish();
        }
    }

    /**
     * With the panel expanded, more than one back-stack entry pops one. Exactly one entry pops
     * nothing but toggles the drawer named by drawerState. Otherwise the panel collapses, or the
     * app exits on a second press. With the panel collapsed, only the double-press exit applies.
     * With one entry and a drawerState that matches neither drawer value, the press does nothing.
     */
    @Override
    public void onBackPressed() {
        if (slidingPanel != null) {
            if (slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
                if (getFragmentManager().getBackStackEntryCount() > 1) {
                    getFragmentManager().popBackStack();
                } else {
                    if (getFragmentManager().getBackStackEntryCount() == 1 && drawerState != null) {
                        if (drawerState.equals(drawerOpenLeft) && listener != null) {
                            listener.toggleLeftDrawer();
                        } else if (drawerState.equals(drawerOpenRight) && listener != null) {
                            listener.toggleRightDrawer();
                        }
                    } else {
                        // Collapsing fires onPanelStateChanged, which recreates the landing
                        // fragment and pops what is left of the back stack.
                        if (AppPreferences.isShowLandingPageBeforeExit()) {
                            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                            if (tourGuide != null) {
                                tourGuide.cleanUp();
                            }
                        } else {
                            // Exit needs two presses less than 3,000 ms apart. A press at 10,000
                            // ms after one at 8,500 ms (a gap of 1,500) exits, while one at 12,000
                            // ms after 8,500 ms (a gap of 3,500) only shows the hint again. The
                            // time is stored after either branch.
                            if (System.currentTimeMillis() - lastBackPressTime < 3 * 1000) {
                                // The check-out event is sent before finishing, on each
                                // double-press exit path.
                                checkOutFromLounge();
                                finish();
                                super.onBackPressed();
                            } else {
                                Toast.makeText(appContext, "Press back again to exit!", Toast.LENGTH_SHORT).show();
                            }
                            lastBackPressTime = System.currentTimeMillis();
                        }
                    }
                }
            } else {
                if (System.currentTimeMillis() - lastBackPressTime < 3 * 1000) {
                    checkOutFromLounge();
                    finish();
                    super.onBackPressed();
                } else {
                    Toast.makeText(appContext, "Press back again to exit!", Toast.LENGTH_SHORT).show();
                }
                lastBackPressTime = System.currentTimeMillis();
            }
        } else {
            // Without a panel, back finishes at once with no exit prompt.
            finish();
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The device type picks the orientation; on mobile the session shrinks to 1 hour,
        // 3,600,000 ms. Only the layout is set here; views are looked up later, in onPostCreate
        // through initViews.
        super.onCreate(savedInstanceState);
        if (ApiClient.getDeviceType().equals("Android/Mobile")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            sessionHours = 1;
            sessionTimeoutMillis = sessionHours * 60 * 60 * 1000;
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        setContentView(R.layout.activity_landing);
    }

    @Override
    public void onPause() {
        // From here on, showProgramFragment defers until the next onResume.
        isResumed = false;
        super.onPause();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // From Lollipop on, the window draws its own system bar background, the status bar is
        // transparent and content is laid out fullscreen behind it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        // initViews comes first: the notification path below expands slidingPanel, and loadLounge
        // sends the uniqueId that initViews sets.
        initViews();
        checkInToLounge();
        // When isFeatureEnabled(2003) holds and no location is saved, the map picker is opened first.
        // The landing fragment is then shown only after a successful result in onActivityResult.
        // This comes before the notification screens, whose back stack showLandingFragment clears.
        if (featureAccess.isFeatureEnabled(2003) && preferences.getLocation().isEmpty()) {
            openMapPicker(true);
        } else {
            showLandingFragment();
        }
        // A launch from a notification expands the panel, pushes the screen named by
        // notification_type, then logs the acceptance with the notification id.
        if (getIntent().getExtras() != null && getIntent().getExtras().getString("intent_from") != null && getIntent().getExtras().getString("intent_from").equals("notification")) {
            // The unread count drops by one but never below 0.
            if (AppPreferences.getUnreadNotificationCount() > 0) {
                AppPreferences.setUnreadNotificationCount(AppPreferences.getUnreadNotificationCount() - 1);
            }
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            // A channel notification selects the channel by id and restarts paging as reloadLounge
            // does, but without applyChannelSettings. onPostCreate runs before onResume, so
            // isResumed is still false: showProgramFragment only marks the fragment pending, and
            // onResume adds it.
            if (getIntent().getExtras().getString("notification_type").equals("channel")) {
                AppPreferences.setLoungeFilterChannelId(getIntent().getExtras().getString("channel_id"));
                ApiClient.stopApiByTag("API_LOUNGE_TAG");
                loadedCount = 0;
                pageNumber = 0;
                clearLoungePrograms();
                loadLounge();
                showProgramFragment();
            } else if (getIntent().getExtras().getString("notification_type").equals("coupons")) {
                showCouponsFragment();
            } else if (getIntent().getExtras().getString("notification_type").equals("summary")) {
                showNotificationFragment();
            }
            HashMap<String, String> params = new HashMap<>();
            params.put("notification_id", getIntent().getExtras().getString("notification_id"));
            ApiClient.logEvent("ACCEPTED_NOTIFICATION", params);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case storagePermissionCode: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(appContext, "Permission granted \uD83D\uDE0A", Toast.LENGTH_LONG).show();
                    if (listener != null) {
                        // Replays the filter saved by requestStorageAccess.
                        listener.openMediaPicker(pendingMediaFilter);
                    }
                } else {
                    Toast.makeText(appContext, "Permission to access external storage denied \uD83D\uDE14", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case locationPermissionCode: {
                // The location result only shows a message.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(appContext, "Permission granted \uD83D\uDE0A", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(appContext, "Permission to get location denied \uD83D\uDE14", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onResume() {
        restoreLoungeData();
        super.onResume();
        isResumed = true;
        if (pendingOtherFragment) {
            showProgramFragment();
        }
    }

    /**
     * Always makes a new LandingFragment and fades it into the landing wrapper. It runs from
     * onPostCreate, after a map result, and on every collapse, and each time shows the update
     * snackbar again if enabled.
     */
    void showLandingFragment() {
        // With a null name and the inclusive flag, the whole back stack is popped, so every
        // fragment in the other-fragment wrapper is cleared before the landing fragment is
        // recreated.
        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        loungeFragment = new LandingFragment();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.animator.fade_in_lounge, 0);
        transaction.replace(R.id.lyt_landing_fragment_wrapper, loungeFragment);
        transaction.commit();
        showUpdateSnackbar();
    }

    /**
     * Pops any earlier program entry and everything above it before pushing a new one, so repeated
     * calls leave a single program entry. commitAllowingStateLoss lets the commit go through even
     * after state was saved. When not resumed, the call is only remembered in
     * pendingOtherFragment.
     */
    public void showProgramFragment() {
        if (isResumed) {
            pendingOtherFragment = false;
            getFragmentManager().popBackStack("lounge_program_fragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.lyt_other_fragment_wrapper, new LoungeProgramFragment());
            transaction.addToBackStack("lounge_program_fragment");
            transaction.commitAllowingStateLoss();
        } else {
            pendingOtherFragment = true;
        }
    }

    public void showSearchFragment() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.animator.fade_in_lounge, 0);
        // isFeatureEnabled(2012) decides which search screen is pushed. Both use the same back stack
        // name.
        if (featureAccess.isFeatureEnabled(2012)) {
            transaction.replace(R.id.lyt_other_fragment_wrapper, new AdvancedSearchFragment());
        } else {
            transaction.replace(R.id.lyt_other_fragment_wrapper, new SearchFragment());
        }
        // Each pushed screen adds one back-stack entry, which onBackPressed counts to decide
        // between popping and exiting.
        transaction.addToBackStack("search_fragment");
        transaction.commit();
    }

    /**
     * Pushes nothing while description is null; the API 61 reply sets it and then calls this.
     */
    public void showDescriptionFragment() {
        if (description != null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.animator.slide_in_up, 0);
            transaction.replace(R.id.lyt_other_fragment_wrapper, new LoungeDescriptionFragment());
            transaction.addToBackStack("lounge_description_view_fragment");
            transaction.commit();
        }
    }

    /**
     * Both branches push a form into the other-fragment wrapper and expand the panel if needed, so
     * the form is visible.
     */
    public void showUploadFragment() {
        if (featureAccess.isFeatureEnabled(2013)) {
            // Only one upload may run at a time. Without isFeatureEnabled(2013), the classified form
            // opens instead of the upload screen, and no upload check is made.
            if (UploadFileService.isRunning()) {
                ToastHelper.showToast(activityContext, "File upload in progress.\nPlease try after this upload this complete.", Toast.LENGTH_SHORT);
            } else {
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.animator.fade_in_lounge, 0);
                transaction.replace(R.id.lyt_other_fragment_wrapper, new UploadFragment());
                transaction.addToBackStack("upload_talent_fragment");
                transaction.commit();
                if (!slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
                    slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                }
            }
        } else {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.animator.fade_in_lounge, 0);
            transaction.replace(R.id.lyt_other_fragment_wrapper, new AddClassifiedFragment());
            transaction.addToBackStack("lounge_add_classified_fragment");
            transaction.commit();
            if (!slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            }
        }
    }

    /**
     * Reached from reloadLounge for the Schedule channel; expands the panel so the schedule is
     * visible.
     */
    public void showEpgFragment() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.animator.fade_in_lounge, 0);
        transaction.replace(R.id.lyt_other_fragment_wrapper, new EpgFragment());
        transaction.addToBackStack("lounge_epg_fragment");
        transaction.commit();
        if (!slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        }
    }

    /**
     * The notifications and coupons screens don't expand the panel themselves; the notification
     * launch path in onPostCreate expands it before calling them.
     */
    public void showNotificationFragment() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.animator.fade_in_lounge, 0);
        transaction.replace(R.id.lyt_other_fragment_wrapper, new NotificationFragment());
        transaction.addToBackStack("lounge_notification_fragment");
        transaction.commit();
    }

    public void showCouponsFragment() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.animator.fade_in_lounge, 0);
        transaction.replace(R.id.lyt_other_fragment_wrapper, new CouponsFragment());
        transaction.addToBackStack("lounge_coupons_fragment");
        transaction.commit();
    }

    /**
     * Calls toggleLeftDrawer, so calling it while the drawer is open closes it.
     */
    public void openLeftDrawer() {
        if (listener != null) {
            listener.toggleLeftDrawer();
        }
    }

    /**
     * Shows an indefinite snackbar whenever the update flag is set, and shows it again on each
     * showLandingFragment. When AppLog.isInternalBuild is false, the action opens the store page;
     * otherwise it launches another installed app or shows a message.
     */
    void showUpdateSnackbar() {
        if (AppPreferences.isShowUpdateSnackbar()) {
            Snackbar.make(findViewById(R.id.sliding_up_layout),
                    "New version available", Snackbar.LENGTH_INDEFINITE)
                    .setAction("UPDATE", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!AppLog.isInternalBuild) {
                                Intent intent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=com.bralalia.android.just_local_tango.mobile"));

                                boolean marketFound = false;    // find all applications able to handle the intent
                                // Lists every activity able to open the market URI and picks the
                                // one from the com.android.vending package, making the intent
                                // explicit so no chooser appears.
                                final List<ResolveInfo> otherApps = getPackageManager().queryIntentActivities(intent, 0);
                                for (ResolveInfo otherApp : otherApps) {    // look for Google Play application
                                    if (otherApp.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {

                                        ActivityInfo otherAppActivity = otherApp.activityInfo;
                                        ComponentName componentName = new ComponentName(
                                                otherAppActivity.applicationInfo.packageName,
                                                otherAppActivity.name
                                        );
                                        // open in a new task, reparenting it if needed
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                        // launch the intent on Google Play
                                        intent.setComponent(componentName);
                                        marketFound = true;
                                        break;

                                    }
                                }

                                // if GP not present on device, open web browser
                                if (!marketFound) {
                                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.bralalia.android.just_local_tango.mobile"));
                                }
                                startActivity(intent);
                            } else {
                                // Internal builds open the launcher activity of this package if it
                                // is installed, and otherwise only show a message.
                                Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.google.android.apps.docs");
                                if (launchIntent == null) {
                                    AppLog.showMessage(appContext, "Please contact developer for latest apk");
                                } else {
                                    launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                                    startActivity(launchIntent);
                                }
                            }
                        }
                    }).show();
        }
    }

    /**
     * Sends the check-out event with the same uniqueId as the lounge requests, but only when the
     * network is up; offline, the event is only logged locally and not retried.
     */
    void checkOutFromLounge() {
        if (!AppUtils.isNetworkUnavailable(appContext)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("terminal", ApiClient.getDeviceType());
            params.put("program_id", "1");
            params.put("program_name", "Lounge");
            params.put("unique_id", String.valueOf(uniqueId));
            params.put("check_out", String.valueOf(true));
            ApiClient.logEvent("CHECK_OUT_FROM_PROGRAM", params);
        } else {
            Log.e("TAG", "COULD NOT CHECKOUT FROM LOUNGE,since there was no internet!!");
        }
    }

    /**
     * Friends footprint for the friends panel (API 91, the user wall's shape), loaded by
     * showFriendsPanel.
     */
    public GamificationUserwallResponse panelData;

    /**
     * Opens a friend's talent profile; offline only the internet alert shows.
     */
    public void openUserProfile(String appUserId, String name) {
        if (!AppUtils.isNetworkUnavailable(this)) {
            Intent intent = new Intent(this, TalentProfileActivity.class);
            intent.putExtra("friend_app_user_id", appUserId);
            intent.putExtra("friend_user_name", name);
            startActivity(intent);
        } else {
            AppUtils.showInternetAlert(this);
        }
    }

    /**
     * Loads panelData (API 91) and shows FriendsPanelFragment in the given container (the right
     * drawer, when toggleRightDrawer opens it).
     */
    public void showFriendsPanel(final int containerId) {
        // Uses its own listener, so this reply bypasses the activity's onApiSuccess and
        // onApiError, including the progress-dialog dismissal there. No parameters are sent.
        ApiClient.callApi(91, null, new ApiResponseListener() {
            @Override
            public void onApiProgress(int api, long progress, long total) {
            }

            @Override
            public void onApiSuccess(int api, Object response) {
                // panelData is set before the fragment is created. commitAllowingStateLoss lets
                // the replace go through even if the reply arrives after the activity saved its
                // state.
                panelData = (GamificationUserwallResponse) response;
                getFragmentManager().beginTransaction().replace(containerId,
                        new FriendsPanelFragment()).commitAllowingStateLoss();
            }

            @Override
            public void onApiError(int api, String error) {
                // Errors only show the message; the container is left as it was.
                AppLog.showMessage(appContext, error);
            }
        }, "API_FRIENDS_PANEL_TAG");
    }
}
