// Stand-in for the Smaato SOMA SDK (com.smaato.soma), not the real library: it is not rebuilt, it
// only lets the app's code run and reports back through the listeners as the real SDK would.
package com.smaato.soma.interstitial;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.smaato.soma.AdSettings;

/**
 * Full-screen ad: asyncLoadNewBanner answers on the main thread without any network (failure when
 * the publisher or ad space id is not set), show covers the activity with a solid placeholder that
 * closes when tapped.
 */
public class Interstitial {

	private final Context mContext;
	private final AdSettings mAdSettings = new AdSettings();
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private InterstitialAdListener mListener;
	private boolean mReady = false;

	public Interstitial(Context context) {
		mContext = context;
	}

	public void setInterstitialAdListener(InterstitialAdListener listener) {
		mListener = listener;
	}

	public AdSettings getAdSettings() {
		return mAdSettings;
	}

	public void asyncLoadNewBanner() {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				mReady = mAdSettings.getPublisherId() > 0 && mAdSettings.getAdspaceId() > 0;
				if (mListener == null)
					return;
				if (mReady)
					mListener.onReadyToShow();
				else
					mListener.onFailedToLoadAd();
			}
		});
	}

	public void show() {
		if (!mReady || !(mContext instanceof Activity) || ((Activity) mContext).isFinishing())
			return;
		mReady = false;
		final View overlay = new View(mContext);
		overlay.setBackgroundColor(Color.rgb(0x0D, 0x47, 0xA1));
		overlay.setClickable(true);
		overlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null)
					mListener.onWillClose();
				((ViewGroup) overlay.getParent()).removeView(overlay);
			}
		});
		if (mListener != null)
			mListener.onWillShow();
		((Activity) mContext).addContentView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
}
