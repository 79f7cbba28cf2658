// Stand-in for the Smaato SOMA SDK (com.smaato.soma), not the real library: it is not rebuilt, it
// only lets the app's code run and reports back through the listeners as the real SDK would.
package com.smaato.soma;

/**
 * Publisher and ad space a BannerView or Interstitial asks ads for.
 */
public class AdSettings {

	private int mPublisherId;
	private int mAdspaceId;
	private AdDimension mAdDimension = AdDimension.DEFAULT;

	public void setPublisherId(int publisherId) {
		mPublisherId = publisherId;
	}

	public int getPublisherId() {
		return mPublisherId;
	}

	public void setAdspaceId(int adspaceId) {
		mAdspaceId = adspaceId;
	}

	public int getAdspaceId() {
		return mAdspaceId;
	}

	public void setAdDimension(AdDimension adDimension) {
		mAdDimension = adDimension;
	}
}
