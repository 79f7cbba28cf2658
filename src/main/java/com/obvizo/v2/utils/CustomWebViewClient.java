package com.obvizo.v2.utils;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient shared by the app's web views. Screens subclass it to handle their own links
 * (shouldOverrideUrlLoading) and page ends (onPageFinished, calling super); this base logs the
 * loads and their failures, so a page that stays blank can be traced.
 */
public class CustomWebViewClient extends WebViewClient {
	private static final String TAG = CustomWebViewClient.class.getSimpleName();

	public CustomWebViewClient() {
		super();
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// Verbose level: these lines show only when verbose logging is on for the tag.
		GBLog.v(TAG, "Loading " + shorten(url));
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		GBLog.v(TAG, "Loaded " + shorten(url));
		super.onPageFinished(view, url);
	}

	/**
	 * Called for main-frame failures (no network, unknown host...): logged only, the screen keeps
	 * what WebView shows for it.
	 */
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		// Subclasses overriding this keep the log line only if they call super.
		GBLog.w(TAG, "Error " + errorCode + " (" + description + ") on " + shorten(failingUrl));
		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	/**
	 * Pages loaded from a string have a "data:" url holding the whole page; only its start is
	 * worth a log line.
	 */
	private static String shorten(String url) {
		// Example: a 5000-character data: url is logged as its first 120 characters and "...". A
		// null url stays null and logs as "null".
		if (url != null && url.length() > 120) {
			return url.substring(0, 120) + "...";
		}
		return url;
	}
}
