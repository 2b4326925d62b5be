// Stand-in for Google IMA's VideoProgressUpdate: a position in a video and its duration.
package com.google.ads.interactivemedia.v3.api.player;

public class VideoProgressUpdate {

    public static final VideoProgressUpdate VIDEO_TIME_NOT_READY = new VideoProgressUpdate(-1, -1);

    private final long currentTimeMs;
    private final long durationMs;

    public VideoProgressUpdate(long currentTimeMs, long durationMs) {
        this.currentTimeMs = currentTimeMs;
        this.durationMs = durationMs;
    }

    /** Seconds. */
    public float getCurrentTime() {
        return currentTimeMs / 1000f;
    }

    /** Seconds. */
    public float getDuration() {
        return durationMs / 1000f;
    }
}
