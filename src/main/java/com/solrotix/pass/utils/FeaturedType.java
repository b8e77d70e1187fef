/*
 * Enum of featured item kinds, each paired with its string form: "listings" or "product".
 */
package com.solrotix.pass.utils;

public enum FeaturedType {

    LISTING("listings"),
    PRODUCT("product");

    private String event;

    FeaturedType(String eventStr){
        this.event = eventStr;
    }

    public String getEventStr() {
        return this.event;
    }
}
