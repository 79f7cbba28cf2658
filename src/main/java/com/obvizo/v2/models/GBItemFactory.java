package com.obvizo.v2.models;

import com.obvizo.v2.utils.GBLog;

import org.json.JSONObject;

/**
 * Builds the model of a feed item from its "type" field.
 */
public class GBItemFactory {
	private static final String TAG = GBItemFactory.class.getSimpleName();

	/**
	 * Types: "article", "photo", "sound", "video", "link", "status", "event", "comment", "tweet",
	 * "maps" and "soundcloud_track". Returns null for an unknown or missing type, and for an item
	 * whose fields cannot be read (the error is logged), so one bad item does not spoil a feed.
	 */
	public static GBItem createItem(JSONObject jsonItem) {
		// A missing type gives "", which matches no branch below, so the item is logged and null
		// is returned.
		String type = jsonItem.optString("type", "");
		GBItem item = null;
		try {
			// Comparisons are case sensitive: "Article" is not handled, and the feed names "tweet"
			// and "soundcloud_track" map to GBTwitter and GBSoundCloud.
			if (type.equals("article"))
				item = new GBArticle(jsonItem);
			else if (type.equals("photo"))
				item = new GBPhoto(jsonItem);
			else if (type.equals("sound"))
				item = new GBSound(jsonItem);
			else if (type.equals("video"))
				item = new GBVideo(jsonItem);
			else if (type.equals("link"))
				item = new GBLink(jsonItem);
			else if (type.equals("status"))
				item = new GBStatus(jsonItem);
			else if (type.equals("event"))
				item = new GBEvent(jsonItem);
			else if (type.equals("comment"))
				item = new GBComment(jsonItem);
			else if (type.equals("tweet"))
				item = new GBTwitter(jsonItem);
			else if (type.equals("maps"))
				item = new GBMaps(jsonItem);
			else if (type.equals("soundcloud_track"))
				item = new GBSoundCloud(jsonItem);
			else
				GBLog.w(TAG, "Item not handled (" + type + ")");
		} catch (Exception e) {
			GBLog.e(TAG, "Item of type " + type + " impossible to read", e);
			// Any exception thrown by a constructor ends here; callers have to skip null items.
			item = null;
		}
		return item;
	}
}
