// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads, play-services-ads), not the real
// library: it is not rebuilt, it only lets the app's code run and reports back through the
// listeners as the real SDK would.
package com.google.android.gms.ads;

/**
 * Banner size; the smart banner is as wide as its parent.
 */
public class AdSize {

	/**
	 * Fixed 50 dp; real varies.
	 */
	public static final AdSize SMART_BANNER = new AdSize(50);

	private final int mHeight;

	private AdSize(int height) {
		mHeight = height;
	}

	/** Height in dp. */
	public int getHeight() {
		return mHeight;
	}
}
