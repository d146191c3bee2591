/*
 * Base for the SDK's managers: the constructor copies the server's switches from the current
 * SdkSession, and subclasses implement play. Campaigns come from SessionStore's map by placement,
 * and one counts as ready only once its video sits in the vc_videos folder. It is also the
 * ViewTracker listener that logs each tracking outcome, and PlaybackMonitor calls stopVideo(true)
 * on it when a movie screen finishes.
 */
package com.bridano.sdkandroid.core;

import android.content.Context;
import android.os.Build;

import com.bridano.sdkandroid.SdkSession;

/**
 * Holds the SDK's state for a host: its setup, the server session and settings, and the playback
 * in progress. The last one created is the instance.
 */
public abstract class BaseManager implements ViewTracker.Listener {

	private static BaseManager instance;

	protected final Context appContext;
	protected final SdkContext options;
	protected SdkSession session;
	protected AdSettings settings;
	protected boolean enabled;
	protected boolean cachedPlaybackMode;
	protected boolean isPlaying;
	protected Campaign currentCampaign;

	protected BaseManager(Context context, SdkContext options) {
		// The application context is kept so the manager does not hold an activity alive.
		appContext = context.getApplicationContext();
		this.options = options;
		session = SdkSession.getInstance();
		// without a session the server has switched nothing on
		if (session != null && session.getConfig() != null) {
			settings = session.getConfig();
			enabled = settings.isEnabled();
			cachedPlaybackMode = settings.isCachedPlaybackMode();
		}
		// Static, so the newest manager replaces any earlier one for getInstance and
		// PlaybackMonitor.
		instance = this;
	}

	public static BaseManager getInstance() {
		return instance;
	}

	public SdkSession getSession() {
		return session;
	}

	/**
	 * The stored campaign of the placement.
	 */
	protected Campaign findCampaign(String placement) {
		// Null when nothing is stored under the placement.
		return SessionStore.getInstance().getStorage().get(placement);
	}

	/**
	 * The stored campaign of the placement, only when its video file is cached.
	 */
	protected Campaign getReadyCampaign(String placement) {
		Campaign campaign = findCampaign(placement);
		return campaign != null && isFileCached(campaign, StorageUtils.Folder.vc_videos) ? campaign : null;
	}

	/**
	 * A stop that did not end keeps currentCampaign; only ended clears it.
	 */
	public void stopVideo(boolean ended) {
		isPlaying = false;
		if (ended)
			currentCampaign = null;
	}

	protected boolean isFileCached(Campaign campaign, StorageUtils.Folder folder) {
		return StorageUtils.getFile(appContext, folder, campaign).exists();
	}

	protected String getSdkInfo() {
		return "Android " + Build.VERSION.SDK_INT + " - " + Build.MODEL;
	}

	public abstract void play(Context context, String placementName, int animation);

	@Override
	public void onViewTracked(Campaign campaign, boolean ok) {
		// ok picks the level: INFO when the view was tracked, ERROR once every attempt failed.
		DevLog.log(options != null && options.isLoggingEnabled(), "com.bridano.sdkandroid",
				"[BridaNo] View of campaign " + campaign.getCampaignId() + (ok ? " tracked" : " not tracked"),
				ok ? DevLog.LogLevel.LOG_INFO : DevLog.LogLevel.LOG_ERROR);
	}
}
