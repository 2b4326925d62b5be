/*
 * Holds one program's data as plain fields, covering its schedule, location, media links, counts,
 * pricing and posting user, with no logic of its own. Every field has a getter and setter that
 * read or assign it directly with no validation, so null, empty or malformed values pass straight
 * through. Most values are Strings, including times, coordinates, prices and some counts, so
 * callers must parse them and handle failures themselves. A few fields use other types: two int
 * counters, a long playback position, three booleans, two lists and a Rules object. List and
 * object fields are stored and returned by reference, never copied.
 */
package com.bralalia.android.mobile.model;

import java.util.ArrayList;

public class Program {
    private String address;
    private String app_user_id;
    private String audio_link;
    private String channel;
    private String channel_id;
    private String city;
    private String country;
    /**
     * Stored as text, so a fee such as "25" must be parsed before any arithmetic and may fail to
     * parse if the text is not a number.
     */
    private String delivery_fee;
    private String document;
    /**
     * Start and end times are Strings with no format enforced here, so comparing or ordering them
     * depends on the caller's parsing.
     */
    private String end_time;
    private String fb_page_url;
    private String feeds_link;
    /**
     * Null until set; the setter keeps the given list reference, so changes made through either
     * reference are visible to both.
     */
    private ArrayList<FacebookFriend> friendsWatched;
    private String genre;
    private String id;
    /**
     * An int that defaults to 0, while the similar is_live flag is a String that defaults to null,
     * so the two are tested in different ways.
     */
    private int is_favorite;
    private String is_live;
    private String language;
    /**
     * Latitude and longitude are Strings, so a value such as "12.97" needs Double.parseDouble
     * before it can be used as a number.
     */
    private String latitude;
    private String lco_id;
    private String lco_name;
    private String location;
    private String longitude;
    private String name;
    /**
     * The three counters mix types: nbr_conversations and nbr_views are Strings, for example
     * "1200" needs Integer.parseInt to become 1200, while nbr_favs is already an int that starts
     * at 0.
     */
    private String nbr_conversations;
    private int nbr_favs;
    private String nbr_views;
    /**
     * Null until set; like friendsWatched, it is kept and returned by reference.
     */
    private ArrayList<OverlayAds> overlay_ads_list;
    private String pincode;
    private String posted_by;
    private String posted_by_appuser_id;
    /**
     * A String, so no currency or number format is enforced; the caller decides how "0", empty or
     * null should be read.
     */
    private String price;
    private String profile_pic_url;
    private String program_type;
    /**
     * Null until set, so callers should check before using it.
     */
    private Rules rules;
    private String service_icon1;
    private String service_url1;
    private String source;
    private String start_time;
    /**
     * The only long field; it starts at 0 and is set only through its setter, which accepts any
     * value, negatives included.
     */
    private long lastPlaybackSeconds = 0;
    private String state;
    private String sub_type;
    private String synopsis;
    private String thumbnail;
    private String twitter;
    private String type;
    private String url;
    private String externalAdLinkVast;
    private String recorded_video;
    /**
     * Starts false; together with allow_download, it has a set default.
     */
    private boolean has_description = false;
    /**
     * Has no initializer, but as a boolean field it still defaults to false.
     */
    private boolean delivery_support;
    /**
     * Starts false, so a program reads as not downloadable unless this is set.
     */
    private boolean allow_download = false;


    /**
     * Returns the stored list itself, so modifying the result changes this program's data.
     */
    public ArrayList<FacebookFriend> getFriendsWatched() {
        return friendsWatched;
    }

    public void setFriendsWatched(ArrayList<FacebookFriend> friendsWatched) {
        this.friendsWatched = friendsWatched;
    }

    public boolean isDelivery_support() {
        return delivery_support;
    }

    public void setDelivery_support(boolean delivery_support) {
        this.delivery_support = delivery_support;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public boolean isAllow_download() {
        return allow_download;
    }

    public void setAllow_download(boolean allow_download) {
        this.allow_download = allow_download;
    }

    public boolean isHas_description() {
        return has_description;
    }

    public void setHas_description(boolean has_description) {
        this.has_description = has_description;
    }

    public String getRecorded_video() {
        return recorded_video;
    }

    public void setRecorded_video(String recorded_video) {
        this.recorded_video = recorded_video;
    }

    public String getExternalAdLinkVast() {
        return externalAdLinkVast;
    }

    public void setExternalAdLinkVast(String externalAdLinkVast) {
        this.externalAdLinkVast = externalAdLinkVast;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    public String getApp_user_id() {
        return app_user_id;
    }

    public void setApp_user_id(String app_user_id) {
        this.app_user_id = app_user_id;
    }

    public String getAudio_link() {
        return audio_link;
    }

    public void setAudio_link(String audio_link) {
        this.audio_link = audio_link;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }


    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getDelivery_fee() {
        return delivery_fee;
    }

    public void setDelivery_fee(String delivery_fee) {
        this.delivery_fee = delivery_fee;
    }

    public String getDocument() {
        return document;
    }

    public void setDocument(String document) {
        this.document = document;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getFb_page_url() {
        return fb_page_url;
    }

    public void setFb_page_url(String fb_page_url) {
        this.fb_page_url = fb_page_url;
    }

    public String getFeeds_link() {
        return feeds_link;
    }

    public void setFeeds_link(String feeds_link) {
        this.feeds_link = feeds_link;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Returns 0 when never set, because int fields default to zero.
     */
    public int getIs_favorite() {
        return is_favorite;
    }

    public void setIs_favorite(int is_favorite) {
        this.is_favorite = is_favorite;
    }

    public String getIs_live() {
        return is_live;
    }

    public void setIs_live(String is_live) {
        this.is_live = is_live;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLco_id() {
        return lco_id;
    }

    public void setLco_id(String lco_id) {
        this.lco_id = lco_id;
    }

    public String getLco_name() {
        return lco_name;
    }

    public void setLco_name(String lco_name) {
        this.lco_name = lco_name;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNbr_conversations() {
        return nbr_conversations;
    }

    public void setNbr_conversations(String nbr_conversations) {
        this.nbr_conversations = nbr_conversations;
    }

    /**
     * Returns 0 when never set; unlike nbr_views, no parsing is needed.
     */
    public int getNbr_favs() {
        return nbr_favs;
    }

    public void setNbr_favs(int nbr_favs) {
        this.nbr_favs = nbr_favs;
    }

    /**
     * Returns the raw text, which may be null or not numeric; callers that parse it must handle
     * NumberFormatException.
     */
    public String getNbr_views() {
        return nbr_views;
    }

    public void setNbr_views(String nbr_views) {
        this.nbr_views = nbr_views;
    }

    /**
     * Returns the stored list or null, never a copy.
     */
    public ArrayList<OverlayAds> getOverlay_ads_list() {
        return overlay_ads_list;
    }

    public void setOverlay_ads_list(ArrayList<OverlayAds> overlay_ads_list) {
        this.overlay_ads_list = overlay_ads_list;
    }

    public String getPincode() {
        return pincode;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public String getPosted_by() {
        return posted_by;
    }

    public void setPosted_by(String posted_by) {
        this.posted_by = posted_by;
    }

    public String getPosted_by_appuser_id() {
        return posted_by_appuser_id;
    }

    public void setPosted_by_appuser_id(String posted_by_appuser_id) {
        this.posted_by_appuser_id = posted_by_appuser_id;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getProfile_pic_url() {
        return profile_pic_url;
    }

    public void setProfile_pic_url(String profile_pic_url) {
        this.profile_pic_url = profile_pic_url;
    }

    public String getProgram_type() {
        return program_type;
    }

    public void setProgram_type(String program_type) {
        this.program_type = program_type;
    }

    /**
     * Returns null until setRules is called.
     */
    public Rules getRules() {
        return rules;
    }

    public void setRules(Rules rules) {
        this.rules = rules;
    }

    public String getService_icon1() {
        return service_icon1;
    }

    public void setService_icon1(String service_icon1) {
        this.service_icon1 = service_icon1;
    }

    public String getService_url1() {
        return service_url1;
    }

    public void setService_url1(String service_url1) {
        this.service_url1 = service_url1;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public long getLastPlaybackSeconds() {
        return lastPlaybackSeconds;
    }

    /**
     * Stores the value as given; nothing here checks it against the program's start or end time.
     */
    public void setLastPlaybackSeconds(long lastPlaybackSeconds) {
        this.lastPlaybackSeconds = lastPlaybackSeconds;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getSub_type() {
        return sub_type;
    }

    public void setSub_type(String sub_type) {
        this.sub_type = sub_type;
    }

    public String getSynopsis() {
        return synopsis;
    }

    public void setSynopsis(String synopsis) {
        this.synopsis = synopsis;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getTwitter() {
        return twitter;
    }

    public void setTwitter(String twitter) {
        this.twitter = twitter;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
