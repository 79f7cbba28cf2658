package com.obvizo.v2.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that tells the same callback as ObservableWebView about its vertical scrolls, for
 * detail screens whose content is made of native views.
 */
public class ObservableScrollView extends ScrollView {

	/**
	 * Same callback type as ObservableWebView, so a screen can listen to either content view.
	 */
	private ObservableWebView.OnScrollChangedCallback mOnScrollChangedCallback;

	public ObservableScrollView(Context context) {
		super(context);
	}

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Only vertical moves are reported, as in ObservableWebView.
		if (mOnScrollChangedCallback != null && t != oldt) {
			// Old position first, then new, as OnScrollChangedCallback expects.
			mOnScrollChangedCallback.onScroll(oldt, t);
		}
	}

	public void setOnScrollChangedCallback(ObservableWebView.OnScrollChangedCallback pCallback) {
		mOnScrollChangedCallback = pCallback;
	}
}
