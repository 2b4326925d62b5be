package com.bralalia.android.mobile.callback;

/**
 * Result of a request made through ApiCentralTT, delivered on the main thread. The api argument is
 * the number the request was made with.
 */
public interface ApiResponseListener {
    void onApiProgress(int api, long progress, long total);

    void onApiSuccess(int api, Object response);

    void onApiError(int api, String error);
}
