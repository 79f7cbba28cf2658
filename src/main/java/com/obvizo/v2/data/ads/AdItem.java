/*
 * Builds provider-specific ad descriptions from JSON campaign entries. The campaign's "type" field
 * picks which subclass to construct, and that subclass gets the same campaign node to read its own
 * settings. The ad managers later switch on the stored type to choose a matching handler.
 */
package com.obvizo.v2.data.ads;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.ads.admob.AdmobAdItem;
import com.obvizo.v2.data.ads.dfp.DfpAdItem;
import com.obvizo.v2.data.ads.internal.InternalAdItem;
import com.obvizo.v2.data.ads.mobfox.MobfoxAdItem;
import com.obvizo.v2.data.ads.mobpartner.MobpartnerAdItem;
import com.obvizo.v2.data.ads.smaato.SmaatoItem;
import com.obvizo.v2.data.ads.smartad.SmartAdItem;
import com.obvizo.v2.data.ads.swelen.SwelenItem;
import com.obvizo.v2.data.ads.widespace.WidespaceAdItem;
import com.obvizo.v2.utils.GBLog;

public class AdItem {

	private static final String TAG = AdItem.class.getSimpleName();
	
	/**
	 * Provider type read from the campaign; the ad managers switch on it and cast the item to the
	 * matching subclass.
	 */
	protected SettingsConstants.AdType mType;
    
    protected boolean hasBanner = false;
    protected boolean hasSplash = false;
    
    /**
     * The type is written to this instance's mType, not to the returned object, which is a new
     * subclass instance built from the same node.
     */
    protected AdItem getAdItemsWithJson(JsonNode campaign) {

        AdItem adItem = null;

        mType = readTypeFromJson(campaign);
        GBLog.d(TAG, "ad type = " + mType);
        switch (mType) {
            case INTERNAL:
                adItem = new InternalAdItem(campaign);
                break;
            case ADMOB:
                adItem = new AdmobAdItem(campaign);
                break;
            case SWELEN:
                adItem = new SwelenItem(campaign);
                break;
            case SMARTAD:
                adItem = new SmartAdItem(campaign);
                break;
            case DFP:
            	adItem = new DfpAdItem(campaign);
            	break;
            case MOBPARTNER :
            	adItem = new MobpartnerAdItem(campaign);
            	break;
            case MOBFOX :
            	adItem = new MobfoxAdItem(campaign);
            	break;
            case WIDESPACE:
                adItem = new WidespaceAdItem(campaign);
                break;
            case SMAATO:
                adItem = new SmaatoItem(campaign);
                break;
            // Any type without a case here yields null, which callers must handle.
            default:
                adItem = null;
                break;
        }
        return adItem;
    }

    private SettingsConstants.AdType readTypeFromJson(JsonNode campaign) {
        return Settings.getAdType(campaign, "type");
    }
}
