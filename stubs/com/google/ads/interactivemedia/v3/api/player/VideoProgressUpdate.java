// Stand-in for Google IMA's VideoProgressUpdate: a position in a video and its duration, as the app
// reports them. This stand-in never asks for them (it plays its one ad at once), so none are kept.
package com.google.ads.interactivemedia.v3.api.player;

public class VideoProgressUpdate {

    public static final VideoProgressUpdate VIDEO_TIME_NOT_READY = new VideoProgressUpdate(-1, -1);

    public VideoProgressUpdate(long currentTimeMs, long durationMs) {
    }
}
