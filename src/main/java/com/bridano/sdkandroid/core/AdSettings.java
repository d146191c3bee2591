/*
 * Parses the server's settings JSON once into fields read through getters; being Serializable, it
 * travels in Intent extras and fragment arguments next to a Campaign. Missing string keys give
 * null and a missing delay gives 0, while enabled defaults to true and cached playback to false.
 */
package com.bridano.sdkandroid.core;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The ad server's settings: event keys, URLs, texts and the server's switches.
 */
public class AdSettings implements Serializable {

	private String viewEventKey, errorEventKey, trackingEndpoint, logUrl, appId, userId;
	private int hideControlsDelay;
	private boolean enabled, cachedPlaybackMode;
	/**
	 * Texts by name; getString gives null for a key the server did not send.
	 */
	private final HashMap<String, String> strings = new HashMap<>();

	/**
	 * Empty settings: strings null, numbers 0 and enabled false, unlike the JSON constructor,
	 * which defaults enabled to true.
	 */
	public AdSettings() {
	}

	public AdSettings(JSONObject json) {
		viewEventKey = json.optString("view_event_key", null);
		errorEventKey = json.optString("error_event_key", null);
		trackingEndpoint = json.optString("tracking_endpoint", null);
		logUrl = json.optString("log_url", null);
		appId = json.optString("app_id", null);
		userId = json.optString("user_id", null);
		hideControlsDelay = json.optInt("hide_controls_delay");
		// Defaulting to true means a server that omits the switch leaves the SDK on.
		enabled = json.optBoolean("enabled", true);
		cachedPlaybackMode = json.optBoolean("cached_playback_mode");
		// Each entry of the "strings" object is copied as text, a non-string value as its string
		// form; without the object the map stays empty.
		JSONObject texts = json.optJSONObject("strings");
		if (texts != null) {
			for (Iterator<String> keys = texts.keys(); keys.hasNext();) {
				String key = keys.next();
				strings.put(key, texts.optString(key));
			}
		}
	}

	public String getViewEventKey() {
		return viewEventKey;
	}

	public String getErrorEventKey() {
		return errorEventKey;
	}

	public String getTrackingEndpoint() {
		return trackingEndpoint;
	}

	public String getLogUrl() {
		return logUrl;
	}

	public String getAppId() {
		return appId;
	}

	public String getUserId() {
		return userId;
	}

	/**
	 * Seconds before the player's controls hide by themselves, 0 when the server sets none.
	 */
	public int getHideControlsDelay() {
		return hideControlsDelay;
	}

	public String getString(String key) {
		return strings.get(key);
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isCachedPlaybackMode() {
		return cachedPlaybackMode;
	}
}
