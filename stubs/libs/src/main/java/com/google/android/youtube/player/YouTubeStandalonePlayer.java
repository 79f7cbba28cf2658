// Stand-in for the YouTube Android Player API (com.google.android.youtube.player), not the real
// library: it is not rebuilt, it only lets the app's code run. It cannot play: its intent goes to
// the YouTube app, which is not on this device.
package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Intent;

/**
 * Intents that play a video in the YouTube app's full screen player.
 */
public final class YouTubeStandalonePlayer {

	private static final String ACTION = "com.google.android.youtube.api.StandalonePlayerActivity.START";
	private static final String EXTRA_RESULT = "initialization_result";

	private YouTubeStandalonePlayer() {
	}

	public static Intent createVideoIntent(Activity pActivity, String pDeveloperKey, String pVideoId) {
		return new Intent(ACTION).setPackage("com.google.android.youtube")
				.putExtra("developer_key", pDeveloperKey)
				.putExtra("video_id", pVideoId)
				.putExtra("app_package", pActivity.getPackageName());
	}

	/**
	 * The reason the player did not start, from its result intent; without one (no player
	 * answered), the YouTube service is missing.
	 */
	public static YouTubeInitializationResult getReturnedInitializationResult(Intent pResult) {
		if (pResult != null && pResult.hasExtra(EXTRA_RESULT)) {
			try {
				return YouTubeInitializationResult.valueOf(pResult.getStringExtra(EXTRA_RESULT));
			} catch (IllegalArgumentException e) {
				return YouTubeInitializationResult.UNKNOWN_ERROR;
			}
		}
		return YouTubeInitializationResult.SERVICE_MISSING;
	}
}
