// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads, play-services-ads), not the real
// library: it is not rebuilt, it only lets the app's code run and reports back through the
// listeners as the real SDK would.
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

/**
 * Full-screen ad: loadAd reports to the listener on the main thread without any network (an
 * invalid request when the ad unit id is not set); show covers the activity with a solid
 * placeholder that closes when tapped.
 */
public class InterstitialAd {

	private final Context mContext;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private String mAdUnitId;
	private AdListener mListener;
	private boolean mLoaded = false;

	public InterstitialAd(Context context) {
		mContext = context;
	}

	public void setAdUnitId(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		mListener = listener;
	}

	public void loadAd(AdRequest request) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				mLoaded = mAdUnitId != null && mAdUnitId.length() > 0;
				if (mListener == null)
					return;
				if (mLoaded)
					mListener.onAdLoaded();
				else
					mListener.onAdFailedToLoad(AdListener.ERROR_CODE_INVALID_REQUEST);
			}
		});
	}

	public void show() {
		// No onAdOpened call here, and the placeholder closes only on a tap, not on the back key
		// as the real ad does.
		if (!mLoaded || !(mContext instanceof Activity) || ((Activity) mContext).isFinishing())
			return;
		mLoaded = false;
		final View overlay = new View(mContext);
		overlay.setBackgroundColor(Color.rgb(0x00, 0x4D, 0x40));
		overlay.setClickable(true);
		overlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ViewGroup) overlay.getParent()).removeView(overlay);
				if (mListener != null)
					mListener.onAdClosed();
			}
		});
		((Activity) mContext).addContentView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
}
