/*
 * Request body describing the physical device to register. Its DeviceId comes from
 * AppConfigUtils.getDeviceId() at construction, while the caller passes in both type codes.
 */
package com.solrotix.pass.model.csg;

import com.solrotix.pass.utils.AppConfigUtils;

public class RegisterDeviceBody {

    public PhysicalDevice PhysicalDevice;

    public RegisterDeviceBody() {

    }

    public RegisterDeviceBody(int deviceTypeCode, int physicalDeviceTypeCode) {
        PhysicalDevice = new PhysicalDevice();
        PhysicalDevice.DeviceId = AppConfigUtils.getDeviceId();
        PhysicalDevice.DeviceTypeCode = deviceTypeCode;
        PhysicalDevice.PhysicalDeviceTypeCode = physicalDeviceTypeCode;
    }

    public static class PhysicalDevice {
        public String DeviceId;
        public int DeviceTypeCode;
        public int PhysicalDeviceTypeCode;
    }
}
