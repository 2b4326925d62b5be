// Stand-in for Google Places' Place: a named point; Place.create makes one (e.g. for the user's pick
// in PlaceAutocompleteFragment.selectPlace).
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {

    LatLng getLatLng();

    CharSequence getName();

    static Place create(final CharSequence name, final LatLng latLng) {
        return new Place() {
            @Override
            public LatLng getLatLng() {
                return latLng;
            }

            @Override
            public CharSequence getName() {
                return name;
            }
        };
    }
}
