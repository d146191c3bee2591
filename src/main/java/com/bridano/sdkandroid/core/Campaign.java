/*
 * Parses one campaign object of the server's JSON into fields and a map of tracking URLs per
 * AdEvent; being Serializable, it reaches screens through extras and arguments. Absent strings
 * become null and absent numbers 0, except hideControlsDelay, which becomes -1. Only the two
 * durations and the state can change after parsing.
 */
package com.bridano.sdkandroid.core;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * An ad campaign as the ad server describes it in JSON.
 */
public class Campaign implements Serializable {

	/**
	 * Each constant's name is also the key looked up in the JSON "tracking" object, so renaming
	 * one stops its URLs from loading.
	 */
	public enum AdEvent {
		AdImpression, AdVideoPlay, AdVideoPause, AdVideoFirstQuartile, AdVideoMidpoint, AdVideoThirdQuartile,
		AdVideoProgressXX, AdVideoGuaranteedFirstQuartile, AdVideoGuaranteedMidpoint,
		AdVideoGuaranteedThirdQuartile, AdVideoGuaranteedProgressXX, AdVideoGuaranteedComplete,
		AdVideoGuaranteedValidate, AdVideoComplete, AdVideoVolumeMute, AdVideoVolumeUnmute, AdUserCancel, AdError
	}

	public enum Result {
		OK, ERROR, CANCEL
	}

	public enum State {
		TSAVE
	}

	private final String campaignId, code, title, thumbnailUrl, videoFileName, redirectUri;
	private int videoDuration, guaranteedDuration;
	private final int skipDelay, hideControlsDelay;
	private final boolean skipDisabled, fullVideoRequired, autoLanding;
	// tracking URLs by event; "[VALUE]" in a URL stands for the event's value
	private final HashMap<AdEvent, ArrayList<String>> trackingUrls = new HashMap<>();
	private State state;

	public Campaign(JSONObject json) {
		// The null fallback keeps absent keys null rather than an empty string.
		campaignId = json.optString("id", null);
		code = json.optString("code", null);
		title = json.optString("title", null);
		thumbnailUrl = json.optString("thumbnail_url", null);
		videoFileName = json.optString("video_file_name", null);
		redirectUri = json.optString("redirect_uri", null);
		videoDuration = json.optInt("video_duration");
		guaranteedDuration = json.optInt("guaranteed_duration");
		skipDelay = json.optInt("skip_delay");
		// -1 marks an absent delay, telling it apart from an explicit 0; AdSettings uses 0 for its
		// own default.
		hideControlsDelay = json.optInt("hide_controls_delay", -1);
		skipDisabled = json.optBoolean("skip_disabled");
		fullVideoRequired = json.optBoolean("full_video_required");
		autoLanding = json.optBoolean("auto_landing");
		JSONObject tracking = json.optJSONObject("tracking");
		// An event without an array, or every event when "tracking" is missing, gets no entry, so
		// getTrackingUrls gives null for it, while an empty array gives an empty list.
		for (AdEvent event : AdEvent.values()) {
			JSONArray urls = tracking == null ? null : tracking.optJSONArray(event.name());
			if (urls != null) {
				ArrayList<String> list = new ArrayList<>();
				for (int i = 0; i < urls.length(); i++)
					list.add(urls.optString(i));
				trackingUrls.put(event, list);
			}
		}
	}

	public String getCampaignId() {
		return campaignId;
	}

	public String getCode() {
		return code;
	}

	public String getTitle() {
		return title;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public String getVideoFileName() {
		return videoFileName;
	}

	public String getRedirectUri() {
		return redirectUri;
	}

	public int getVideoDuration() {
		return videoDuration;
	}

	public void setVideoDuration(int videoDuration) {
		this.videoDuration = videoDuration;
	}

	public int getGuaranteedDuration() {
		return guaranteedDuration;
	}

	public void setGuaranteedDuration(int guaranteedDuration) {
		this.guaranteedDuration = guaranteedDuration;
	}

	public int getSkipDelay() {
		return skipDelay;
	}

	public boolean isSkipDisabled() {
		return skipDisabled;
	}

	/**
	 * Seconds before the player's controls hide by themselves, -1 when the campaign sets none.
	 */
	public int getHideControlsDelay() {
		return hideControlsDelay;
	}

	public boolean isFullVideoRequired() {
		return fullVideoRequired;
	}

	public boolean isAutoLanding() {
		return autoLanding;
	}

	/**
	 * The URLs to call for the event, null when there are none.
	 */
	public List<String> getTrackingUrls(AdEvent event) {
		// The stored list itself is returned, so a caller that edits it changes the campaign.
		return trackingUrls.get(event);
	}

	public void setState(State state) {
		this.state = state;
	}
}
