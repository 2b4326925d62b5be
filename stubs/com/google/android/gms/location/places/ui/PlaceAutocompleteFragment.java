// Stand-in for Google Places' PlaceAutocompleteFragment: a search box with no suggestions service.
// selectPlace plays the user picking a place (fires onPlaceSelected).
package com.google.android.gms.location.places.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.gms.location.places.Place;

public class PlaceAutocompleteFragment extends Fragment {

    private PlaceSelectionListener listener;
    private EditText searchBox;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A plain text box in this stub: typing looks nothing up, unlike Google Places, which
        // opens its autocomplete search.
        searchBox = new EditText(inflater.getContext());
        searchBox.setHint("Search");
        searchBox.setSingleLine(true);
        return searchBox;
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }

    public void selectPlace(Place place) {
        if (searchBox != null) {
            searchBox.setText(place.getName());
        }
        if (listener != null) {
            listener.onPlaceSelected(place);
        }
    }
}
