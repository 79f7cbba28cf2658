// Stand-in for the Mobfox SDK (com.adsdk.sdk), not the real library: it is not rebuilt, it only
// lets the app's code run and reports back through the listeners as the real SDK would.
package com.adsdk.sdk.banner;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.adsdk.sdk.Ad;
import com.adsdk.sdk.AdListener;

/**
 * Banner view: a solid placeholder, full width and 50 dp high unless its parent sets the size.
 * loadNextAd may be called from any thread; the result comes on the main thread, without any
 * network (no ad when the publisher id is missing).
 */
public class AdView extends View {

	private final String mPublisherId;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private AdListener mListener;

	public AdView(Context context, String requestUrl, String publisherId, boolean includeLocation, boolean animation) {
		super(context);
		mPublisherId = publisherId;
		setBackgroundColor(Color.rgb(0x43, 0xA0, 0x47));
	}

	public void setAdListener(AdListener listener) {
		mListener = listener;
	}

	public void loadNextAd() {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener == null)
					return;
				if (mPublisherId == null || mPublisherId.length() == 0)
					mListener.noAdFound();
				else
					mListener.adLoadSucceeded(new Ad());
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = Math.round(50 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}
}
