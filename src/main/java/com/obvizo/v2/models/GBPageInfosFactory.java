/*
 * Turns one JSON page-info object into the matching GBPageinfos subclass by reading its "type"
 * string and passing the whole object to that subclass's constructor. An unrecognised type is
 * logged as a warning and yields null, so callers must check the result. A missing "type" key
 * throws JSONException from getString.
 */
package com.obvizo.v2.models;

import com.obvizo.v2.utils.GBLog;

import org.json.JSONException;
import org.json.JSONObject;

public class GBPageInfosFactory {
    private static final String TAG = GBPageInfosFactory.class.getSimpleName();

    public static GBPageinfos createItem(JSONObject jsonItem) throws JSONException {

        String type = jsonItem.getString("type");

        GBPageinfos item = null;
        if(type.equals("facebook_page"))
            item = new GBFacebookPageinfo(jsonItem);
        else if (type.equals("soundcloud_artist"))
            item = new GBSoundCloudPageinfo(jsonItem);
            else if(type.equals("twitter"))
                item = new GBTwitterPageInfos(jsonItem);
        else
            GBLog.w(TAG, "Page info not handled (" + type + ")");
        if (item!=null)
            GBLog.d(TAG, item.toString());
        return item;
    }
}
