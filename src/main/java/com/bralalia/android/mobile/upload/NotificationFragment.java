package com.bralalia.android.mobile.upload;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bralalia.android.just_local_tango.mobile.R;
import com.bralalia.android.mobile.activity.LandingActivity;
import com.bralalia.android.mobile.adapter.NotificationAdapter;
import com.bralalia.android.mobile.callback.ApiResponseListener;
import com.bralalia.android.mobile.model.TeleTangoNotification;
import com.bralalia.android.mobile.util.AdServerDatabaseHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The notifications list: the cached API 47 answer at once, then the server's. The unread ones (the
 * first unread-count rows) are marked, and opening the list resets the unread count.
 */
public class NotificationFragment extends Fragment implements ApiResponseListener {
    private LandingActivity activity;
    private TextView messageText;
    private AdServerDatabaseHelper cacheStore;
    private NotificationAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_lounge_list, container, false);
        activity = (LandingActivity) getActivity();
        cacheStore = AdServerDatabaseHelper.getInstance(activity);
        ((TextView) rootView.findViewById(R.id.txt_lounge_list_title)).setText(R.string.notifications_title);
        messageText = (TextView) rootView.findViewById(R.id.txt_lounge_list_message);

        int unreadCount = activity.AppPreferences.getUnreadNotificationCount();
        activity.AppPreferences.setUnreadNotificationCount(0);
        adapter = new NotificationAdapter(activity, new ArrayList<TeleTangoNotification>(), unreadCount);
        ((ListView) rootView.findViewById(R.id.lst_lounge_list)).setAdapter(adapter);
        String cached = cacheStore.getNotificationResponse();
        if (cached != null) {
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
        messageText.setText(notifications.length == 0 ? getString(R.string.notifications_empty) : "");
    }

    @Override
    public void onApiProgress(int api, long progress, long total) {
    }

    @Override
    public void onApiSuccess(int api, Object response) {
        cacheStore.saveNotificationResponse(activity.gson.toJson(response));
        if (isAdded()) {
            showNotifications((TeleTangoNotification[]) response);
        }
    }

    @Override
    public void onApiError(int api, String error) {
        if (isAdded() && adapter.getCount() == 0) {
            messageText.setText(error);
        }
    }
}
