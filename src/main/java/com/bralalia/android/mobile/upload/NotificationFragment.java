/*
 * Shows notifications in two passes. onCreateView first fills the adapter from the cached API 47
 * JSON, if there is any, then requests the first 20 from the server. onApiSuccess replaces the
 * list with the answer and stores it as the new cache.
 */
package com.bralalia.android.mobile.upload;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralalia.android.just_local_tango.mobile.R;
import com.bralalia.android.mobile.adapter.NotificationAdapter;
import com.bralalia.android.mobile.model.TeleTangoNotification;
import com.bralalia.android.mobile.util.AdServerDatabaseHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The notifications list: the cached API 47 answer at once, then the server's. The unread ones (the
 * first unread-count rows) are marked, and opening the list resets the unread count.
 */
public class NotificationFragment extends LoungeListFragment {
    private AdServerDatabaseHelper cacheStore;
    private NotificationAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = createList(inflater, container, R.string.notifications_title);
        cacheStore = AdServerDatabaseHelper.getInstance(activity);

        // The count is read and then set to 0 before anything is shown, so it is reset even if
        // neither the cache nor the server fills the list.
        int unreadCount = activity.AppPreferences.getUnreadNotificationCount();
        activity.AppPreferences.setUnreadNotificationCount(0);
        adapter = new NotificationAdapter(activity, new ArrayList<TeleTangoNotification>(), unreadCount);
        list.setAdapter(adapter);
        String cached = cacheStore.getNotificationResponse();
        if (cached != null) {
            // The cache holds the Gson JSON of the last answer, written by onApiSuccess.
            showNotifications(activity.gson.fromJson(cached, TeleTangoNotification[].class));
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("limit", "20");
        params.put("page", "0");
        activity.ApiClient.callApi(47, params, this, "API_GET_NOTIFICATIONS_TAG");
        return rootView;
    }

    private void showNotifications(TeleTangoNotification[] notifications) {
        adapter.setNotifications(new ArrayList<>(Arrays.asList(notifications)));
        showCount(notifications.length, R.string.notifications_empty);
    }

    @Override
    public void onApiSuccess(int api, Object response) {
        // This is saved before the isAdded check, so an answer that arrives after the screen has
        // closed still updates the cache for the next visit.
        cacheStore.saveNotificationResponse(activity.gson.toJson(response));
        if (isAdded()) {
            showNotifications((TeleTangoNotification[]) response);
        }
    }
}
