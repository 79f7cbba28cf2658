/*
 * Twitter page-info model that adds profile fields on top of the shared GBPageinfos fields. The
 * base constructor runs first, then this class reads its own keys. Counts are kept as strings and
 * formatted for the app locale only when a getter is called.
 */
package com.obvizo.v2.models;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.utils.GBLog;

import java.text.NumberFormat;

import org.json.JSONObject;

public class GBTwitterPageInfos extends GBPageinfos {

	private static final String TAG = GBTwitterPageInfos.class.getSimpleName();
	
	private String bannerImage;
	private String bio; 
	private String fullname; 
	private String nbFollowers;
	private String nbFollowings;
	private String nbTweets;
	private String screenName;
	private String thumbnail;
	private String thumbnailLarge;
	/**
	 * Hides the inherited protected id, so code in this class sees the value read here with
	 * optString.
	 */
	private String id;

	public GBTwitterPageInfos(JSONObject jsonItem) {
		super(jsonItem);

		try{
			this.bannerImage = jsonItem.optString("bannerImage",null);
			this.bio = jsonItem.optString("bio",null);
			this.fullname = jsonItem.optString("fullname",null);
			// optInt returns 0 for a missing or non-numeric key, so each count string is at least
			// "0" and never null.
			this.nbFollowers = String.valueOf(jsonItem.optInt("nbFollowers"));
			this.nbFollowings =String.valueOf(jsonItem.optInt("nbFollowings"));
			this.nbTweets = String.valueOf(jsonItem.optInt("nbTweets"));
			// The JSON key uses an underscore here ("screen_name"), unlike the other keys.
			this.screenName = jsonItem.optString("screen_name",null);
			this.thumbnail = jsonItem.optString("thumbnail",null);
			this.thumbnailLarge = jsonItem.optString("thumbnailLarge",null);
			this.id = jsonItem.optString("id",null);
		}catch(Exception j){
			GBLog.e(TAG, "Error while parsing JSON",j);
		}
	}
	
	public String getBannerImage() {
		return bannerImage;
	}

	public String getBio() {
		return bio;
	}
	
	public String getFullName(){
		return fullname;
	}
	
	/**
	 * Parses the stored string and formats it with a NumberFormat for the app locale, for example
	 * "12345" becomes "12,345" in an English locale. If parsing or formatting throws, the raw
	 * stored string is returned instead.
	 */
	public String getNbFollowers(){
		String formattedData;
		try{
			formattedData = NumberFormat.getInstance(CommonConstants.getAppLocale()).format(Integer.parseInt(nbFollowers));
		}catch(Exception e){
			GBLog.e(TAG,"problem in getting nbTweets with locale",e);
			formattedData = nbFollowers;
		}
		return formattedData;
	}
	
	public String getNbFollowing(){
		String formattedData;
		try{
			formattedData = NumberFormat.getInstance(CommonConstants.getAppLocale()).format(Integer.parseInt(nbFollowings));
		}catch(Exception e){
			GBLog.e(TAG,"problem in getting nbTweets with locale",e);
			formattedData = nbFollowings;
		}
		return formattedData;
	}
	
	public String getNbTweets(){
		String formattedData;
		try{
			formattedData = NumberFormat.getInstance(CommonConstants.getAppLocale()).format(Integer.parseInt(nbTweets));
		}catch(Exception e){
			GBLog.e(TAG,"problem in getting nbTweets with locale",e);
			formattedData = nbTweets;
		}
		return formattedData;
	}
	
	public String getScreenName(){
		return screenName;
	}
	
	//get large thumbnail
	public String getLargethumbnail(){
		return thumbnailLarge;
	}


}
