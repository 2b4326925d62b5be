// Stand-in for ExoPlayer 2's SimpleExoPlayerView: the frame a player shows in; it draws nothing.
// Its controls (the DefaultTimeBar "exo_progress") are declared inside it in the layout.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

public class SimpleExoPlayerView extends FrameLayout {

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The player whose video would be drawn here; not kept, since nothing is drawn.
     */
    public void setPlayer(SimpleExoPlayer player) {
    }
}
