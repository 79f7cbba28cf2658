// Stand-in for Google App Indexing (com.google.android.gms.appindexing, play-services-appindexing),
// not the real library: it is not rebuilt, it only lets the app's code run. Its client is a real
// GoogleApiClient API (play-services-base); connecting it reports SERVICE_MISSING, as on a device
// without Google Play services, and the view calls are answered as not sent.
package com.google.android.gms.appindexing;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.List;
import java.util.Set;

/**
 * Entry point of the App Indexing API: API to add to a GoogleApiClient, AppIndexApi to report the
 * screens the user views.
 */
public final class AppIndex {

	private static final Api.ClientKey<IndexClient> CLIENT_KEY = new Api.ClientKey<IndexClient>();

	public static final Api<Api.ApiOptions.NoOptions> API = new Api<Api.ApiOptions.NoOptions>("AppIndex.API",
			new Api.AbstractClientBuilder<IndexClient, Api.ApiOptions.NoOptions>() {
				@Override
				public IndexClient buildClient(android.content.Context context, Looper looper, ClientSettings settings,
						Api.ApiOptions.NoOptions options, GoogleApiClient.ConnectionCallbacks callbacks,
						GoogleApiClient.OnConnectionFailedListener failed) {
					return new IndexClient();
				}
			}, CLIENT_KEY);

	public static final AppIndexApi AppIndexApi = new AppIndexApi() {
		@Override
		public Object view(GoogleApiClient client, Activity activity, Uri appUri, String title, Uri webUri,
				List<com.google.android.gms.appindexing.AppIndexApi.AppIndexingLink> outLinks) {
			return null;
		}

		@Override
		public Object viewEnd(GoogleApiClient client, Activity activity, Uri appUri) {
			return null;
		}
	};

	private AppIndex() {
	}

	/** Client of the indexing service, which is not on this device. */
	private static final class IndexClient implements Api.Client {
		@Override
		public void connect(BaseGmsClient.ConnectionProgressReportCallbacks callbacks) {
			callbacks.onReportServiceBinding(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
		}

		@Override
		public void disconnect() {
		}

		@Override
		public boolean isConnected() {
			return false;
		}

		@Override
		public boolean isConnecting() {
			return false;
		}

		@Override
		public void getRemoteService(IAccountAccessor accessor, Set<Scope> scopes) {
		}

		@Override
		public boolean requiresSignIn() {
			return false;
		}

		@Override
		public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) {
			callbacks.onSignOutComplete();
		}

		@Override
		public boolean requiresAccount() {
			return false;
		}

		@Override
		public boolean requiresGooglePlayServices() {
			return false;
		}

		@Override
		public boolean providesSignIn() {
			return false;
		}

		@Override
		public Intent getSignInIntent() {
			return null;
		}

		@Override
		public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
		}

		@Override
		public IBinder getServiceBrokerBinder() {
			return null;
		}

		@Override
		public Feature[] getRequiredFeatures() {
			return new Feature[0];
		}

		@Override
		public String getEndpointPackageName() {
			return "com.google.android.gms";
		}

		@Override
		public int getMinApkVersion() {
			return 0;
		}

		@Override
		public Feature[] getAvailableFeatures() {
			return new Feature[0];
		}
	}
}
