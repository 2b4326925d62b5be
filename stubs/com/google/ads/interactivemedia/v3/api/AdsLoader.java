// Stand-in for Google IMA's AdsLoader: reads the VAST XML given by AdsRequest.setAdsResponse (the
// first <MediaFile> is the ad's media URL). A usable response posts onAdsManagerLoaded on the main
// looper; a missing or unreadable one, or one without a MediaFile, posts onAdError.
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdsLoader {

    public interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new CopyOnWriteArrayList<>();
    private final List<AdsLoadedListener> loadedListeners = new CopyOnWriteArrayList<>();

    AdsLoader() {
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    public void addAdsLoadedListener(AdsLoadedListener listener) {
        loadedListeners.add(listener);
    }

    public void requestAds(AdsRequest request) {
        String mediaUrl;
        try {
            mediaUrl = firstMediaFile(request.getAdsResponse());
        } catch (XmlPullParserException | IOException e) {
            mediaUrl = null;
        }
        if (mediaUrl == null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (AdErrorEvent.AdErrorListener listener : errorListeners) {
                        listener.onAdError(new AdErrorEvent());
                    }
                }
            });
            return;
        }
        final AdsManagerLoadedEvent event = new AdsManagerLoadedEvent(
                new AdsManager(request.getAdDisplayContainer().getPlayer(), mediaUrl));
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (AdsLoadedListener listener : loadedListeners) {
                    listener.onAdsManagerLoaded(event);
                }
            }
        });
    }

    /**
     * The content has played to its end. This stand-in plays no post-roll ads, so nothing follows.
     */
    public void contentComplete() {
    }

    private static String firstMediaFile(String vast) throws XmlPullParserException, IOException {
        if (vast == null || vast.trim().isEmpty()) {
            return null;
        }
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(vast));
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG && "MediaFile".equals(parser.getName())) {
                String url = parser.nextText().trim();
                return url.isEmpty() ? null : url;
            }
        }
        return null;
    }
}
