package com.obvizo.v2.data.ads.dfp;

import com.obvizo.v2.data.ads.AdsHandlerListener;
import com.obvizo.v2.data.ads.admob.AdmobHandler;

/**
 * Loads DFP banners and interstitials from the ad unit paths of a DfpAdItem. The Google Mobile Ads
 * views serve DFP ad units as well as AdMob ones, so this is AdmobHandler with a DFP item.
 */
public class DfpHandler extends AdmobHandler
{
	public DfpHandler(DfpAdItem item, AdsHandlerListener pListener)
	{
		// No override: the DFP paths are read through the AdmobAdItem getters.
		super(item, pListener);
	}
}
