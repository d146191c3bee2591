/*
 * Hosts a PlayerFragment built from the campaign and settings extras and ties it to the activity's
 * lifecycle: resume plays, pause pauses unless the activity is finishing, and a finishing destroy
 * tells PlaybackMonitor the playback ended.
 */
package com.bridano.sdkandroid.extensions;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.bridano.sdkandroid.PlayerFragment;
import com.bridano.sdkandroid.R;
import com.bridano.sdkandroid.core.AdSettings;
import com.bridano.sdkandroid.core.Campaign;
import com.bridano.sdkandroid.core.PlaybackMonitor;

/**
 * Plays the campaign of its extras in a PlayerFragment, then shows its landing page.
 */
public class MovieActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vc__activity_movie);
		Intent intent = getIntent();
		// The optional extra is an enter-animation resource; 0 is passed for the exit, meaning
		// none.
		if (intent.hasExtra("animation"))
			overridePendingTransition(intent.getIntExtra("animation", 0), 0);
		// On recreation the fragment manager restores the existing fragment, so adding one here
		// would stack two players.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction().add(R.id.vc__container,
					PlayerFragment.newInstance((Campaign) intent.getSerializableExtra("campaign"),
							(AdSettings) intent.getSerializableExtra("settings"))).commit();
		}
	}

	private PlayerFragment getPlayer() {
		Fragment fragment = getFragmentManager().findFragmentById(R.id.vc__container);
		// Null when the container holds another fragment or none, so the lifecycle hooks then do
		// nothing.
		return fragment instanceof PlayerFragment ? (PlayerFragment) fragment : null;
	}

	@Override
	protected void onPause() {
		super.onPause();
		PlayerFragment player = getPlayer();
		if (!isFinishing() && player != null)
			player.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		PlayerFragment player = getPlayer();
		if (player != null)
			player.play();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A rotation destroys without finishing, so the end is reported only when the activity
		// really closes.
		if (isFinishing())
			PlaybackMonitor.getInstance().onPlaybackEnded();
	}
}
