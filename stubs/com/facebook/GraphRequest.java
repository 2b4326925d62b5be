// Stand-in for the Facebook SDK's GraphRequest. The Graph API can't be reached from here, so
// executeAsync answers on the main looper with a GraphResponse carrying an error (no data).
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final String graphPath;
    private final Callback callback;

    private GraphRequest(String graphPath, Callback callback) {
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(graphPath, callback);
    }

    /**
     * The fields to ask for; unused, since no request is sent.
     */
    public void setParameters(Bundle parameters) {
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(new GraphResponse(null, new FacebookRequestError(
                            "The Graph API can't be reached here (" + graphPath + ")")));
                }
            }
        });
    }
}
