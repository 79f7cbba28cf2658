/*
 * Holds the Mobfox publisher ID read from a campaign JSON node, tagged as a Mobfox ad.
 */
package com.obvizo.v2.data.ads.mobfox;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.ads.AdItem;
import com.obvizo.v2.utils.GBLog;

public class MobfoxAdItem extends AdItem {

	private static final String TAG = MobfoxAdItem.class.getSimpleName();
	
	private String publisherId = null;
	
	public MobfoxAdItem(JsonNode pCampaign) {
		mType = SettingsConstants.AdType.MOBFOX;
		try {
			// A missing key makes get return null, so textValue throws and the catch leaves
			// publisherId null.
			publisherId = pCampaign.get("publisherId").textValue();
		} catch (Exception e) {
			GBLog.w(TAG, "publisherId or spaceId impossible to get, campaign not retrieved");
		}
	}

	public String getPublisherId() {
		return publisherId;
	}

}
