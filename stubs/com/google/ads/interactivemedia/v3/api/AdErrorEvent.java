// Stand-in for Google IMA's AdErrorEvent: an ad could not be loaded or played; and its listener.
package com.google.ads.interactivemedia.v3.api;

public class AdErrorEvent {

    public interface AdErrorListener {
        void onAdError(AdErrorEvent adErrorEvent);
    }

    AdErrorEvent() {
    }
}
