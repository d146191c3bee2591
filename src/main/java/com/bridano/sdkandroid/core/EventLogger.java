/*
 * Builds a JSON event of type, severity, key, title, message and session and queues its POST on
 * Http's background thread, addressed to the current SdkSession's log URL.
 */
package com.bridano.sdkandroid.core;

import com.bridano.sdkandroid.SdkSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the SDK's events to the log URL of the session's settings.
 */
public class EventLogger {

	public enum EventType {
		VIEW, ERROR, VIEWLANDING
	}

	public enum LogSeverity {
		Error
	}

	public static void log(EventType type, LogSeverity severity, String key, String title, String message,
			String session) {
		SdkSession sdkSession = SdkSession.getInstance();
		String url = sdkSession == null || sdkSession.getConfig() == null ? null : sdkSession.getConfig().getLogUrl();
		// No session, settings or log URL means the event is dropped without a trace.
		if (url == null)
			return;
		JSONObject event = new JSONObject();
		try {
			// Null arguments leave their keys out of the object; enums are written by name.
			event.put("type", type).put("severity", severity).put("key", key).put("title", title)
					.put("message", message).put("session", session);
		} catch (JSONException e) {
			return;
		}
		Http.BACKGROUND.execute(() -> Http.request("POST", url, event.toString()));
	}
}
