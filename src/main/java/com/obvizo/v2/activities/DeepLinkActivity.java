package com.obvizo.v2.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.NavigationAndDetailsFactory;
import com.obvizo.v2.data.GBLinksManager;
import com.obvizo.v2.utils.GBLog;

import java.io.UnsupportedEncodingException;

/**
 * Opens a link of the app's own scheme that started the app (extra "externalLinkIntentData",
 * e.g. "lifeinsideuk2://article/12/345" or "lifeinsideuk2://?section=12&amp;item=345"), through
 * GBLinksManager: an item's detail, a section, a web page or the root screen. It shows a wheel
 * while the item is fetched and closes once the target screen covers it. A link that leads
 * nowhere opens the root screen instead.
 */
public class DeepLinkActivity extends Activity implements GBLinksManager.DeepLinkListener {
	private static final String TAG = DeepLinkActivity.class.getSimpleName();

	/** Longer than the item download's timeout: after it the link is taken as lost. */
	private static final long LINK_TIMEOUT = 15000L;

	private final Handler mHandler = new Handler();
	private final Runnable mTimeout = new Runnable() {
		@Override
		public void run() {
			GBLog.w(TAG, "Deep link led nowhere in time");
			openRoot();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deep_link_activity);

		String url = getIntent().getStringExtra("externalLinkIntentData");
		GBLog.i(TAG, "Deep link " + url);
		boolean launched = false;
		try {
			// True means the manager took the link. A failure can still arrive later through
			// onDeepLinkingFailed, or as no target before the timeout.
			launched = GBLinksManager.instance().launchInternalLinkChecking(this, this, url, null, true);
		} catch (UnsupportedEncodingException e) {
			GBLog.e(TAG, "Deep link could not be read: " + url, e);
		}
		if (launched) {
			// The target may come after an item download; until then this screen waits.
			mHandler.postDelayed(mTimeout, LINK_TIMEOUT);
		} else {
			openRoot();
		}
	}

	@Override
	public void onDeepLinkingFailed(String pUrl) {
		GBLog.w(TAG, "Deep link failed: " + pUrl);
		// A failure that arrives after the screen began closing opens nothing.
		if (!isFinishing()) {
			Toast.makeText(getApplicationContext(), R.string.deep_link_failed, Toast.LENGTH_SHORT).show();
			openRoot();
		}
	}

	/**
	 * Going back while the link is looked up leads to the root screen.
	 */
	@Override
	public void onBackPressed() {
		openRoot();
	}

	/**
	 * Once the target screen covers this one, this one is done.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// Any stop finishes the screen, including the app going to the background while the link
		// is looked up.
		if (!isFinishing()) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		mHandler.removeCallbacks(mTimeout);
		super.onDestroy();
	}

	private void openRoot() {
		// The timeout is removed first so it can't start the root again. The guard keeps a back
		// press after a failure from opening a second root.
		mHandler.removeCallbacks(mTimeout);
		if (isFinishing()) {
			return;
		}
		Intent intent = NavigationAndDetailsFactory.getNavigationIntent(this, null);
		if (intent != null) {
			startActivity(intent);
		}
		finish();
	}
}
