package com.obvizo.v2.data.ads.dfp;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.ads.admob.AdmobAdItem;

/**
 * Holds the DFP (DoubleClick for Publishers) ad unit paths of a campaign node ("/network/unit"),
 * under the same keys as AdMob's: one for list banners, one for the splash interstitial.
 */
public class DfpAdItem extends AdmobAdItem
{
	public DfpAdItem(JsonNode campaign)
	{
		super(campaign);
		// Set after super(), which wrote ADMOB, so the item reports DFP.
		mType = SettingsConstants.AdType.DFP;
	}
}
