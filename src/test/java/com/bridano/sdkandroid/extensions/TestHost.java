/*
 * Builds an isolated SDK environment for each test: a loopback HttpServer records every request as
 * method, URI and body, and its base URL replaces "URL" in the settings and campaign JSON.
 * Construction also registers session s1, resets the shared SessionStore, stores the campaign and
 * writes a one-byte video that the shadow media player treats as 12000 ms. await and count let
 * tests wait for requests sent from background threads.
 */
package com.bridano.sdkandroid.extensions;

import static java.nio.charset.StandardCharsets.UTF_8;

import android.app.Application;
import android.content.Intent;

import com.bridano.sdkandroid.SdkSession;
import com.bridano.sdkandroid.core.AdSettings;
import com.bridano.sdkandroid.core.BridaNoListener;
import com.bridano.sdkandroid.core.Campaign;
import com.bridano.sdkandroid.core.SdkContext;
import com.bridano.sdkandroid.core.SessionStore;
import com.bridano.sdkandroid.core.StorageUtils;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringJoiner;

/**
 * A host of the SDK for the tests: the server's session and settings, the host's setup and
 * manager, and a 12 s campaign (6 s guaranteed) stored under "main" with its video file. "URL" in
 * the JSON stands for an HTTP server on 127.0.0.1 that records what the SDK sends.
 */
class TestHost implements BridaNoListener {

	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Appended to from server threads and read from the test thread, so iteration locks on the
	 * list itself.
	 */
	final List<String> requests = Collections.synchronizedList(new ArrayList<>());
	final HttpServer server;
	final String base;
	final AdSettings settings;
	final Campaign campaign;
	final BridaNoManager manager;
	int appeared;

	TestHost(String settingsExtra, String campaignExtra) throws Exception {
		// Port 0 picks a free port, read back into base once the server runs.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
					+ new String(exchange.getRequestBody().readAllBytes(), UTF_8));
			// Only /thumb.png gets a body, a real PNG, so the downloaded thumbnail is non-empty.
			byte[] answer = exchange.getRequestURI().getPath().equals("/thumb.png")
					? Files.readAllBytes(Paths.get("src/main/res/drawable/vc_play_image.png")) : new byte[0];
			// A length of -1 tells HttpServer the response has no body.
			exchange.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		settings = new AdSettings(json("{view_event_key:'view-key', error_event_key:'error-key', app_id:'app',"
				+ " tracking_endpoint:'URL/track', log_url:'URL/log'" + settingsExtra + "}"));
		StringJoiner tracking = new StringJoiner(",");
		for (Campaign.AdEvent event : Campaign.AdEvent.values())
			tracking.add(event + ":['URL/t/" + event + "?v=[VALUE]']");
		campaign = new Campaign(json("{id:'c1', title:'Bomb Party', video_file_name:'ad_720p.mp4', video_duration:12,"
				+ " guaranteed_duration:6, skip_delay:2, thumbnail_url:'URL/thumb.png', redirect_uri:'URL/page',"
				+ " tracking:{" + tracking + "}" + campaignExtra + "}"));
		new SdkSession("s1", settings);
		manager = new BridaNoManager(app, new SdkContext(app, true, this));
		// SessionStore is a singleton, so storage and result from an earlier test are cleared
		// first.
		SessionStore.getInstance().getStorage().clear();
		SessionStore.getInstance().setResult(null);
		SessionStore.getInstance().getStorage().put("main", campaign);
		File video = StorageUtils.getFile(app, StorageUtils.Folder.vc_videos, campaign);
		Files.write(video.toPath(), new byte[] {0});
		// The shadow player takes its 12000 ms duration from this MediaInfo, not from the one-byte
		// content.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getAbsolutePath()),
				new ShadowMediaPlayer.MediaInfo(12000, 0));
	}

	JSONObject json(String text) throws Exception {
		return new JSONObject(text.replace("URL", base));
	}

	@Override
	public void bridaNoViewWillAppear() {
		appeared++;
	}

	/**
	 * The extras a started MovieActivity gets.
	 */
	Intent movieIntent(AdSettings settings) {
		return new Intent(app, MovieActivity.class).putExtra("campaign", campaign).putExtra("settings", settings);
	}

	/**
	 * Waits for the first request that starts with the text.
	 */
	String await(String start) throws InterruptedException {
		// Polls every 20 ms for up to 5 s, scanning under the list's lock, then fails listing
		// everything received.
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			synchronized (requests) {
				for (String request : requests)
					if (request.startsWith(start))
						return request;
			}
		}
		throw new AssertionError("no request " + start + " in " + requests);
	}

	/**
	 * How many requests start with the text, once no more arrive.
	 */
	long count(String start) throws InterruptedException {
		// Samples the size every 300 ms until two samples match, so late requests are still
		// counted.
		for (int seen = -1; seen != requests.size(); Thread.sleep(300))
			seen = requests.size();
		synchronized (requests) {
			return requests.stream().filter(request -> request.startsWith(start)).count();
		}
	}
}
