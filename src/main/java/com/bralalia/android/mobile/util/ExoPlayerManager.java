/*
 * Wraps one SimpleExoPlayer behind a singleton. init releases any earlier player, makes a new one
 * and registers this object for its events; every other control call except isPlaying and release
 * expects init to have run. onPlayerStateChanged compares each event with the last seen state, so
 * the listener hears playing, paused and ended as changes rather than on every event. pause calls
 * that same method at once.
 */
package com.bralalia.android.mobile.util;

import android.content.Context;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

import java.util.ArrayList;

/**
 * One player for the program screen, shared by content, insert videos and IMA ads. The player's
 * state changes are turned into PlayerListener calls: buffering, playing, paused and ended.
 */
public class ExoPlayerManager implements Player.EventListener {

    public interface PlayerListener {
        void onPlayerError(ExoPlaybackException error);

        void onBuffering();

        void onPlaying();

        void onPaused();

        void onEnded();
    }

    private static ExoPlayerManager instance;
    private SimpleExoPlayer player;
    private PlayerListener listener;
    /**
     * Last state and play flag seen by onPlayerStateChanged; release resets them so a new player's
     * first ready-and-playing event reports onPlaying.
     */
    private int lastState = Player.STATE_IDLE;
    private boolean lastPlayWhenReady;

    public static ExoPlayerManager getInstance() {
        if (instance == null) {
            instance = new ExoPlayerManager();
        }
        return instance;
    }

    /**
     * Starts a new player for the listener, dropping any earlier one.
     */
    public void init(Context context, PlayerListener listener) {
        release();
        this.listener = listener;
        player = ExoPlayerFactory.newSimpleInstance(context);
        player.addListener(this);
    }

    public SimpleExoPlayer getPlayer() {
        return player;
    }

    public void prepare(String url) {
        // Loads without starting, so playback waits for playFrom or resume.
        player.setPlayWhenReady(false);
        player.prepare(url);
    }

    public void playFrom(long positionMs) {
        player.seekTo(positionMs);
        player.setPlayWhenReady(true);
    }

    public void seekTo(long positionMs) {
        player.seekTo(positionMs);
    }

    /**
     * Reports onPaused at once (as ExoPlayer does for setPlayWhenReady), so the caller's next
     * steps see the position saved.
     */
    public void pause() {
        boolean wasPlaying = isPlaying();
        player.setPlayWhenReady(false);
        if (wasPlaying) {
            // This call records playWhenReady as false, so when ExoPlayer later reports the same
            // change wasPlaying is false and onPaused is not heard twice.
            onPlayerStateChanged(false, player.getPlaybackState());
        }
    }

    public void resume() {
        player.setPlayWhenReady(true);
    }

    public void stop() {
        player.stop();
    }

    /**
     * Frees the player; the next init() makes a new one.
     */
    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        lastState = Player.STATE_IDLE;
        lastPlayWhenReady = false;
    }

    public boolean isPlaying() {
        return player != null && player.getPlayWhenReady() && player.getPlaybackState() == Player.STATE_READY;
    }

    public long getDuration() {
        // ExoPlayer gives TIME_UNSET while the length is unknown, e.g. before the media is
        // prepared; callers get 0 then.
        return player.getDuration() == SimpleExoPlayer.TIME_UNSET ? 0 : player.getDuration();
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public ArrayList<String> getAudioTracks() {
        return new ArrayList<>(player.getAudioTrackLanguages());
    }

    public void selectAudioTrack(int index) {
        player.selectAudioTrack(index);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Read before the fields are overwritten; they describe the previous event, not this one.
        boolean wasPlaying = lastPlayWhenReady && lastState == Player.STATE_READY;
        boolean wasEnded = lastState == Player.STATE_ENDED;
        lastPlayWhenReady = playWhenReady;
        lastState = playbackState;
        if (listener == null) {
            return;
        }
        // Buffering is reported on every such event, ended only on entering STATE_ENDED. E.g.
        // after the end, a seek goes BUFFERING then READY with playWhenReady true; since the last
        // state was not ready, onPlaying fires again.
        if (playbackState == Player.STATE_BUFFERING) {
            listener.onBuffering();
        } else if (playbackState == Player.STATE_ENDED && !wasEnded) {
            listener.onEnded();
        } else if (playbackState == Player.STATE_READY) {
            if (playWhenReady && !wasPlaying) {
                listener.onPlaying();
            } else if (!playWhenReady && wasPlaying) {
                listener.onPaused();
            }
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        if (listener != null) {
            listener.onPlayerError(error);
        }
    }
}
