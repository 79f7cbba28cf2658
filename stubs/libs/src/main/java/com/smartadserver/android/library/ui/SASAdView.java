// Stand-in for the Smart AdServer SDK (com.smartadserver.android.library), not the real library: it
// is not rebuilt, it only lets the app's code run and reports back through the listeners as the
// real SDK would.
package com.smartadserver.android.library.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.smartadserver.android.library.model.SASAdElement;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the banner and interstitial views: loadAd answers on the main thread, without any
 * network; a site id or format id of 0 or less, or an empty page id, is a failed load.
 */
public abstract class SASAdView extends View {

	/** Told whether an ad was served. */
	public interface AdResponseHandler {
		public void adLoadingCompleted(SASAdElement adElement);

		public void adLoadingFailed(Exception e);
	}

	/** Told when the view is expanded, back to its default state or hidden (closed). */
	public interface OnStateChangeListener {
		public void onStateChanged(StateChangeEvent stateChangeEvent);
	}

	public static class StateChangeEvent {
		public static final int VIEW_EXPANDED = 0;
		public static final int VIEW_DEFAULT = 1;
		public static final int VIEW_HIDDEN = 2;

		private final int mType;

		public StateChangeEvent(int type) {
			mType = type;
		}

		public int getType() {
			return mType;
		}
	}

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final List<OnStateChangeListener> mStateListeners = new ArrayList<OnStateChangeListener>();

	public SASAdView(Context context) {
		super(context);
	}

	public void addStateChangeListener(OnStateChangeListener listener) {
		mStateListeners.add(listener);
	}

	/**
	 * master and target are ignored here. The Smart AdServer SDK sends them with the ad call.
	 */
	public void loadAd(final int siteId, final String pageId, final int formatId, boolean master, String target, final AdResponseHandler handler) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (siteId <= 0 || formatId <= 0 || pageId == null || pageId.length() == 0) {
					handler.adLoadingFailed(new Exception("No ad for site " + siteId + ", page " + pageId + ", format " + formatId));
				} else if (!displayAd()) {
					handler.adLoadingFailed(new Exception("The ad cannot be displayed"));
				} else {
					handler.adLoadingCompleted(new SASAdElement());
				}
			}
		});
	}

	/**
	 * Puts the served ad on screen, on the main thread; false when it cannot be shown.
	 */
	protected boolean displayAd() {
		return true;
	}

	protected void fireStateChange(int type) {
		for (OnStateChangeListener listener : new ArrayList<OnStateChangeListener>(mStateListeners)) {
			listener.onStateChanged(new StateChangeEvent(type));
		}
	}
}
