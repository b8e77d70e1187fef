/*
 * Enum of content kinds, each paired with its short string form, here "nav".
 */
package com.solrotix.pass.utils;

public enum ContentType {

    NAVIGATION("nav");

    private String contentType;

    ContentType(String type){
        this.contentType = type;
    }

    public String getContentTypeString() {
        return this.contentType;
    }

}
