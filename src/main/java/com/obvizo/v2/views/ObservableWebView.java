package com.obvizo.v2.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView that tells a callback about its vertical scrolls, so a detail screen can move its
 * navbar with the content (NavbarEffect HIDE).
 */
public class ObservableWebView extends WebView {

	/** Told of each vertical scroll of the content. */
	public interface OnScrollChangedCallback {
		/**
		 * @param oldY scroll position before the move, in pixels from the top
		 * @param newY scroll position after it
		 */
		void onScroll(int oldY, int newY);
	}

	/**
	 * One callback at a time; setting another replaces it, null stops the calls.
	 */
	private OnScrollChangedCallback mOnScrollChangedCallback;

	public ObservableWebView(Context context) {
		super(context);
	}

	public ObservableWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ObservableWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The WebView's own handling runs before the callback is told.
		super.onScrollChanged(l, t, oldl, oldt);
		// Horizontal moves do not concern the navbar.
		if (mOnScrollChangedCallback != null && t != oldt) {
			// newY above oldY means the content moved up, towards its end.
			mOnScrollChangedCallback.onScroll(oldt, t);
		}
	}

	public void setOnScrollChangedCallback(OnScrollChangedCallback pCallback) {
		mOnScrollChangedCallback = pCallback;
	}
}
