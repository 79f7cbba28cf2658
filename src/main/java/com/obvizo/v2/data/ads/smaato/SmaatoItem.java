/*
 * Parses the Smaato publisher ID and the ad space IDs for list banners and splash screens from a
 * campaign JSON node. Each ID stays -1 if it cannot be read, and the handler treats -1 as
 * unusable.
 */
package com.obvizo.v2.data.ads.smaato;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.ads.AdItem;
import com.obvizo.v2.utils.GBLog;

public class SmaatoItem extends AdItem {

	private static final String TAG = SmaatoItem.class.getSimpleName();
	
	private int publisherId = -1;
	private int listAdSpaceId = -1;
	private int splashscreenAdSpaceId = -1;
	
	public SmaatoItem(JsonNode pCampaign) {
		mType = SettingsConstants.AdType.SMAATO;
		try {
			// Parsing stops at the first failure, so earlier IDs keep their values: publisherId
			// "12" with listAdSpaceId "x" leaves 12, -1, -1.
			publisherId = Integer.parseInt(pCampaign.get("publisherId").textValue());
			listAdSpaceId = Integer.parseInt(pCampaign.get("listAdSpaceId").textValue());
			splashscreenAdSpaceId = Integer.parseInt(pCampaign.get("splashscreenAdSpaceId").textValue());
		} catch (Exception e) {
			GBLog.w(TAG, "publisherId or spaceId impossible to get, campaign not retrieved");
		}
	}

	public int getPublisherId() {
		return publisherId;
	}
	
	public int getListAdSpaceId() {
		return listAdSpaceId;
	}
	
	public int getSplashAdSpaceId() {
		return splashscreenAdSpaceId;
	}
}
