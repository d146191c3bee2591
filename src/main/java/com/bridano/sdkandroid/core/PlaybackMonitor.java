/*
 * Its started flag pairs one onPlaybackStarted with one onPlaybackEnded: MovieActivity calls the
 * end when it finishes, and only a started playback makes the current BaseManager stopVideo(true),
 * which clears its campaign.
 */
package com.bridano.sdkandroid.core;

/**
 * Follows the playback that the manager started, so that its end lets the next play() start
 * directly.
 */
public class PlaybackMonitor {

	private static final PlaybackMonitor instance = new PlaybackMonitor();

	private boolean started;

	public static PlaybackMonitor getInstance() {
		return instance;
	}

	public void onPlaybackStarted() {
		started = true;
	}

	public void onPlaybackEnded() {
		if (started && BaseManager.getInstance() != null) {
			started = false;
			BaseManager.getInstance().stopVideo(true);
		}
	}
}
