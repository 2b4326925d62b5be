/*
 * Read-only feed data: the fields have no setters and only get values from outside, while the
 * getters return them unchanged. Game items use question, the four options, answer and
 * answered_correctly; other items use the author, text, time, counts and like flag.
 */
package com.bralalia.android.mobile.model;

/**
 * One row of a program's feed: a post, comment, tweet or game question (type), also used for the
 * leaderboard rows (name and score). The feed action API answers with the updated item and its
 * responseMessage.
 */
public class FeedItem {
    private String id;
    private String type;
    private String name;
    private String profile_pic_url;
    private String text;
    /**
     * Text timestamp in yyyy-MM-dd HH:mm:ss form, which the feed adapter parses.
     */
    private String created;
    private String attachment_url;
    private int nbr_likes;
    private int nbr_comments;
    private int nbr_retweets;
    private int nbr_votes;
    private boolean is_liked;
    private String question;
    private String option1;
    private String option2;
    private String option3;
    private String option4;
    /**
     * Null until the user answers; the adapter then takes no more answers and marks the option
     * equal to it.
     */
    private String answer;
    private boolean answered_correctly;
    /**
     * Kept as text, not as a number.
     */
    private String score;
    /**
     * Set on feed action answers, where the adapter shows it as a toast.
     */
    private String responseMessage;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getProfile_pic_url() {
        return profile_pic_url;
    }

    public String getText() {
        return text;
    }

    public String getCreated() {
        return created;
    }

    public String getAttachment_url() {
        return attachment_url;
    }

    public int getNbr_likes() {
        return nbr_likes;
    }

    public int getNbr_comments() {
        return nbr_comments;
    }

    public int getNbr_retweets() {
        return nbr_retweets;
    }

    public int getNbr_votes() {
        return nbr_votes;
    }

    public boolean isLiked() {
        return is_liked;
    }

    public String getQuestion() {
        return question;
    }

    /**
     * Index 0 to 2 give option1 to option3; every other index, negative ones included, gives
     * option4.
     */
    public String getOption(int index) {
        return index == 0 ? option1 : index == 1 ? option2 : index == 2 ? option3 : option4;
    }

    public String getAnswer() {
        return answer;
    }

    public boolean isAnswered_correctly() {
        return answered_correctly;
    }

    public String getScore() {
        return score;
    }

    public String getResponseMessage() {
        return responseMessage;
    }
}
