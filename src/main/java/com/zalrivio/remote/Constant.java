/*
 * Holds the device MAC address from DeviceUtils, read once at class load.
 */
package com.zalrivio.remote;

import com.blankj.utilcode.util.DeviceUtils;

public class Constant {

    public static String androidId = DeviceUtils.getMacAddress();
}
