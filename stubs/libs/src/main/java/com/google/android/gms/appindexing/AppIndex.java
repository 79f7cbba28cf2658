// Stand-in for Google App Indexing (com.google.android.gms.appindexing, play-services-appindexing),
// not the real library: it is not rebuilt, it only lets the app's code run. Its API goes to a
// GoogleApiClient, which cannot connect on this device (no Google Play services), and the view
// calls are answered as not sent.
package com.google.android.gms.appindexing;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

import java.util.List;

/**
 * Entry point of the App Indexing API: API to add to a GoogleApiClient, AppIndexApi to report the
 * screens the user views.
 */
public final class AppIndex {

	public static final Api<Api.ApiOptions.NoOptions> API = new Api<Api.ApiOptions.NoOptions>("AppIndex.API",
			new Api.AbstractClientBuilder<Api.Client, Api.ApiOptions.NoOptions>() {
				@Override
				public Api.Client buildClient(Context context, Looper looper, ClientSettings settings,
						Api.ApiOptions.NoOptions options, GoogleApiClient.ConnectionCallbacks callbacks,
						GoogleApiClient.OnConnectionFailedListener failed) {
					throw new UnsupportedOperationException("App Indexing is not on this device");
				}
			}, new Api.ClientKey<Api.Client>());

	public static final AppIndexApi AppIndexApi = new AppIndexApi() {
		@Override
		public Object view(GoogleApiClient client, Activity activity, Uri appUri, String title, Uri webUri,
				List<com.google.android.gms.appindexing.AppIndexApi.AppIndexingLink> outLinks) {
			// Null here, unlike the real PendingResult; any call on the result would throw.
			return null;
		}

		@Override
		public Object viewEnd(GoogleApiClient client, Activity activity, Uri appUri) {
			return null;
		}
	};

	private AppIndex() {
	}
}
