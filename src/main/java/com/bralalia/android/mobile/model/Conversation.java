/*
 * Read-only message data: no setter or constructor sets the fields, so they only get values from
 * outside, such as from JSON parsing, and each getter returns its field unchanged.
 */
package com.bralalia.android.mobile.model;

/**
 * One chat message of a program conversation.
 */
public class Conversation {
    private String conversation_id;
    private String name;
    private String text;
    private String created;
    private boolean is_mine;
    private String mime_type;
    private String url;
    private String thumbnail;

    public String getConversation_id() {
        return conversation_id;
    }

    public String getName() {
        return name;
    }

    public String getText() {
        return text;
    }

    public String getCreated() {
        return created;
    }

    /**
     * Named after the field, is_mine, rather than the usual isMine form.
     */
    public boolean is_mine() {
        return is_mine;
    }

    public String getMime_type() {
        return mime_type;
    }

    public String getUrl() {
        return url;
    }

    public String getThumbnail() {
        return thumbnail;
    }
}
