package com.bralalia.android.mobile.model;

/**
 * Whether and how the user answered a program's game question (kept in the local database).
 */
public class ProgramGameStatus {
    private boolean didPlay;
    private String status;
    private String button_id;

    public void setDidPlay(boolean didPlay) {
        this.didPlay = didPlay;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setButton_id(String button_id) {
        this.button_id = button_id;
    }
}
