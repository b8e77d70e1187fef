/*
 * Request body that pairs the given authentication key with the device id read from AppConfigUtils
 * at construction; the no-argument constructor leaves both fields null.
 */
package com.solrotix.pass.model.csg;

import com.solrotix.pass.utils.AppConfigUtils;

public class UnregisterDeviceBody {
    public String AuthenticationKey;
    public String DeviceId;

    public UnregisterDeviceBody() {
    }

    public UnregisterDeviceBody(String authenticationKey) {
        AuthenticationKey = authenticationKey;
        DeviceId = AppConfigUtils.getDeviceId();
    }
}
