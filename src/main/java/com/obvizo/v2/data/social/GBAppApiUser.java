package com.obvizo.v2.data.social;

import com.obvizo.v2.utils.Utils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * The app's own account user (user API), one shared instance. GBApiUserManager fills it from the
 * server's "user" object and saves it to disk with Java serialization.
 *
 * "user" object layout: {"userId": "...", "hasPassword": true, "displayName": "...",
 * "description": "...", "location": "...", "profilePictureUrl": "...",
 * "intern": {"<field id>": "<value>"}, "socialAccountsUrl": {"<service>": "<url>"}}.
 * The attributes may also sit in a nested "attribs" object, as the requests send them.
 */
public class GBAppApiUser implements Serializable {
	/**
	 * Fixed so cached users stay readable; changing it makes existing cache files fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private static GBAppApiUser mInstance = null;

	private String mGBUserId;
	private boolean mHasPassword;
	private String mDisplayName;
	private String mDescription;
	private String mLocation;
	private String mProfilePictureUrl;
	private HashMap<String, String> mInternAttribs = new HashMap<String, String>();
	private HashMap<String, String> mSocialAccountsUrl = new HashMap<String, String>();

	public static synchronized GBAppApiUser instance() {
		if (mInstance == null) {
			mInstance = new GBAppApiUser();
		}
		return mInstance;
	}

	/** A user without id cannot be used against the API. */
	public boolean isValid() {
		return Utils.isStringValid(mGBUserId);
	}

	/** Copies a user read back from the disk cache into the shared instance. */
	public synchronized void restoreFromCache(GBAppApiUser user) {
		mGBUserId = user.mGBUserId;
		mHasPassword = user.mHasPassword;
		mDisplayName = user.mDisplayName;
		mDescription = user.mDescription;
		mLocation = user.mLocation;
		mProfilePictureUrl = user.mProfilePictureUrl;
		// Null maps from a cached user become empty ones, so the getters never meet null. Copying
		// keeps later changes to the cached object out of the shared instance.
		mInternAttribs = user.mInternAttribs != null ? new HashMap<String, String>(user.mInternAttribs) : new HashMap<String, String>();
		mSocialAccountsUrl = user.mSocialAccountsUrl != null ? new HashMap<String, String>(user.mSocialAccountsUrl) : new HashMap<String, String>();
	}

	/**
	 * Replaces the user with the server's "user" object. A missing user id throws an
	 * IllegalArgumentException and leaves the user unchanged.
	 */
	public synchronized void refreshUserFromJson(JSONObject json) {
		String userId = optString(json, "userId");
		if (userId == null)
			userId = optString(json, "id");
		// Checked before any field is written, so a throw leaves the previous user whole.
		if (!Utils.isStringValid(userId))
			throw new IllegalArgumentException("user json without userId");

		JSONObject attribs = json.optJSONObject("attribs");
		// Flat layout: the attributes sit in the user object itself.
		if (attribs == null)
			attribs = json;

		mGBUserId = userId;
		// hasPassword is always read from the top level, even when the attributes are nested.
		mHasPassword = json.optBoolean("hasPassword", false);
		mDisplayName = optString(attribs, "displayName");
		mDescription = optString(attribs, "description");
		mLocation = optString(attribs, "location");
		mProfilePictureUrl = optString(attribs, "profilePictureUrl");
		mInternAttribs = toMap(attribs.optJSONObject("intern"));
		mSocialAccountsUrl = toMap(attribs.optJSONObject("socialAccountsUrl"));
	}

	/** Back to a logged out, empty user. */
	public synchronized void resetUser() {
		mGBUserId = null;
		mHasPassword = false;
		mDisplayName = null;
		mDescription = null;
		mLocation = null;
		mProfilePictureUrl = null;
		mInternAttribs = new HashMap<String, String>();
		mSocialAccountsUrl = new HashMap<String, String>();
	}

	public String getGBUserId() {
		return mGBUserId;
	}

	/** False for users created through a social login, who have no password yet. */
	public boolean hasPassword() {
		return mHasPassword;
	}

	public String getDisplayName() {
		return mDisplayName;
	}

	public String getDescription() {
		return mDescription;
	}

	/** Null when the user has no stored location. */
	public String getLocation() {
		return mLocation;
	}

	public String getProfilePictureUrl() {
		return mProfilePictureUrl;
	}

	public void setProfilePictureUrl(String url) {
		mProfilePictureUrl = url;
	}

	/** Value of a custom profile field, or null. */
	public synchronized String getInternAttribWithId(String fieldId) {
		return fieldId == null ? null : mInternAttribs.get(fieldId);
	}

	/** The user's page on a social service ("facebook", "twitter"...), or null. */
	public synchronized String getAccountUrlWithSocialService(String socialService) {
		return socialService == null ? null : mSocialAccountsUrl.get(socialService);
	}

	/** Null for a missing or JSON null value. */
	private static String optString(JSONObject o, String key) {
		// org.json's optString returns the text "null" for a JSON null, hence the isNull check.
		// Numbers and booleans come back as text, e.g. 42 as "42".
		return o.isNull(key) ? null : o.optString(key, null);
	}

	private static HashMap<String, String> toMap(JSONObject o) {
		HashMap<String, String> map = new HashMap<String, String>();
		if (o != null) {
			for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
				String key = keys.next();
				String value = optString(o, key);
				// Null and JSON null values are skipped, so the maps never hold null.
				if (value != null)
					map.put(key, value);
			}
		}
		return map;
	}
}
