// Stand-in for the MobPartner publisher SDK (com.mobpartner.android.publisher), not the real
// library: it is not rebuilt, it only lets the app's code run and reports back through the
// listeners as the real SDK would.
package com.mobpartner.android.publisher.views;

/**
 * Life of a MobPartner banner or interstitial.
 */
public interface MobPartnerAdListener {

	public void onAdDisappeared();

	public void onLoadAdFailed(String reason);

	public void onLoadAdSucceeded();

	public void onStartDownloadAds();
}
