/*
 * The download starts as soon as an instance is constructed: on Http's background thread the URL's
 * stream is copied, over any earlier file, to the campaign's file in the thumbnails folder, named
 * by campaign id, so every download lands there.
 */
package com.bridano.sdkandroid.core;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Downloads a campaign's file into its cache folder, in the background.
 */
public class FileDownloader {

	public enum FileType {
		THUMBNAIL
	}

	public FileDownloader(Context context, String url, FileType type, Campaign campaign) {
		// The target is resolved on the caller's thread before the task is queued.
		File file = StorageUtils.getFile(context, StorageUtils.Folder.vc_thumbnails, campaign);
		Http.BACKGROUND.execute(() -> {
			try (InputStream in = new URL(url).openStream()) {
				Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e) {
				// Failures are logged at error level whether or not the host enabled logging.
				DevLog.log(true, "FileDownloader", "Download of " + url + " failed: " + e, DevLog.LogLevel.LOG_ERROR);
			}
		});
	}
}
