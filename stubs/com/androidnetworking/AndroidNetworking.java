// Stand-in for Fast Android Networking's AndroidNetworking: entry point that builds GET, form POST,
// multipart upload and download requests, run over OkHttp (see ANRequest), and cancels them by tag.
package com.androidnetworking;

import android.content.Context;

import com.androidnetworking.common.ANRequest;

public class AndroidNetworking {

    private AndroidNetworking() {
    }

    /**
     * Creates the shared OkHttp client up front; requests also work without this call.
     */
    public static void initialize(Context context) {
        ANRequest.client();
    }

    public static ANRequest.GetRequestBuilder get(String url) {
        return new ANRequest.GetRequestBuilder(url);
    }

    public static ANRequest.PostRequestBuilder post(String url) {
        return new ANRequest.PostRequestBuilder(url);
    }

    public static ANRequest.MultiPartBuilder upload(String url) {
        return new ANRequest.MultiPartBuilder(url);
    }

    public static ANRequest.DownloadBuilder download(String url, String dirPath, String fileName) {
        return new ANRequest.DownloadBuilder(url, dirPath, fileName);
    }

    /**
     * Stops every queued or running request with this tag; they deliver no further callbacks.
     */
    public static void cancel(Object tag) {
        ANRequest.cancelByTag(tag);
    }

    /**
     * Stops every queued or running request.
     */
    public static void cancelAll() {
        ANRequest.cancelAll();
    }
}
