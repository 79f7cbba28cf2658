// Stand-in for the Mobfox SDK (com.adsdk.sdk), not the real library: it is not rebuilt, it only
// lets the app's code run and reports back through the listeners as the real SDK would.
package com.adsdk.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

/**
 * Interstitial ads: requestAd "loads" without any network (a success on the main thread unless
 * the publisher id is missing), showAd covers the activity with a solid placeholder that closes
 * when tapped.
 */
public class AdManager {

	private final Context mContext;
	private final String mPublisherId;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private AdListener mListener;
	private Ad mAd;

	public AdManager(Context context, String requestUrl, String publisherId, boolean includeLocation) {
		// requestUrl is ignored in this stub, while the Mobfox SDK sends its ad request there.
		mContext = context;
		mPublisherId = publisherId;
	}

	public void setListener(AdListener listener) {
		mListener = listener;
	}

	public void requestAd() {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener == null)
					return;
				if (mPublisherId == null || mPublisherId.length() == 0) {
					mListener.noAdFound();
				} else {
					mAd = new Ad();
					mListener.adLoadSucceeded(mAd);
				}
			}
		});
	}

	public void showAd() {
		if (mAd == null || !(mContext instanceof Activity) || ((Activity) mContext).isFinishing()) {
			if (mListener != null)
				mListener.adShown(mAd, false);
			return;
		}
		final View overlay = new View(mContext);
		overlay.setBackgroundColor(Color.rgb(0x2E, 0x7D, 0x32));
		overlay.setClickable(true);
		overlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ViewGroup) overlay.getParent()).removeView(overlay);
				if (mListener != null)
					mListener.adClosed(mAd, true);
			}
		});
		((Activity) mContext).addContentView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		if (mListener != null)
			mListener.adShown(mAd, true);
	}
}
