/*
 * Wraps a single posts object, which stays null until set.
 */
package com.bralalia.android.mobile.model;

public class MyPostResponse {
    /**
     * The field and its type share the name posts; Java keeps type and variable names apart, so
     * the declaration compiles.
     */
    private posts posts;

    public posts getPosts() {
        return posts;
    }

    public void setPosts(posts posts) {
        this.posts = posts;
    }
}
