/*
 * Shows the schedule as a plain text list. onCreateView builds the shared lounge list, binds an
 * adapter over rows and requests API 63. onApiSuccess copies the programs and builds one row for
 * each, and a tap opens the program at the tapped position. programs and rows are filled in the
 * same order, so a row's position is its program's index.
 */
package com.bralalia.android.mobile.upload;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.bralalia.android.just_local_tango.mobile.R;
import com.bralalia.android.mobile.model.Program;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The "Schedule" channel: the programs the server schedules (API 63) with their start times; a tap
 * opens one.
 */
public class EpgFragment extends LoungeListFragment {
    private final ArrayList<Program> programs = new ArrayList<>();
    private final ArrayList<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = createList(inflater, container, R.string.epg_title);
        adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LoungeProgramFragment.openProgram(activity, programs.get(position), "schedule");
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
            // Parses and formats with the default locale and time zone, giving weekday, day, month
            // name, then hour and minute; only a ParseException falls back to the raw text.
            return new SimpleDateFormat("EEE dd MMM, HH:mm").format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(startTime));
        } catch (ParseException e) {
            return startTime;
        }
    }

    @Override
    public void onApiSuccess(int api, Object response) {
        if (!isAdded()) {
            return;
        }
        programs.addAll(Arrays.asList((Program[]) response));
        for (Program program : programs) {
            // Each row is the formatted time, two spaces, then the name with HTML tags rendered to
            // text.
            rows.add(formatStartTime(program.getStart_time()) + "  " + Html.fromHtml(program.getName()));
        }
        adapter.notifyDataSetChanged();
        showCount(programs.size(), R.string.epg_empty);
    }
}
