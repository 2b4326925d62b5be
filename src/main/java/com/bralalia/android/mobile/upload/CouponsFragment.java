/*
 * Lists the user's coupons. onCreateView builds the shared lounge list, binds an adapter over rows
 * and requests API 64 with this fragment as listener. onApiSuccess turns each returned coupon into
 * one text row, then refreshes the adapter and the empty message.
 */
package com.bralalia.android.mobile.upload;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.bralalia.android.just_local_tango.mobile.R;
import com.bralalia.android.mobile.model.Coupon;

import java.util.ArrayList;

/**
 * The coupons the server holds for the user (API 64).
 */
public class CouponsFragment extends LoungeListFragment {
    private final ArrayList<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = createList(inflater, container, R.string.coupons_title);
        adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows);
        list.setAdapter(adapter);
        activity.ApiClient.callApi(64, null, this, "API_COUPONS_TAG");
        return rootView;
    }

    @Override
    public void onApiSuccess(int api, Object response) {
        // An answer can arrive after the fragment has left its activity, where getString would
        // throw, so it is dropped.
        if (!isAdded()) {
            return;
        }
        // Each row has three lines: the title with HTML tags rendered to text, the description,
        // and the code with its valid-till value put into the coupon_code string.
        for (Coupon coupon : (Coupon[]) response) {
            rows.add(Html.fromHtml(coupon.getTitle()) + "\n" + coupon.getDescription() + "\n"
                    + getString(R.string.coupon_code, coupon.getCode(), coupon.getValid_till()));
        }
        adapter.notifyDataSetChanged();
        showCount(rows.size(), R.string.coupons_empty);
    }
}
