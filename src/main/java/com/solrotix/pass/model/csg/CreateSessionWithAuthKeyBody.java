/*
 * Request body that pairs the caller's authentication key with the device id from
 * AppConfigUtils.getDeviceId(), so callers supply only the key.
 */
package com.solrotix.pass.model.csg;

import com.solrotix.pass.utils.AppConfigUtils;

public class CreateSessionWithAuthKeyBody {

    public DeviceCredentials DeviceCredentials;

    public CreateSessionWithAuthKeyBody() {

    }

    public CreateSessionWithAuthKeyBody(String authKey) {
        DeviceCredentials = new DeviceCredentials();
        DeviceCredentials.AuthenticationKey = authKey;
        // The id is read at construction time, so each body keeps whatever that call returned when
        // it was built.
        DeviceCredentials.DeviceId = AppConfigUtils.getDeviceId();
    }

    public static class DeviceCredentials {
        public String AuthenticationKey;
        public String DeviceId;
    }
}
