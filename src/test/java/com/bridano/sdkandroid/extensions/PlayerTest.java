/*
 * Robolectric tests that drive MovieActivity, its PlayerFragment and LandingFragment, and
 * WebViewActivity with the TestHost campaign: a 12 s video, 6 s guaranteed, 2 s skip delay. Time
 * moves only when the main looper is idled, and a faked surface creation is what lets playback
 * begin. Assertions read view visibility, progress and text, the tracking URLs the host's server
 * recorded, and the result left in SessionStore.
 */
package com.bridano.sdkandroid.extensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bridano.sdkandroid.PlayerFragment;
import com.bridano.sdkandroid.R;
import com.bridano.sdkandroid.core.AdSettings;
import com.bridano.sdkandroid.core.SessionStore;
import com.bridano.sdkandroid.core.StorageUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	private TestHost host;
	private ActivityController<MovieActivity> movie;

	@After
	public void stopServer() {
		host.server.stop(0);
	}

	/**
	 * Runs every posted task that falls due within the given time; idle(0) runs only those already
	 * due.
	 */
	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private View view(int id) {
		return movie.get().findViewById(id);
	}

	/**
	 * The cast holds only while the player still fills vc__container, not after the landing page
	 * replaces it.
	 */
	private PlayerFragment player() {
		return (PlayerFragment) movie.get().getFragmentManager().findFragmentById(R.id.vc__container);
	}

	/**
	 * True means the player consumed the back key-down and the activity would not go back.
	 */
	private boolean backConsumed() {
		return player().onKey(player().getView(), KeyEvent.KEYCODE_BACK,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * Starts MovieActivity with the campaign and settings; with a surface, the video plays.
	 */
	private void start(Intent intent, boolean surface) {
		movie = Robolectric.buildActivity(MovieActivity.class, intent).setup();
		if (surface) {
			// A Surface over a SurfaceTexture is handed to every callback on the view's fake
			// holder, as if the surface had just been created.
			Surface valid = new Surface(new SurfaceTexture(0));
			SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
				@Override
				public Surface getSurface() {
					return valid;
				}
			};
			SurfaceView surfaceView = (SurfaceView) view(R.id.vc__surface_view);
			for (SurfaceHolder.Callback callback : shadowOf(surfaceView).getFakeSurfaceHolder().getCallbacks())
				callback.surfaceCreated(holder);
		}
		// Runs what setup and surfaceCreated posted without moving the clock.
		idle(0);
	}

	@Test
	public void playsToTheEndThenShowsTheLandingPage() throws Exception {
		// The extra lands in the campaign JSON, so the landing page follows playback with no tap.
		host = new TestHost("", ", auto_landing:true");
		start(host.movieIntent(host.settings), true);
		ProgressBar bar = (ProgressBar) view(R.id.vc__progress_bar);
		idle(2500);
		assertTrue(bar.getProgress() >= 2400 && bar.getProgress() <= 2600);
		// The countdown covers the 6 s guaranteed part: 3.5 s left shows as 00:04.
		assertEquals("00:04", ((TextView) view(R.id.vc__time_left_textview)).getText().toString());
		assertFalse(backConsumed());

		// By 6.5 s the guaranteed part is over: countdown and close icon go, continue shows, and
		// the bar is rescaled to 5000.
		idle(4000);
		host.await("GET /t/AdVideoGuaranteedComplete");
		assertEquals(View.GONE, view(R.id.vc__time_left_textview).getVisibility());
		assertEquals(View.GONE, view(R.id.vc__player_top_imageview).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.vc__player_continue).getVisibility());
		assertEquals(5000, bar.getMax());
		assertTrue(backConsumed());

		// By 12.5 s the 12 s video has ended, so completion and validation are tracked and
		// auto_landing swaps in LandingFragment.
		idle(6000);
		host.await("GET /t/AdVideoComplete");
		host.await("GET /t/AdVideoGuaranteedValidate");
		assertTrue(movie.get().getFragmentManager().findFragmentById(R.id.vc__container) instanceof LandingFragment);
		assertEquals("OK", SessionStore.getInstance().getResult());
		// The trailing "?" ends the event name so one name cannot match a longer one that starts
		// with it.
		for (String event : new String[] {"AdVideoFirstQuartile", "AdVideoMidpoint", "AdVideoThirdQuartile",
				"AdVideoGuaranteedFirstQuartile", "AdVideoGuaranteedMidpoint", "AdVideoGuaranteedThirdQuartile"})
			assertEquals(event, 1, host.count("GET /t/" + event + "?"));
	}

	@Test
	public void tapTogglesTheOverlayWhichAlsoHidesAfterThePollDelay() throws Exception {
		// A one-second hide delay in the campaign hides the overlay by 1.5 s.
		host = new TestHost("", ", hide_controls_delay:1");
		start(host.movieIntent(host.settings), true);
		View topText = view(R.id.vc__player_top_textview);
		idle(1500);
		assertEquals(View.INVISIBLE, topText.getVisibility());

		// The first tap shows the overlay at once; the second hides it again, checked 400 ms
		// later.
		view(R.id.vc__surface_view).performClick();
		assertEquals(View.VISIBLE, topText.getVisibility());
		view(R.id.vc__surface_view).performClick();
		idle(400);
		assertEquals(View.INVISIBLE, topText.getVisibility());
		assertEquals(View.INVISIBLE, view(R.id.vc__gradient_overlay_child1).getVisibility());
	}

	@Test
	public void playPauseButtonAndActivityPauseAndResumeTheVideo() throws Exception {
		host = new TestHost("", "");
		start(host.movieIntent(host.settings), true);
		ProgressBar bar = (ProgressBar) view(R.id.vc__progress_bar);
		idle(1000);
		// After the pause click settles, a further second leaves the progress unchanged.
		view(R.id.vc_play_pause_imageview).performClick();
		idle(100);
		int paused = bar.getProgress();
		idle(1000);
		assertEquals(paused, bar.getProgress());
		view(R.id.vc_play_pause_imageview).performClick();
		idle(500);
		assertTrue(bar.getProgress() > paused);

		// Activity pause and resume add one pause and one play call to those from the button, two
		// of each.
		movie.pause();
		movie.resume();
		assertEquals(2, host.count("GET /t/AdVideoPause"));
		assertEquals(2, host.count("GET /t/AdVideoPlay"));
	}

	@Test
	public void closeAppearsAfterTheSkipDelayAndCancels() throws Exception {
		host = new TestHost("", "");
		start(host.movieIntent(host.settings), true);
		// With a 2 s skip delay the close icon is still hidden at 1 s and shown by 2.5 s.
		idle(1000);
		assertEquals(View.INVISIBLE, view(R.id.vc__player_top_imageview).getVisibility());
		idle(1500);
		assertEquals(View.VISIBLE, view(R.id.vc__player_top_imageview).getVisibility());

		view(R.id.vc__player_top_imageview).performClick();
		host.await("GET /t/AdUserCancel");
		assertEquals("CANCEL", SessionStore.getInstance().getResult());
		assertTrue(movie.get().isFinishing());
	}

	@Test
	public void withSkipDisabledCloseNeverShowsAndBackIsConsumed() throws Exception {
		// Skip disabled removes the close icon outright, GONE rather than INVISIBLE, and back is
		// swallowed.
		host = new TestHost("", ", skip_disabled:true");
		start(host.movieIntent(host.settings), true);
		idle(3000);
		assertEquals(View.GONE, view(R.id.vc__player_top_imageview).getVisibility());
		assertTrue(backConsumed());
	}

	@Test
	public void playerErrorDropsTheCampaignAndFinishes() throws Exception {
		host = new TestHost("", "");
		start(host.movieIntent(host.settings), true);
		File video = StorageUtils.getFile(host.app, StorageUtils.Folder.vc_videos, host.campaign);
		PlayerWorkerFragment worker = (PlayerWorkerFragment) movie.get().getFragmentManager()
				.findFragmentByTag("player_worker_fragment");
		// The worker fragment owning the MediaPlayer is found by its tag and its error listener
		// fired with 1 and 0.
		shadowOf(worker.mediaPlayer).invokeErrorListener(1, 0);

		host.await("GET /t/AdError");
		// An error empties the stored campaigns, deletes the video file and ends with ERROR.
		assertTrue(SessionStore.getInstance().getStorage().isEmpty());
		assertFalse(video.exists());
		assertEquals("ERROR", SessionStore.getInstance().getResult());
		assertTrue(movie.get().isFinishing());
	}

	@Test
	public void twoResolutionsOfTheVideoGetOneWorker() throws Exception {
		host = new TestHost("", "");
		File video = StorageUtils.getFile(host.app, StorageUtils.Folder.vc_videos, host.campaign);
		// A second file, ad_480p.mp4, beside ad_720p.mp4 still yields a single
		// PlayerWorkerFragment.
		Files.write(new File(video.getParentFile(), "ad_480p.mp4").toPath(), new byte[] {0});
		start(host.movieIntent(host.settings), false);
		assertEquals(1, movie.get().getFragmentManager().getFragments().stream()
				.filter(fragment -> fragment instanceof PlayerWorkerFragment).count());
	}

	@Test
	public void missingVideoFileEndsWithError() throws Exception {
		host = new TestHost("", "");
		// Without the video file, startup ends with ERROR before any surface exists.
		StorageUtils.getFile(host.app, StorageUtils.Folder.vc_videos, host.campaign).delete();
		start(host.movieIntent(host.settings), false);
		assertEquals("ERROR", SessionStore.getInstance().getResult());
		assertTrue(movie.get().isFinishing());
	}

	@Test
	public void cachedPlayWithoutCampaignEndsWithError() throws Exception {
		host = new TestHost(", cached_playback_mode:true", "");
		// In cached mode even an unknown placement starts the activity, which then finds no
		// campaign.
		host.manager.play(host.app, "other", -1);
		start(shadowOf(host.app).getNextStartedActivity(), false);
		assertEquals("ERROR", SessionStore.getInstance().getResult());
		assertTrue(movie.get().isFinishing());
	}

	@Test
	public void continueOpensTheLandingPageWhichOpensTheWebPage() throws Exception {
		host = new TestHost("", "");
		// Fills the thumbnail slot so the landing page has a drawable to show.
		Files.copy(Paths.get("src/main/res/drawable/vc_play_image.png"),
				StorageUtils.getFile(host.app, StorageUtils.Folder.vc_thumbnails, host.campaign).toPath());
		start(host.movieIntent(host.settings), true);
		// 13 s passes the video's end; without auto_landing, continue must be tapped to reach the
		// landing page.
		idle(13000);
		view(R.id.vc__player_continue).performClick();
		host.await("GET /t/AdVideoGuaranteedValidate");
		idle(300);
		assertEquals("Bomb Party", ((TextView) view(R.id.vc__landing_title)).getText().toString());
		assertNotNull(((ImageView) view(R.id.vc__landing_thumbnail)).getDrawable());
		assertEquals(View.VISIBLE, ((View) view(R.id.vc__landing_title).getParent()).getVisibility());

		view(R.id.vc__landing_open).performClick();
		Intent web = shadowOf(host.app).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertSame(host.campaign, web.getSerializableExtra("campaign"));
		view(R.id.vc__landing_close).performClick();
		assertTrue(movie.get().isFinishing());
	}

	@Test
	public void webPageLoadsTheRedirectKeepsLinksAndTitleAndLogsErrors() throws Exception {
		host = new TestHost("", "");
		Intent intent = new Intent(host.app, WebViewActivity.class).putExtra("campaign", host.campaign)
				.putExtra("settings", host.settings);
		WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(host.base + "/page", shadowOf(webView).getLastLoadedUrl());
		WebViewClient client = shadowOf(webView).getWebViewClient();
		// Returning true after loading the URL itself keeps every link inside the same WebView.
		assertTrue(client.shouldOverrideUrlLoading(webView, host.base + "/next"));
		assertEquals(host.base + "/next", shadowOf(webView).getLastLoadedUrl());

		client.onPageFinished(webView, host.base + "/next");
		client.onPageFinished(webView, host.base + "/other");
		assertEquals("Bomb Party", activity.getActionBar().getTitle());
		// A load error posts a log with code 2506 that names campaign c1.
		client.onReceivedError(webView, -2, "host lookup", host.base + "/next");
		String error = host.await("POST /log");
		assertTrue(error, error.contains("2506 : WebView load failed") && error.contains("c1"));
	}

	@Test
	public void volumeToZeroAndBackSendsMuteAndUnmute() throws Exception {
		host = new TestHost("", "");
		start(host.movieIntent(host.settings), false);
		// Stream type 3 goes from 5 to 0 and then from 0 to 3, so one mute and one unmute request
		// are expected.
		for (int[] volumes : new int[][] {{5, 0}, {0, 3}})
			movie.get().sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION")
					.putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", 3)
					.putExtra("android.media.EXTRA_PREV_VOLUME_STREAM_VALUE", volumes[0])
					.putExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", volumes[1]));
		idle(0);
		assertEquals(1, host.count("GET /t/AdVideoVolumeMute"));
		assertEquals(1, host.count("GET /t/AdVideoVolumeUnmute"));
	}

	@Test
	public void quartilesRoundHalfEvenAndAreNotRepeated() throws Exception {
		host = new TestHost("", "");
		start(host.movieIntent(host.settings), false);
		// Against 12000 ms, 2940 and 3060 give 24.5 and 25.5 percent, rounded half-even to 24 and
		// 26; 3000 gives 25 once, sent as the first quartile rather than ProgressXX, and 1000
		// sends no ProgressXX.
		for (int progress : new int[] {2940, 3060, 3000, 3000, 1000})
			player().onProgress(progress);
		assertEquals(1, host.count("GET /t/AdVideoProgressXX?v=24"));
		assertEquals(1, host.count("GET /t/AdVideoProgressXX?v=26"));
		assertEquals(1, host.count("GET /t/AdVideoFirstQuartile"));
		assertEquals(2, host.count("GET /t/AdVideoProgressXX"));
	}

	@Test
	public void zeroVideoDurationIsOnlyReported() throws Exception {
		host = new TestHost("", ", video_duration:0");
		start(host.movieIntent(host.settings), false);
		// With zero duration no percentage is sent; instead the campaign id is logged under the
		// CrashReporter tag.
		player().onProgress(1000);
		assertEquals(0, host.count("GET /t/AdVideoProgressXX"));
		assertTrue(ShadowLog.getLogsForTag("CrashReporter").stream().anyMatch(log -> log.msg.contains("c1")));
	}

	@Test
	public void pollDelayComesFromCampaignThenSettingsThenFiveSeconds() throws Exception {
		// Rows are settings extra, campaign extra and expected delay in ms: the campaign wins,
		// then the settings, then 5000.
		String[][] cases = {{"", ", hide_controls_delay:1", "1000"}, {", hide_controls_delay:2", "", "2000"},
				{"", "", "5000"}};
		for (String[] delay : cases) {
			host = new TestHost(delay[0], delay[1]);
			// Settings hold only the settings extra, its leading comma dropped to keep the JSON
			// valid, or nothing when it is empty.
			start(host.movieIntent(new AdSettings(host.json("{" + delay[0].replaceFirst(",", "") + "}"))), false);
			// The overlay must still show 200 ms before the delay and be hidden 500 ms after it.
			idle(Integer.parseInt(delay[2]) - 200);
			assertEquals(View.VISIBLE, view(R.id.vc__player_top_textview).getVisibility());
			idle(700);
			assertEquals(View.INVISIBLE, view(R.id.vc__player_top_textview).getVisibility());
			// Each row makes a new host, so its server stops here; the @After method stops only
			// the last one.
			host.server.stop(0);
		}
	}

	@Test
	public void guaranteedDurationIsCappedByTheVideoFile() throws Exception {
		host = new TestHost("", ", guaranteed_duration:30");
		ShadowMediaMetadataRetriever.addMetadata(
				StorageUtils.getFile(host.app, StorageUtils.Folder.vc_videos, host.campaign).getAbsolutePath(), 9,
				"6500");
		start(host.movieIntent(host.settings), false);
		// The campaign asks for 30 but the file's metadata under key 9 is "6500", so the countdown
		// shows 7.
		assertEquals("7", ((TextView) view(R.id.vc__time_left_textview)).getText().toString());
	}
}
