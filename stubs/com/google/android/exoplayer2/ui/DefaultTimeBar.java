// Stand-in for ExoPlayer 2's DefaultTimeBar: a bar that draws nothing; scrubTo plays the user
// dragging it to a position (start, move, stop).
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class DefaultTimeBar extends View implements TimeBar {

    private OnScrubListener listener;

    public DefaultTimeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setListener(OnScrubListener listener) {
        this.listener = listener;
    }

    public void scrubTo(long position) {
        if (listener != null) {
            listener.onScrubStart(this, position);
            listener.onScrubMove(this, position);
            listener.onScrubStop(this, position, false);
        }
    }
}
