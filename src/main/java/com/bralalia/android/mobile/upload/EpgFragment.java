package com.bralalia.android.mobile.upload;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bralalia.android.just_local_tango.mobile.R;
import com.bralalia.android.mobile.activity.LandingActivity;
import com.bralalia.android.mobile.callback.ApiResponseListener;
import com.bralalia.android.mobile.model.Program;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The "Schedule" channel: the programs the server schedules (API 63) with their start times; a tap
 * opens one.
 */
public class EpgFragment extends Fragment implements ApiResponseListener {
    private LandingActivity activity;
    private TextView messageText;
    private final ArrayList<Program> programs = new ArrayList<>();
    private final ArrayList<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_lounge_list, container, false);
        activity = (LandingActivity) getActivity();
        ((TextView) rootView.findViewById(R.id.txt_lounge_list_title)).setText(R.string.epg_title);
        messageText = (TextView) rootView.findViewById(R.id.txt_lounge_list_message);
        adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows);
        ListView list = (ListView) rootView.findViewById(R.id.lst_lounge_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SearchFragment.openProgram(activity, programs.get(position), "schedule");
            }
        });
        activity.ApiClient.callApi(63, null, this, "API_EPG_TAG");
        return rootView;
    }

    /**
     * Start times come as "yyyy-MM-dd HH:mm:ss" (local time); one that does not parse is shown as sent.
     */
    private String formatStartTime(String startTime) {
        try {
            return new SimpleDateFormat("EEE dd MMM, HH:mm").format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(startTime));
        } catch (Exception e) {
            return startTime;
        }
    }

    @Override
    public void onApiProgress(int api, long progress, long total) {
    }

    @Override
    public void onApiSuccess(int api, Object response) {
        if (!isAdded()) {
            return;
        }
        programs.addAll(Arrays.asList((Program[]) response));
        for (Program program : programs) {
            rows.add(formatStartTime(program.getStart_time()) + "  " + Html.fromHtml(program.getName()));
        }
        adapter.notifyDataSetChanged();
        messageText.setText(programs.isEmpty() ? getString(R.string.epg_empty) : "");
    }

    @Override
    public void onApiError(int api, String error) {
        if (isAdded()) {
            messageText.setText(error);
        }
    }
}
