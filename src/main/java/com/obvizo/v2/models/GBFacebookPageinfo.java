/*
 * Reads the fields of a Facebook page info block from JSON on top of the GBPageinfos base, with
 * getters for the content, cover, like count, thumbnail, URL scheme and categories.
 */
package com.obvizo.v2.models;

import com.obvizo.v2.utils.GBLog;

import org.json.JSONObject;

public class GBFacebookPageinfo extends GBPageinfos {
	private static final String TAG = GBFacebookPageinfo.class.getSimpleName();
	private String content;
	private String cover;
	private String founded;
	private int nbLikes;
	private String thumbnail;
	private String tokenMessage;
	private String tokenToken;
	private String urlScheme;
	protected String categories;

	public GBFacebookPageinfo(JSONObject o) {
		super(o);
		// Absent keys yield null or 0 rather than throwing; if an exception is raised anyway, it
		// is logged and the fields not yet assigned keep their defaults.
		try {
			content = o.optString("content", null);
			cover = o.optString("cover", null);
			founded = o.optString("founded", null);
			nbLikes = o.optInt("nbLikes");
			thumbnail = o.optString("thumbnail", null);
			tokenMessage = o.optString("tokenMessage", null);
			tokenToken = o.optString("tokenToken", null);
			urlScheme = o.optString("urlScheme", null);
			categories = o.optString("categories", null);
		} catch (Exception e) {
			GBLog.e(TAG, "Error while parsing JSON", e);
		}
	}

	public String getContent() 		{ 	return content; 	}
	public String getCover() 		{ 	return cover; 	}
	public int getNbLikes() 	{	return nbLikes; 	}
	public String getThumbnail() 	{ 	return thumbnail; 	}
	public String getUrlScheme() 	{	return urlScheme; 	}
	public String getCategories() {	return categories;	}

}
