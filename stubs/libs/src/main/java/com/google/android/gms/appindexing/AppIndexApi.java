// Stand-in for Google App Indexing (com.google.android.gms.appindexing, play-services-appindexing),
// not the real library: it is not rebuilt, it only lets the app's code run.
package com.google.android.gms.appindexing;

import android.app.Activity;
import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.List;

/**
 * Reports the start (view) and end (viewEnd) of the user's view of an app screen; the results
 * (PendingResult in the real API) are not read by the app.
 */
public interface AppIndexApi {

	/** A link from the viewed screen to another one. */
	final class AppIndexingLink {
		public final Uri appUri;
		public final Uri webUrl;

		public AppIndexingLink(Uri appUri, Uri webUrl) {
			this.appUri = appUri;
			this.webUrl = webUrl;
		}
	}

	/**
	 * Returns Object, not the real PendingResult<Status>.
	 */
	Object view(GoogleApiClient client, Activity activity, Uri appUri, String title, Uri webUri, List<AppIndexingLink> outLinks);

	Object viewEnd(GoogleApiClient client, Activity activity, Uri appUri);
}
