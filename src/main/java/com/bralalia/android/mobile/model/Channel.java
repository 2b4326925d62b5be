/*
 * Holds one channel's display and identity data as plain values, with no logic beyond storing and
 * returning them. Every field has a getter and setter that read or assign it directly, with no
 * checks, so any value, including null, is accepted. Apart from the sub-channel list and two
 * booleans, all fields are Strings, so colors, flags and references arrive and leave as text and
 * callers must interpret or parse them. A channel can nest further channels through its
 * sub-channel list, which forms a tree with no built-in limit on depth.
 */
package com.bralalia.android.mobile.model;

import java.util.ArrayList;

public class Channel {
    /**
     * The three background color values are separate Strings with no shared format check; they
     * stay null until set.
     */
    private String background_color_center;
    private String background_color_end;
    private String background_color_start;
    private String brand_logo_url;
    private String category;
    private String channel_bouquet_color_code;
    private String id;
    /**
     * Kept as a String rather than a boolean, so callers must compare its text themselves; it is
     * null, not false, when never set.
     */
    private String is_default;
    private String layout_type;
    private String location_reference;
    private String logo_url;
    private String name;

    /**
     * This getter sits among the field declarations but behaves like every other getter, returning
     * the stored value unchanged.
     */
    public String getChannel_bouquet_color_code() {
        return channel_bouquet_color_code;
    }

    private String program_title_color;
    private String time_reference;
    private String type;
    private String logo_image_url;
    private String brand_logo;
    private String lounge_channel_title_text_color;

    private String lounge_header_background_color;
    /**
     * Children of the same type, so a channel can contain channels that contain channels; null
     * until set, so callers should check before iterating.
     */
    private ArrayList<Channel> subChannels;
    /**
     * Starts false and changes only through setViewExpanded; nothing else in this class reads or
     * writes it.
     */
    private boolean isViewExpanded = false;

    /**
     * A String, like is_default, so its meaning depends on how callers read the text.
     */
    private String user_uploadable;
    /**
     * Starts false, unlike the String flags, which start null.
     */
    private boolean show_posted_by = false;


    public String getLounge_header_background_color() {
        return lounge_header_background_color;
    }

    public void setLounge_header_background_color(String lounge_header_background_color) {
        this.lounge_header_background_color = lounge_header_background_color;
    }

    public String getBrand_logo_url() {
        return brand_logo_url;
    }

    public void setBrand_logo_url(String brand_logo_url) {
        this.brand_logo_url = brand_logo_url;
    }


    public String getLounge_channel_title_text_color() {
        return lounge_channel_title_text_color;
    }

    public void setLounge_channel_title_text_color(String lounge_channel_title_text_color) {
        this.lounge_channel_title_text_color = lounge_channel_title_text_color;
    }


    public String getBackground_color_start() {
        return background_color_start;
    }

    public void setBackground_color_start(String background_color_start) {
        this.background_color_start = background_color_start;
    }

    public String getBackground_color_center() {
        return background_color_center;
    }

    public void setBackground_color_center(String background_color_center) {
        this.background_color_center = background_color_center;
    }

    public String getBackground_color_end() {
        return background_color_end;
    }

    public void setBackground_color_end(String background_color_end) {
        this.background_color_end = background_color_end;
    }


    public String getBrand_logo() {
        return brand_logo;
    }

    public void setBrand_logo(String brand_logo) {
        this.brand_logo = brand_logo;
    }

    public String getLogo_image_url() {
        return logo_image_url;
    }

    public void setLogo_image_url(String logo_image_url) {
        this.logo_image_url = logo_image_url;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIs_default() {
        return is_default;
    }

    public void setIs_default(String is_default) {
        this.is_default = is_default;
    }

    public String getLayout_type() {
        return layout_type;
    }

    public void setLayout_type(String layout_type) {
        this.layout_type = layout_type;
    }

    public String getLocation_reference() {
        return location_reference;
    }

    public void setLocation_reference(String location_reference) {
        this.location_reference = location_reference;
    }

    public String getLogo_url() {
        return logo_url;
    }

    public void setLogo_url(String logo_url) {
        this.logo_url = logo_url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    public String getProgram_title_color() {
        return program_title_color;
    }

    public void setProgram_title_color(String program_title_color) {
        this.program_title_color = program_title_color;
    }

    public String getTime_reference() {
        return time_reference;
    }

    public void setTime_reference(String time_reference) {
        this.time_reference = time_reference;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setChannel_bouquet_color_code(String channel_bouquet_color_code) {
        this.channel_bouquet_color_code = channel_bouquet_color_code;
    }

    /**
     * Stores the given list reference itself, so later changes made to that list through the
     * caller's reference show up here as well.
     */
    public void setSubChannels(ArrayList<Channel> subChannels) {
        this.subChannels = subChannels;
    }

    /**
     * Returns the stored list itself rather than a copy, so adding or removing items through the
     * result changes this channel's children.
     */
    public ArrayList<Channel> getSubChannels() {
        return subChannels;
    }

    /**
     * Only the field's value is kept; no listener is told, so any view showing this state must be
     * refreshed separately.
     */
    public void setViewExpanded(boolean viewExpanded) {
        isViewExpanded = viewExpanded;
    }

    public boolean isViewExpanded() {
        return isViewExpanded;
    }

    public String getUser_uploadable() {
        return user_uploadable;
    }

    public void setUser_uploadable(String user_uploadable) {
        this.user_uploadable = user_uploadable;
    }

    /**
     * Returns false until set, since the field starts false.
     */
    public boolean isShow_posted_by() {
        return show_posted_by;
    }

    public void setShow_posted_by(boolean show_posted_by) {
        this.show_posted_by = show_posted_by;
    }
}
