/*
 * Fields are filled by name from the JSON, so the underscore names must match the keys; a caller
 * walks results, then each result's components, and checks a component's types to pick its
 * long_name.
 */
package com.bralalia.android.mobile.model;

import java.util.List;

/**
 * Gson model of a Google Geocoding answer: results[].address_components[] with long_name and
 * types[].
 */
public class AddressResponse {
    private List<Result> results;

    public List<Result> getResults() {
        return results;
    }

    public static class Result {
        private List<AddressComponent> address_components;

        public List<AddressComponent> getAddress_components() {
            return address_components;
        }
    }

    public static class AddressComponent {
        private String long_name;
        private String[] types;

        public String getLong_name() {
            return long_name;
        }

        public String[] getTypes() {
            return types;
        }
    }
}
