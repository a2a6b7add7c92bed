package com.mob.commons.device;

import android.content.Context;

import java.util.HashMap;

/**
 * Collects no device information; every method returns an empty result.
 */
public class DeviceInfoProvider
{
    /**
     * Never assigned or read in this class; the get methods below use no cached state.
     */
    private static DeviceHelper instance;

    /**
     * Returns an empty device info map.
     *
     * @return an empty map
     */
    public static synchronized HashMap<String, Object> getDeviceMap(Context context) {
        return new HashMap<String, Object>();
    }

    /**
     * The device's serial number is not read.
     *
     * @return always null
     */
    public static String getSerialNumber(Context context) {
        // Always null; callers must handle a missing serial number.
        return null;
    }

    /**
     * The system's device id is not read.
     *
     * @return always null
     */
    public static String getDeviceId(Context context) {
        return null;
    }
}
