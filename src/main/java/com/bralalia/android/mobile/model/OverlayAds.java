/*
 * Overlay ad data read from the server plus two local flags. The string fields start as empty
 * text, so callers can test isEmpty without a null check unless the JSON gives a key an explicit
 * null. A quiz ad uses the question, the correct answer and answer1 to answer4; a call to action
 * uses the calltoaction fields.
 */
package com.bralalia.android.mobile.model;

/**
 * An overlay ad shown over the video between offset and offset + duration seconds: a quiz or a call to action.
 */
public class OverlayAds {
    private String id;
    /**
     * Start in whole seconds; with offset 30 and duration 10 the ad covers seconds 30 to 40 of the
     * video.
     */
    private int ad_feed_offsetsecs;
    /**
     * Length of the showing in seconds, added to the offset to find its end.
     */
    private int ad_feed_duration;
    private String ad_feed_overlay_text = "";
    private String ad_feed_overlay_image_url = "";
    private String ad_feed_overlay_quiz_question = "";
    /**
     * Kept as text to compare with the chosen answer.
     */
    private String ad_feed_overlay_quiz_correct_answer = "";
    private String ad_feed_overlay_quiz_answer1 = "";
    private String ad_feed_overlay_quiz_answer2 = "";
    private String ad_feed_overlay_quiz_answer3 = "";
    private String ad_feed_overlay_quiz_answer4 = "";
    /**
     * The call-to-action fields travel together; type selects what the action does with to, data
     * and subject.
     */
    private String ad_feed_calltoaction_type = "";
    private String ad_feed_calltoaction_text = "";
    private String ad_feed_calltoaction_to = "";
    private String ad_feed_calltoaction_data = "";
    private String ad_feed_calltoaction_subject = "";
    /**
     * responded and adShown are the only fields with setters; both start false and are never sent
     * by this class.
     */
    private boolean responded;
    private boolean adShown;

    public String getId() {
        return id;
    }

    public int getAd_feed_offsetsecs() {
        return ad_feed_offsetsecs;
    }

    public int getAd_feed_duration() {
        return ad_feed_duration;
    }

    public String getAd_feed_overlay_text() {
        return ad_feed_overlay_text;
    }

    public String getAd_feed_overlay_image_url() {
        return ad_feed_overlay_image_url;
    }

    public String getAd_feed_overlay_quiz_question() {
        return ad_feed_overlay_quiz_question;
    }

    public String getAd_feed_overlay_quiz_correct_answer() {
        return ad_feed_overlay_quiz_correct_answer;
    }

    public String getAd_feed_overlay_quiz_answer1() {
        return ad_feed_overlay_quiz_answer1;
    }

    public String getAd_feed_overlay_quiz_answer2() {
        return ad_feed_overlay_quiz_answer2;
    }

    public String getAd_feed_overlay_quiz_answer3() {
        return ad_feed_overlay_quiz_answer3;
    }

    public String getAd_feed_overlay_quiz_answer4() {
        return ad_feed_overlay_quiz_answer4;
    }

    public String getAd_feed_calltoaction_type() {
        return ad_feed_calltoaction_type;
    }

    public String getAd_feed_calltoaction_text() {
        return ad_feed_calltoaction_text;
    }

    public String getAd_feed_calltoaction_to() {
        return ad_feed_calltoaction_to;
    }

    public String getAd_feed_calltoaction_data() {
        return ad_feed_calltoaction_data;
    }

    public String getAd_feed_calltoaction_subject() {
        return ad_feed_calltoaction_subject;
    }

    public boolean isResponded() {
        return responded;
    }

    public void setResponded(boolean responded) {
        this.responded = responded;
    }

    public boolean isAdShown() {
        return adShown;
    }

    public void setAdShown(boolean adShown) {
        this.adShown = adShown;
    }
}
