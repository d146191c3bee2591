/*
 * Asks the system's ActivityManager, through the SdkContext's application context, whether the
 * device is low-RAM; without an SdkContext the answer is false.
 */
package com.bridano.sdkandroid.core;

import android.app.ActivityManager;
import android.content.Context;

/**
 * What the device can afford.
 */
public class DeviceChecker {

	/**
	 * True on a low-RAM device, where the player reports its position less often.
	 */
	public static boolean useSlowUpdates(SdkContext sdkContext) {
		return sdkContext != null && ((ActivityManager) sdkContext.getContext()
				.getSystemService(Context.ACTIVITY_SERVICE)).isLowRamDevice();
	}
}
