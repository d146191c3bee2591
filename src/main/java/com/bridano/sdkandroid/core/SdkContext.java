/*
 * Keeps the host's setup in a static instance that each construction replaces, read through get();
 * the application context is stored instead of the one passed in. StorageUtils.clearCampaign needs
 * one to exist, while the other readers here check for null.
 */
package com.bridano.sdkandroid.core;

import android.content.Context;

/**
 * The host's setup of the SDK: its context, whether to log, and its listener. One instance.
 */
public class SdkContext {

	private static SdkContext instance;

	private final Context context;
	private final boolean loggingEnabled;
	private final BridaNoListener listener;

	public SdkContext(Context context, boolean loggingEnabled, BridaNoListener listener) {
		this.context = context.getApplicationContext();
		this.loggingEnabled = loggingEnabled;
		this.listener = listener;
		instance = this;
	}

	public static SdkContext get() {
		return instance;
	}

	public Context getContext() {
		return context;
	}

	public boolean isLoggingEnabled() {
		return loggingEnabled;
	}

	public BridaNoListener getListener() {
		return listener;
	}
}
