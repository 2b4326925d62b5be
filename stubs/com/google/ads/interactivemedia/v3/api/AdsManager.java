// Stand-in for Google IMA's AdsManager: plays the one ad of a loaded VAST response on the app's
// VideoAdPlayer. init() -> LOADED; start() -> CONTENT_PAUSE_REQUESTED, loadAd(mediaUrl), playAd();
// when the app reports onEnded through the callback registered here -> CONTENT_RESUME_REQUESTED,
// ALL_ADS_COMPLETED (onError -> an ad error, then the same resume and end). Events are posted on
// the main looper; after destroy() none are delivered.
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdsManager {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new CopyOnWriteArrayList<>();
    private final List<AdEvent.AdEventListener> eventListeners = new CopyOnWriteArrayList<>();
    private final VideoAdPlayer player;
    private final String mediaUrl;
    private boolean started;
    private boolean finished;
    private boolean destroyed;

    private final VideoAdPlayer.VideoAdPlayerCallback playerCallback = new VideoAdPlayer.VideoAdPlayerCallback() {
        // Playing, pausing and resuming fire no ad event in this stub, unlike IMA, which reports
        // them as STARTED, PAUSED and RESUMED.
        @Override
        public void onPlay() {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onResume() {
        }

        @Override
        public void onEnded() {
            finish(false);
        }

        @Override
        public void onError() {
            finish(true);
        }
    };

    AdsManager(VideoAdPlayer player, String mediaUrl) {
        this.player = player;
        this.mediaUrl = mediaUrl;
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    public void addAdEventListener(AdEvent.AdEventListener listener) {
        eventListeners.add(listener);
    }

    public void init() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    fire(AdEvent.AdEventType.LOADED);
                }
            }
        });
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                fire(AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED);
                player.addCallback(playerCallback);
                player.loadAd(mediaUrl);
                player.playAd();
            }
        });
    }

    public void destroy() {
        destroyed = true;
        if (player != null) {
            player.removeCallback(playerCallback);
        }
    }

    private void finish(final boolean failed) {
        if (finished) {
            return;
        }
        finished = true;
        // posted: the app may be looping over its callbacks right now
        handler.post(new Runnable() {
            @Override
            public void run() {
                player.removeCallback(playerCallback);
                if (destroyed) {
                    return;
                }
                if (failed) {
                    for (AdErrorEvent.AdErrorListener listener : errorListeners) {
                        listener.onAdError(new AdErrorEvent());
                    }
                }
                if (!destroyed) {
                    fire(AdEvent.AdEventType.CONTENT_RESUME_REQUESTED);
                }
                if (!destroyed) {
                    fire(AdEvent.AdEventType.ALL_ADS_COMPLETED);
                }
            }
        });
    }

    private void fire(AdEvent.AdEventType type) {
        AdEvent event = new AdEvent(type);
        for (AdEvent.AdEventListener listener : eventListeners) {
            listener.onAdEvent(event);
        }
    }
}
