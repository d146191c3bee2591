/*
 * Logs a failure at error level under the CrashReporter tag with the campaign's id, or null, and
 * one frame of the given trace; every call shares one instance.
 */
package com.bridano.sdkandroid.core;

import android.content.Context;
import android.util.Log;

/**
 * Reports the SDK's failures with the campaign they happened with.
 */
public class CrashReporter {

	private static final CrashReporter instance = new CrashReporter();

	public static CrashReporter getInstance(Context context) {
		return instance;
	}

	public void report(Throwable throwable, StackTraceElement[] stackTrace, Campaign campaign) {
		// Frame 2 is printed when the trace has more than two frames; shorter or empty traces
		// print "?".
		Log.e("CrashReporter", "Campaign " + (campaign == null ? null : campaign.getCampaignId()) + " at "
				+ (stackTrace.length > 2 ? stackTrace[2] : "?"), throwable);
	}
}
