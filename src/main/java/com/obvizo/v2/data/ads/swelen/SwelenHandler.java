/*
 * Shows Swelen ads for one SwelenItem and acts as the listener of the ad views it creates.
 * getBanner and getSplash build a SwelenAdView for the matching slot id on the UI thread. The
 * library's callbacks then report loading, errors and closing to the AdsHandlerListener. Both
 * methods store their view in the same field, so the latest view built is the one handed over on
 * load.
 */
package com.obvizo.v2.data.ads.swelen;

import android.app.Activity;

import com.obvizo.v2.data.ads.AbstractAdHandler;
import com.obvizo.v2.data.ads.AdsHandlerListener;
import com.obvizo.v2.utils.GBLog;
import com.swelen.ads.SwelenAdListener;
import com.swelen.ads.SwelenAdView;

public class SwelenHandler extends AbstractAdHandler implements SwelenAdListener
{
	private static final String TAG = SwelenHandler.class.getSimpleName();

	private SwelenItem mItem = null;
	private AdsHandlerListener mListener;
	private SwelenAdView mAdView;

	public SwelenHandler(SwelenItem item, AdsHandlerListener pListener)
	{
		super();
		mItem = item;
		mListener = pListener;
	}

	public void getBanner(final Activity activity)
	{
		// A missing slot id fails at once on the calling thread, and no view is built.
		if (mItem.getListSlotId() != null)
		{
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() 
				{
					mAdView = new SwelenAdView(activity, mItem.getListSlotId());
					mAdView.setAdListener(SwelenHandler.this);
					// Only the banner view is set to auto refresh.
					mAdView.setAutoRefresh(true);
				}
			});
		}
		else
			mListener.didFailGetBanner();
	}

	@Override
	protected void refreshAdViewBanner(Activity activity)
	{
		
	}

	public void getSplash(final Activity activity)
	{
		if(mItem.getSplashSlotId() != null)
		{
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() 
				{
					mAdView = new SwelenAdView(activity, mItem.getSplashSlotId());
					mAdView.setAdListener(SwelenHandler.this);
				}
			});
		}
		else
			mListener.didFailGetSplash();
	}

	// Swelen listener
	@Override
	public void onAdClick(SwelenAdView adView) 
	{
		GBLog.v(TAG, "onAdClick");
	}

	@Override
	public void onAdClose(SwelenAdView adView) 
	{
		GBLog.v(TAG, "onAdClose");
		mListener.didClosed();
	}

	@Override
	public void onAdError(SwelenAdView adView, int errorCode)
	{
		GBLog.v(TAG, "onAdError :" + errorCode);
		// Every error is reported through didFailGetBanner, and the error code is only logged.
		mListener.didFailGetBanner();
	}

	@Override
	public boolean onAdLoaded(SwelenAdView adView)
	{
		GBLog.v(TAG, "onAdLoaded");
		// Passes the stored view, not the adView argument, to didGetBanner for banner and splash
		// loads alike.
		mListener.didGetBanner(mAdView);
		return true;
	}

	@Override
	public void onAdShow(SwelenAdView adView) 
	{
		GBLog.v(TAG, "onAdShow");	
	}
}
