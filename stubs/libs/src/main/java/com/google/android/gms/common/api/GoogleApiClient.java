// Stand-in for GoogleApiClient of Google Play services (play-services-base), not the real class:
// the served library's GoogleApiClient needs androidx.fragment, which this build does not have.
// It is not rebuilt: it only lets the app's code run and reports back through the listeners as
// the real client does on a device without Google Play services (SERVICE_MISSING).
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Connection to the APIs of Google Play services added to its Builder.
 */
public abstract class GoogleApiClient {

	/** Told when the client is connected or its connection is suspended. */
	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	/** Told when the client cannot connect. */
	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public abstract void connect();

	public abstract void disconnect();

	public abstract boolean isConnected();

	public abstract boolean isConnecting();

	/** Builds a client of some APIs. */
	public static final class Builder {
		private final List<Api<?>> mApis = new ArrayList<Api<?>>();
		private final List<OnConnectionFailedListener> mFailedListeners = new ArrayList<OnConnectionFailedListener>();

		/**
		 * Context is ignored; there is no addConnectionCallbacks, which the real Builder has.
		 */
		public Builder(Context context) {
		}

		public Builder addApi(Api<? extends Api.ApiOptions.NotRequiredOptions> api) {
			mApis.add(api);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			mFailedListeners.add(listener);
			return this;
		}

		public GoogleApiClient build() {
			if (mApis.isEmpty()) {
				throw new IllegalStateException("must call addApi() to add at least one API");
			}
			final List<OnConnectionFailedListener> failed = new ArrayList<OnConnectionFailedListener>(mFailedListeners);
			return new GoogleApiClient() {
				@Override
				public void connect() {
					// Google Play services are not on this device: the connection fails, later, on
					// the main thread as the real client reports it.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							for (OnConnectionFailedListener l : failed) {
								l.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
							}
						}
					});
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
			};
		}
	}
}
