package com.obvizo.v2.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.ads.AdsManagerListener;
import com.obvizo.v2.data.ads.AdsSplashManager;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.utils.GBLog;

/**
 * Full-screen ad shown over the home screen when the app starts or comes back from the
 * background. It asks AdsSplashManager for a splash ad and closes itself when every network fails,
 * when the ad is closed, when its timer ends, or on the close button / back key. Its theme is
 * translucent, so nothing shows while the networks are asked.
 */
public class AdInterstitialActivity extends Activity implements AdsManagerListener.AdsSplashManagerListener {

	private static final String TAG = AdInterstitialActivity.class.getSimpleName();

	private View mRoot;
	private FrameLayout mContainer;
	private View mProgress;
	private TextView mTimerView;
	private Button mCloseButton;
	/**
	 * This handler uses the main looper, so timer ticks always run on the UI thread, even though
	 * the manager's callbacks come from other threads.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private int mSecondsLeft;

	private final Runnable mTimerTick = new Runnable() {
		@Override
		public void run() {
			// The countdown runs down from N. The view shows N, N-1 … 1, and the ad closes on the
			// tick that reaches 0. For example, 5 shows 5, 4, 3, 2, 1 and closes after 5 seconds.
			mSecondsLeft--;
			if (mSecondsLeft <= 0) {
				closeAd();
			} else {
				mTimerView.setText(getString(R.string.ad_interstitial_timer, mSecondsLeft));
				mHandler.postDelayed(this, 1000);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ad_interstitial);
		mRoot = findViewById(R.id.ad_interstitial_root);
		mContainer = (FrameLayout) findViewById(R.id.ad_interstitial_container);
		mProgress = findViewById(R.id.ad_interstitial_progress);
		mTimerView = (TextView) findViewById(R.id.ad_interstitial_timer);
		mCloseButton = (Button) findViewById(R.id.ad_interstitial_close);
		mCloseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeAd();
			}
		});

		// With no ad configured the manager fails at once, so the screen closes before it shows.
		new AdsSplashManager(this, this);
	}

	@Override
	public void onStart() {
		// Counted like every screen, so the app is not seen as in the background while the ad
		// covers the home screen.
		GBApplication.incrementCounter();
		if (!StatsManager.getInstance().getIfStatManagerIsTracking())
			StatsManager.getInstance().startTracking();
		StatsManager.getInstance().startTrackingExternStats(this);
		super.onStart();
	}

	@Override
	public void onStop() {
		// Stats stop only when the last started screen of the app has stopped.
		GBApplication.decrementCounter();
		if (GBApplication.getCounterStateForBackground() == 0)
			StatsManager.getInstance().stopTracking();
		StatsManager.getInstance().stopTrackingExternStats(this);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Pending ticks are dropped here so that none touches the views of a destroyed screen.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		closeAd();
	}

	/**
	 * Networks that show their own interstitial give no view; a view is shown here, full screen.
	 * A shown view without close button nor timer still gets the close button, so it can be left.
	 */
	@Override
	public void onSplashExists(final View splashView, final boolean needCloseButton, final boolean needTimer) {
		// The manager calls back on whatever thread the network used.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A callback that arrives after the screen began closing is ignored.
				if (isFinishing())
					return;
				GBLog.d(TAG, "splash ad received, view = " + (splashView != null));
				mProgress.setVisibility(View.GONE);
				mRoot.setBackgroundColor(getResources().getColor(R.color.ad_interstitial_background));
				if (splashView != null) {
					// The view is detached from any former parent first, because addView throws
					// for a view that already has one.
					if (splashView.getParent() != null)
						((ViewGroup) splashView.getParent()).removeView(splashView);
					mContainer.removeAllViews();
					mContainer.addView(splashView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				}
				if (needCloseButton || (splashView != null && !needTimer))
					mCloseButton.setVisibility(View.VISIBLE);
				if (needTimer)
					startTimer();
			}
		});
	}

	@Override
	public void onSplashFailed() {
		GBLog.d(TAG, "no splash ad");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				closeAd();
			}
		});
	}

	@Override
	public void onClosedAd() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				closeAd();
			}
		});
	}

	private void startTimer() {
		// Any running countdown is removed first, so a second splash callback restarts the count
		// instead of running two timers.
		mHandler.removeCallbacks(mTimerTick);
		mSecondsLeft = getResources().getInteger(R.integer.ad_interstitial_timer_seconds);
		mTimerView.setText(getString(R.string.ad_interstitial_timer, mSecondsLeft));
		mTimerView.setVisibility(View.VISIBLE);
		mHandler.postDelayed(mTimerTick, 1000);
	}

	private void closeAd() {
		// The timer, the button, the back key and both manager callbacks can all reach this
		// method. The guard makes the screen finish only once.
		if (isFinishing())
			return;
		mHandler.removeCallbacks(mTimerTick);
		finish();
		// The same still animation is used in and out, so no slide plays as the ad goes.
		overridePendingTransition(R.anim.stay_animation, R.anim.stay_animation);
	}
}
