/*
 * Requests Mobfox banners and interstitials for an activity and passes the SDK callbacks on to an
 * AdsHandlerListener. getBanner and getSplash build their SDK objects on the UI thread, with this
 * handler as the listener. adLoadSucceeded then reports a banner if an AdView has been created,
 * and otherwise shows and reports the interstitial. refreshAdViewBanner reloads the banner at most
 * once per 15 seconds, measured from the time stored at the last banner success.
 */
package com.obvizo.v2.data.ads.mobfox;

import android.app.Activity;

import com.adsdk.sdk.Ad;
import com.adsdk.sdk.AdListener;
import com.adsdk.sdk.AdManager;
import com.adsdk.sdk.banner.AdView;
import com.obvizo.v2.data.ads.AbstractAdHandler;
import com.obvizo.v2.data.ads.AdsHandlerListener;
import com.obvizo.v2.utils.GBLog;

public class MobfoxHandler extends AbstractAdHandler implements AdListener {

	private static final String TAG = MobfoxHandler.class.getSimpleName();
	
	private MobfoxAdItem mItem = null;
	private AdManager mInterstitial;
	private AdView mAdView;
	private AdListener mAdListener = this;
	/**
	 * Milliseconds of the last banner success, or -1 until the first refresh call or banner
	 * success.
	 */
	private long mLastTimeAdHasBeenRefreshed = -1;
	private AdsHandlerListener mListener;
	
	public MobfoxHandler(MobfoxAdItem pItem, AdsHandlerListener pListener) {
		mItem = pItem;
		mListener = pListener;
	}
	
	public void getBanner(final Activity pActivity) {
		pActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mAdView = new AdView(pActivity, "http://my.mobfox.com/request.php", mItem.getPublisherId(), false, false);
				mAdView.setAdListener(mAdListener);
				mAdView.loadNextAd();
			}
		});
	}

	@Override
	protected void refreshAdViewBanner(Activity pActivity) {
		// The first call with no stored time only records the current time and loads nothing. For
		// example, after a success at 0 ms, a call at 10000 ms is skipped and one at 16000 ms
		// reloads.
		if(mLastTimeAdHasBeenRefreshed != -1) {
			if((System.currentTimeMillis() - mLastTimeAdHasBeenRefreshed) > 15 * 1000) {
				GBLog.v(TAG, "refreshing ad");
				mAdView.loadNextAd();
			} else 
				GBLog.v(TAG, "Ad refresh : not yet");
		} else {
			mLastTimeAdHasBeenRefreshed = System.currentTimeMillis();
		}
	}

	public void getSplash(final Activity pActivity) {
		pActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mInterstitial = new AdManager(pActivity, "http://my.mobfox.com/vrequest.php", mItem.getPublisherId(), false);
				mInterstitial.setListener(mAdListener);
				mInterstitial.requestAd();
				
			}
		});
		
	}

	public void adClicked() {
		GBLog.d(TAG, "adClicked");		
	}

	public void adClosed(Ad ad, boolean completed) {
		GBLog.d(TAG, "adClosed");	
		mListener.didClosed();
	}

	public void adLoadSucceeded(Ad ad) {
		GBLog.d(TAG, "adLoadSucceeded");
		// A non-null mAdView means a banner was requested, so this load is routed as a banner.
		if(mAdView != null) {
			mListener.didGetBanner(mAdView);
			mLastTimeAdHasBeenRefreshed = System.currentTimeMillis();
		} else {
			mInterstitial.showAd();
			mListener.didGetSplash(null, false, false);
		}
	}

	public void adShown(Ad arg0, boolean arg1) {
		GBLog.d(TAG, "adShown");	
	}

	public void noAdFound() {
		// A missing ad is reported as a banner failure, whichever request was made.
		GBLog.d(TAG, "noAdFound");	
		mListener.didFailGetBanner();
	}

}
