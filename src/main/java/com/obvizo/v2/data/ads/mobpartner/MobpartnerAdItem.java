package com.obvizo.v2.data.ads.mobpartner;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.ads.AdItem;
import com.obvizo.v2.utils.GBLog;

/**
 * Holds the MobPartner pool id of a campaign node, used for both banners and interstitials.
 */
public class MobpartnerAdItem extends AdItem {

	private static final String TAG = MobpartnerAdItem.class.getSimpleName();

	private String poolId = null;

	public MobpartnerAdItem(JsonNode pCampaign) {
		mType = SettingsConstants.AdType.MOBPARTNER;
		try {
			// get() returns null for a missing key, so textValue() throws and the catch leaves
			// poolId null. A non-text value also gives null.
			poolId = pCampaign.get("poolId").textValue();
		} catch (Exception e) {
			GBLog.w(TAG, "poolId impossible to get, campaign not retrieved");
		}
	}

	public String getPoolId() {
		return poolId;
	}
}
