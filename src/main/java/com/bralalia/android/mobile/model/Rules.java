package com.bralalia.android.mobile.model;

/**
 * Rules attached to a program; their ids travel to the program screen as a JSON array.
 */
public class Rules {
    private String[] rule_ids;

    public String[] getRule_ids() {
        return rule_ids;
    }
}
