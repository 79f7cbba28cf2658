// Stand-in for the Smaato SOMA SDK (com.smaato.soma), not the real library: it is not rebuilt, it
// only lets the app's code run and reports back through the listeners as the real SDK would.
package com.smaato.soma.interstitial;

/**
 * Life of an Interstitial: loaded (ready to show) or failed, then shown and closed.
 */
public interface InterstitialAdListener {

	public void onFailedToLoadAd();

	public void onReadyToShow();

	public void onWillClose();

	public void onWillOpenLandingPage();

	public void onWillShow();
}
