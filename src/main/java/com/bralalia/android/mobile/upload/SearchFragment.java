/*
 * Runs program searches and shows the results in a list. search() clears the old results, records
 * the query as a suggestion, calls stopApiByTag for the search tag, and sends API 62 with the
 * parameters from buildParams. onApiSuccess then appends the returned programs and sets the
 * message line. A tapped result opens through LoungeProgramFragment.openProgram with "search" as
 * its source. The header's description request names the activity, not this fragment, as its
 * listener, so the activity handles that answer.
 */
package com.bralalia.android.mobile.upload;

import android.app.Fragment;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.bralalia.android.just_local_tango.mobile.R;
import com.bralalia.android.mobile.activity.LandingActivity;
import com.bralalia.android.mobile.adapter.ProgramSearchAdapter;
import com.bralalia.android.mobile.callback.ApiResponseListener;
import com.bralalia.android.mobile.model.Program;
import com.bralalia.android.mobile.util.AdServerDatabaseHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Searches the programs (API 62). Each query is kept as a search suggestion, offered newest first.
 * The header names the current channel; a tap on it asks for the channel's description (API 61),
 * which LandingActivity shows.
 */
public class SearchFragment extends Fragment implements ApiResponseListener {
    protected LandingActivity activity;
    protected CheckBox currentChannelOnly;
    private AutoCompleteTextView queryText;
    private TextView messageText;
    private AdServerDatabaseHelper cacheStore;
    private final ArrayList<Program> programs = new ArrayList<>();
    private ProgramSearchAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search, container, false);
        activity = (LandingActivity) getActivity();
        cacheStore = AdServerDatabaseHelper.getInstance(activity);

        TextView channelInfo = (TextView) rootView.findViewById(R.id.txt_search_channel_info);
        // The channel name is read once, when the view is built, and the header does not change
        // until the view is recreated.
        channelInfo.setText(getString(R.string.search_channel_info, activity.AppPreferences.getLoungeFilterChannelName()));
        channelInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, String> params = new HashMap<>();
                params.put("channel_id", activity.AppPreferences.getLoungeFilterChannelId());
                activity.ApiClient.callApi(61, params, activity, "API_LOUNGE_DESCRIPTION_TAG");
            }
        });

        queryText = (AutoCompleteTextView) rootView.findViewById(R.id.edt_search_query);
        queryText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Only the keyboard's search action runs a search; returning false leaves other
                // actions to their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
        rootView.findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search();
            }
        });
        currentChannelOnly = (CheckBox) rootView.findViewById(R.id.chk_search_current_channel);
        messageText = (TextView) rootView.findViewById(R.id.txt_search_message);

        adapter = new ProgramSearchAdapter(activity, programs);
        ListView resultList = (ListView) rootView.findViewById(R.id.lst_search_results);
        resultList.setAdapter(adapter);
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LoungeProgramFragment.openProgram(activity, programs.get(position), "search");
            }
        });
        showSuggestions();
        return rootView;
    }

    private void showSuggestions() {
        // A new ArrayAdapter is built over the stored suggestions each time, so a query that was
        // just saved shows up in the dropdown at once.
        queryText.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_dropdown_item_1line, cacheStore.getSearchSuggestions()));
    }

    /**
     * An empty query searches nothing and says so.
     */
    public void search() {
        String query = queryText.getText().toString().trim();
        // The results are cleared first, so an empty query also leaves the list empty.
        programs.clear();
        adapter.notifyDataSetChanged();
        if (query.isEmpty()) {
            messageText.setText(R.string.search_empty_query);
            return;
        }
        cacheStore.saveSearchSuggestion(query);
        showSuggestions();
        // This call comes before the new callApi, so it only targets requests already sent under
        // this tag, whose answers onApiSuccess would add to the list.
        activity.ApiClient.stopApiByTag("API_SEARCH_TAG");
        messageText.setText(R.string.search_in_progress);
        activity.ApiClient.callApi(62, buildParams(query), this, "API_SEARCH_TAG");
    }

    /**
     * Only the query is sent; because the method is protected and not final, a subclass can
     * override it to add fields.
     */
    protected HashMap<String, String> buildParams(String query) {
        HashMap<String, String> params = new HashMap<>();
        params.put("query", query);
        return params;
    }

    @Override
    public void onApiProgress(int api, long progress, long total) {
    }

    @Override
    public void onApiSuccess(int api, Object response) {
        // Answers that arrive after the fragment has left its activity are dropped, since
        // getString would fail then.
        if (!isAdded()) {
            return;
        }
        // programs was emptied when this search started, so the answer fills an empty list, and an
        // empty answer shows the no-results text.
        programs.addAll(Arrays.asList((Program[]) response));
        adapter.notifyDataSetChanged();
        messageText.setText(programs.isEmpty() ? getString(R.string.search_no_results) : "");
    }

    @Override
    public void onApiError(int api, String error) {
        if (isAdded()) {
            messageText.setText(error);
        }
    }
}
