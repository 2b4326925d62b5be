// Stand-in for ExoPlayer 2's SimpleExoPlayer: decodes nothing, but keeps a playback clock on the
// main looper (SystemClock.uptimeMillis + Handler), so Robolectric's clock drives it.
// prepare(uri): STATE_BUFFERING, then STATE_READY posted 100 ms later. The position advances while
// playWhenReady and READY; at the duration the state becomes STATE_ENDED. A null/empty URI or one
// that is not http(s)/file gives onPlayerError(TYPE_SOURCE).
// The media duration is taken from a "duration=<seconds>" parameter in the URI's query or fragment
// when present, else 60 s; getDuration() is TIME_UNSET until READY. The audio tracks are the
// languages of an "audio=<lang1>,<lang2>" parameter, else one track "und".
// Listener callbacks are posted on the main looper, as the real player does.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {

    /** Duration of media whose length is not known yet (as ExoPlayer's C.TIME_UNSET). */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;
    private static final long DEFAULT_DURATION_MS = 60000;
    private static final long BUFFERING_MS = 100;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private boolean durationKnown;
    private long mediaDurationMs = DEFAULT_DURATION_MS;
    /** Position at clockBase; the position moves on from there while playing. */
    private long positionMs;
    private long clockBase;
    private List<String> audioTracks = Collections.singletonList("und");
    /** Bumped by prepare/seek/stop so that work posted before is dropped. */
    private int generation;

    private final Runnable endTask = new Runnable() {
        @Override
        public void run() {
            positionMs = mediaDurationMs;
            clockBase = SystemClock.uptimeMillis();
            state = STATE_ENDED;
            notifyStateChanged();
        }
    };

    SimpleExoPlayer() {
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void prepare(String uri) {
        generation++;
        handler.removeCallbacks(endTask);
        positionMs = 0;
        clockBase = SystemClock.uptimeMillis();
        durationKnown = false;
        if (!isPlayable(uri)) {
            state = STATE_IDLE;
            notifyStateChanged();
            final ExoPlaybackException error = ExoPlaybackException.createForSource(
                    new IOException("Unsupported media URI: " + uri));
            final int current = generation;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (current == generation) {
                        for (EventListener listener : listeners) {
                            listener.onPlayerError(error);
                        }
                    }
                }
            });
            return;
        }
        Map<String, String> params = uriParameters(uri);
        mediaDurationMs = DEFAULT_DURATION_MS;
        if (params.containsKey("duration")) {
            try {
                mediaDurationMs = (long) (Double.parseDouble(params.get("duration")) * 1000);
            } catch (NumberFormatException ignored) {
            }
        }
        audioTracks = params.containsKey("audio")
                ? Arrays.asList(params.get("audio").split(","))
                : Collections.singletonList("und");
        bufferThenReady();
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        freezePosition();
        this.playWhenReady = playWhenReady;
        scheduleEnd();
        notifyStateChanged();
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return state;
    }

    public void seekTo(long positionMs) {
        this.positionMs = Math.max(0, Math.min(positionMs, mediaDurationMs));
        clockBase = SystemClock.uptimeMillis();
        if (state != STATE_IDLE) {
            generation++;
            bufferThenReady();
        }
    }

    public long getCurrentPosition() {
        if (isRunning()) {
            return Math.min(mediaDurationMs, positionMs + SystemClock.uptimeMillis() - clockBase);
        }
        return positionMs;
    }

    public long getDuration() {
        return durationKnown ? mediaDurationMs : TIME_UNSET;
    }

    public void stop() {
        generation++;
        freezePosition();
        handler.removeCallbacks(endTask);
        if (state != STATE_IDLE) {
            state = STATE_IDLE;
            notifyStateChanged();
        }
    }

    public void release() {
        generation++;
        freezePosition();
        state = STATE_IDLE;
        listeners.clear();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * No sound is played here, so there is no volume to set.
     */
    public void setVolume(float volume) {
    }

    public List<String> getAudioTrackLanguages() {
        return audioTracks;
    }

    /**
     * No sound is played here, so there is no track to switch to.
     */
    public void selectAudioTrack(int index) {
    }

    private boolean isRunning() {
        return playWhenReady && state == STATE_READY;
    }

    private void freezePosition() {
        positionMs = getCurrentPosition();
        clockBase = SystemClock.uptimeMillis();
    }

    private void scheduleEnd() {
        handler.removeCallbacks(endTask);
        if (isRunning()) {
            handler.postDelayed(endTask, Math.max(0, mediaDurationMs - positionMs));
        }
    }

    private void bufferThenReady() {
        handler.removeCallbacks(endTask);
        state = STATE_BUFFERING;
        notifyStateChanged();
        final int current = generation;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (current == generation) {
                    durationKnown = true;
                    clockBase = SystemClock.uptimeMillis();
                    state = STATE_READY;
                    scheduleEnd();
                    notifyStateChanged();
                }
            }
        }, BUFFERING_MS);
    }

    private void notifyStateChanged() {
        final boolean play = playWhenReady;
        final int playbackState = state;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : listeners) {
                    listener.onPlayerStateChanged(play, playbackState);
                }
            }
        });
    }

    private static boolean isPlayable(String uri) {
        if (uri == null) {
            return false;
        }
        String lower = uri.trim().toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://") || lower.startsWith("file:");
    }

    /** Parameters from the query and the fragment, e.g. "video.mp4?duration=90#audio=en,hi". */
    private static Map<String, String> uriParameters(String uri) {
        Map<String, String> params = new HashMap<>();
        int hash = uri.indexOf('#');
        int question = uri.indexOf('?');
        String query = question >= 0 && (hash < 0 || question < hash)
                ? uri.substring(question + 1, hash < 0 ? uri.length() : hash) : "";
        String fragment = hash >= 0 ? uri.substring(hash + 1) : "";
        for (String part : (query + "&" + fragment).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                try {
                    params.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
                } catch (UnsupportedEncodingException | IllegalArgumentException ignored) {
                }
            }
        }
        return params;
    }
}
