/*
 * Joins Build.MANUFACTURER and Build.MODEL with one space and adds nothing else.
 */
package com.belrerel.android.util;

import android.os.Build;

public class DeviceUtil {

	/**
	 * The device's maker and model, e.g. "samsung GT-I9300", for problem reports.
	 */
	public static String getManufacturerAndModel() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}
}
