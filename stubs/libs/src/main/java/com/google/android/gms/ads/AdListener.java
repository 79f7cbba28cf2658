// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads, play-services-ads), not the real
// library: it is not rebuilt, it only lets the app's code run and reports back through the
// listeners as the real SDK would.
package com.google.android.gms.ads;

/**
 * Life of an AdView or InterstitialAd; override the events of interest.
 */
public abstract class AdListener {

	public static final int ERROR_CODE_INVALID_REQUEST = 1;

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdClosed() {
	}
}
