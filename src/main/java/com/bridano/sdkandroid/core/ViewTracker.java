/*
 * Builds the tracking URL once and schedules one task on Http's background thread that requests
 * it, so the constructor returns at once and the listener is called from that thread.
 */
package com.bridano.sdkandroid.core;

import com.bridano.sdkandroid.SdkSession;

import java.util.concurrent.TimeUnit;

/**
 * Tells the tracking endpoint that a campaign was viewed in the session.
 */
public class ViewTracker {

	public interface Listener {
		void onViewTracked(Campaign campaign, boolean ok);
	}

	/**
	 * After the delay, GETs the endpoint with the session and campaign ids, tries again up to
	 * retries times when that fails, and tells the listener.
	 */
	public ViewTracker(BaseManager manager, String endpoint, Campaign campaign, Listener listener, int retries,
			int delayMillis) {
		SdkSession session = manager.getSession();
		// A missing session puts the text "null" in the session parameter.
		String url = endpoint + "?session=" + (session == null ? null : session.getSessionId()) + "&campaign="
				+ campaign.getCampaignId();
		Http.BACKGROUND.schedule(() -> {
			boolean ok = false;
			// retries counts extra attempts: with 2, the GET is tried at most three times,
			// stopping at the first 2xx answer.
			for (int attempt = 0; !ok && attempt <= retries; attempt++)
				ok = Http.request("GET", url, null);
			listener.onViewTracked(campaign, ok);
		}, delayMillis, TimeUnit.MILLISECONDS);
	}
}
