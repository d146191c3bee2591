/*
 * Holds the ad server's session id and settings in a process-wide static instance that each
 * constructor call replaces. BaseManager and EventLogger read it through getInstance, which stays
 * null until one is built, so both treat a missing session as "nothing switched on".
 */
package com.bridano.sdkandroid;

import android.os.Build;

import com.bridano.sdkandroid.core.AdSettings;

/**
 * The session that the ad server opened, with its settings. The last one created is the instance.
 */
public class SdkSession {

	private static SdkSession instance;

	private final String sessionId;
	private final AdSettings config;

	public SdkSession(String sessionId, AdSettings config) {
		this.sessionId = sessionId;
		this.config = config;
		// Publishing happens in the constructor, so merely creating a session makes it the current
		// one.
		instance = this;
	}

	public static SdkSession getInstance() {
		return instance;
	}

	public String getSessionId() {
		return sessionId;
	}

	public AdSettings getConfig() {
		return config;
	}

	public String getDeviceInfo() {
		return Build.MANUFACTURER;
	}
}
