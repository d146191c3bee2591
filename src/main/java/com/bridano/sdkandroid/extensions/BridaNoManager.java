package com.bridano.sdkandroid.extensions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.internal.partials.VidCoinCameraBridge;
import com.safedk.android.utils.Logger;
import com.bridano.sdkandroid.core.AdSettings;
import com.bridano.sdkandroid.core.BaseManager;
import com.bridano.sdkandroid.core.Campaign;
import com.bridano.sdkandroid.core.DevLog;
import com.bridano.sdkandroid.core.EventLogger;
import com.bridano.sdkandroid.core.FileDownloader;
import com.bridano.sdkandroid.core.PlaybackMonitor;
import com.bridano.sdkandroid.core.SdkContext;
import com.bridano.sdkandroid.core.StorageUtils;
import com.bridano.sdkandroid.core.ViewTracker;

/**
 * Starts reward-video playback in MovieActivity and wraps intent calls with SafeDK logging.
 */
public class BridaNoManager extends BaseManager {

	public BridaNoManager(Context context, SdkContext sdkContext) {
		super(context, sdkContext);
	}

	/**
	 * A null intent is dropped; otherwise the click goes to BrandSafetyUtils before the bridge
	 * starts the activity.
	 */
	public static void startActivityTracked(Context context, Intent intent) {
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
		if (intent == null) {
			return;
		}
		BrandSafetyUtils.detectAdClick(intent, "com.bridano");
		VidCoinCameraBridge.activityStartActivity(context, intent);
	}

	/**
	 * A null intent gets DexBridge's generated empty Intent back instead of null.
	 */
	public static Intent addFlagsLogged(Intent intent, int flags) {
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->addFlags(I)Landroid/content/Intent;");
		if (intent == null) {
			return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");
		}
		return intent.addFlags(flags);
	}

	/**
	 * Same null handling as addFlagsLogged; extras are only merged into a real intent.
	 */
	public static Intent putExtrasLogged(Intent intent, Bundle extras) {
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->putExtras(Landroid/os/Bundle;)Landroid/content/Intent;");
		if (intent == null) {
			return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");
		}
		return intent.putExtras(extras);
	}

	/**
	 * Plays the campaign found for the placement with default settings.
	 * 
	 * @param context
	 *            Your current context, from your activity for example.
	 * @param placementName
	 *            The location where to display the reward video.
	 */
	private void playCachedVideo(Context context, String placementName) {
		Campaign campaign = findCampaign(placementName);
		DevLog.log(options!=null && options.isLoggingEnabled(), "com.bridano.sdkandroid", "[BridaNo] Playing a video for the placement " + placementName, DevLog.LogLevel.LOG_INFO);
		if (context != null) {
			if(options != null && options.getListener() != null)
			    options.getListener().bridaNoViewWillAppear();
			currentCampaign = campaign;
			Intent intent = new Intent(context, MovieActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("campaign", campaign);
			// Uses a fresh default AdSettings, not the manager's settings that startVideo passes.
			bundle.putSerializable("settings", new AdSettings());
			putExtrasLogged(intent, bundle);
			// NEW_TASK is required when context is not an Activity, such as the application
			// context.
			addFlagsLogged(intent, Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivityTracked(context, intent);
		} else {
			DevLog.log(options!=null && options.isLoggingEnabled(), "com.bridano.sdkandroid", "[BridaNo] You must pass a valid context", DevLog.LogLevel.LOG_ERROR);
		}
	}

	/**
	 * Internal usage. Use this function to start playing a campaign in a
	 * placement.
	 * 
	 * @param context
	 *            Used to identify the display context.
	 * @param placementName
	 *            The location where to play the reward video.
	 * @param animation
	 *            The chosen animation.
	 */
	private void startVideo(Context context, String placementName, int animation) {
		// stopVideo(false) runs first, even when no campaign turns out to be ready.
		stopVideo(false);

		/*
		 * Get desired campaign if exists
		 */
		Campaign campaign = getReadyCampaign(placementName);
		if (campaign != null) {
			DevLog.log(options!=null && options.isLoggingEnabled(), "com.bridano.sdkandroid", "[BridaNo]\u00a0Playing a video for the placement " + placementName, DevLog.LogLevel.LOG_INFO);
			// Returns before isPlaying is set, so a missing context or settings leaves play() able
			// to start again.
			if (context == null || settings == null) {
				DevLog.log(options!=null && options.isLoggingEnabled(), "com.bridano.sdkandroid", "[BridaNo] You must pass a valid context", DevLog.LogLevel.LOG_ERROR);
				return;
			}

			/*
			 * Mark playback as started
			 */
			isPlaying = true;

			/*
			 * If a callback was set by user, call it
			 */
			if(options != null && options.getListener() != null)
			    options.getListener().bridaNoViewWillAppear();
			
			/*
			 * Remember the current campaign
			 */
			currentCampaign = campaign;
			
			/*
			 * Download thumbnail image if needed
			 */
			if(currentCampaign.getThumbnailUrl() != null && !isFileCached(currentCampaign, StorageUtils.Folder.vc_thumbnails)){
	            // Download starts only for an uncached thumbnail URL, and the campaign is then
	            // marked TSAVE.
	            new FileDownloader(appContext.getApplicationContext(), currentCampaign.getThumbnailUrl(), FileDownloader.FileType.THUMBNAIL, currentCampaign);
			    currentCampaign.setState(Campaign.State.TSAVE);
			}
			
			/*
			 * Sending ad view event
			 */
			if(settings.getViewEventKey() != null && session != null && session.getSessionId() != null){
			    // Skipped without an event key or session id; playback goes on regardless.
			    EventLogger.log(EventLogger.EventType.VIEW, null, settings.getViewEventKey(), null, null, session.getSessionId());
			}

			/*
			 * Tracking the view
			 */
			new ViewTracker(this, settings.getTrackingEndpoint(), currentCampaign, this, 0, 0);

			/*
			 * Start activity
			 */
			Intent intent = new Intent(context, MovieActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("campaign", campaign);
			bundle.putSerializable("settings", settings);
			// -1 means no animation, so the extra is left out.
			if (animation != -1)
				bundle.putInt("animation", animation);
			putExtrasLogged(intent, bundle);
			addFlagsLogged(intent, Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivityTracked(context, intent);

			PlaybackMonitor.getInstance().onPlaybackStarted();
		} else {
			/*
			 * Sending no fill event
			 */
			DevLog.log(options!=null && options.isLoggingEnabled(), "com.bridano.sdkandroid", "[BridaNo] No video is ready to play for the placement code given : " + placementName, DevLog.LogLevel.LOG_ERROR);
			// The no-fill error is logged only when settings, its error key, a session id and
			// options all exist.
			if(settings != null){
	            if(settings.getErrorEventKey() != null && session != null && session.getSessionId() != null && options != null){
	                EventLogger.log(EventLogger.EventType.ERROR, EventLogger.LogSeverity.Error, settings.getErrorEventKey(), "1501 : Video not available", "BridaNoManager - " + getSdkInfo() + " - " + placementName, session.getSessionId());
	            }
            }
		}
	}

	/**
	 * Display the reward video on your screen. You must preaload a campaign before trying to play it.
	 * @param context
	 *            The current context, from an activity for example.
	 * @param placementName
	 *            The location where to play the reward video.
	 * @param animation
	 *            The chosen animation.
	 */
	@Override
	public void play(Context context, String placementName, int animation) {
		// A direct start needs enabled, non-cached mode and no current playback; any other enabled
		// state, even mid-playback, goes to playCachedVideo.
		if (enabled && !cachedPlaybackMode && !isPlaying) {
			startVideo(context, placementName, animation);
		} else if (enabled) {
			playCachedVideo(context, placementName);
		} else {
			DevLog.log(options!=null && options.isLoggingEnabled(), "com.bridano.sdkandroid", "[BridaNo] BridaNo was disabled by our server, canceling video.",
					DevLog.LogLevel.LOG_INFO);
		}
	}
}
