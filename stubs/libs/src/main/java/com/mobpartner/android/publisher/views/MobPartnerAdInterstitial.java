// Stand-in for the MobPartner publisher SDK (com.mobpartner.android.publisher), not the real
// library: it is not rebuilt, it only lets the app's code run and reports back through the
// listeners as the real SDK would.
package com.mobpartner.android.publisher.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

/**
 * Full-screen ad for one pool: show loads it (on the main thread, without any network; a failure
 * when the pool id is missing) and covers the activity with a solid placeholder, which disappears
 * when tapped.
 */
public class MobPartnerAdInterstitial extends View {

	private final String mPoolId;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private MobPartnerAdListener mListener;

	public MobPartnerAdInterstitial(Context context, String poolId) {
		super(context);
		mPoolId = poolId;
		setBackgroundColor(Color.rgb(0xB7, 0x1C, 0x1C));
		setClickable(true);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getParent() != null)
					((ViewGroup) getParent()).removeView(MobPartnerAdInterstitial.this);
				if (mListener != null)
					mListener.onAdDisappeared();
			}
		});
	}

	public void setMobPartnerAdListener(MobPartnerAdListener listener) {
		mListener = listener;
	}

	public void show() {
		if (mListener != null)
			mListener.onStartDownloadAds();
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				Context context = getContext();
				if (mPoolId == null || mPoolId.length() == 0) {
					if (mListener != null)
						mListener.onLoadAdFailed("no pool id");
				} else if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
					if (mListener != null)
						mListener.onLoadAdFailed("no activity to show the ad in");
				} else {
					if (getParent() == null)
						((Activity) context).addContentView(MobPartnerAdInterstitial.this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					if (mListener != null)
						mListener.onLoadAdSucceeded();
				}
			}
		});
	}
}
