/*
 * Loads Smaato banners and interstitials using the IDs of a SmaatoItem and reports the results to
 * an AdsHandlerListener. Each request first checks that neither the publisher ID nor the ad space
 * ID is the -1 default. If either is, failure is reported at once on the calling thread; otherwise
 * the SDK object is built on the UI thread with this handler as the listener. Banner results
 * arrive in onReceiveAd, and interstitial results arrive in onReadyToShow or onFailedToLoadAd.
 */
package com.obvizo.v2.data.ads.smaato;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.obvizo.v2.data.ads.AbstractAdHandler;
import com.obvizo.v2.data.ads.AdsHandlerListener;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.smaato.soma.AdDimension;
import com.smaato.soma.AdDownloaderInterface;
import com.smaato.soma.AdListenerInterface;
import com.smaato.soma.BannerView;
import com.smaato.soma.ReceivedBannerInterface;
import com.smaato.soma.bannerutilities.constant.BannerStatus;
import com.smaato.soma.interstitial.Interstitial;
import com.smaato.soma.interstitial.InterstitialAdListener;

public class SmaatoHandler extends AbstractAdHandler implements AdListenerInterface, InterstitialAdListener {

	private static final String TAG = SmaatoHandler.class.getSimpleName();
	
	private SmaatoItem mItem = null;
	private Interstitial mInterstitial;
	/**
	 * Container that wraps the BannerView; this container, not the BannerView itself, is what
	 * didGetBanner receives.
	 */
	private RelativeLayout mAdView;
	private final InterstitialAdListener adListener = this;
	private final AdListenerInterface bannerListener = this;
	private AdsHandlerListener mListener;
	
	public SmaatoHandler(SmaatoItem pItem, AdsHandlerListener pListener) {
		mItem = pItem;
		mListener = pListener;
	}
	
	public void getBanner(final Activity pActivity) {
		final int publisherId = mItem.getPublisherId();
		// Banners use the list ad space, while getSplash uses the splashscreen ad space.
		final int adSpaceId = mItem.getListAdSpaceId();
		if(publisherId != -1 && adSpaceId != -1) {
			pActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					mAdView = new RelativeLayout(pActivity);
					BannerView banner = new BannerView(pActivity);
					banner.getAdSettings().setPublisherId(publisherId);
					banner.getAdSettings().setAdspaceId(adSpaceId);
					// The banner reloads itself at this frequency, and refreshAdViewBanner is
					// empty.
					banner.setAutoReloadFrequency(15);
					banner.addAdListener(bannerListener);
					banner.getAdSettings().setAdDimension(AdDimension.DEFAULT);
					// The banner fills the width at a fixed 60 dp height, converted to pixels for
					// this activity.
					mAdView.addView(banner, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiUtils.convertDpToPixel(60f, pActivity)));
					banner.asyncLoadNewBanner();
				}
			});
		} else {
			mListener.didFailGetBanner();
		}
	}

	@Override
	protected void refreshAdViewBanner(Activity pActivity) {
	}

	public void getSplash(final Activity pActivity) {
		final int publisherId = mItem.getPublisherId();
		final int adSpaceId = mItem.getSplashAdSpaceId();
		if(publisherId != -1 && adSpaceId != -1) {
			pActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					mInterstitial = new Interstitial(pActivity);
					mInterstitial.setInterstitialAdListener(adListener);
					mInterstitial.getAdSettings().setPublisherId(publisherId);
					mInterstitial.getAdSettings().setAdspaceId(adSpaceId);
					mInterstitial.asyncLoadNewBanner();
				}
			});
		} else {
			mListener.didFailGetSplash();
		}
	}

	public void onReceiveAd(AdDownloaderInterface pDownloader, ReceivedBannerInterface pBanner) {
		GBLog.d(TAG, "onReceiveAd");
		// A received banner can still carry an error status; only a banner without one passes the
		// container to the listener.
		if(pBanner.getStatus() == BannerStatus.ERROR) {
            GBLog.w(TAG, "Error code: " + pBanner.getErrorCode() + ", error message: " + pBanner.getErrorMessage());
            mListener.didFailGetBanner();
        } else {
        	mListener.didGetBanner(mAdView);
        }		
	}

	public void onFailedToLoadAd() {
		GBLog.d(TAG, "onFailedToLoadAd");
		// Any interstitial load failure is reported as a splash failure.
		mListener.didFailGetSplash();
	}
	
	public void onReadyToShow() {
		GBLog.d(TAG, "onReadyToShow");
		// The listener is told about the splash before show is called.
		mListener.didGetSplash(null, true, true);
		mInterstitial.show();
	}

	public void onWillClose() {
		GBLog.d(TAG, "onWillClose");
		// Closing the interstitial is reported as didClosed.
		mListener.didClosed();
	}

	public void onWillOpenLandingPage() {
		GBLog.d(TAG, "onWillOpenLandingPage");
	}

	public void onWillShow() {
		GBLog.d(TAG, "onWillShow");
	}

}
