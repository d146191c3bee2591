/*
 * Owns a MediaPlayer that lives as long as this retained fragment: onCreate sets the data source,
 * onActivityCreated hooks the activity's SurfaceView to a PlayerSurfaceCallback, and preparePlayer
 * starts an asynchronous prepare at most once. When preparation finishes, onPrepared marks the
 * player ready, posts the position updater on the main looper and starts playback; play and pause
 * do nothing before that. Completion and errors go to the PlaybackListener set through
 * setListener, and onDestroy releases everything.
 */
package com.bridano.sdkandroid.extensions;

import android.app.Fragment;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.bridano.sdkandroid.PlaybackListener;
import com.bridano.sdkandroid.R;
import com.bridano.sdkandroid.core.Campaign;
import com.bridano.sdkandroid.core.CrashReporter;

import java.io.IOException;

/**
 * Headless fragment, kept across configuration changes, that plays the video on the player's
 * SurfaceView and reports the playback to its listener.
 */
public class PlayerWorkerFragment extends Fragment implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, View.OnClickListener {

	/**
	 * Null after release; play and pause never reach it then, because release clears prepared and
	 * they test prepared first.
	 */
	MediaPlayer mediaPlayer;
	PlaybackListener callback;
	Handler handler = new Handler(Looper.getMainLooper());
	Runnable updatePosition = new PositionUpdater(this);
	/**
	 * True only once the data source was set; preparePlayer needs it.
	 */
	boolean pathSetAndFragmentAttached;
	/**
	 * Stops a second prepareAsync, which MediaPlayer rejects once it is preparing or prepared.
	 */
	private boolean prepareStarted;
	private boolean prepared;
	private SurfaceView surfaceView;

	public static PlayerWorkerFragment newInstance(String path, Campaign campaign) {
		PlayerWorkerFragment fragment = new PlayerWorkerFragment();
		Bundle args = new Bundle();
		args.putString("path", path);
		args.putSerializable("campaign", campaign);
		fragment.setArguments(args);
		return fragment;
	}

	public void setListener(PlaybackListener listener) {
		callback = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retained, so a rotation keeps this fragment and its MediaPlayer instead of restarting
		// the video.
		setRetainInstance(true);
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		try {
			mediaPlayer.setDataSource(getArguments().getString("path"));
			pathSetAndFragmentAttached = true;
		} catch (IOException | RuntimeException e) {
			CrashReporter.getInstance(getActivity()).report(e, e.getStackTrace(),
					(Campaign) getArguments().getSerializable("campaign"));
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs on each attach to a new activity, so the retained worker rebinds to the recreated
		// SurfaceView.
		surfaceView = getActivity().findViewById(R.id.vc__surface_view);
		surfaceView.getHolder().addCallback(new PlayerSurfaceCallback(this));
		surfaceView.setOnClickListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		release();
	}

	/**
	 * Starts or resumes the video; before it is prepared this only waits for it.
	 */
	public void play() {
		if (prepared && !mediaPlayer.isPlaying()) {
			mediaPlayer.start();
			callback.onPlayStateChanged(1);
		}
	}

	/**
	 * Pauses the video; false when it was not playing.
	 */
	public boolean pause() {
		if (!prepared || !mediaPlayer.isPlaying())
			return false;
		mediaPlayer.pause();
		callback.onPlayStateChanged(0);
		return true;
	}

	public void togglePlayback() {
		// pause gives false when nothing was playing, so one call switches the state either way.
		if (!pause())
			play();
	}

	public void release() {
		pathSetAndFragmentAttached = false;
		prepared = false;
		// Drops the pending position update so it cannot run against a released player.
		handler.removeCallbacks(updatePosition);
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	void preparePlayer() {
		if (pathSetAndFragmentAttached && !prepareStarted) {
			prepareStarted = true;
			mediaPlayer.prepareAsync();
		}
	}

	/**
	 * Fits the SurfaceView to the screen with the video's aspect ratio.
	 */
	public void onOrientationChanged() {
		if (mediaPlayer == null || mediaPlayer.getVideoWidth() == 0 || mediaPlayer.getVideoHeight() == 0)
			return;
		DisplayMetrics screen = getResources().getDisplayMetrics();
		// The smaller factor keeps the whole frame on screen: a 1920x1080 video on a 1080x2340
		// screen gives min(0.5625, 2.1667) = 0.5625, so 1080x607.
		float scale = Math.min((float) screen.widthPixels / mediaPlayer.getVideoWidth(),
				(float) screen.heightPixels / mediaPlayer.getVideoHeight());
		ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
		params.width = (int) (mediaPlayer.getVideoWidth() * scale);
		params.height = (int) (mediaPlayer.getVideoHeight() * scale);
		surfaceView.setLayoutParams(params);
	}

	@Override
	public void onPrepared(MediaPlayer player) {
		prepared = true;
		// Position updates begin only once the player is prepared.
		handler.post(updatePosition);
		play();
	}

	@Override
	public void onCompletion(MediaPlayer player) {
		callback.onVideoComplete();
	}

	@Override
	public boolean onError(MediaPlayer player, int what, int extra) {
		callback.onError();
		// Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
		return true;
	}

	// a tap on the video
	@Override
	public void onClick(View view) {
		// Taps report the current position in milliseconds.
		if (callback != null && mediaPlayer != null)
			callback.onTimeUpdate(mediaPlayer.getCurrentPosition());
	}
}
