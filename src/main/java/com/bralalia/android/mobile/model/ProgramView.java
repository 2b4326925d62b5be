package com.bralalia.android.mobile.model;

import java.util.ArrayList;

/**
 * Answer of the program view API: the program with its insert videos, the users who liked it, its
 * action buttons and its feed (posts, comments, tweets, game questions). The likes, comments and
 * leaderboard APIs answer with the one list they concern.
 */
public class ProgramView {
    private Program program;
    private ArrayList<InsertVideo> insert_videos;
    private ArrayList<FacebookFriend> like_user_list;
    private ArrayList<ActionButton> action_buttons;
    private ArrayList<FeedItem> feed;
    private ArrayList<FeedItem> leaderboard;

    public Program getProgram() {
        return program;
    }

    public ArrayList<InsertVideo> getInsert_videos() {
        return insert_videos;
    }

    public ArrayList<FacebookFriend> getLike_user_list() {
        return like_user_list;
    }

    public ArrayList<ActionButton> getAction_buttons() {
        return action_buttons;
    }

    public ArrayList<FeedItem> getFeed() {
        return feed;
    }

    public ArrayList<FeedItem> getLeaderboard() {
        return leaderboard;
    }
}
