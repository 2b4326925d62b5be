// Stand-in for Google IMA's ContentProgressProvider: where the content video is, for timing ads.
package com.google.ads.interactivemedia.v3.api.player;

public interface ContentProgressProvider {
    VideoProgressUpdate getContentProgress();
}
