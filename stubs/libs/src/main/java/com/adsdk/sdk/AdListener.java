// Stand-in for the Mobfox SDK (com.adsdk.sdk), not the real library: it is not rebuilt, it only
// lets the app's code run and reports back through the listeners as the real SDK would.
package com.adsdk.sdk;

/**
 * Outcome of banner (AdView) and interstitial (AdManager) requests.
 */
public interface AdListener {

	public void adClicked();

	public void adClosed(Ad ad, boolean completed);

	public void adLoadSucceeded(Ad ad);

	public void adShown(Ad ad, boolean succeeded);

	public void noAdFound();
}
