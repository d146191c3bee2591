/*
 * One process-wide store; the placement map is handed out live, so BaseManager.findCampaign and
 * StorageUtils.clearCampaign read and change it directly. The result strings are plain slots.
 */
package com.bridano.sdkandroid.core;

import java.util.HashMap;
import java.util.Map;

/**
 * What the SDK keeps for the session: the preloaded campaigns by placement and the last results.
 */
public class SessionStore {

	private static final SessionStore instance = new SessionStore();

	private final Map<String, Campaign> storage = new HashMap<>();
	private String result;
	private String landingResult;

	public static SessionStore getInstance() {
		return instance;
	}

	public Map<String, Campaign> getStorage() {
		return storage;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public void setLandingResult(String landingResult) {
		this.landingResult = landingResult;
	}
}
