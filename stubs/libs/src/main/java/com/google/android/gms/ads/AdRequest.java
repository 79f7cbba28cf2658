// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads, play-services-ads), not the real
// library: it is not rebuilt, it only lets the app's code run and reports back through the
// listeners as the real SDK would.
package com.google.android.gms.ads;

/**
 * One ad request (targeting is not used by the app).
 */
public class AdRequest {

	private AdRequest() {
	}

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
