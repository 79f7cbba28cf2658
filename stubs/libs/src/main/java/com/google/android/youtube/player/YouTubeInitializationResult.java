// Stand-in for the YouTube Android Player API (com.google.android.youtube.player), not the real
// library: it is not rebuilt, it only lets the app's code run. It answers as the real API does on
// a device without the YouTube app.
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Why the YouTube player could not start. The missing, outdated or disabled YouTube app can be
 * fixed by the user (getErrorDialog offers it); the other errors cannot.
 */
public enum YouTubeInitializationResult {
	SUCCESS,
	INTERNAL_ERROR,
	UNKNOWN_ERROR,
	SERVICE_MISSING,
	SERVICE_VERSION_UPDATE_REQUIRED,
	SERVICE_DISABLED,
	SERVICE_INVALID,
	ERROR_CONNECTING_TO_SERVICE,
	CLIENT_LIBRARY_UPDATE_REQUIRED,
	NETWORK_ERROR,
	DEVELOPER_KEY_INVALID,
	INVALID_APPLICATION_SIGNATURE;

	private static final String YOUTUBE_PACKAGE = "com.google.android.youtube";

	public boolean isUserRecoverableError() {
		return this == SERVICE_MISSING || this == SERVICE_VERSION_UPDATE_REQUIRED || this == SERVICE_DISABLED;
	}

	/**
	 * A dialog offering to install (or update, enable) the YouTube app; a plain error message for
	 * the other errors. The store is opened with pRequestCode.
	 */
	public Dialog getErrorDialog(final Activity pActivity, final int pRequestCode) {
		AlertDialog.Builder builder = new AlertDialog.Builder(pActivity);
		if (!isUserRecoverableError()) {
			return builder.setMessage("An error occurred while initializing the YouTube player.")
					.setPositiveButton(android.R.string.ok, null).create();
		}
		String message = (this == SERVICE_MISSING) ? "Get the YouTube app to play this video."
				: (this == SERVICE_DISABLED) ? "Enable the YouTube app to play this video."
				: "Update the YouTube app to play this video.";
		return builder.setMessage(message)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + YOUTUBE_PACKAGE));
						try {
							pActivity.startActivityForResult(store, pRequestCode);
						} catch (ActivityNotFoundException e) {
							dialog.dismiss();
						}
					}
				})
				.setNegativeButton(android.R.string.cancel, null).create();
	}
}
