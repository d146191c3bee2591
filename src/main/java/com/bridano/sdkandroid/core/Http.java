/*
 * Runs the SDK's network calls on one shared single-thread executor, so queued and scheduled
 * requests run strictly one after another, while request does the blocking HttpURLConnection work.
 * Other classes queue calls without waiting; only ViewTracker uses the boolean result.
 */
package com.bridano.sdkandroid.core;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Sends the SDK's HTTP requests, one after another, on a background thread.
 */
final class Http {

	static final ScheduledExecutorService BACKGROUND = Executors.newSingleThreadScheduledExecutor();

	/**
	 * Sends the request, with the JSON as its body when there is one; true on a 2xx answer.
	 */
	static boolean request(String method, String url, String json) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod(method);
			// Only a body switches the connection to output and sets the JSON content type; GETs
			// send none.
			if (json != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json");
				try (OutputStream out = connection.getOutputStream()) {
					out.write(json.getBytes(StandardCharsets.UTF_8));
				}
			}
			int code = connection.getResponseCode();
			connection.disconnect();
			// Integer division keeps the status class: 204 / 100 is 2, true, while 302 / 100 is 3,
			// false.
			return code / 100 == 2;
		} catch (IOException e) {
			return false;
		}
	}
}
