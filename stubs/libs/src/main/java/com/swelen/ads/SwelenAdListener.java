// Stand-in for the Swelen SDK (com.swelen.ads), not the real library: it is not rebuilt, it only
// lets the app's code run and reports back through the listeners as the real SDK would.
package com.swelen.ads;

/**
 * Life of a SwelenAdView: loaded or failed, shown, clicked, closed.
 */
public interface SwelenAdListener {

	public void onAdClick(SwelenAdView adView);

	public void onAdClose(SwelenAdView adView);

	public void onAdError(SwelenAdView adView, int errorCode);

	/** Returns true when the listener takes the ad for display. */
	public boolean onAdLoaded(SwelenAdView adView);

	public void onAdShow(SwelenAdView adView);
}
