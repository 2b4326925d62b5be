package com.bralalia.android.mobile.model;

import java.util.ArrayList;

/**
 * A program together with the friends who watched it.
 */
public class PanelProgramsFriends {
    private Program program;
    private ArrayList<FacebookFriend> friendswatching;

    public Program getProgram() {
        return program;
    }

    public ArrayList<FacebookFriend> getFriendswatching() {
        return friendswatching;
    }
}
