package com.obvizo.v2.data.ads;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.utils.GBLog;

import java.util.ArrayList;

/**
 * The ad networks to try, in order, read from the settings array gbsettings.ads.campaigns: every
 * banner and splash request starts with the first campaign and falls back to the next one when a
 * network has nothing to show.
 */
public class AdsStrategy {

	/**
	 * None.
	 */
	private static final String TAG = AdsStrategy.class.getSimpleName();

	private static AdsStrategy sInstance = null;

	// Always the same list object: the managers keep it and compare their index with its size.
	private final ArrayList<AdItem> mAdItems = new ArrayList<AdItem>();
	private boolean mLoaded = false;

	public static synchronized AdsStrategy getInstance() {
		if (sInstance == null) {
			sInstance = new AdsStrategy();
		}
		return sInstance;
	}

	private AdsStrategy() {
		loadAdItems();
	}

	/**
	 * Campaigns in fallback order; an entry is null when its network is not supported, which the
	 * managers treat as a failed slot. Empty when there are no ads.
	 */
	public synchronized ArrayList<AdItem> getStrategyAdItems() {
		// Settings not downloaded yet when the strategy was made: read them now that they may be.
		if (!mLoaded) {
			loadAdItems();
		}
		return mAdItems;
	}

	private void loadAdItems() {
		JsonNode settings = DataManager.instance().getSettings();
		if (settings == null) {
			GBLog.w(TAG, "No settings yet, no ads");
			return;
		}
		// Set only once settings exist, so a call made before they arrive is retried by
		// getStrategyAdItems. After that the campaigns are never read again.
		mLoaded = true;
		AdItem parser = new AdItem();
		// path() never yields null: a missing key gives an empty node, so no campaigns leaves the
		// list empty.
		for (JsonNode campaign : settings.path("gbsettings").path("ads").path("campaigns")) {
			mAdItems.add(parser.getAdItemsWithJson(campaign));
		}
		GBLog.d(TAG, mAdItems.size() + " ad campaigns");
	}
}
