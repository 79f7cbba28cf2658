package com.obvizo.v2.data;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.utils.GBLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The device's position, from the GPS and network providers of LocationManager.
 *
 * updateSinglePosition asks for one new position. The request is started by the Looper of the
 * calling thread (the main one for a thread without Looper) and its listener is called there,
 * so a background caller prepares a Looper, calls updateSinglePosition, then runs Looper.loop()
 * when isLocalizing() is false, and quits the Looper from the listener.
 */
public class GBGeolocManager {
	private static final String TAG = GBGeolocManager.class.getSimpleName();

	/**
	 * Called once per accepted request, on the Looper of the thread that asked.
	 */
	public interface GBGeolocationUpdateListener {
		void onGeolocSuccess(Location location);

		void onGeolocFailed();
	}

	private static GBGeolocManager sInstance;

	/**
	 * Counts request timeouts in real time (Handler delays follow the uptime clock, which may
	 * stand still, e.g. in deep sleep); the timeout itself is handled on the request's Looper.
	 */
	private final Timer mTimeoutTimer = new Timer("GBGeolocTimeout", true);
	private final LocationManager mLocationManager;
	private volatile Location mLastLocation;
	/** Requests started and not yet finished. */
	private int mActiveRequests = 0;
	/** Threads whose request waits for their Looper to start it, once per request. */
	private final List<Thread> mPendingThreads = new ArrayList<Thread>();

	private GBGeolocManager() {
		mLocationManager = (LocationManager) GBApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
	}

	public static synchronized GBGeolocManager getInstance() {
		if (sInstance == null) {
			sInstance = new GBGeolocManager();
		}
		return sInstance;
	}

	/**
	 * @return true while a position request runs. A request that the calling thread has made and
	 * that its Looper has not started yet does not count for that thread: right after
	 * updateSinglePosition the caller sees false and should loop to get its answer.
	 */
	public synchronized boolean isLocalizing() {
		// The caller's own pending request makes this false for it, so the caller runs
		// Looper.loop() and the posted start can run. Counting it here would make the caller skip
		// the loop, and the request would never start.
		return !mPendingThreads.contains(Thread.currentThread()) && (mActiveRequests > 0);
	}

	/**
	 * @return the most recent position among the last one received here and the last ones known
	 * to the GPS and network providers; null if none (no fix yet, or location not allowed)
	 */
	public Location getLastLocation() {
		Location result = mLastLocation;
		if (mLocationManager != null) {
			result = newer(result, newer(lastKnown(LocationManager.GPS_PROVIDER), lastKnown(LocationManager.NETWORK_PROVIDER)));
		}
		return result;
	}

	/**
	 * Asks for one new position, for at most timeoutMs milliseconds. The listener gets the first
	 * position given by an enabled provider, or onGeolocFailed at the timeout, when no provider
	 * is enabled or when location is not allowed. Requests of several threads run side by side.
	 */
	public void updateSinglePosition(int timeoutMs, GBGeolocationUpdateListener listener) {
		// A thread without a Looper has its request run on the main Looper, and its listener is
		// then called on the main thread.
		Looper looper = (Looper.myLooper() != null) ? Looper.myLooper() : Looper.getMainLooper();
		final SingleRequest request = new SingleRequest(looper, timeoutMs, listener);
		synchronized (this) {
			// The entry is added before posting, because start may run on another Looper (the main
			// one) and remove it at once.
			mPendingThreads.add(request.mCaller);
		}
		// post returns false when the Looper is quitting. In that case the pending entry is
		// dropped and the listener is told here, on the calling thread.
		if (!request.mHandler.post(new Runnable() {
			@Override
			public void run() {
				request.start();
			}
		})) {
			// The Looper has quit: nothing can run on it any more
			GBLog.w(TAG, "The calling thread's Looper has quit, no localization");
			synchronized (this) {
				mPendingThreads.remove(request.mCaller);
			}
			if (listener != null) {
				listener.onGeolocFailed();
			}
		}
	}

	private Location lastKnown(String provider) {
		try {
			return mLocationManager.getLastKnownLocation(provider);
		}
		catch (Exception e) {
			// SecurityException without permission, IllegalArgumentException for an unknown provider
			return null;
		}
	}

	private static Location newer(Location a, Location b) {
		if (a == null) {
			return b;
		}
		if (b == null) {
			return a;
		}
		// On equal times the first location is kept.
		return (a.getTime() >= b.getTime()) ? a : b;
	}

	private synchronized void requestStarted(Thread caller) {
		// The request moves from pending to active in one locked step, so isLocalizing never sees
		// it in neither state.
		mPendingThreads.remove(caller);
		mActiveRequests++;
	}

	private synchronized void requestEnded() {
		mActiveRequests--;
	}

	/**
	 * One position request; every method runs on the Looper of its handler.
	 */
	private class SingleRequest implements LocationListener, Runnable {
		private final Handler mHandler;
		private final Looper mLooper;
		private final int mTimeoutMs;
		private final GBGeolocationUpdateListener mListener;
		private final Thread mCaller = Thread.currentThread();
		private TimerTask mTimeout;
		private boolean mDone = false;

		SingleRequest(Looper looper, int timeoutMs, GBGeolocationUpdateListener listener) {
			mLooper = looper;
			mHandler = new Handler(looper);
			mTimeoutMs = timeoutMs;
			mListener = listener;
		}

		void start() {
			requestStarted(mCaller);
			List<String> providers = new ArrayList<String>(2);
			if (mLocationManager != null) {
				for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
					try {
						if (mLocationManager.isProviderEnabled(provider)) {
							// A zero time and zero distance let the first fix of either provider
							// end the request. One listener serves both providers, so finish stops
							// both at once.
							mLocationManager.requestLocationUpdates(provider, 0, 0, this, mLooper);
							providers.add(provider);
						}
					}
					catch (Exception e) {
						GBLog.w(TAG, "Provider " + provider + " unavailable: " + e);
					}
				}
			}
			if (providers.isEmpty()) {
				GBLog.w(TAG, "No location provider available");
				// finish still runs, so the active count goes back down and the listener gets
				// onGeolocFailed.
				finish(null);
			}
			else {
				GBLog.d(TAG, "Localizing with " + providers);
				mTimeout = new TimerTask() {
					@Override
					public void run() {
						// The timer thread only posts the timeout. finish then runs on the
						// request's Looper, and a position that arrives first can remove the
						// timeout with removeCallbacks.
						mHandler.post(SingleRequest.this);
					}
				};
				// Timer.schedule throws on a negative delay, so a negative timeout is treated as
				// 0.
				mTimeoutTimer.schedule(mTimeout, Math.max(0, mTimeoutMs));
			}
		}

		/** Timeout. */
		@Override
		public void run() {
			GBLog.d(TAG, "No position within " + mTimeoutMs + " ms");
			finish(null);
		}

		@Override
		public void onLocationChanged(Location location) {
			if (location != null) {
				finish(location);
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		private void finish(Location location) {
			// A second position, or a timeout posted before the cancel, is ignored, so the
			// listener is called once.
			if (mDone) {
				return;
			}
			mDone = true;
			if (mTimeout != null) {
				mTimeout.cancel();
			}
			// This drops a timeout that is already posted but has not run yet.
			mHandler.removeCallbacks(this);
			try {
				if (mLocationManager != null) {
					mLocationManager.removeUpdates(this);
				}
			}
			catch (Exception e) {
				GBLog.w(TAG, "Cannot stop the location updates: " + e);
			}
			if (location != null) {
				// Only received positions are kept; a failure leaves the previous one for
				// getLastLocation.
				mLastLocation = location;
			}
			// The count is lowered before the listener runs, so the listener already sees this
			// request as finished.
			requestEnded();

			if (mListener != null) {
				if (location != null) {
					mListener.onGeolocSuccess(location);
				}
				else {
					mListener.onGeolocFailed();
				}
			}
		}
	}
}
