package com.obvizo.v2.activities;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obvizo.lifeinsideuk2.R;

/**
 * Plays the HTML5 video of an article (its player page, extra "player_url", sent by the page's
 * JavaScript through HTML5VideoInterface) in a full screen web view; back closes it.
 */
public class HTML5VideoFullScreenActivity extends Activity {

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, which throws if a window feature is requested
		// after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		mWebView = new WebView(this);
		mWebView.setBackgroundColor(Color.BLACK);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// The video can start from the page without a second tap on the screen.
		mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.setWebViewClient(new WebViewClient());
		setContentView(mWebView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		String url = getIntent().getStringExtra("player_url");
		if (url != null) {
			mWebView.loadUrl(url);
		} else {
			// Without a player url there is nothing to play, so the screen closes at once.
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pauses the page's playback while the screen is hidden. onResume resumes it.
		mWebView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mWebView.onResume();
	}

	@Override
	protected void onDestroy() {
		// Stops the sound of the video with the screen.
		mWebView.destroy();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.swipe_in_left_to_right, R.anim.swipe_out_left_to_right);
	}
}
