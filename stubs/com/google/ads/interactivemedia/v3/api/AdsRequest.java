// Stand-in for Google IMA's AdsRequest: a VAST response to play, and on what.
package com.google.ads.interactivemedia.v3.api;

import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;

public class AdsRequest {

    private String adsResponse;
    private AdDisplayContainer adDisplayContainer;

    AdsRequest() {
    }

    public void setAdsResponse(String adsResponse) {
        this.adsResponse = adsResponse;
    }

    public String getAdsResponse() {
        return adsResponse;
    }

    public void setAdDisplayContainer(AdDisplayContainer adDisplayContainer) {
        this.adDisplayContainer = adDisplayContainer;
    }

    public AdDisplayContainer getAdDisplayContainer() {
        return adDisplayContainer;
    }

    /**
     * Where the content is, for timing mid-roll ads; unused, as the one ad plays when started.
     */
    public void setContentProgressProvider(ContentProgressProvider contentProgressProvider) {
    }
}
