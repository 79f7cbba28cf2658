package com.obvizo.v2.data.ads.admob;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.ads.AdItem;
import com.obvizo.v2.utils.GBLog;

/**
 * Holds the AdMob ad unit ids of a campaign node: one for list banners, one for the splash
 * interstitial; either may stay null.
 */
public class AdmobAdItem extends AdItem
{
	private static final String TAG = AdmobAdItem.class.getSimpleName();

	private String listAdUnitId;
	private String splashscreenAdUnitId;

	public AdmobAdItem(JsonNode campaign)
	{
		super();
		mType = SettingsConstants.AdType.ADMOB;
		// A null campaign ends in the catch with both ids left null.
		try {
			// textValue() gives null for a JSON null or a non-text value, the same as a missing
			// key.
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
