package com.bralalia.android.mobile.upload;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bralalia.android.just_local_tango.mobile.R;
import com.bralalia.android.mobile.activity.LandingActivity;
import com.bralalia.android.mobile.callback.ApiResponseListener;
import com.bralalia.android.mobile.model.Coupon;

import java.util.ArrayList;

/**
 * The coupons the server holds for the user (API 64).
 */
public class CouponsFragment extends Fragment implements ApiResponseListener {
    private TextView messageText;
    private final ArrayList<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_lounge_list, container, false);
        LandingActivity activity = (LandingActivity) getActivity();
        ((TextView) rootView.findViewById(R.id.txt_lounge_list_title)).setText(R.string.coupons_title);
        messageText = (TextView) rootView.findViewById(R.id.txt_lounge_list_message);
        adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows);
        ((ListView) rootView.findViewById(R.id.lst_lounge_list)).setAdapter(adapter);
        activity.ApiClient.callApi(64, null, this, "API_COUPONS_TAG");
        return rootView;
    }

    @Override
    public void onApiProgress(int api, long progress, long total) {
    }

    @Override
    public void onApiSuccess(int api, Object response) {
        if (!isAdded()) {
            return;
        }
        for (Coupon coupon : (Coupon[]) response) {
            rows.add(Html.fromHtml(coupon.getTitle()) + "\n" + coupon.getDescription() + "\n"
                    + getString(R.string.coupon_code, coupon.getCode(), coupon.getValid_till()));
        }
        adapter.notifyDataSetChanged();
        messageText.setText(rows.isEmpty() ? getString(R.string.coupons_empty) : "");
    }

    @Override
    public void onApiError(int api, String error) {
        if (isAdded()) {
            messageText.setText(error);
        }
    }
}
