// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads, play-services-ads), not the real
// library: it is not rebuilt, it only lets the app's code run and reports back through the
// listeners as the real SDK would.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Banner view: a solid placeholder, full width and as high as its AdSize unless its parent sets
 * the size. loadAd reports to the listener on the main thread without any network; the request is
 * invalid (as in the real SDK) when the ad size or ad unit id is not set.
 */
public class AdView extends View {

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private AdSize mAdSize;
	private String mAdUnitId;
	private AdListener mListener;

	public AdView(Context context) {
		super(context);
		setBackgroundColor(Color.rgb(0x00, 0x89, 0x7B));
	}

	public void setAdSize(AdSize adSize) {
		mAdSize = adSize;
	}

	public void setAdUnitId(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		mListener = listener;
	}

	public void loadAd(AdRequest request) {
		// A set size and unit id always load here; the real SDK may still report no fill.
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener == null)
					return;
				if (mAdSize == null || mAdUnitId == null || mAdUnitId.length() == 0)
					mListener.onAdFailedToLoad(AdListener.ERROR_CODE_INVALID_REQUEST);
				else
					mListener.onAdLoaded();
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int dp = (mAdSize != null) ? mAdSize.getHeight() : 50;
		int height = Math.round(dp * getResources().getDisplayMetrics().density);
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}
}
