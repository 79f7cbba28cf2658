/*
 * Marks a campaign as WIDESPACE and keeps two space ids. The banner id is fixed, and the
 * interstitial id is read from the campaign's splashscreenAdSpaceId key.
 */
package com.obvizo.v2.data.ads.widespace;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.ads.AdItem;
import com.obvizo.v2.utils.GBLog;

public class WidespaceAdItem extends AdItem
{
	private static final String TAG = WidespaceAdItem.class.getSimpleName();

	private String bannerSID;
	private String interstitialSID;

	public WidespaceAdItem (JsonNode campaign)
	{
		super();
		mType = SettingsConstants.AdType.WIDESPACE;
		try
		{
			bannerSID = "WIDESPACE_BANNER_SID";
			// A missing key makes get return null so the call throws; the catch logs it, and
			// interstitialSID stays null.
			interstitialSID = campaign.get("splashscreenAdSpaceId").textValue();
		}
		catch (final IllegalArgumentException e)
		{
			GBLog.w(TAG, "spaceIDs impossible to get, campaign not retrieved");
		}
		catch (final Exception e)
		{
			GBLog.w(TAG, "spaceIDs impossible to get, campaign not retrieved");
		}
	}
}
