/*
 * Reads Smart AdServer placement ids for the list banner and the splash screen from a campaign
 * JSON node and tags the item as SMARTAD. Each group of three ids is taken only when all of its
 * keys exist. Otherwise that group stays null, and SmartAdHandler treats that as no ad for the
 * format.
 */
package com.obvizo.v2.data.ads.smartad;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.ads.AdItem;
import com.obvizo.v2.utils.GBLog;

public class SmartAdItem extends AdItem
{
	private static final String TAG = SmartAdItem.class.getSimpleName();
	
	private String listFormatId;
	private String listPageId;
	private String listSiteId;
	private String splashscreenFormatId;
	private String splashscreenPageId;
	private String splashscreenSiteId;

	public SmartAdItem (JsonNode campaign)
	{
		super();
		mType = SettingsConstants.AdType.SMARTAD;
		try {
			// Jackson's textValue returns null for non-text nodes, so ids given as JSON numbers
			// also end up null.
			if(campaign.has("listFormatId") && campaign.has("listPageId") && campaign.has("listSiteId"))
			{
				listFormatId = campaign.get("listFormatId").textValue();
				listPageId = campaign.get("listPageId").textValue();
				listSiteId = campaign.get("listSiteId").textValue();
			}
			if(campaign.has("splashscreenFormatId") && campaign.has("splashscreenPageId") && campaign.has("splashscreenSiteId"))
			{
				splashscreenFormatId = campaign.get("splashscreenFormatId").textValue();
				splashscreenPageId = campaign.get("splashscreenPageId").textValue();
				splashscreenSiteId = campaign.get("splashscreenSiteId").textValue();
			}
		} catch (final IllegalArgumentException e) {
			// A failure here, such as a null campaign, keeps the ids read so far and the type
			// already set.
			GBLog.w(TAG, "CampId impossible to get, campaign not retrieved");
		} catch (final Exception e) {
			GBLog.w(TAG, "CampId impossible to get, campaign not retrieved");
		}
	}
	
	public String getListFormatId()
	{
		return listFormatId;
	}

	public String getListPageId()
	{
		return listPageId;
	}

	public String getListSiteId()
	{
		return listSiteId;
	}

	public String getSplashscreenFormatId()
	{
		return splashscreenFormatId;
	}

	public String getSplashscreenPageId()
	{
		return splashscreenPageId;
	}

	public String getSplashscreenSiteId()
	{
		return splashscreenSiteId;
	}
}
