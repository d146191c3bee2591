package com.bridano.sdkandroid;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridano.sdkandroid.core.AdEventSender;
import com.bridano.sdkandroid.core.AdSettings;
import com.bridano.sdkandroid.core.BaseFragment;
import com.bridano.sdkandroid.core.Campaign;
import com.bridano.sdkandroid.core.Campaign.AdEvent;
import com.bridano.sdkandroid.core.Campaign.Result;
import com.bridano.sdkandroid.core.CrashReporter;
import com.bridano.sdkandroid.core.DevLog;
import com.bridano.sdkandroid.core.DevLog.LogLevel;
import com.bridano.sdkandroid.core.EventLogger;
import com.bridano.sdkandroid.core.EventLogger.EventType;
import com.bridano.sdkandroid.core.SdkContext;
import com.bridano.sdkandroid.core.SessionStore;
import com.bridano.sdkandroid.core.StorageUtils;
import com.bridano.sdkandroid.core.VolumeReceiver;
import com.bridano.sdkandroid.extensions.LandingFragment;
import com.bridano.sdkandroid.extensions.PlayerWorkerFragment;

import java.io.File;
import java.text.DecimalFormat;

public class PlayerFragment extends BaseFragment implements View.OnClickListener, View.OnKeyListener, PlaybackListener {
	
	private RelativeLayout continueLayout;
	private ProgressBar progressBar;
	private ImageButton playPauseButton;
	private ImageButton closeButton;
	private TextView timeLeftText, continueText, topText;
	private FrameLayout[] gradientOverlays;
	private Handler handler;
	private Runnable progressRunnable;
	
	private Animation fadeInAnimation;
	private Animation fadeOutAnimation;
	private Drawable pauseDrawable;
	private Drawable playDrawable;
	
	/**
	 * Stays -1 until the worker first reports a state; 2 is set when the video completes.
	 */
	private int playState = -1;
	private int fadeOutAnimRes = R.anim.vc__fade_out;
	private int fadeInAnimRes = R.anim.vc__fade_in;
	private int playDrawableRes = R.drawable.vc_play_image;
	private int pauseDrawableRes = R.drawable.vc_pause_image;
	
	private boolean stateSaved; // only use this to verify if 
	//an operation can be performed after this has been set
	private boolean playerEnded; // set when the video has completed
	private boolean controlsHidden; // true while the controls of the player are hidden
	private boolean guaranteedComplete; // set when playing guaranteed duration is complete
	private boolean firstPlayPending = true;
	private Result result = Result.OK;
	/**
	 * Only grows, so a percent that comes back lower is not sent again as a progress event.
	 */
	private int maxProgressReported = 0;
	private int maxGuaranteedReported = 0; 
	private String lastProgressText = ""; // keep the last percentage base played and guaranteed
	private String lastGuaranteedText = ""; // used to verify if the AdEvent has to be sent or not
	private PlayerWorkerFragment workerFragment;
	private int orientation;
	private VolumeReceiver volumeReceiver = null;
	
	/**
	 * Pattern "#" keeps no fraction digits and rounds half-even, so 24.5 formats as "24" and 25.5
	 * as "26".
	 */
	private DecimalFormat percentFormat = new DecimalFormat("#"); // used to compare sent percents
	
	public PlayerFragment() {
		super();
	}

	private void bindViews(View view) {
		progressBar = view.findViewById(R.id.vc__progress_bar);
		playPauseButton = view.findViewById(R.id.vc_play_pause_imageview);
		timeLeftText = view.findViewById(R.id.vc__time_left_textview);
		continueText = view.findViewById(R.id.vc__player_continue_textview);
		continueLayout = view.findViewById(R.id.vc__player_continue);
		closeButton = view.findViewById(R.id.vc__player_top_imageview);
 
		topText = view.findViewById(R.id.vc__player_top_textview);

		gradientOverlays = new FrameLayout[] {
				view.findViewById(R.id.vc__gradient_overlay_child1),
				view.findViewById(R.id.vc__gradient_overlay_child2),
				view.findViewById(R.id.vc__gradient_overlay_child3)
		};
		
		FontUtils.applyFont(topText);
	}

	private void checkDuration(int progress) {
		try {
			if (campaign != null) {
				
				// Percent of the whole video, rounded by percentFormat; e.g. 7500 ms of a 30 s
				// video gives "25" and sends the first-quartile event. A zero video duration gives
				// a non-numeric string, so parseInt throws and the catch reports it.
				double percent = ((double) progress / (double) (campaign.getVideoDuration() * 1000)) * 100;
				String percentText = percentFormat.format(percent);
				// Ticks that round to the same percent as the previous tick are skipped, so no
				// percent is sent twice in a row.
				if (!lastProgressText.equals(percentText)) {
					lastProgressText = percentText;
					switch (percentText) {
					case "25":
						AdEventSender.send(SdkContext.get(),
								campaign,
								AdEvent.AdVideoFirstQuartile, null, settings, "PlayerFragment");
						break;
					case "50":
						AdEventSender.send(SdkContext.get(), campaign,
								AdEvent.AdVideoMidpoint, null, settings,
								"PlayerFragment");
						break;
					case "75":
						AdEventSender.send(SdkContext.get(), campaign,
								AdEvent.AdVideoThirdQuartile, null, settings,
								"PlayerFragment");
						break;
					// Quartile values never update maxProgressReported; any other percent is sent
					// only when it is above the highest one sent so far and at most 100, as the
					// second past the end that onVideoComplete adds is no progress.
					default:
						if (maxProgressReported < Integer
								.parseInt(percentText) && Integer.parseInt(percentText) <= 100) {
							//log events for progress base
							maxProgressReported = Integer
									.parseInt(percentText);
							AdEventSender.send(
									SdkContext.get(), campaign,
									AdEvent.AdVideoProgressXX,
									percentText, settings,
									"PlayerFragment");
						}
						break;
					}
				}
			}
		} catch (NumberFormatException nfe) {
			//NFE thrown with current campaign
			DevLog.log(false, "PlayerFragment",
					"checkDuration : NumberFormatException with current Campaign",
					LogLevel.LOG_DEV);
			CrashReporter.getInstance(getActivity()).report(nfe,
					Thread.currentThread().getStackTrace(), campaign);
		} catch (Exception e) {
			DevLog.log(false,
					"PlayerFragment",
					"checkDuration : Exception with current Campaign",
					LogLevel.LOG_DEV);
			//Exception thrown with current campaign
			CrashReporter.getInstance(getActivity()).report(e,
					Thread.currentThread().getStackTrace(), campaign);
		}
	}
	
	private void setupPlayer() {
		// get the drawables for play button
		pauseDrawable = getResources().getDrawable(pauseDrawableRes);
		playDrawable = getResources().getDrawable(playDrawableRes);

		// get the animations
		fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), fadeInAnimRes);
		fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), fadeOutAnimRes);
		fadeOutAnimation.setAnimationListener(new AnimationEndListener(this));

		// set texts
		if (settings != null && continueText != null)
			continueText.setText(settings
					.getString("android_player_button_continue"));

		// setup default values
		progressBar.setProgress(0);
		// The bar counts milliseconds of the guaranteed duration, while the time-left text starts
		// at whole seconds.
		progressBar.setMax(campaign.getGuaranteedDuration() * 1000);
		timeLeftText.setText(String.valueOf(campaign.getGuaranteedDuration()));
		if (playState == 1)
			playPauseButton.setImageDrawable(pauseDrawable);

		// setup flags and events
		if (settings != null) {
			topText.setText(settings
					.getString("android_player_label_watch"));
		} else {
			topText.setText("Watch the video");
		}
		controlsHidden = false;
		guaranteedComplete = false;
		playPauseButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		continueLayout.setOnClickListener(this);
		handler = new Handler();
		progressRunnable = new ProgressAnimationRunnable(this);
		// The ticker first runs after the poll delay; it is removed when the controls hide,
		// playback pauses or the video completes.
		handler.postDelayed(progressRunnable, getPollDelay());
		if (campaign.isSkipDisabled()) {
			closeButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Toggles the overlay on each time update. Hidden controls fade in and controlsHidden is
	 * cleared; shown ones fade out, the ticker stops and the flag is set.
	 */
	private void updateControls(int progress) {
		if (campaign != null) {

			// if the controls are hidden show them
			// else hide them
			if (controlsHidden) {
				topText.startAnimation(fadeInAnimation);
				for (FrameLayout gradient : gradientOverlays)
					gradient.startAnimation(fadeInAnimation);
				playPauseButton.startAnimation(fadeInAnimation);

				if (guaranteedComplete == false) {
					// show skip controls once the skip delay has passed
					if (campaign.getSkipDelay() * 1000 < progress
							&& !campaign.isSkipDisabled()) {
						closeButton.startAnimation(fadeInAnimation);
						closeButton.setVisibility(View.VISIBLE);
					}
				} 
				if (!guaranteedComplete) {
					timeLeftText.startAnimation(fadeInAnimation);
					timeLeftText.setVisibility(View.VISIBLE);
				} else {
					continueLayout.startAnimation(fadeInAnimation);
					continueLayout.setVisibility(View.VISIBLE);

				}
				playPauseButton.setVisibility(View.VISIBLE);
				topText.setVisibility(View.VISIBLE);
				for (FrameLayout gradient : gradientOverlays){
					gradient.setVisibility(View.VISIBLE);
				}
				//start progress ticker if the guaranteed
				//duration isn't reached and the state isn't 0
				if (progress < campaign.getGuaranteedDuration() * 1000 && handler != null
						&& playState != 0) {
					handler.postDelayed(progressRunnable,
							getPollDelay());
				}
				controlsHidden = false;
			} else {
				// hide the controls
				if (handler != null) {
					handler.removeCallbacks(progressRunnable);
				}

				if (guaranteedComplete == false) {
					// hide the timer
					timeLeftText.startAnimation(fadeOutAnimation);

					// check if the skip controls are visible
					// if they are hide them
					if (campaign.getSkipDelay() * 1000 < progress
							&& !campaign.isSkipDisabled()) {
						closeButton.startAnimation(fadeOutAnimation);
					}
				}

				topText.startAnimation(fadeOutAnimation);
				playPauseButton.startAnimation(fadeOutAnimation);

				controlsHidden = true;

				if (guaranteedComplete) {
					continueLayout.startAnimation(fadeOutAnimation);
				}

				for (FrameLayout gradient : gradientOverlays) {
					gradient.startAnimation(fadeOutAnimation);
				}
			}
		}
	}
	private int getPollDelay() {
		//delay before the progress ticker runs
		if (campaign != null && campaign.getHideControlsDelay() != -1) {
			return campaign.getHideControlsDelay() * 1000;
		} else if (settings != null && settings.getHideControlsDelay() != 0){
			return settings.getHideControlsDelay() * 1000;
		}
		return 5000;
	}
	
	private void checkGuaranteedDuration(int progress) {
		try {
			if (campaign != null) {
				double percent = ((double) progress / (double) (campaign
						.getGuaranteedDuration() * 1000)) * 100;
				String percentText = percentFormat.format(percent);
				if (!lastGuaranteedText.equals(percentText)) {
					lastGuaranteedText = percentText;
					switch (percentText) {
					case "25":
						AdEventSender
								.send(SdkContext.get(),
										campaign,
										AdEvent.AdVideoGuaranteedFirstQuartile,
										null, settings,
										"PlayerFragment");
						break;
					case "50":
						AdEventSender
								.send(SdkContext.get(),
										campaign,
										AdEvent.AdVideoGuaranteedMidpoint,
										null, settings, "PlayerFragment");
						break;
					case "75":
						AdEventSender
								.send(SdkContext.get(),
										campaign,
										AdEvent.AdVideoGuaranteedThirdQuartile,
										null, settings, "PlayerFragment");
						break;
					default:
						if (maxGuaranteedReported < Integer
								.parseInt(percentText)) {
							maxGuaranteedReported = Integer
									.parseInt(percentText);
							AdEventSender
									.send(SdkContext.get(),
											campaign,
											AdEvent.AdVideoGuaranteedProgressXX,
											percentText, settings,
											"PlayerFragment");
						}
						break;
					}
				}
			}
		} catch (NumberFormatException nfe) {
			//NFE thrown with current campaign
			DevLog.log(
					false,
					"PlayerFragment",
					"checkGuaranteedDuration : NumberFormatException with current Campaign",
					LogLevel.LOG_DEV);
			CrashReporter.getInstance(getActivity()).report(nfe,
					Thread.currentThread().getStackTrace(), campaign);
		} catch (Exception e) {
			DevLog.log(false, "PlayerFragment",
					"checkGuaranteedDuration : Exception with current Campaign ",
					LogLevel.LOG_DEV);
			//Exception thrown with current campaign
			CrashReporter.getInstance(getActivity()).report(e,
					Thread.currentThread().getStackTrace(), campaign);
		}
	}
	private void showLanding() {
		if (settings != null && settings.getAppId() != null
				&& SdkSession.getInstance() != null
				&& SdkSession.getInstance().getConfig() != null
				&& SdkSession.getInstance().getConfig()
						.getLogUrl() != null) {
			EventLogger
					.log(
							EventType.VIEWLANDING,
							null,
							settings.getUserId(),
							null,
							null,
							SdkSession.getInstance().getConfig()
									.getLogUrl());
		}
		if (workerFragment != null) {
			workerFragment.release();
		}
		// The result is stored before the transaction, so it is kept even if the commit throws;
		// callers catch that and fall back to onFinished(OK).
		SessionStore.getInstance().setResult(
				result.toString());
		FragmentTransaction t = getFragmentManager()
				.beginTransaction();
		t.setCustomAnimations(R.animator.vc__fade_in,
				R.animator.vc__fade_out);
		t.hide(this)
				.replace(
						R.id.vc__container,
						LandingFragment.newInstance(campaign,
								settings),
						"landingFragment")
				.addToBackStack("landingFragment")
				.commit();
		// Sent only after the commit returns; if the transaction throws, this event is not sent.
		AdEventSender.send(SdkContext.get(),
				campaign, AdEvent.AdVideoGuaranteedValidate, null,
				settings, "PlayerFragment");
	}
	private void onGuaranteedComplete(int progress) {
		// Set first so later progress reports take the ProgressOffsetSetter branch and the Back key is
		// consumed.
		guaranteedComplete = true;
		checkGuaranteedDuration(progress);
		//AdEvent for guaranteed complete
		AdEventSender.send(
				SdkContext.get(), campaign,
				AdEvent.AdVideoGuaranteedComplete, null,
				settings, "PlayerFragment");
		
		//hide timer layout if guaranteed duration is set
		timeLeftText.setVisibility(View.GONE);
		closeButton.setVisibility(View.GONE);

		if (handler != null) {
			handler.removeCallbacks(progressRunnable);
		}
		if (controlsHidden) {
			for (FrameLayout gradient : gradientOverlays){
				gradient.setVisibility(View.VISIBLE);
			}
			topText.setVisibility(View.VISIBLE);
			topText.startAnimation(fadeInAnimation);
			for (FrameLayout gradient : gradientOverlays)
				gradient.startAnimation(fadeInAnimation);
		}
		continueLayout.setVisibility(View.VISIBLE);
		continueLayout.startAnimation(fadeInAnimation);

		if (handler != null) {
			handler.postDelayed(progressRunnable,
					getPollDelay());
		}
		controlsHidden = false;
	}
	/**
	 * Creator
	 * 
	 * @param campaign
	 *            The Campaign object
	 * @param settings
	 *            The AdSettings object
	 * @return PlayerFragment instance
	 */
	public static PlayerFragment newInstance(Campaign campaign, AdSettings settings) {
		// Campaign and settings travel as arguments so they are restored when the system recreates
		// the fragment.
		PlayerFragment fragment = new PlayerFragment();
		Bundle args = new Bundle();
		args.putSerializable("campaign", campaign);
		args.putSerializable("settings", settings);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onPlayStateChanged(int state) {
		// 1 means playing; any other value is handled as paused.
		playState = state;

		// state 1 means playing
		if (playState == 1) {
			// update toggle button
			if (playPauseButton != null)
				playPauseButton.setImageDrawable(pauseDrawable);
			// call AdVideoPlay event
			if (settings != null && campaign != null && !firstPlayPending)
				AdEventSender.send(SdkContext.get(), campaign,
						AdEvent.AdVideoPlay, null, settings, "PlayerFragment");
			// The first switch to playing sends no AdVideoPlay; only later resumes do.
			firstPlayPending = false;
			// setup progress ticker
			if (handler != null)
				handler.postDelayed(progressRunnable, getPollDelay());
		} else {
			// update toggle button
			if (playPauseButton != null)
				playPauseButton.setImageDrawable(playDrawable);
			// call AdVideoPause
			if (settings != null && campaign != null)
				AdEventSender.send(SdkContext.get(), campaign,
						AdEvent.AdVideoPause, null, settings, "PlayerFragment");
			// stop progress ticker
			if (handler != null)
				handler.removeCallbacks(progressRunnable);
		}
	}

	public boolean pause() {
		playPauseButton.setImageDrawable(playDrawable);
		return workerFragment.pause();
	}

	public void play() {
		if (playPauseButton != null)
			playPauseButton.setImageDrawable(pauseDrawable);
		if (workerFragment != null) {
			// worker is there. play
			workerFragment.play();
		} else {
			// finish the fragment execution
			finishWithResult(Result.ERROR);
		}
	}

	@Override
	public void onClick(View view) {
	 if (view.getId() == closeButton.getId()) {
			onCancel();
		} else if (view.getId() == continueLayout.getId()) {
			// If the landing page can't be shown, the activity finishes through onFinished(OK).
			try {
				showLanding();
			} catch (Exception e) {
				if (getActivity() != null) {
					CrashReporter.getInstance(getActivity()).report(e,
							Thread.currentThread().getStackTrace(), campaign);
				}
				onFinished(Result.OK);
			}
		} else if (view.getId() == playPauseButton.getId()) {
			// Once the guaranteed part is done and the video has ended, this button opens the
			// landing page instead of toggling playback.
			if (guaranteedComplete && playerEnded) {
				try {
					showLanding();
				} catch (Exception e) {
					if (getActivity() != null) {
						CrashReporter.getInstance(getActivity()).report(e,
								Thread.currentThread().getStackTrace(), campaign);
					}
					onFinished(Result.OK);
				}
			} else {
			if (workerFragment != null) {
				workerFragment.togglePlayback();
			}
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// notify the worker, only if orientation changed
		if (newConfig.orientation != orientation) {
			if (workerFragment != null)
				workerFragment.onOrientationChanged();
			orientation = newConfig.orientation;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// reset flag
		stateSaved = false;

		if (getArguments() != null) {
			// get arguments passed
			campaign = (Campaign) getArguments().getSerializable(
					"campaign");
			settings = (AdSettings) getArguments().getSerializable(
					"settings");

			// The impression is sent only on first creation, not when the fragment is recreated
			// from saved state.
			if (savedInstanceState == null) {
				// call impression
				AdEventSender.send(SdkContext.get(), campaign,
						AdEvent.AdImpression, null, settings, "PlayerFragment");
			}
			// Without both mute and unmute tracking URLs there is no receiver, and onResume and
			// onPause skip registering it.
			if (campaign != null
					&& campaign.getTrackingUrls(AdEvent.AdVideoVolumeUnmute) != null
					&& campaign.getTrackingUrls(AdEvent.AdVideoVolumeMute) != null)
				volumeReceiver = new VolumeReceiver(campaign, settings);
		}
		// get the current duration of the campaign and decide
		// if need to set the duration to a smaller one
		File fileToCheck = null;
		// Any failure here, such as a missing file, missing metadata or a null campaign, is only
		// logged and the campaign duration is kept.
		try {
			fileToCheck = new File(getActivity().getDir(
					StorageUtils.Folder.vc_videos.toString(), Context.MODE_PRIVATE),
					campaign.getVideoFileName());
			MediaMetadataRetriever mmr = new MediaMetadataRetriever();
			mmr.setDataSource(fileToCheck.getAbsolutePath());

			int duration = Integer.parseInt(mmr
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
			mmr.release();

			// check with video duration from response
			if (duration < campaign.getVideoDuration() * 1000) {
				campaign.setVideoDuration((int) Math.ceil(duration / 1000.0));
			}
		} catch (Exception e) {
			DevLog.log(false, "PlayerFragment",
					"Retrieving video duration error : " + e.getMessage(),
					LogLevel.LOG_ERROR);

		}
		// The guaranteed duration never exceeds the video duration and equals it when the full
		// video is required; e.g. a 28 s video with 30 s guaranteed ends up at 28 s.
		if (campaign != null
				&& (campaign.isFullVideoRequired() || campaign.getVideoDuration() < campaign
						.getGuaranteedDuration())) {
			campaign.setGuaranteedDuration(campaign.getVideoDuration());
		}
		if (playerEnded) {
			try {
				showLanding();
			} catch (Exception e) {
				if (getActivity() != null) {
					CrashReporter.getInstance(getActivity()).report(e,
							Thread.currentThread().getStackTrace(), campaign);
				}
				onFinished(Result.OK);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// inflate the content
		View view = inflater.inflate(R.layout.vc__fragment_player, container,
				false);

		// check saved state ( orientation changed or orientation not available )
		if (savedInstanceState != null) {
			playerEnded = savedInstanceState.getBoolean("player_ended");
		}

		// bind the views and configure the player
		bindViews(view);
		if (campaign != null)
			setupPlayer();

		// find the video to play
		File videosDirectory = getActivity()
				.getDir(StorageUtils.Folder.vc_videos.name(), Context.MODE_PRIVATE);
		File[] videosFiles = videosDirectory.listFiles();
		File videoFile = null;
		if (campaign != null) {
			for (File video : videosFiles) {
				// Trailing digits plus "p.mp4" are removed from both names so any resolution
				// variant matches, e.g. "ad_720p.mp4" and "ad_480p.mp4" both compare as "ad_".
				if (video
						.getName()
						.replaceAll("[0-9]{1,}p.mp4$", "")
						.equals(campaign.getVideoFileName()
								.replaceAll("[0-9]{1,}p.mp4$", ""))) {
					videoFile = video;

					// init or get the worker fragment
					FragmentManager fm = getActivity().getFragmentManager();
					// Looked up by tag in the activity's FragmentManager, so a recreated
					// PlayerFragment reuses the existing worker instead of adding a second one.
					workerFragment = (PlayerWorkerFragment) fm
							.findFragmentByTag("player_worker_fragment");

					// worker fragment not found. init it
					if (workerFragment == null) {
						workerFragment = PlayerWorkerFragment.newInstance(
								videoFile.getAbsolutePath(), campaign);
						fm.beginTransaction()
								.add(workerFragment,
										"player_worker_fragment").commit();
					}

					// set back the listener to the video player
					if (workerFragment != null) {
						// Set again on every view creation so the worker reports to this instance.
						workerFragment.setListener(this);
					}
					// the first matching variant is played; the worker's add is still pending
					break;
				}
			}

			// activity should receive back key events
			view.setFocusableInTouchMode(true);
			view.requestFocus();
			view.setOnKeyListener(this);
			// get the orientation for future comparisons
			orientation = getResources().getConfiguration().orientation;
		} else {
			// Without a campaign nothing can play: the error is reported and no view is returned.
			onError();
			view = null;
		}

		return view;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Returning true consumes Back, so it does nothing after the guaranteed part or while the
		// close button is gone; otherwise Back passes on.
		return (keyCode == KeyEvent.KEYCODE_BACK && (guaranteedComplete || closeButton
				.getVisibility() == View.GONE));
	}

	@Override
	public void onPause() {
		super.onPause();
		if (volumeReceiver != null && getActivity() != null)
			getActivity().unregisterReceiver(volumeReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		// register broadcast receiver
		if (volumeReceiver != null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.media.VOLUME_CHANGED_ACTION");
			if (getActivity() != null)
				getActivity().registerReceiver(volumeReceiver, filter);
		}
		stateSaved = false;
		// A video that ended while the state was saved gets its landing page here.
		if (playerEnded) {
			// play has finished continue to landing page
			try {
				showLanding();
			} catch (Exception e) {
				if (getActivity() != null) {
					CrashReporter.getInstance(getActivity()).report(e,
							Thread.currentThread().getStackTrace(), campaign);
				}
				onFinished(Result.OK);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle state) {
		// From here until onResume clears it, onVideoComplete won't commit the landing
		// transaction. playerEnded is saved so onCreateView can restore it.
		stateSaved = true;
		super.onSaveInstanceState(state);
		state.putBoolean("player_ended", playerEnded);
	}

	@Override
	public void onAudioChanged(boolean enabled) {

	}

	@Override
	public void onError() {
		result = Result.ERROR;
		// send event

		if (settings != null && settings.getAppId() != null && SdkSession.getInstance() != null
				&& SdkSession.getInstance().getConfig() != null
				&& SdkSession.getInstance().getConfig().getLogUrl() != null) {
			EventLogger.log(
					EventLogger.EventType.ERROR,
					EventLogger.LogSeverity.Error,
					settings.getAppId(),
					"1505 : Player error",
					"PlayerFragment - "
							+ (SdkSession.getInstance().getDeviceInfo() != null ? SdkSession.getInstance()
									.getDeviceInfo()
						   : "") + " - "
							+ Build.MODEL + " - " + Build.VERSION.SDK_INT + " - "
							+ campaign.getCampaignId() + " - "
							+ campaign.getVideoFileName(), SdkSession.getInstance()
							.getConfig().getLogUrl());
		}

		// call AdError event
		AdEventSender.send(SdkContext.get(), campaign, AdEvent.AdError, null,
				settings, "PlayerFragment");
		// The campaign is removed from storage before the activity finishes.
		StorageUtils.clearCampaign(SessionStore.getInstance()
				.getStorage(), campaign);
		finishWithResult(result);
	}

	@Override
	public void onTimeUpdate(int timePlayed) {
		// After the end, time updates no longer toggle the controls.
		if (!playerEnded)
			updateControls(timePlayed);
	}

	public void onFinished(Result result) {
		// result is null. set result to error.
		if (result == null) {
			finishWithResult(Result.ERROR);
			return;
		}
		// OK finishes the activity only when the campaign has a redirect URI; otherwise nothing is
		// recorded and the activity stays open.
		if (result.equals(Result.OK)) {
			// ok result. check campaign
			if (campaign != null && campaign.getRedirectUri() != null) {
				SessionStore.getInstance().setResult(
						result.toString());
				SessionStore.getInstance().setLandingResult(
						result.toString());
				if (getActivity() != null) {
					getActivity().finish();
				}
			}
		} else {
			finishWithResult(result);
		}
	}

	@Override
	public void onCancel() {
		// send ad user cancel data
		AdEventSender.send(SdkContext.get(), campaign, AdEvent.AdUserCancel,
				null, settings, "PlayerFragment");
		result = Result.CANCEL;
		SessionStore.getInstance().setResult(result.toString());
		getActivity().finish();
	}

	@Override
	public void onProgress(int progress) {
		if (getActivity() != null && campaign != null && !playerEnded) {
			// check if the guaranteed duration has been passed
			if (progress <= (campaign.getGuaranteedDuration() * 1000)) {
				getActivity().runOnUiThread(new ProgressUpdater(this, progress));
			} else { // guaranteed duration has been passed
				if (guaranteedComplete == false) {
					//first guaranteed has finished
					getActivity().runOnUiThread(new SecondProgressUpdater(this, progress));
				} else {
					getActivity().runOnUiThread(new ProgressOffsetSetter(this, progress));
				}
			}
			// The threshold is inclusive here, e.g. a 5 s skip delay shows the close button from
			// 5000 ms, while updateControls needs strictly more.
			if (campaign.getSkipDelay() * 1000 <= progress
					&& controlsHidden == false && !guaranteedComplete) {
				if (!campaign.isSkipDisabled()) {

					closeButton.setVisibility(View.VISIBLE);
				}
				controlsHidden = false;
			}
		}
		// Quartile tracking runs on every report, even after the video ended or without an
		// activity.
		checkDuration(progress);
	}

	public void finishWithResult(Result result) {
		//set result for final step
		if (result != null)
			SessionStore.getInstance().setResult(result.toString());
		else
			SessionStore.getInstance().setResult(Result.ERROR.toString());
		if(getActivity()!=null)
			getActivity().finish();
	}
	@Override
	public void onVideoComplete() {
		if (!guaranteedComplete) {
			// remove controls and send animate complete
			int complete = (campaign.getVideoDuration() * 1000) + 1000;
			onProgress(complete);
			if (getActivity() != null)
				getActivity().runOnUiThread(new ProgressMaxSetter(this));
		}
		// state 2 marks the completed video
		playState = 2;
		playerEnded = true;
		// call playComplete
		AdEventSender.send(SdkContext.get(), campaign,
				AdEvent.AdVideoComplete, null, settings, "PlayerFragment");
		//Auto-landing
		if (campaign != null && campaign.isAutoLanding() && !stateSaved) {
			try {
				showLanding();
			} catch (Exception e) {
				if (getActivity() != null) {
					CrashReporter.getInstance(getActivity()).report(e,
							Thread.currentThread().getStackTrace(), campaign);
				}
				onFinished(Result.OK);
			}
		} else {
			timeLeftText.setVisibility(View.GONE);
			closeButton.setVisibility(View.GONE);
			playPauseButton.setVisibility(View.GONE);
			if (controlsHidden){
				for (FrameLayout gradient : gradientOverlays){
					gradient.setVisibility(View.VISIBLE);
				}
				topText.setVisibility(View.VISIBLE);
				topText.startAnimation(fadeInAnimation);
			
			for (FrameLayout gradient : gradientOverlays)
				gradient.startAnimation(fadeInAnimation);
			}
			continueLayout.setVisibility(View.VISIBLE);
			continueLayout.startAnimation(fadeInAnimation);
			controlsHidden = false;
		}
		//stop progress
		if (handler != null)
			handler.removeCallbacks(progressRunnable);
	}

	//Animation listener used to be triggered at the end of background transitions
	class AnimationEndListener implements Animation.AnimationListener {
		final PlayerFragment fragment;

		AnimationEndListener(PlayerFragment fragment) {
			this.fragment = fragment;
		}

		/**
		 * Every view that updateControls fades out ends hidden, even ones not animated, such as
		 * Continue before the guaranteed part is over.
		 */
		public void onAnimationEnd(Animation animation) {
			for(FrameLayout layout:this.fragment.gradientOverlays)
				layout.setVisibility(View.INVISIBLE);

			if (!this.fragment.guaranteedComplete && !this.fragment.campaign.isSkipDisabled())//A gone close button stays gone
				this.fragment.closeButton.setVisibility(View.INVISIBLE);
			// After the guaranteed part the time label is GONE; before it, it keeps its space with
			// INVISIBLE.
			this.fragment.timeLeftText.setVisibility(this.fragment.guaranteedComplete?View.GONE:View.INVISIBLE);
			this.fragment.topText.setVisibility(View.INVISIBLE);
			this.fragment.playPauseButton.setVisibility(View.INVISIBLE);
			this.fragment.continueLayout.setVisibility(View.INVISIBLE);
		}

		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationRepeat(Animation animation) {
		}
	}

	//Hides the player control overlay once the poll delay has passed
	class ProgressAnimationRunnable implements Runnable {
		final PlayerFragment fragment;

		ProgressAnimationRunnable(PlayerFragment fragment) {
			this.fragment = fragment;
		}

		public void run(){
			if (this.fragment.workerFragment == null || this.fragment.controlsHidden) {
				// do nothing without a player or while the controls are hidden
				return;
			}

			// Drops any pending repost of this runnable so the transition does not run twice.
			this.fragment.handler.removeCallbacks(this);

			// Views and animations need a live activity; a detached fragment is skipped after the
			// pending callback is already removed.
			if(this.fragment.isDetached() || this.fragment.getActivity() == null)
				return;

			this.fragment.updateControls(this.fragment.progressBar.getProgress());
		}
	}

	//Util runnable to update progressbar of the player
	class ProgressUpdater implements Runnable {
		final PlayerFragment fragment;
		final int time;

		ProgressUpdater(PlayerFragment fragment, int time) {
			this.fragment = fragment;
			this.time = time;
		}

		public void run() {
			fragment.progressBar.setProgress(time);
			// Remaining seconds are the guaranteed duration minus elapsed whole seconds, e.g. 30 - 12500/1000 = 18,
			// shown as 00:18.
			int secondsLeft = (int) (fragment.campaign.getGuaranteedDuration() - Math.floor(time / 1000));
			int min = secondsLeft / 60;
			int sec = secondsLeft % 60;

			String timeStr = (min < 10 ? "0" : "") + Integer.toString(min) + ":" + (sec < 10 ? "0" : "") + Integer.toString(sec);
			fragment.timeLeftText.setText(timeStr);

			fragment.checkGuaranteedDuration(time);
		}
	}

	// Util runnable to update second progressbar of the player
	class SecondProgressUpdater implements Runnable {
		final PlayerFragment fragment;
		final int time;

		SecondProgressUpdater(PlayerFragment fragment, int time) {
			this.fragment = fragment;
			this.time = time;
		}

		public void run() {
			this.fragment.onGuaranteedComplete(this.time);
			// Skipped when one second or less remains, e.g. a 30 s video at time 29500.
			if(this.fragment.campaign.getVideoDuration() * 1000 - this.time > 1000){
				this.fragment.progressBar.setProgressDrawable(this.fragment.getResources().getDrawable(R.drawable.vc_custom_second_progress_bar));
				this.fragment.progressBar.setProgress(0);
				// Max runs from one second past the guaranteed duration to the end: 30 s with 9 s
				// guaranteed gives 20000 ms.
				this.fragment.progressBar.setMax(this.fragment.campaign.getVideoDuration() * 1000 - (this.fragment.campaign.getGuaranteedDuration() + 1) * 1000);
			}
		}
	}

	//Util runnable to update progressbar of the player
	class ProgressOffsetSetter implements Runnable {
		final PlayerFragment fragment;
		final int offset;

		ProgressOffsetSetter(PlayerFragment fragment, int offset) {
			this.fragment = fragment;
			this.offset = offset;
		}

		public void run() {
			// Progress is relative to the guaranteed duration: offset 12000 with 9 s guaranteed shows 3000.
			this.fragment.progressBar.setProgress(offset - this.fragment.campaign.getGuaranteedDuration() * 1000);
		}
	}

	//Util runnable to update progressbar of the player
	class ProgressMaxSetter implements Runnable {
		final PlayerFragment fragment;

		ProgressMaxSetter(PlayerFragment fragment) {
			this.fragment = fragment;
		}

		public void run() {
			// Fills the bar by setting progress to whatever max is currently set.
			this.fragment.progressBar.setProgress(this.fragment.progressBar.getMax());
		}
	}
}
