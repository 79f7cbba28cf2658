package com.obvizo.v2.data.ads.dfp;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.ads.AdItem;
import com.obvizo.v2.utils.GBLog;

/**
 * Holds the DFP (DoubleClick for Publishers) ad unit paths of a campaign node ("/network/unit"):
 * one for list banners, one for the splash interstitial; either may stay null.
 */
public class DfpAdItem extends AdItem
{
	private static final String TAG = DfpAdItem.class.getSimpleName();

	private String listAdUnitId;
	private String splashscreenAdUnitId;

	public DfpAdItem(JsonNode campaign)
	{
		super();
		mType = SettingsConstants.AdType.DFP;
		try {
			if (campaign.has("listAdUnitId"))
				listAdUnitId = campaign.get("listAdUnitId").textValue();
			if (campaign.has("splashscreenAdUnitId"))
				splashscreenAdUnitId = campaign.get("splashscreenAdUnitId").textValue();
		} catch (final Exception e) {
			GBLog.w(TAG, "Ad unit ids impossible to get, campaign not retrieved");
		}
	}

	public String getListAdUnitId()
	{
		return listAdUnitId;
	}

	public String getSplashscreenAdUnitId()
	{
		return splashscreenAdUnitId;
	}
}
