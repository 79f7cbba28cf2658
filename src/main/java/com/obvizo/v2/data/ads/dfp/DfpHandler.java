package com.obvizo.v2.data.ads.dfp;

import android.app.Activity;
import android.util.TypedValue;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.obvizo.v2.data.ads.AbstractAdHandler;
import com.obvizo.v2.data.ads.AdsHandlerListener;
import com.obvizo.v2.utils.GBLog;

/**
 * Loads DFP banners and interstitials from the ad unit paths of a DfpAdItem and reports every
 * outcome to the listener. The Google Mobile Ads views serve DFP ad units ("/network/unit") as well
 * as AdMob ones, so the same SDK classes are used as for AdMob.
 */
public class DfpHandler extends AbstractAdHandler
{
	private static final String TAG = DfpHandler.class.getSimpleName();

	private DfpAdItem mItem = null;
	private AdsHandlerListener mListener;
	private AdView mAdView;
	private InterstitialAd mInterstitial;
	private long mLastTimeAdHasBeenRefreshed = -1;

	public DfpHandler(DfpAdItem item, AdsHandlerListener pListener)
	{
		super();
		mItem = item;
		mListener = pListener;
	}

	public void getBanner(final Activity activity)
	{
		// A missing ad unit fails right away, on the calling thread.
		if (mItem.getListAdUnitId() == null)
		{
			mListener.didFailGetBanner();
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				mAdView = new AdView(activity);
				mAdView.setAdSize(AdSize.SMART_BANNER);
				mAdView.setAdUnitId(mItem.getListAdUnitId());
				int pxHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, activity.getResources().getDisplayMetrics());
				mAdView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pxHeight));
				mAdView.setAdListener(new AdListener() {
					@Override
					public void onAdLoaded()
					{
						GBLog.d(TAG, "banner loaded");
						mLastTimeAdHasBeenRefreshed = System.currentTimeMillis();
						mListener.didGetBanner(mAdView);
					}

					@Override
					public void onAdFailedToLoad(int errorCode)
					{
						GBLog.w(TAG, "banner failed: " + errorCode);
						// A failed refresh keeps the banner already shown; only a first failure
						// moves on to the next network.
						if (mLastTimeAdHasBeenRefreshed == -1)
							mListener.didFailGetBanner();
					}
				});
				mAdView.loadAd(new AdRequest.Builder().build());
			}
		});
	}

	/**
	 * Loads a new ad into the same view, at most once every 15 s; the view calls onAdLoaded again.
	 */
	@Override
	protected void refreshAdViewBanner(Activity activity)
	{
		if (mAdView == null || mLastTimeAdHasBeenRefreshed == -1)
			return;
		if (System.currentTimeMillis() - mLastTimeAdHasBeenRefreshed > 15 * 1000)
		{
			GBLog.v(TAG, "refreshing ad");
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run()
				{
					mAdView.loadAd(new AdRequest.Builder().build());
				}
			});
		}
		else
			GBLog.v(TAG, "Ad refresh : not yet");
	}

	public void getSplash(final Activity activity)
	{
		if (mItem.getSplashscreenAdUnitId() == null)
		{
			mListener.didFailGetSplash();
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				mInterstitial = new InterstitialAd(activity);
				mInterstitial.setAdUnitId(mItem.getSplashscreenAdUnitId());
				mInterstitial.setAdListener(new AdListener() {
					@Override
					public void onAdLoaded()
					{
						GBLog.d(TAG, "interstitial loaded");
						// The interstitial shows itself, so no view is passed to the listener.
						mListener.didGetSplash(null, false, false);
						mInterstitial.show();
					}

					@Override
					public void onAdFailedToLoad(int errorCode)
					{
						GBLog.w(TAG, "interstitial failed: " + errorCode);
						mListener.didFailGetSplash();
					}

					@Override
					public void onAdClosed()
					{
						mListener.didClosed();
					}
				});
				mInterstitial.loadAd(new AdRequest.Builder().build());
			}
		});
	}
}
