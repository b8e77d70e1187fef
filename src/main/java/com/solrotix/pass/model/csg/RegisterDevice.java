/*
 * Response to device registration, carrying an AuthenticationKey inside PhysicalDevice, plus any
 * Fault.
 */
package com.solrotix.pass.model.csg;

public class RegisterDevice extends BaseContentDirectResponse {

    public PhysicalDevice PhysicalDevice;

    public static class PhysicalDevice {
        public String AuthenticationKey;
    }
}
