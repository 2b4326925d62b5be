/*
 * Keeps app and user settings in one private SharedPreferences file, reached through a lazily
 * created single instance. Each setter puts one key through the shared editor and calls commit at
 * once, which blocks until the write is done. Each getter reads the same key with its own
 * fallback, so a default holds only until the setter or resetDefaults runs, and again after
 * clearPreferences. Key names are literals repeated in each getter and setter, so renaming one
 * means changing both.
 */
package com.bralalia.android.mobile.util;

import android.content.Context;
import android.content.SharedPreferences;

public class UserPreferences {
    private static UserPreferences instance = null;
    private SharedPreferences preferences;
    /**
     * One editor made in the constructor serves every setter; each put is committed straight away,
     * so no edit waits for a later setter.
     */
    private SharedPreferences.Editor editor;

    /**
     * MODE_PRIVATE restricts the file to this app.
     */
    private UserPreferences(Context context) {
        preferences = context.getSharedPreferences("UserDataPrefs", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    /**
     * Only the context from the first call is used; later calls ignore their argument and return
     * the same instance.
     */
    public static UserPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new UserPreferences(context);
        }
        return instance;
    }

    public String getLandingImagePath() {
        return preferences.getString("landing_image_path", "");
    }

    /**
     * This key belongs to isShowChannel1IconsInLeftMenu, which falls back to true. It is separate
     * from show_channel_icons_in_left_menu, whose getter falls back to false.
     */
    public void setShowChannel1IconsInLeftMenu(boolean visible) {
        editor.putBoolean("show_channel_1_icons_in_left_menu", visible).commit();
    }

    public void setShowHelp(boolean showHelp) {
        editor.putBoolean("show_help", showHelp).commit();
    }

    public boolean isShowUpdateSnackbar() {
        return preferences.getBoolean("show_update_snackbar", false);
    }

    public void setShowLandingPageBeforeExit(boolean showLandingPageBeforeExit) {
        editor.putBoolean("show_landing_page_before_exit", showLandingPageBeforeExit).commit();
    }

    public boolean isShowChannelAll() {
        return preferences.getBoolean("show_channel_all", false);
    }

    public String getChannelAllSettings() {
        return preferences.getString("channel_all_settings", "");
    }

    public void setShowChannelNamesForChannelAll(boolean showChannelNamesForChannelAll) {
        editor.putBoolean("show_channel_names_for_channel_all", showChannelNamesForChannelAll).commit();
    }

    public void setGoLiveAllowed(boolean goLiveAllowed) {
        editor.putBoolean("is_go_live_allowed", goLiveAllowed).commit();
    }

    /**
     * Returns true with nothing stored, whereas isShowChannelAll returns false.
     */
    public boolean isShowSubChannelAll() {
        return preferences.getBoolean("show_sub_channel_all", true);
    }

    public void setPublishItemAllowed(boolean publishItemAllowed) {
        editor.putBoolean("is_publish_item_allowed", publishItemAllowed).commit();
    }

    public boolean isShowChannelIconsInLeftMenu() {
        return preferences.getBoolean("show_channel_icons_in_left_menu", false);
    }

    public boolean isScreenLockMandatory() {
        return preferences.getBoolean("is_screen_lock_mandatory", false);
    }

    /**
     * The Facebook, phone and email login flags all fall back to true, so with nothing stored all
     * three report as shown.
     */
    public boolean isShowFacebookLogin() {
        return preferences.getBoolean("show_facebook_login", true);
    }

    public boolean isShowPhoneLogin() {
        return preferences.getBoolean("show_phone_login", true);
    }

    public boolean isShowEmailLogin() {
        return preferences.getBoolean("show_email_login", true);
    }

    /**
     * Colors are stored as six hex digits with no leading hash, as this fallback and resetDefaults
     * show; Color.parseColor needs a hash prepended.
     */
    public String getLandingTitleTextColor() {
        return preferences.getString("landing_title_text_color", "ffffff");
    }

    /**
     * With nothing stored, the basic landing grid is 2 rows by 3 columns, which gives 6 cells.
     */
    public int getLandingStyleBasicRowCount() {
        return preferences.getInt("landing_style_basic_row_count", 2);
    }

    public int getLandingStyleBasicColumnCount() {
        return preferences.getInt("landing_style_basic_column_count", 3);
    }

    public boolean isEditProfileAllowSkip() {
        return preferences.getBoolean("edit_profile_allow_skip", false);
    }

    public boolean isEditProfileEditPhoneNumber() {
        return preferences.getBoolean("edit_profile_edit_phone_number", false);
    }

    public boolean isShowProgramLeaderBoard() {
        return preferences.getBoolean("show_program_leader_board", false);
    }

    public boolean isLoginMandatory() {
        return preferences.getBoolean("is_login_mandatory", false);
    }

    /**
     * The fallback is array-style text holding the single entry ALL. It is returned as raw text,
     * and parsing is left to the caller.
     */
    public String getAllowedEmailLogin() {
        return preferences.getString("allowed_email_login", "[\"ALL\"]");
    }

    public boolean isShowMenuIconInProgramScreen() {
        return preferences.getBoolean("show_menu_icon_in_program_screen", false);
    }

    public boolean isShowFriendsChatIconInProgramScreen() {
        return preferences.getBoolean("show_friends_chat_icon_in_program_screen", false);
    }

    public boolean isShow2LevelChannelOnTopInLounge() {
        return preferences.getBoolean("show_2_level_channel_on_top_in_lounge", true);
    }



    public boolean isShowChannel1IconsInLeftMenu() {
        // Falls back to true, unlike isShowChannelIconsInLeftMenu, which uses its own key.
        return preferences.getBoolean("show_channel_1_icons_in_left_menu", true);
    }

    public boolean isShowHelp() {
        return preferences.getBoolean("show_help", true);
    }


    public boolean isShowLandingPageBeforeExit() {
        return preferences.getBoolean("show_landing_page_before_exit", false);
    }

    public boolean isShowChannelNamesForChannelAll() {
        return preferences.getBoolean("show_channel_names_for_channel_all", false);
    }

    /**
     * Falls back to false, while isPublishItemAllowed falls back to true.
     */
    public boolean isGoLiveAllowed() {
        return preferences.getBoolean("is_go_live_allowed", false);
    }

    public void setVersion(int version) {
        editor.putInt("version", version).commit();
    }

    /**
     * The session id has its own key, separate from loungeSessionId; clearPreferences removes
     * both, but resetDefaults keeps both.
     */
    public void setSessionId(String sessionId) {
        editor.putString("sessionId", sessionId).commit();
    }

    public void setDeviceRooted(boolean deviceRooted) {
        editor.putBoolean("is_device_rooted", deviceRooted).commit();
    }

    /**
     * False until setAppLoggedIn stores a value; resetDefaults leaves it as it is.
     */
    public boolean isAppLoggedIn() {
        return preferences.getBoolean("app_logged_status", false);
    }

    public boolean isPublishItemAllowed() {
        return preferences.getBoolean("is_publish_item_allowed", true);
    }

    /**
     * Writes sixteen lounge and appearance keys, each with its own commit, and leaves every other
     * key alone. Where a getter exists, the value written matches its fallback, for example lounge
     * layout BRICK_WALL, title color 000000 and channel positions 0, so after a reset those
     * getters read as they do on a fresh install.
     */
    public void resetDefaults() {
        // The filter position is stored as text, so zero goes in as the string 0 rather than an
        // int.
        setLoungeFilterPosition("0");
        setLoungeFilterChannelName("");
        setLoungeFilterChannelId("");
        setLoungeFilterCategoryPosition("");
        setLoungeFilterCategoryName("");
        setLoungeLayoutType("BRICK_WALL");
        setSelectedChannelLevel0Position(0);
        setSelectedChannelLevel1Position(0);
        setSelectedChannelLevel2Position(0);
        setShowTimeText(false);
        setShowLoungeUploadButton(false);
        // The three gradient colors and the header color all go back to white, ffffff.
        setActivityBackgroundGradientColorCenter("ffffff");
        setActivityBackgroundGradientColorEnd("ffffff");
        setActivityBackgroundGradientColorStart("ffffff");
        setActivityHeaderColor("ffffff");
        setLoungeProgramTitleTextColor("000000");
    }

    public void setSelectedChannelLevel0Position(int position) {
        editor.putInt("selected_channel_level_0_position", position).commit();
    }

    public void setLastProgramTime(String lastProgramTime) {
        editor.putString("lastProgramTime", lastProgramTime).commit();
    }

    public void setAppLoggedIn(boolean appLoggedStatus) {
        editor.putBoolean("app_logged_status", appLoggedStatus).commit();
    }

    public boolean isFacebookLoggedIn() {
        return preferences.getBoolean("facebook_logged_status", false);
    }

    /**
     * Removes every key in the file, including login state and session ids. Afterwards each getter
     * returns its own fallback, for example isShowHelp gives true and getVersion gives 0.
     */
    public void clearPreferences() {
        editor.clear().commit();
    }

    public void setSelectedChannelLevel1Position(int position) {
        editor.putInt("selected_channel_level_1_position", position).commit();
    }

    public void setLoungeSessionId(String sessionId) {
        editor.putString("loungeSessionId", sessionId).commit();
    }

    public void setFacebookLoggedIn(boolean facebookLoggedStatus) {
        editor.putBoolean("facebook_logged_status", facebookLoggedStatus).commit();
    }

    /**
     * Returns 0 until setVersion stores a value.
     */
    public int getVersion() {
        return preferences.getInt("version", 0);
    }

    public void setSelectedChannelLevel2Position(int position) {
        editor.putInt("selected_channel_level_2_position", position).commit();
    }

    public void setProgramId(String programId) {
        editor.putString("program_id", programId).commit();
    }

    public void setRefreshLounge(boolean refreshLounge) {
        editor.putBoolean("refresh_lounge", refreshLounge).commit();
    }

    public String getProgramId() {
        return preferences.getString("program_id", "");
    }

    public void setUnreadNotificationCount(int count) {
        editor.putInt("unread_notification_count", count).commit();
    }

    /**
     * Takes the position as a String, unlike the int channel-level positions, so callers convert a
     * number before storing it.
     */
    public void setLoungeFilterPosition(String position) {
        editor.putString("lounge_filter_position", position).commit();
    }

    public void setShowTimeText(boolean showTimeText) {
        editor.putBoolean("show_time_text", showTimeText).commit();
    }

    public String getLoungeFilterChannelName() {
        return preferences.getString("lounge_filter_channel_name", "");
    }

    /**
     * Stores the count as given; getLandingHelpCount falls back to 0.
     */
    public void setLandingHelpCount(int count) {
        editor.putInt("landing_help_count", count).commit();
    }

    public void setLoungeFilterChannelName(String channelName) {
        editor.putString("lounge_filter_channel_name", channelName).commit();
    }

    public void setShowLoungeUploadButton(boolean showLoungeUploadButton) {
        editor.putBoolean("show_lounge_upload_button", showLoungeUploadButton).commit();
    }

    public String getLoungeFilterChannelId() {
        return preferences.getString("lounge_filter_channel_id", "");
    }

    public void setLoungeHelpCount(int count) {
        editor.putInt("lounge_help_count", count).commit();
    }

    public void setLoungeFilterChannelId(String channelId) {
        editor.putString("lounge_filter_channel_id", channelId).commit();
    }

    public void setShowPostedBy(boolean showPostedBy) {
        editor.putBoolean("show_posted_by", showPostedBy).commit();
    }

    public String getLoungeFilterCategoryName() {
        return preferences.getString("lounge_filter_category_name", "");
    }

    public void setLoungeFilterCategoryPosition(String categoryPosition) {
        editor.putString("lounge_filter_category_position", categoryPosition).commit();
    }

    public void setUserPresence(boolean userPresence) {
        editor.putBoolean("user_presence", userPresence).commit();
    }

    /**
     * Replaces the fallback of 2. No range check is made, so zero or a negative count is stored as
     * given.
     */
    public void setLandingStyleBasicRowCount(int basicRowCount) {
        editor.putInt("landing_style_basic_row_count", basicRowCount).commit();
    }

    /**
     * Falls back to BRICK_WALL, the same value resetDefaults writes.
     */
    public String getLoungeLayoutType() {
        return preferences.getString("lounge_layout_type", "BRICK_WALL");
    }

    public void setLoungeFilterCategoryName(String categoryName) {
        editor.putString("lounge_filter_category_name", categoryName).commit();
    }

    public void setAutoPlayProgramVideo(boolean autoPlayProgramVideo) {
        editor.putBoolean("auto_play_program_video", autoPlayProgramVideo).commit();
    }

    public void setLandingStyleBasicColumnCount(int basicColumnCount) {
        editor.putInt("landing_style_basic_column_count", basicColumnCount).commit();
    }

    /**
     * The three level positions each fall back to index 0, matching what resetDefaults writes.
     */
    public int getSelectedChannelLevel0Position() {
        return preferences.getInt("selected_channel_level_0_position", 0);
    }

    public void setLoungeLayoutType(String layoutType) {
        editor.putString("lounge_layout_type", layoutType).commit();
    }

    public void setShowUpdateSnackbar(boolean showUpdateSnackbar) {
        editor.putBoolean("show_update_snackbar", showUpdateSnackbar).commit();
    }

    public int getSelectedChannelLevel1Position() {
        return preferences.getInt("selected_channel_level_1_position", 0);
    }

    public void setActivityBackgroundGradientColorCenter(String activityBackgroundGradientColorCenter) {
        editor.putString("activity_background_gradient_color_center", activityBackgroundGradientColorCenter).commit();
    }

    public void setShowChannelAll(boolean showChannelAll) {
        editor.putBoolean("show_channel_all", showChannelAll).commit();
    }

    public int getSelectedChannelLevel2Position() {
        return preferences.getInt("selected_channel_level_2_position", 0);
    }

    public void setActivityBackgroundGradientColorEnd(String activityBackgroundGradientColorEnd) {
        editor.putString("activity_background_gradient_color_end", activityBackgroundGradientColorEnd).commit();
    }

    public void setShowSubChannelAll(boolean showSubChannelAll) {
        editor.putBoolean("show_sub_channel_all", showSubChannelAll).commit();
    }

    public void setActivityBackgroundGradientColorStart(String activityBackgroundGradientColorStart) {
        editor.putString("activity_background_gradient_color_start", activityBackgroundGradientColorStart).commit();
    }

    public void setShowChannelIconsInLeftMenu(boolean showChannelIconsInLeftMenu) {
        editor.putBoolean("show_channel_icons_in_left_menu", showChannelIconsInLeftMenu).commit();
    }

    /**
     * False both on a fresh install and after resetDefaults.
     */
    public boolean isShowTimeText() {
        return preferences.getBoolean("show_time_text", false);
    }

    public void setActivityHeaderColor(String activityHeaderColor) {
        editor.putString("activity_header_color", activityHeaderColor).commit();
    }

    public void setScreenLockMandatory(boolean screenLockMandatory) {
        editor.putBoolean("is_screen_lock_mandatory", screenLockMandatory).commit();
    }

    public boolean isShowLoungeUploadButton() {
        return preferences.getBoolean("show_lounge_upload_button", false);
    }

    public void setLoungeProgramTitleTextColor(String loungeProgramTitleTextColor) {
        editor.putString("lounge_program_title_text_color", loungeProgramTitleTextColor).commit();
    }

    public void setShowFacebookLogin(boolean showFacebookLogin) {
        editor.putBoolean("show_facebook_login", showFacebookLogin).commit();
    }

    public boolean isShowPostedBy() {
        return preferences.getBoolean("show_posted_by", false);
    }

    /**
     * Falls back to white, the value resetDefaults also writes.
     */
    public String getActivityHeaderColor() {
        return preferences.getString("activity_header_color", "ffffff");
    }

    public void setFacebookFriendListLastUpdateTimestamp(String lastUpdateTimestamp) {
        editor.putString("facebook_friend_list_last_update_timestamp", lastUpdateTimestamp).commit();
    }

    public void setShowPhoneLogin(boolean showPhoneLogin) {
        editor.putBoolean("show_phone_login", showPhoneLogin).commit();
    }

    public String getLoungeProgramTitleTextColor() {
        // Falls back to black, 000000, unlike the white fallbacks of the other colors.
        return preferences.getString("lounge_program_title_text_color", "000000");
    }

    public void setSelectedAudioLanguage(String selectedAudioLanguage) {
        editor.putString("selected_audio_language", selectedAudioLanguage).commit();
    }

    /**
     * Set when the open program has something to play.
     */
    public void setHasVideo(boolean hasVideo) {
        editor.putBoolean("has_video", hasVideo).commit();
    }

    public void setShowEmailLogin(boolean showEmailLogin) {
        editor.putBoolean("show_email_login", showEmailLogin).commit();
    }

    /**
     * Falls back to the text 0 rather than empty, so a caller parsing it as a number gets zero.
     */
    public String getFacebookFriendListLastUpdateTimestamp() {
        return preferences.getString("facebook_friend_list_last_update_timestamp", "0");
    }

    public void setDeviceIp(String deviceIp) {
        editor.putString("device_ip", deviceIp).commit();
    }

    public void setEditProfileAllowSkip(boolean allowSkip) {
        editor.putBoolean("edit_profile_allow_skip", allowSkip).commit();
    }

    /**
     * Empty until setSelectedAudioLanguage stores a value.
     */
    public String getSelectedAudioLanguage() {
        return preferences.getString("selected_audio_language", "");
    }

    public void setSplashImageUrl(String splashImageUrl) {
        editor.putString("splash_image_url", splashImageUrl).commit();
    }

    public void setEditProfileEditEmail(boolean editEmail) {
        editor.putBoolean("edit_profile_edit_email", editEmail).commit();
    }

    /**
     * Falls back to 0; setUnreadNotificationCount stores counts without checks.
     */
    public int getUnreadNotificationCount() {
        return preferences.getInt("unread_notification_count", 0);
    }

    public void setSplashImagePath(String splashImagePath) {
        editor.putString("splash_image_path", splashImagePath).commit();
    }

    public void setEditProfileEditPhoneNumber(boolean editProfileEditPhoneNumber) {
        editor.putBoolean("edit_profile_edit_phone_number", editProfileEditPhoneNumber).commit();
    }

    public int getLandingHelpCount() {
        return preferences.getInt("landing_help_count", 0);
    }

    public void setLandingImageVersion(String landingImageVersion) {
        editor.putString("landing_image_version", landingImageVersion).commit();
    }

    public void setShowProgramLeaderBoard(boolean showProgramLeaderBoard) {
        editor.putBoolean("show_program_leader_board", showProgramLeaderBoard).commit();
    }

    public int getLoungeHelpCount() {
        return preferences.getInt("lounge_help_count", 0);
    }

    public void setLandingImagePath(String landingImagePath) {
        editor.putString("landing_image_path", landingImagePath).commit();
    }

    public void setLoginMandatory(boolean loginMandatory) {
        editor.putBoolean("is_login_mandatory", loginMandatory).commit();
    }

    public void setChannelAllSettings(String channelAllSettings) {
        editor.putString("channel_all_settings", channelAllSettings).commit();
    }

    public void setShowMenuIconInProgramScreen(boolean showMenuIconInProgramScreen) {
        editor.putBoolean("show_menu_icon_in_program_screen", showMenuIconInProgramScreen).commit();
    }

    /**
     * Falls back to true, so auto-play is on until it is explicitly set to false.
     */
    public boolean isAutoPlayProgramVideo() {
        return preferences.getBoolean("auto_play_program_video", true);
    }

    /**
     * Falls back to the text 0.0, not empty, the same fallback getLandingImageVersion uses.
     */
    public String getSplashImageUrl() {
        return preferences.getString("splash_image_url", "0.0");
    }

    public void setLandingTemplateStyle(String landingTemplateStyle) {
        editor.putString("landing_template_style", landingTemplateStyle).commit();
    }

    public void setShowFriendsChatIconInProgramScreen(boolean showFriendsChatIconInProgramScreen) {
        editor.putBoolean("show_friends_chat_icon_in_program_screen", showFriendsChatIconInProgramScreen).commit();
    }

    /**
     * Empty until setSplashImagePath stores a value.
     */
    public String getSplashImagePath() {
        return preferences.getString("splash_image_path", "");
    }

    public void setLandingTitleTextColor(String landingTitleTextColor) {
        editor.putString("landing_title_text_color", landingTitleTextColor).commit();
    }

    public void setAutoPlayInLounge(boolean autoPlayInLounge) {
        editor.putBoolean("auto_play_in_lounge", autoPlayInLounge).commit();
    }

    public String getLandingImageVersion() {
        return preferences.getString("landing_image_version", "0.0");
    }

    public void setAllowedEmailLogin(String allowedEmailLogin) {
        editor.putString("allowed_email_login", allowedEmailLogin).commit();
    }

    /**
     * Pairs with isShow2LevelChannelOnTopInLounge, which falls back to true.
     */
    public void setShow2LevelChannelOnTopInLounge(boolean show2LevelChannelOnTopInLounge) {
        editor.putBoolean("show_2_level_channel_on_top_in_lounge", show2LevelChannelOnTopInLounge).commit();
    }
}
