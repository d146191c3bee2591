/*
 * Callback the host hands to SdkContext; its one method fires before the SDK's view appears.
 */
package com.bridano.sdkandroid.core;

/**
 * What the host hears of the SDK.
 */
public interface BridaNoListener {

	void bridaNoViewWillAppear();
}
