package com.bralalia.android.mobile.model;

/**
 * A coupon the server holds for the user (coupons API 64).
 */
public class Coupon {
    private String title;
    private String description;
    private String code;
    private String valid_till;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCode() {
        return code;
    }

    public String getValid_till() {
        return valid_till;
    }
}
