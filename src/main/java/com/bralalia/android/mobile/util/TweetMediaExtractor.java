/*
 * Finds one image or media link per tweet status and keeps it in a map keyed by status id.
 * processStatuses runs cacheStatusMedia on each status given to the constructor. For each status
 * it tries, in order, its media entities, then URL entities that match an Instagram pattern, then
 * an asynchronous fetch of each expanded URL, whose body extractUrl scans for a link ending in
 * jpg. The first two steps fill the map at once; the fetch fills it later and then notifies the
 * listener, so getUrls can grow after processStatuses returns.
 */
package com.bralalia.android.mobile.util;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.bralalia.android.mobile.callback.TweetListener;

import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import twitter4j.MediaEntity;
import twitter4j.Status;
import twitter4j.URLEntity;

public class TweetMediaExtractor {
    List<Status> statuses;
    /**
     * Maps status id to the chosen media link; getUrls hands out this same map rather than a copy.
     */
    HashMap<Long, String> urlsById = new HashMap<>();
    String extractedUrl;
    public TweetListener listener;


    public TweetMediaExtractor(List<Status> statuses) {
        this.statuses = statuses;
    }


    /**
     * Scans the whole input and returns the last match that begins with http and ends with jpg, or
     * empty if none does. For example, a body holding two matches ending in .jpg and one ending in
     * .png returns the second .jpg match. A match that starts with an opening parenthesis is
     * skipped, since it does not begin with http.
     */
    public String extractUrl(String input) {
        String url = "";
        String urlPatternString = "\\(?(http://|https://)[-A-Za-z0-9+&@#/%?=~_()|!:,.;]*[-A-Za-z0-9+&@#/%=~_()|]";
        Pattern urlPattern = Pattern.compile(urlPatternString);
        Matcher matcher = urlPattern.matcher(input);
        try {
            while (matcher.find()) {
                String patternFound = matcher.group();
                if ((patternFound.startsWith("http") || patternFound.startsWith("https")) && patternFound.endsWith("jpg")) {
                    url = patternFound;
                }
            }
        } catch (Exception e) {
        }

        return url;
    }


    /**
     * Runs the synchronous checks for every status in list order; any network fetches it starts
     * finish later.
     */
    public void processStatuses() {
        for (Status status : statuses) {
            cacheStatusMedia(status);
        }
    }

    /**
     * URLs containing a space are ignored. Otherwise the page is fetched as a string, and only a
     * non-empty jpg link found in it is stored for the id. If several fetches run for one id, the
     * last response to arrive wins.
     */
    public void expandUrl(final Long id, String url) {

        // Loads the content behind the URL and keeps the last jpg link found in it.
        if (!url.contains(" ")) {

            AndroidNetworking.get(url).build()
                    .getAsString(new StringRequestListener() {

                        @Override
                        public void onError(ANError error) {
                            extractedUrl = "";

                        }

                        @Override
                        public void onResponse(String res) {
                            try {
                                // extractedUrl is a field rather than a local, so each response
                                // overwrites it whichever status it belongs to.
                                extractedUrl = extractUrl(res);
                                if (extractedUrl.length() > 0) {
                                    urlsById.put(id, extractedUrl);
                                    // Tells the listener a status got its image after the others.
                                    if (listener != null) {
                                        // Passes the code 200 and the status id as text, so the
                                        // caller can refresh just that status.
                                        listener.onStatusChanged(200, String.valueOf(id));
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    });
        }
    }

    public void cacheStatusMedia(Status status) {
        // Statuses already in the map are skipped, so calling processStatuses again does not redo
        // work for ids that already have a link.
        if (!urlsById.containsKey(status.getId())) {

            String mediaOrExpandedUrl = null;
            MediaEntity[] mediaEntities = status.getMediaEntities();
            URLEntity[] urlEntities = status.getURLEntities();

            // Firstly, media entities are checked in order to fetch the images/movies
            for (MediaEntity mediaEntity : mediaEntities) {
                // Every media entity overwrites the entry, so the last one in the array is kept.
                mediaOrExpandedUrl = String.valueOf(mediaEntity.getMediaURL());
                urlsById.put(status.getId(), mediaOrExpandedUrl);
            }

            if (mediaOrExpandedUrl == null) {
                // If nothing found earlier, check URL against an additional regular expression.
                for (URLEntity urlEntity : urlEntities) {
                    String urlPatternString = "\\(?(http://|www[.])[-A-Za-z0-9+&@#/%?=~_()|!:,.;]*[-A-Za-z0-9+&@#/%=~_()|]";
                    Pattern urlPattern = Pattern.compile(urlPatternString);
                    Matcher matcher = urlPattern.matcher(urlEntity.toString());
                    while (matcher.find()) {
                        String patternFound = matcher.group();
                        if (patternFound.startsWith("http://instagram")) {
                            mediaOrExpandedUrl = urlEntity.getExpandedURL() + "media/";
                            urlsById.put(status.getId(), mediaOrExpandedUrl);
                        }
                    }
                }
            }

            if (mediaOrExpandedUrl == null) {
                // If nothing found earlier, look for an image link in the content of each expanded URL.
                for (URLEntity urlEntity : urlEntities)
                    if (urlEntity.getExpandedURL() != null) {
                        // A fetch starts for every URL entity that has an expanded URL, not just
                        // the first, and nothing is stored until a response yields a jpg link.
                        mediaOrExpandedUrl = urlEntity.getExpandedURL();
                        expandUrl(status.getId(), mediaOrExpandedUrl);
                    }
            }
        }
    }

    /**
     * Callers reading this right after processStatuses may not yet see entries that depend on
     * fetches.
     */
    public HashMap<Long, String> getUrls() {
        return urlsById;
    }
}
