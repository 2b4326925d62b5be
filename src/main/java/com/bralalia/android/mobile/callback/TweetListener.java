/*
 * Callback for tweet loading: receives a list of twitter4j Status results, or an error or status
 * change with code and message.
 */
package com.bralalia.android.mobile.callback;

import java.util.List;

import twitter4j.Status;

public interface TweetListener {
    public void onTweetsLoaded(List<Status> tweets);

    public void onError(int status_code, String status_message);

    public void onStatusChanged(int status_code, String status_message);

}
