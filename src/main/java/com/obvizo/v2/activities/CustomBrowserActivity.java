package com.obvizo.v2.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.AppEventsLogger;
import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.NavigationAndDetailsFactory;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.GBLinksManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.sharing.FacebookSharer;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.utils.CustomWebChromeClient;
import com.obvizo.v2.utils.CustomWebViewClient;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.IntentUtils;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.CommonNavbar;
import com.obvizo.v2.views.CommonNavbarButton;

/**
 * The application's own browser: shows the page of the "url" extra in a WebView under the navbar
 * of the "sectionId" extra (none given: the general navbar), with back, forward, reload and
 * "open outside" buttons. It slides up from the bottom and slides back down when closed.
 * Extras: "url" (String), "sectionId" (String, optional), "isNotification" (boolean, set when a
 * push notification opened it: closing it then leads to the application's home, which nothing
 * else has started).
 */
public class CustomBrowserActivity extends Activity {
	private static final String TAG = CustomBrowserActivity.class.getSimpleName();

	private WebView mWebView;
	private ProgressBar mProgress;
	private TextView mBackButton;
	private TextView mForwardButton;

	private String mSectionId;
	private String mUrl;
	private boolean mIsNotification;

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_browser_activity);

		Intent intent = getIntent();
		mUrl = intent.getStringExtra("url");
		mSectionId = intent.getStringExtra("sectionId");
		mIsNotification = intent.getBooleanExtra("isNotification", false);
		// Without a section the navbar uses the general settings, read under the key "none".
		String navbarSectionId = (mSectionId != null) ? mSectionId : "none";

		CommonNavbar navbar = (CommonNavbar) findViewById(R.id.navbar);
		navbar.initUI(navbarSectionId, -1);

		String backUrl = Settings.getGbsettingsSectionsNavbarButtonbackgroundtextureImageUrl(navbarSectionId);
		int backColor = UiUtils.addOpacity(Settings.getGbsettingsSectionsNavbarButtonbackgroundcolor(navbarSectionId),
				Settings.getGbsettingsSectionsNavbarButtonbackgroundopacity(navbarSectionId));
		CommonNavbarButton closeButton = new CommonNavbarButton(this);
		closeButton.initUI(this, Languages.getCancel(), Settings.getGbsettingsNavbarButtoniconcolor(), DataManager.instance().getSettingsBitmap(backUrl), backColor, null,
				CommonNavbarButton.CommonNavbarButtonType.ROUNDED, navbarSectionId, -2, true, false);
		navbar.addLeftButton(closeButton, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This goes through the overridden finish(), so a browser opened from a
				// notification still leads home and plays the slide down.
				finish();
			}
		});

		mProgress = (ProgressBar) findViewById(R.id.custom_browser_progress);
		mWebView = (WebView) findViewById(R.id.custom_browser_webview);

		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(false);

		mWebView.setWebViewClient(new BrowserWebViewClient());
		mWebView.setWebChromeClient(new BrowserChromeClient());

		mBackButton = (TextView) findViewById(R.id.custom_browser_back);
		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				}
			}
		});
		mForwardButton = (TextView) findViewById(R.id.custom_browser_forward);
		mForwardButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mWebView.canGoForward()) {
					mWebView.goForward();
				}
			}
		});
		findViewById(R.id.custom_browser_reload).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mWebView.reload();
			}
		});
		findViewById(R.id.custom_browser_open_outside).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String current = mWebView.getUrl();
				// The page currently shown is opened outside. The starting url is used only while
				// the WebView has no url yet.
				IntentUtils.doActionView(CustomBrowserActivity.this, (current != null) ? current : mUrl);
			}
		});
		// With no history yet, both buttons start disabled. They are refreshed at each page start
		// and finish.
		refreshNavigationButtons();

		// After a recreation, the WebView restores its history from the saved state instead of
		// reloading the extra. This keeps the page the user had navigated to.
		if (savedInstanceState != null) {
			mWebView.restoreState(savedInstanceState);
		}
		else if (mUrl != null && mUrl.trim().length() != 0) {
			mWebView.loadUrl(mUrl.trim());
		}
		else {
			GBLog.w(TAG, "Started without url");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// This saved state is what onCreate hands back to restoreState.
		mWebView.saveState(outState);
	}

	@Override
	public void onStart() {
		GBApplication.incrementCounter();
		if (!StatsManager.getInstance().getIfStatManagerIsTracking())
			StatsManager.getInstance().startTracking();
		StatsManager.getInstance().startTrackingExternStats(this);
		super.onStart();
	}

	@Override
	public void onStop() {
		GBApplication.decrementCounter();
		if (GBApplication.getCounterStateForBackground() == 0)
			StatsManager.getInstance().stopTracking();
		StatsManager.getInstance().stopTrackingExternStats(this);
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		mWebView.onResume();
		StatsManager.getInstance().trackPageView("Browser");
		if (FacebookSharer.hasValidCredentials())
			AppEventsLogger.activateApp(this, getString(R.string.app_id_facebook));
	}

	@Override
	public void onPause() {
		// Stops sounds and videos of the page while the screen is away.
		mWebView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Loading is stopped before the WebView is destroyed, so nothing keeps loading once the
		// screen goes.
		mWebView.stopLoading();
		mWebView.destroy();
		super.onDestroy();
	}

	/**
	 * Back goes through the page history first; on the first page it closes the browser.
	 */
	@Override
	public void onBackPressed() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		}
		else {
			finish();
		}
	}

	@Override
	public void finish() {
		if (mIsNotification) {
			// Opened from a push: the application's home was never started, so it comes next
			// instead of the empty notification screen underneath.
			Intent home = NavigationAndDetailsFactory.getNavigationIntent(this, null);
			if (home != null) {
				// If the root screen is already in the task, it is brought forward with the
				// screens above it closed, rather than a second one being made.
				home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(home);
			}
		}
		super.finish();
		// The transition is set after super.finish(), so the browser slides back down as it
		// leaves.
		overridePendingTransition(0, R.anim.swipe_out_top_to_bottom);
	}

	private void refreshNavigationButtons() {
		mBackButton.setEnabled(mWebView.canGoBack());
		mForwardButton.setEnabled(mWebView.canGoForward());
	}

	/**
	 * Web pages stay in the browser; the application's own links go through GBLinksManager, mail
	 * and phone links to IntentUtils and any other scheme (market:, intent apps...) to the
	 * application that handles it.
	 */
	private class BrowserWebViewClient extends CustomWebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true keeps the WebView from loading an empty url.
			if (url == null || url.length() == 0) {
				return true;
			}
			// The lowered copy is used only for the scheme tests, so "MAILTO:" matches too. The
			// original url is what gets passed on.
			String lower = url.toLowerCase();
			if (lower.startsWith("mailto:")) {
				IntentUtils.sendMail(CustomBrowserActivity.this, "", "", url);
				return true;
			}
			if (lower.startsWith("tel:")) {
				IntentUtils.callNumber(CustomBrowserActivity.this, url);
				return true;
			}
			// The app's own links are checked before the http test, so an app link with a web
			// address opens the app's screen. If the check throws, the url falls through to the
			// tests below.
			try {
				if (GBLinksManager.instance().launchInternalLinkChecking(CustomBrowserActivity.this, null, url, mSectionId, false)) {
					return true;
				}
			} catch (Exception e) {
				GBLog.w(TAG, "Link checking failed for " + url + ": " + e);
			}
			// Returning false lets the WebView load http and https pages itself.
			if (lower.startsWith("http://") || lower.startsWith("https://")) {
				return false;
			}
			// Any other scheme is handed to the system and is never loaded in the page.
			IntentUtils.doActionView(CustomBrowserActivity.this, url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			mProgress.setVisibility(View.VISIBLE);
			refreshNavigationButtons();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			mProgress.setVisibility(View.GONE);
			refreshNavigationButtons();
		}
	}

	private class BrowserChromeClient extends CustomWebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// The wheel is shown at each page start and filled from 0 to 100 here.
			mProgress.setProgress(newProgress);
		}
	}
}
