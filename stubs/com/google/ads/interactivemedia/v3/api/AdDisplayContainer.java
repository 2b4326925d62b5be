// Stand-in for Google IMA's AdDisplayContainer: the player an ad is played on.
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

public class AdDisplayContainer {

    private VideoAdPlayer player;

    AdDisplayContainer() {
    }

    public void setPlayer(VideoAdPlayer player) {
        this.player = player;
    }

    public VideoAdPlayer getPlayer() {
        return player;
    }

    /**
     * The view the ad's UI would be laid over; unused, as the app's player shows the ad itself.
     */
    public void setAdContainer(ViewGroup adContainer) {
    }
}
