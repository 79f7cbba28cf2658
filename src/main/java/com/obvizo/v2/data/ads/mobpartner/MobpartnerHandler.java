/*
 * Requests MobPartner banners and interstitials for a pool ID and passes the SDK callbacks on to
 * an AdsHandlerListener. Both requests build their views on the UI thread and register this
 * handler as the listener. onLoadAdSucceeded decides what to report from which view has been
 * created, checking the banner first. refreshAdViewBanner does nothing here.
 */
package com.obvizo.v2.data.ads.mobpartner;

import android.app.Activity;
import android.view.ViewGroup;

import com.obvizo.v2.data.ads.AbstractAdHandler;
import com.obvizo.v2.data.ads.AdsHandlerListener;
import com.obvizo.v2.utils.GBLog;
import com.mobpartner.android.publisher.views.MobPartnerAdBanner;
import com.mobpartner.android.publisher.views.MobPartnerAdInterstitial;
import com.mobpartner.android.publisher.views.MobPartnerAdListener;

public class MobpartnerHandler extends AbstractAdHandler implements MobPartnerAdListener {

	private static final String TAG = MobpartnerHandler.class.getSimpleName();
	
	private MobpartnerAdItem mItem = null;
	private MobPartnerAdInterstitial mInterstitial;
	private MobPartnerAdBanner mBanner;
	private AdsHandlerListener mListener;
	private MobPartnerAdListener mobPartnerAdListener;
	
	public MobpartnerHandler(MobpartnerAdItem pItem, AdsHandlerListener pListener) {
		mItem = pItem;
		mListener = pListener;
		mobPartnerAdListener = this;
	}
	
	public void getBanner(final Activity pActivity) {
		pActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// The banner is full width and content height, and it is requested and then shown
				// in the same UI-thread step.
				mBanner = new MobPartnerAdBanner(pActivity, mItem.getPoolId());
				mBanner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				mBanner.setMobPartnerAdListener(mobPartnerAdListener);
				// The banner is shown straight after the request; its outcome comes back through
				// this handler's callbacks.
				mBanner.getMobPartnerAd();
				mBanner.show();
			}
		});
	}

	@Override
	protected void refreshAdViewBanner(Activity pActivity) {
	}

	@Override
	public void onAdDisappeared() {
		GBLog.v(TAG, "onAdDisappeared");
		mListener.didClosed();
	}

	@Override
	public void onLoadAdFailed(String reason) {
		GBLog.v(TAG, "onLoadAdFailed " + reason);
		// Every load failure is reported as a banner failure.
		mListener.didFailGetBanner();
	}

	@Override
	public void onLoadAdSucceeded() {
		GBLog.v(TAG, "onLoadAdSucceeded");
		// The banner takes priority. Once getBanner has run, successes go to didGetBanner even if
		// an interstitial exists. With neither view created, a success is reported as a banner
		// failure.
		if(mBanner != null)
			mListener.didGetBanner(mBanner);
		else
			if(mInterstitial != null) {
				mListener.didGetSplash(null, false, false);
			} else
				mListener.didFailGetBanner();
	}

	@Override
	public void onStartDownloadAds() {
		GBLog.v(TAG, "onStartDownloadAds");
	}

	public void getSplash(final Activity pActivity) {
		pActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// The interstitial is shown without a separate load call; its outcome is reported
				// through this handler's callbacks.
				mInterstitial = new MobPartnerAdInterstitial(pActivity, mItem.getPoolId());
				mInterstitial.setMobPartnerAdListener(mobPartnerAdListener);
				mInterstitial.show();
				
			}
		});
		
	}

}
