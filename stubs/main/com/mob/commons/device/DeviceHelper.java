// Stand-in for MobSDK's DeviceHelper (not served): a type only, for DeviceInfoProvider's field.
package com.mob.commons.device;

public class DeviceHelper {
}
