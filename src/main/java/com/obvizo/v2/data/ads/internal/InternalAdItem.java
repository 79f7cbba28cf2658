/*
 * Holds one internal ad campaign: its id, read from the campaign node at construction, and the
 * banner and splash creatives that completeAdItemWithJson fills in later from that campaign's ad
 * settings. Creatives are kept as three parallel lists per kind (image, link and internal URL),
 * with one entry per JSON element, so a single index picks all three URLs of the same creative.
 * The handler fetches the settings, calls completeAdItemWithJson, then reads the lists through the
 * getters; until a fill sees the matching key, those lists are null.
 */
package com.obvizo.v2.data.ads.internal;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.ads.AdItem;
import com.obvizo.v2.utils.GBLog;

import java.util.ArrayList;

public class InternalAdItem extends AdItem
{
	private static final String TAG = InternalAdItem.class.getSimpleName();

	private String campaignId;

	/**
	 * Parallel lists: entry i of the image, link and internal lists comes from element i of the
	 * same JSON array, with null where that element lacks the key, so the three lists of one kind
	 * have the same size after a fill.
	 */
	private ArrayList<String> bannerImageUrl;
	private ArrayList<String> bannerLinkUrl;
	private ArrayList<String> bannerInternalUrl;
	private ArrayList<String> splashImageUrl;
	private ArrayList<String> splashLinkUrl;
	private ArrayList<String> splashInternalUrl;
	
	private boolean downloadFinished;
	/**
	 * Constructor
	 * @param campaign campaign node holding the campaign id
	 */
	public InternalAdItem(JsonNode campaign)
	{
		super();
		mType = SettingsConstants.AdType.INTERNAL;
		this.downloadFinished = false;
		try
		{
			// If idCamp is missing, get returns null and textValue throws; the catch logs it and
			// campaignId stays null.
			this.campaignId = campaign.get("idCamp").textValue();
		}
		catch(Exception e)
		{
			GBLog.w(InternalAdItem.TAG, "CampId impossible to get, campaign not retrieved");
		}
	}
	
	public void completeAdItemWithJson(JsonNode internalCampaign)
	{
		GBLog.v(TAG, "after banner and splash request");

		// When the key is absent only hasBanner is cleared; the banner lists keep whatever an
		// earlier fill put in them, or stay null.
		if (internalCampaign.has("banner"))
		{
			hasBanner = true;
			JsonNode banners = internalCampaign.get("banner");
			
			int nbBanners = banners.size();
			this.bannerImageUrl = new ArrayList<String>(nbBanners);
			this.bannerLinkUrl = new ArrayList<String>(nbBanners);
			this.bannerInternalUrl = new ArrayList<String>(nbBanners);
			// add(i, ...) appends here, since i equals the list size at each step. Example:
			// [{imageUrl:"a"}, {imageUrl:"b", linkUrl:"l"}] gives images [a, b], links [null, l]
			// and internal URLs [null, null]; a non-text value such as a number also becomes null
			// through textValue.
			for (int i=0; i <nbBanners; i++)
			{
				JsonNode banner = banners.get(i);
				if (banner.has("imageUrl"))
				{
					bannerImageUrl.add(i,banner.get("imageUrl").textValue());
				}
				else
				{	
					bannerImageUrl.add(i, null);
				}
				if (banner.has("linkUrl"))
				{
					bannerLinkUrl.add(i,banner.get("linkUrl").textValue());
				}
				else
				{
					bannerLinkUrl.add(i, null);
				}
				if (banner.has("internalUrl"))
				{
					bannerInternalUrl.add(i,banner.get("internalUrl").textValue());
				}
				else
				{
					bannerInternalUrl.add(i, null);
				}
			}
		}
		else
		{
			hasBanner = false;
		}
		// Mirrors the banner block for the splash array.
		if (internalCampaign.has("splash"))
		{
			hasSplash = true;
			JsonNode splashes = internalCampaign.get("splash");
			
			int nbSplashes = splashes.size();
			this.splashImageUrl = new ArrayList<String>(nbSplashes);
			this.splashLinkUrl = new ArrayList<String>(nbSplashes);
			this.splashInternalUrl = new ArrayList<String>(nbSplashes);
			for (int i=0; i <nbSplashes; i++)
			{
				JsonNode splash = splashes.get(i);
				if (splash.has("imageUrl"))
				{
					splashImageUrl.add(i,splash.get("imageUrl").textValue());
				}
				else
				{	
					splashImageUrl.add(i, null);
				}
				if (splash.has("linkUrl"))
				{
					splashLinkUrl.add(i,splash.get("linkUrl").textValue());
				}
				else
				{
					splashLinkUrl.add(i, null);
				}
				if (splash.has("internalUrl"))
				{
					splashInternalUrl.add(i,splash.get("internalUrl").textValue());
				}
				else
				{
					splashInternalUrl.add(i,null);
				}
			}
		}
		else
		{
			hasSplash = false;
		}
		
	}

	/**
	 * Getters return the stored lists themselves, not copies, so callers see later fills.
	 */
	public ArrayList<String> getBannerImageUrl()
	{
		return bannerImageUrl;
	}
	
	public ArrayList<String> getBannerLinkUrl()
	{
		return bannerLinkUrl;
	}
	public ArrayList<String> getBannerInternalUrl()
	{
		return bannerInternalUrl;
	}
	
	public ArrayList<String> getSplashImageUrl()
	{
		return splashImageUrl;
	}
	
	public ArrayList<String> getSplashLinkUrl()
	{
		return splashLinkUrl;
	}
	public ArrayList<String> getSplashInternalUrl()
	{
		return splashInternalUrl;
	}
	
	/**
	 * Gets the assigned campId
	 * @return the campId
	 */
	public String getCampaignId()
	{
		return campaignId;
	}
	
}
