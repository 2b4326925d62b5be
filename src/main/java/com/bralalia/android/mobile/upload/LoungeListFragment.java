/*
 * Base for the simple lounge lists. A subclass calls createList at the start of onCreateView,
 * which inflates the shared layout, sets the title and fills activity, messageText and list for
 * the subclass's own code. showCount and onApiError then write the message line.
 */
package com.bralalia.android.mobile.upload;

import android.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bralalia.android.just_local_tango.mobile.R;
import com.bralalia.android.mobile.activity.LandingActivity;
import com.bralalia.android.mobile.callback.ApiResponseListener;

/**
 * A titled lounge list (schedule, notifications, coupons) filled from one API; the message line
 * says when the list is empty or the request failed.
 */
abstract class LoungeListFragment extends Fragment implements ApiResponseListener {
    LandingActivity activity;
    TextView messageText;
    ListView list;

    View createList(LayoutInflater inflater, ViewGroup container, int titleId) {
        View rootView = inflater.inflate(R.layout.fragment_lounge_list, container, false);
        activity = (LandingActivity) getActivity();
        ((TextView) rootView.findViewById(R.id.txt_lounge_list_title)).setText(titleId);
        messageText = (TextView) rootView.findViewById(R.id.txt_lounge_list_message);
        list = (ListView) rootView.findViewById(R.id.lst_lounge_list);
        return rootView;
    }

    void showCount(int count, int emptyTextId) {
        // A count of 0 shows the given empty text, and any other count clears the line.
        messageText.setText(count == 0 ? getString(emptyTextId) : "");
    }

    @Override
    public void onApiProgress(int api, long progress, long total) {
    }

    @Override
    public void onApiError(int api, String error) {
        // Errors that arrive after the fragment has left its activity are dropped.
        if (isAdded()) {
            messageText.setText(error);
        }
    }
}
