package com.bralalia.android.mobile.model;

import java.util.ArrayList;

/**
 * Programs viewed, each with the friends who watched it.
 */
public class FriendsFootprint {
    private ArrayList<PanelProgramsFriends> programs;

    public ArrayList<PanelProgramsFriends> getPrograms() {
        return programs;
    }
}
