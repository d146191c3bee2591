/*
 * Robolectric tests of BridaNoManager.play and its static intent helpers, each against a fresh
 * TestHost whose local server records tracking, log and thumbnail requests. They check that play
 * starts MovieActivity with the stored campaign and settings, that it takes a cached path with
 * key-less settings while a playback runs, and that it opens nothing for an unknown placement or a
 * switched-off SDK.
 */
package com.bridano.sdkandroid.extensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.bridano.sdkandroid.R;
import com.bridano.sdkandroid.core.AdSettings;
import com.bridano.sdkandroid.core.StorageUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BridaNoManagerTest {

	private TestHost host;

	/**
	 * Every test builds its own TestHost first, so each server stops here with no delay.
	 */
	@After
	public void stopServer() {
		host.server.stop(0);
	}

	/**
	 * Pops the oldest recorded activity start, or null when none is left, so successive calls see
	 * successive starts.
	 */
	private Intent nextStarted() {
		return shadowOf(host.app).getNextStartedActivity();
	}

	@Test
	public void playOpensReadyCampaignTracksViewAndDownloadsThumbnail() throws Exception {
		host = new TestHost("", "");
		host.manager.play(host.app, "main", 7);

		Intent started = nextStarted();
		assertEquals(MovieActivity.class.getName(), started.getComponent().getClassName());
		assertSame(host.campaign, started.getSerializableExtra("campaign"));
		assertSame(host.settings, started.getSerializableExtra("settings"));
		assertEquals(7, started.getIntExtra("animation", -1));
		assertEquals(1, host.appeared);
		// These requests leave on other threads, so they are awaited rather than read at once.
		host.await("GET /track?session=s1&campaign=c1");
		String view = host.await("POST /log");
		assertTrue(view, view.contains("\"type\":\"VIEW\"") && view.contains("\"key\":\"view-key\""));
		host.await("GET /thumb.png");
		File thumbnail = StorageUtils.getFile(host.app, StorageUtils.Folder.vc_thumbnails, host.campaign);
		// The download ends asynchronously: up to 100 polls 20 ms apart, about 2 s, until the file
		// has content.
		for (int i = 0; i < 100 && thumbnail.length() == 0; i++)
			Thread.sleep(20);
		assertTrue(thumbnail.length() > 0);

		// during that playback, play() takes the cached path
		host.manager.play(host.app, "main", 7);
		// The cached start has settings without a view event key and no animation extra, though 7
		// was passed again.
		Intent cached = nextStarted();
		assertNull(((AdSettings) cached.getSerializableExtra("settings")).getViewEventKey());
		assertFalse(cached.hasExtra("animation"));
	}

	@Test
	public void playWithoutReadyCampaignOpensNothingAndLogsError() throws Exception {
		host = new TestHost("", "");
		// Placement "other" holds nothing in storage, so nothing starts and an ERROR log with code
		// 1501 is posted.
		host.manager.play(host.app, "other", -1);

		assertNull(nextStarted());
		String error = host.await("POST /log");
		assertTrue(error, error.contains("\"type\":\"ERROR\"") && error.contains("1501 : Video not available"));
	}

	@Test
	public void playInCachedModeOpensWithDefaultSettings() throws Exception {
		// The extra is appended inside the settings JSON, so cached mode applies from the very
		// first play.
		host = new TestHost(", cached_playback_mode:true", "");
		host.manager.play(host.app, "main", -1);

		Intent started = nextStarted();
		assertSame(host.campaign, started.getSerializableExtra("campaign"));
		assertNull(((AdSettings) started.getSerializableExtra("settings")).getViewEventKey());
		assertEquals(1, host.appeared);
	}

	@Test
	public void playWithoutOptionsOpensThePlayerDirectlyThenCached() throws Exception {
		host = new TestHost("", "");
		// With no SdkContext the first play still passes the host's own settings, and the next one
		// the key-less ones.
		BridaNoManager manager = new BridaNoManager(host.app, null);
		manager.play(host.app, "main", -1);
		assertSame(host.settings, nextStarted().getSerializableExtra("settings"));
		manager.play(host.app, "main", -1);
		assertNull(((AdSettings) nextStarted().getSerializableExtra("settings")).getViewEventKey());
	}

	@Test
	public void playWhileSwitchedOffOpensNothing() throws Exception {
		// enabled:false makes play a no-op, with no start and no bridaNoViewWillAppear callback.
		host = new TestHost(", enabled:false", "");
		host.manager.play(host.app, "main", -1);

		assertNull(nextStarted());
		assertEquals(0, host.appeared);
	}

	@Test
	public void movieActivityShowsPlayerAndSendsImpressionOnce() throws Exception {
		host = new TestHost("", "");
		MovieActivity activity = Robolectric.buildActivity(MovieActivity.class, host.movieIntent(host.settings))
				.setup().get();

		for (int id : new int[] {R.id.vc__surface_view, R.id.vc__progress_bar, R.id.vc__time_left_textview,
				R.id.vc__player_top_textview, R.id.vc_play_pause_imageview, R.id.vc__gradient_overlay_child1,
				R.id.vc__gradient_overlay_child2, R.id.vc__gradient_overlay_child3})
			assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.vc__player_top_imageview).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.vc__player_continue).getVisibility());
		// Awaiting first and then counting proves the impression arrived and, once requests stop,
		// arrived only once.
		host.await("GET /t/AdImpression");
		assertEquals(1, host.count("GET /t/AdImpression"));
	}

	@Test
	public void afterThePlayerFinishesPlayStartsDirectlyAgain() throws Exception {
		host = new TestHost("", "");
		host.manager.play(host.app, "main", -1);
		// Runs the player through finish and destroy so the manager sees the playback end before
		// the next play.
		ActivityController<MovieActivity> movie = Robolectric.buildActivity(MovieActivity.class, nextStarted()).setup();
		movie.get().finish();
		movie.pause().stop().destroy();

		host.manager.play(host.app, "main", -1);
		Intent again = nextStarted();
		assertSame(host.settings, again.getSerializableExtra("settings"));
		assertFalse(again.hasExtra("animation"));
		assertEquals(2, host.appeared);
	}

	@Test
	public void intentHelpersHandleNullIntent() throws Exception {
		host = new TestHost("", "");
		// Null inputs must give non-null results and start nothing rather than throw.
		assertNotNull(BridaNoManager.addFlagsLogged(null, Intent.FLAG_ACTIVITY_NEW_TASK));
		assertNotNull(BridaNoManager.putExtrasLogged(null, null));
		BridaNoManager.startActivityTracked(host.app, null);
		assertNull(nextStarted());
	}
}
