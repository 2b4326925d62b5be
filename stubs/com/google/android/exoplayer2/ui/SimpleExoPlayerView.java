// Stand-in for ExoPlayer 2's SimpleExoPlayerView: the frame a player shows in. Like the real view's
// controls, it holds a DefaultTimeBar with the app's id "exo_progress": one declared inside it in the
// layout, or else one it adds itself.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

public class SimpleExoPlayerView extends FrameLayout {

    private SimpleExoPlayer player;

    public SimpleExoPlayerView(Context context) {
        this(context, null);
        addTimeBarIfMissing();
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addTimeBarIfMissing();
    }

    public void setPlayer(SimpleExoPlayer player) {
        this.player = player;
    }

    public SimpleExoPlayer getPlayer() {
        return player;
    }

    private void addTimeBarIfMissing() {
        int id = getResources().getIdentifier("exo_progress", "id", getContext().getPackageName());
        if (id != 0 && findViewById(id) == null) {
            DefaultTimeBar timeBar = new DefaultTimeBar(getContext());
            timeBar.setId(id);
            addView(timeBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 24, Gravity.BOTTOM));
        }
    }
}
