/*
 * Writes to Logcat only when the caller passes enabled, mapping LOG_ERROR to ERROR, LOG_INFO to
 * INFO and LOG_DEV to DEBUG priority.
 */
package com.bridano.sdkandroid.core;

import android.util.Log;

/**
 * The SDK's own log, written only when enabled.
 */
public class DevLog {

	public enum LogLevel {
		LOG_INFO, LOG_ERROR, LOG_DEV
	}

	public static void log(boolean enabled, String tag, String message, LogLevel level) {
		if (enabled)
			Log.println(level == LogLevel.LOG_ERROR ? Log.ERROR : level == LogLevel.LOG_INFO ? Log.INFO : Log.DEBUG,
					tag, message);
	}
}
