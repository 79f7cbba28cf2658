package com.obvizo.v2.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

/**
 * WebChromeClient shared by the app's web views. It lets embedded videos (iframes, HTML5 video)
 * go full screen: WebView hands over the video's view, which is laid over the whole window of the
 * hosting activity until the page leaves full screen. Page console messages go to the log.
 */
public class CustomWebChromeClient extends WebChromeClient {
	private static final String TAG = CustomWebChromeClient.class.getSimpleName();

	private View mCustomView;
	private CustomViewCallback mCustomViewCallback;
	private Activity mActivity;

	public CustomWebChromeClient() {
		super();
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		// Only one full screen view at a time; without a hosting activity full screen is refused.
		Activity activity = (view != null) ? findActivity(view.getContext()) : null;
		if (mCustomView != null || activity == null) {
			// WebView waits for onCustomViewHidden; calling it at once tells the page that full
			// screen did not happen.
			callback.onCustomViewHidden();
			return;
		}

		// The decor view spans the whole window, so the video lies over every view of the screen.
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		view.setBackgroundColor(Color.BLACK);
		decor.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Kept so onHideCustomView clears the flag on the same activity and then lets go of it.
		mActivity = activity;
		mCustomView = view;
		mCustomViewCallback = callback;
	}

	@Override
	public void onHideCustomView() {
		if (mCustomView == null) {
			return;
		}

		ViewGroup parent = (ViewGroup) mCustomView.getParent();
		if (parent != null) {
			parent.removeView(mCustomView);
		}
		if (mActivity != null) {
			mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		CustomViewCallback callback = mCustomViewCallback;
		// Cleared before the callback runs, so a nested onHideCustomView finds mCustomView null
		// and returns.
		mCustomView = null;
		mCustomViewCallback = null;
		mActivity = null;
		// Tells WebView that the video is back in the page.
		if (callback != null) {
			callback.onCustomViewHidden();
		}
	}

	@Override
	public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		GBLog.d(TAG, consoleMessage.message() + " (" + consoleMessage.sourceId() + ":" + consoleMessage.lineNumber() + ")");
		// True marks the message as handled, so WebView does not log it again.
		return true;
	}

	private static Activity findActivity(Context context) {
		// A view's context may be a wrapper, a ContextThemeWrapper for example. Base contexts are
		// unwrapped until an Activity turns up, and the result is null if none does.
		while (context instanceof ContextWrapper) {
			if (context instanceof Activity) {
				return (Activity) context;
			}
			context = ((ContextWrapper) context).getBaseContext();
		}
		return null;
	}
}
