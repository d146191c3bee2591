/*
 * Turns one campaign event into fire-and-forget GET requests, one per tracking URL, queued on
 * Http's single background thread, and logs the send only when the host enabled logging.
 */
package com.bridano.sdkandroid.core;

import java.util.List;

/**
 * Calls the campaign's tracking URLs of an event.
 */
public class AdEventSender {

	/**
	 * GETs each tracking URL of the event in the background, its "[VALUE]" replaced by the value.
	 */
	public static void send(SdkContext sdkContext, Campaign campaign, Campaign.AdEvent event, String value,
			AdSettings settings, String from) {
		// A null campaign, or an event without URLs, sends nothing and logs nothing.
		List<String> urls = campaign == null ? null : campaign.getTrackingUrls(event);
		if (urls == null)
			return;
		DevLog.log(sdkContext != null && sdkContext.isLoggingEnabled(), from, "Sending " + event,
				DevLog.LogLevel.LOG_DEV);
		for (String url : urls) {
			// A null value becomes an empty string, so "v=[VALUE]" becomes "v=".
			String target = url.replace("[VALUE]", value == null ? "" : value);
			Http.BACKGROUND.execute(() -> Http.request("GET", target, null));
		}
	}
}
