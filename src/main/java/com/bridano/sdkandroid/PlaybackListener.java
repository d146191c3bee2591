/*
 * Callbacks from a video worker to its player screen; PlayerWorkerFragment calls the play state,
 * error, time update and completion ones.
 */
package com.bridano.sdkandroid;

/**
 * What the player's worker reports about the playback.
 */
public interface PlaybackListener {

	/**
	 * 1 when playing, 0 when paused.
	 */
	void onPlayStateChanged(int state);

	void onAudioChanged(boolean enabled);

	void onError();

	/**
	 * PlayerWorkerFragment passes the MediaPlayer's current position in milliseconds when the
	 * video is tapped.
	 */
	void onTimeUpdate(int timePlayed);

	void onCancel();

	void onProgress(int progress);

	void onVideoComplete();
}
