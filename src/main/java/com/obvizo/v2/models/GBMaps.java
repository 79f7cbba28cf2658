package com.obvizo.v2.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.GBGeolocManager;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Place of a maps section: address, position, description and the filtering values the list
 * shows (e.g. {"type":"Restaurant"}).
 */
public class GBMaps extends GBItem {
	private static final long serialVersionUID = 1L;
	private static final String TAG = GBMaps.class.getSimpleName();

	public static final Parcelable.Creator<GBMaps> CREATOR = new Parcelable.Creator<GBMaps>() {
		public GBMaps createFromParcel(Parcel in) {
			return new GBMaps(in);
		}

		public GBMaps[] newArray(int size) {
			return new GBMaps[size];
		}
	};

	private String address;
	private String content;
	private String thumbnail;
	private String latitude;
	private String longitude;
	private boolean headline;
	// Kept as JSON text: a JSONObject is not Serializable and items go to the disk cache.
	private String filtering;
	private boolean commentsEnabled;
	private String commentsUrl;
	private String commentsPostUrl;
	private int nbComments;
	private String contentTemplate;

	public GBMaps(JSONObject o) {
		super(o);
		address = o.optString("address", "");
		content = o.optString("content", "");
		thumbnail = o.optString("thumbnail", null);
		latitude = o.optString("latitude", null);
		longitude = o.optString("longitude", null);
		headline = o.optBoolean("headline");
		JSONObject f = o.optJSONObject("filtering");
		// Null when "filtering" is missing or is not a JSON object.
		filtering = f != null ? f.toString() : null;
		commentsEnabled = o.optBoolean("commentsEnabled");
		commentsUrl = o.optString("commentsUrl", null);
		commentsPostUrl = o.optString("commentsPostUrl", null);
		nbComments = o.optInt("nbComments");
		contentTemplate = o.optString("contentTemplate", null);
		// A literal "null" is treated as an absent template, as for articles.
		if (contentTemplate != null && contentTemplate.contentEquals("null")) contentTemplate = null;
	}

	protected GBMaps(Parcel in) {
		super(in);
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them, after the base fields. A
	 * field added to one method must go at the same place in the other, or every later field is
	 * read wrong.
	 */
	@Override
	public void getFromParcel(Parcel in) {
		super.getFromParcel(in);
		address = in.readString();
		content = in.readString();
		thumbnail = in.readString();
		latitude = in.readString();
		longitude = in.readString();
		// Booleans travel as a byte, 1 for true and 0 for false.
		headline = in.readByte() == 1;
		filtering = in.readString();
		commentsEnabled = in.readByte() == 1;
		commentsUrl = in.readString();
		commentsPostUrl = in.readString();
		nbComments = in.readInt();
		contentTemplate = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(address);
		dest.writeString(content);
		dest.writeString(thumbnail);
		dest.writeString(latitude);
		dest.writeString(longitude);
		dest.writeByte((byte) (headline ? 1 : 0));
		dest.writeString(filtering);
		dest.writeByte((byte) (commentsEnabled ? 1 : 0));
		dest.writeString(commentsUrl);
		dest.writeString(commentsPostUrl);
		dest.writeInt(nbComments);
		dest.writeString(contentTemplate);
	}

	public String getAddress() {
		return address;
	}

	/** HTML description of the place. */
	public String getContent() {
		return content;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	/** True for a place the list highlights with a headline badge. */
	public boolean isHeadLine() {
		return headline;
	}

	/** The filtering values, e.g. {"type":"Restaurant"}; null when none. */
	public JSONObject getFiltering() {
		// A new object is parsed from the text on each call, so changes made to the returned
		// object are not kept.
		if (filtering == null) {
			return null;
		}
		try {
			return new JSONObject(filtering);
		} catch (JSONException e) {
			GBLog.e(TAG, "Unreadable filtering", e);
			return null;
		}
	}

	public boolean isCommentsEnabled() {
		return commentsEnabled;
	}

	public String getCommentsUrl() {
		return commentsUrl;
	}

	public String getCommentsPostUrl() {
		return commentsPostUrl;
	}

	public int getNbComments() {
		return nbComments;
	}

	/** Detail template of this place, e.g. "GBMapsContentTemplateTypeHTML"; null for the section's. */
	public String getContentTemplate() {
		return contentTemplate;
	}

	/**
	 * Distance from the last known position of the device, in the unit chosen in the settings
	 * (miles when "favorite_distance_unit_is_miles" is set, else Utils.useMilesByDefault()), e.g.
	 * "850 m", "3.2 km" or "2.0 mi". Null without a position or without coordinates.
	 */
	public String getDistanceString() {
		Location here = GBGeolocManager.getInstance().getLastLocation();
		if (here == null || latitude == null || longitude == null) {
			return null;
		}
		// distanceBetween writes the distance in meters into results[0].
		float[] results = new float[1];
		// Coordinates that do not parse as numbers give a null distance rather than an exception.
		try {
			Location.distanceBetween(here.getLatitude(), here.getLongitude(), Double.parseDouble(latitude), Double.parseDouble(longitude), results);
		} catch (NumberFormatException e) {
			return null;
		}
		float meters = results[0];
		SharedPreferences prefs = GBApplication.getAppContext().getSharedPreferences(GBApplication.getSandboxDirPrefix() + CommonConstants.STAT_SHARED_PREFERENCES, Context.MODE_PRIVATE);
		// The saved setting wins; the default applies only while nothing is saved.
		boolean miles = prefs.getBoolean("favorite_distance_unit_is_miles", Utils.useMilesByDefault());
		if (miles) {
			// Miles always get one decimal, even at short range. For example, 3218.7 m gives "2.0
			// mi" and 500 m gives "0.3 mi". The app locale sets the decimal separator.
			return String.format(CommonConstants.getAppLocale(), "%.1f mi", meters / 1609.344f);
		} else if (meters < 1000) {
			// Rounded to whole meters: 849.6 m gives "850 m". A value such as 999.6 m still reads
			// "1000 m".
			return String.format(CommonConstants.getAppLocale(), "%d m", Math.round(meters));
		}
		// For example, 3200 m gives "3.2 km".
		return String.format(CommonConstants.getAppLocale(), "%.1f km", meters / 1000f);
	}

	/**
	 * Replaces [CONTENT], [ADDRESS], [COMMENTS], [NBCOMMENTS] and [URL_ITEM], then the common tags.
	 */
	@Override
	public String replaceTagsInString(String s) {
		if (s == null) {
			return null;
		}
		// The tags of this item are replaced before the common ones, so a common tag inside the
		// inserted content or address is also replaced by super. A null field is inserted as "".
		s = s.replace("[CONTENT]", content != null ? content : "");
		s = s.replace("[ADDRESS]", address != null ? address : "");
		// [COMMENTS] and [NBCOMMENTS] both stand for the comment count, e.g. "0" when none is
		// given.
		s = s.replace("[COMMENTS]", String.valueOf(nbComments));
		s = s.replace("[NBCOMMENTS]", String.valueOf(nbComments));
		s = s.replace("[URL_ITEM]", getUrl() != null ? getUrl() : "");
		return super.replaceTagsInString(s);
	}

	@Override
	public GBItemType getItemType() {
		return GBItemType.MAPS;
	}
}
