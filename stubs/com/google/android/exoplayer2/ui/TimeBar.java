// Stand-in for ExoPlayer 2's TimeBar: a seek bar the user scrubs, and its listener.
package com.google.android.exoplayer2.ui;

public interface TimeBar {

    void setListener(OnScrubListener listener);

    interface OnScrubListener {
        void onScrubStart(TimeBar timeBar, long position);

        void onScrubMove(TimeBar timeBar, long position);

        void onScrubStop(TimeBar timeBar, long position, boolean canceled);
    }
}
