// Stand-in for the MobPartner publisher SDK (com.mobpartner.android.publisher), not the real
// library: it is not rebuilt, it only lets the app's code run and reports back through the
// listeners as the real SDK would.
package com.mobpartner.android.publisher.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Banner for one pool: getMobPartnerAd reports to the listener on the main thread, without any
 * network (a failure when the pool id is missing); show makes the banner visible. A solid
 * placeholder, full width and 50 dp high unless its parent sets the size.
 */
public class MobPartnerAdBanner extends View {

	private final String mPoolId;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private MobPartnerAdListener mListener;

	public MobPartnerAdBanner(Context context, String poolId) {
		super(context);
		mPoolId = poolId;
		setBackgroundColor(Color.rgb(0xC6, 0x28, 0x28));
	}

	public void setMobPartnerAdListener(MobPartnerAdListener listener) {
		mListener = listener;
	}

	public void getMobPartnerAd() {
		if (mListener != null)
			mListener.onStartDownloadAds();
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener == null)
					return;
				if (mPoolId == null || mPoolId.length() == 0)
					mListener.onLoadAdFailed("no pool id");
				else
					mListener.onLoadAdSucceeded();
			}
		});
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = Math.round(50 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}
}
