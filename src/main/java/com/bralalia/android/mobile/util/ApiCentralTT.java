/*
 * Sends every backend call through AndroidNetworking. A static table maps each API number to a
 * path under the session's base URL and to an optional Gson type for the answer. callApi adds the
 * session's credentials and terminal to the caller's params, records a PendingRequest, then posts
 * a form, or a multipart upload when there is a file. A listener hears an answer, error or
 * cancellation only while its request is still pending, so stopApiByTag and a late network
 * callback never both report the same request.
 */
package com.bralalia.android.mobile.util;

import android.content.Context;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;
import com.bralalia.android.mobile.callback.ApiResponseListener;
import com.bralalia.android.mobile.model.Conversation;
import com.bralalia.android.mobile.model.Coupon;
import com.bralalia.android.mobile.model.FeedItem;
import com.bralalia.android.mobile.model.GamificationUserwallResponse;
import com.bralalia.android.mobile.model.GetProfileResponse;
import com.bralalia.android.mobile.model.LoungeResponse;
import com.bralalia.android.mobile.model.MyPostResponse;
import com.bralalia.android.mobile.model.Program;
import com.bralalia.android.mobile.model.ProgramView;
import com.bralalia.android.mobile.model.TeleTangoNotification;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The one client of the backend API. Each API number maps to a path under
 * UserSession.getBaseUrl() and to the type its JSON answer is parsed into (none: the body String).
 */
public class ApiCentralTT {
    /**
     * Filled only by the static block through api(); a null type in TYPES means the answer is
     * handed on as the raw body String.
     */
    private static final HashMap<Integer, String> PATHS = new HashMap<>();
    private static final HashMap<Integer, Type> TYPES = new HashMap<>();
    private static ApiCentralTT instance;
    private final UserSession session;
    private final Gson gson = new Gson();
    /**
     * Holds each request from callApi until its first answer, error or cancellation; whether
     * remove finds it decides if the listener is called.
     */
    private final ArrayList<PendingRequest> pending = new ArrayList<>();

    static {
        api(0, "api/events", null);
        api(1, "api/users/email_otp", null);
        api(2, "api/users/verify_email_otp", null);
        api(3, "api/users/facebook_login", null);
        api(6, "api/users/register_device", null);
        api(13, "api/users/logout", null);
        api(32, "api/lounge", LoungeResponse.class);
        api(47, "api/notifications", TeleTangoNotification[].class);
        api(52, "api/listings/edit", null);
        api(61, "api/lounge/description", String.class);
        api(62, "api/programs/search", Program[].class);
        api(63, "api/epg", Program[].class);
        api(64, "api/coupons", Coupon[].class);
        api(85, "api/users/edit_profile", null);
        api(86, "api/users/profile", GetProfileResponse.class);
        api(87, "api/users/phone_friends", null);
        api(88, "api/users/wall", GamificationUserwallResponse.class);
        api(89, "api/users/leaderboard", null);
        api(90, "api/users/posts", MyPostResponse.class);
        api(91, "api/users/friends_panel", GamificationUserwallResponse.class);
        api(100, "api/program/view", ProgramView.class);
        api(101, "api/program/like", null);
        api(102, "api/program/likes", ProgramView.class);
        api(103, "api/program/comments", ProgramView.class);
        api(105, "api/program/leaderboard", ProgramView.class);
        api(106, "api/program/action_button", null);
        api(107, "api/program/feed_action", FeedItem.class);
        api(120, "api/chat/conversations", Conversation[].class);
        api(121, "api/chat/send", Conversation.class);
    }

    private static void api(int api, String path, Type type) {
        PATHS.put(api, path);
        TYPES.put(api, type);
    }

    private ApiCentralTT(Context context) {
        session = UserSession.getInstance(context);
    }

    /**
     * The Context only matters on the first call, which builds the UserSession; later callers get
     * the same instance whatever Context they pass.
     */
    public static ApiCentralTT getInstance(Context context) {
        if (instance == null) {
            instance = new ApiCentralTT(context);
        }
        return instance;
    }

    /**
     * Posts the params with the user's apikey, app_user_id and terminal. A "fileToUpload" param
     * holding a local path is sent as a multipart file, with progress reported to the listener.
     */
    public void callApi(final int api, HashMap<String, String> params, final ApiResponseListener listener, String tag) {
        // A copy, so the caller's map is not changed by the added keys or by removing
        // fileToUpload; the three puts come after putAll, so a caller's own apikey, app_user_id or
        // terminal is replaced.
        HashMap<String, String> body = new HashMap<>();
        if (params != null) {
            body.putAll(params);
        }
        body.put("apikey", session.getApiKey());
        body.put("app_user_id", session.getAppUserId());
        body.put("terminal", getDeviceType());
        // setBaseUrl keeps the base ending in a slash, so a base of …/v1/ and api number 32 give
        // …/v1/api/lounge.
        String url = session.getBaseUrl() + PATHS.get(api);
        final PendingRequest request = new PendingRequest(api, listener, tag);
        // Added before sending, so isRequestInProgress is already true when callApi returns.
        pending.add(request);
        StringRequestListener requestListener = new StringRequestListener() {
            @Override
            public void onResponse(String response) {
                // remove returns false once stopApiByTag has reported the request, so a late
                // answer is dropped; with a null listener the request is still taken off the list.
                if (pending.remove(request) && listener != null) {
                    Object result = response;
                    try {
                        if (TYPES.get(api) != null) {
                            // A body Gson cannot read into the registered type throws a
                            // RuntimeException, which is reported as an error instead of a
                            // success.
                            result = gson.fromJson(response, TYPES.get(api));
                        }
                    } catch (RuntimeException e) {
                        listener.onApiError(api, "Unreadable response");
                        return;
                    }
                    listener.onApiSuccess(api, result);
                }
            }

            @Override
            public void onError(ANError error) {
                if (pending.remove(request) && listener != null) {
                    listener.onApiError(api, errorMessage(error));
                }
            }
        };
        // Taken out of the form fields so the local path is not posted; an empty value counts as
        // no file.
        String filePath = body.remove("fileToUpload");
        if (filePath != null && !filePath.isEmpty()) {
            AndroidNetworking.upload(url).addMultipartFile("fileToUpload", new File(filePath)).addMultipartParameter(body)
                    .setTag(tag).build().setUploadProgressListener(new UploadProgressListener() {
                        @Override
                        public void onProgress(long bytesUploaded, long totalBytes) {
                            if (listener != null) {
                                listener.onApiProgress(api, bytesUploaded, totalBytes);
                            }
                        }
                    }).getAsString(requestListener);
        } else {
            AndroidNetworking.post(url).addBodyParameter(body).setTag(tag).build().getAsString(requestListener);
        }
    }

    /**
     * Reads the server's message from an error body shaped like {"responseMessage": "..."}; a
     * missing or non-JSON body or a missing field throws, giving the generic text.
     */
    private String errorMessage(ANError error) {
        try {
            return gson.fromJson(error.getErrorBody(), JsonObject.class).get("responseMessage").getAsString();
        } catch (RuntimeException e) {
            return "Something went wrong";
        }
    }

    public void logEvent(String event, HashMap<String, String> params) {
        HashMap<String, String> body = new HashMap<>(params);
        body.put("event", event);
        // No listener, so the answer only takes the request off the pending list. The event key is
        // put after the params, so it wins over a param of the same name.
        callApi(0, body, null, "API_LOG_EVENT_TAG");
    }

    public String getDeviceType() {
        return session.getDeviceType();
    }

    public boolean isRequestInProgress() {
        return !pending.isEmpty();
    }

    /**
     * Cancels the requests made with this tag; their listeners hear of it at once through
     * onApiError, so a caller waiting for the answer can make the next request.
     */
    public void stopApiByTag(String tag) {
        // Cancels in the library first; iterating a copy lets entries be removed while looping,
        // and if the library then reports the cancel through onError, that request is no longer
        // pending and nothing more is called.
        AndroidNetworking.cancel(tag);
        for (PendingRequest request : new ArrayList<>(pending)) {
            if (request.tag.equals(tag)) {
                pending.remove(request);
                if (request.listener != null) {
                    request.listener.onApiError(request.api, "Request cancelled");
                }
            }
        }
    }

    /**
     * Only clears the stored login fields; no server call is made here, so later calls send an
     * empty apikey and app_user_id.
     */
    public void logoutUser() {
        session.setAppUserId("");
        session.setApiKey("");
        session.setUserName("");
        session.setFacebookUserId("");
        session.setLoginType("");
    }

    /**
     * No equals override, so pending.remove matches this exact object even when two requests have
     * the same api, listener and tag.
     */
    private static class PendingRequest {
        final int api;
        final ApiResponseListener listener;
        final String tag;

        PendingRequest(int api, ApiResponseListener listener, String tag) {
            this.api = api;
            this.listener = listener;
            this.tag = tag;
        }
    }
}
