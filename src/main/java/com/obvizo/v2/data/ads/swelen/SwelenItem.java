/*
 * Holds the Swelen slot ids for the list banner and the splash screen, read from a campaign JSON
 * node and tagged as SWELEN. A missing key leaves its id null, and SwelenHandler treats that as a
 * failure.
 */
package com.obvizo.v2.data.ads.swelen;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.ads.AdItem;
import com.obvizo.v2.utils.GBLog;

public class SwelenItem extends AdItem
{
	private static final String TAG = SwelenItem.class.getSimpleName();

	private String listSlotId;
	private String splashSlotId;

	public SwelenItem (JsonNode campaign)
	{
		super();
		mType = SettingsConstants.AdType.SWELEN;
		try {
			if(campaign.has("listSlotId"))
				listSlotId = campaign.get("listSlotId").textValue();
			// The JSON key splashscreenSlotId fills splashSlotId.
			if(campaign.has("splashscreenSlotId"))
				splashSlotId = campaign.get("splashscreenSlotId").textValue();
		} catch (final IllegalArgumentException e) {
			GBLog.w(TAG, "CampId impossible to get, campaign not retrieved");
		} catch (final Exception e) {
			GBLog.w(TAG, "CampId impossible to get, campaign not retrieved");
		}
	}

	public String getListSlotId()
	{
		return listSlotId;
	}

	public String getSplashSlotId() 
	{
		return splashSlotId;
	}
}
