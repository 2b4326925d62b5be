// Stand-in for Google IMA's VideoAdPlayer: the app's player that IMA plays ads on, and the
// callbacks through which the app reports the ad's playback back to IMA.
package com.google.ads.interactivemedia.v3.api.player;

public interface VideoAdPlayer {

    void loadAd(String url);

    void playAd();

    void pauseAd();

    void stopAd();

    void resumeAd();

    VideoProgressUpdate getAdProgress();

    void addCallback(VideoAdPlayerCallback callback);

    void removeCallback(VideoAdPlayerCallback callback);

    interface VideoAdPlayerCallback {
        void onPlay();

        void onPause();

        void onResume();

        void onEnded();

        void onError();
    }
}
