/*
 * Read-only holder of a product id and an error flag; the class itself never assigns either field.
 */
package com.solrotix.pass.model;

public class ProductData {

    private int contentDirectProductId;
    private boolean error;

    public int getContentDirectProductId() {
        return contentDirectProductId;
    }

    public boolean getError() {
        return error;
    }
}
