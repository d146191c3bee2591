/*
 * Compares the new and previous volume of the music stream in each volume broadcast it receives
 * and sends the matching tracking event through AdEventSender; changes to other streams are
 * ignored.
 */
package com.bridano.sdkandroid.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

/**
 * Sends the campaign's mute and unmute events when the music volume drops to 0 or rises from it.
 */
public class VolumeReceiver extends BroadcastReceiver {

	private final Campaign campaign;
	private final AdSettings settings;

	public VolumeReceiver(Campaign campaign, AdSettings settings) {
		this.campaign = campaign;
		this.settings = settings;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1) != AudioManager.STREAM_MUSIC)
			return;
		// Missing extras count as 0, so a broadcast without them sends nothing.
		int volume = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", 0);
		int previous = intent.getIntExtra("android.media.EXTRA_PREV_VOLUME_STREAM_VALUE", 0);
		// Only a crossing of zero counts: 5 to 0 mutes, 0 to 3 unmutes, 5 to 3 sends nothing.
		if (volume == 0 && previous > 0)
			AdEventSender.send(SdkContext.get(), campaign, Campaign.AdEvent.AdVideoVolumeMute, null, settings,
					"VolumeReceiver");
		else if (volume > 0 && previous == 0)
			AdEventSender.send(SdkContext.get(), campaign, Campaign.AdEvent.AdVideoVolumeUnmute, null, settings,
					"VolumeReceiver");
	}
}
