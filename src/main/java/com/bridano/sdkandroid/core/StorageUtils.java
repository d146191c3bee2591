/*
 * Maps a campaign to its file in an app-private directory named after the folder constant, which
 * getDir creates when absent, and drops a campaign from the store along with its cached video.
 */
package com.bridano.sdkandroid.core;

import android.content.Context;

import java.io.File;
import java.util.Map;
import java.util.Objects;

/**
 * The app folders that cache the campaigns' files.
 */
public class StorageUtils {

	public enum Folder {
		/**
		 * The constant names are the directory names on disk, so renaming one leaves files already
		 * cached behind.
		 */
		vc_videos, vc_thumbnails
	}

	/**
	 * The cached file of the campaign: videos are named by their file name, thumbnails by the
	 * campaign id.
	 */
	public static File getFile(Context context, Folder folder, Campaign campaign) {
		return new File(context.getDir(folder.name(), Context.MODE_PRIVATE),
				folder == Folder.vc_videos ? campaign.getVideoFileName() : campaign.getCampaignId());
	}

	/**
	 * Removes the campaign from the storage and deletes its video file.
	 */
	public static void clearCampaign(Map<String, Campaign> storage, Campaign campaign) {
		if (campaign == null)
			return;
		// Matches by campaign id, so every placement holding that campaign loses it, including
		// entries that are equal copies rather than the same object.
		storage.values().removeIf(stored -> Objects.equals(stored.getCampaignId(), campaign.getCampaignId()));
		getFile(SdkContext.get().getContext(), Folder.vc_videos, campaign).delete();
	}
}
