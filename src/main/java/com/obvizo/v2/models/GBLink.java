package com.obvizo.v2.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * Shared link of a social feed (Facebook page): the author's message, the link target with its
 * description and preview picture.
 */
public class GBLink extends GBItem {
	private static final long serialVersionUID = 1L;

	public static final Parcelable.Creator<GBLink> CREATOR = new Parcelable.Creator<GBLink>() {
		public GBLink createFromParcel(Parcel in) {
			return new GBLink(in);
		}

		public GBLink[] newArray(int size) {
			return new GBLink[size];
		}
	};

	private String content;
	private String description;
	private String link;
	private String thumbnail;

	public GBLink(JSONObject o) {
		super(o);
		// Content and description default to "", but link and thumbnail stay null when absent, so
		// callers must check those two for null.
		content = o.optString("content", "");
		description = o.optString("description", "");
		link = o.optString("link", null);
		thumbnail = o.optString("thumbnail", null);
	}

	/**
	 * The fields below are read by getFromParcel, which GBItem's constructor runs; giving them
	 * initializers would overwrite the read values.
	 */
	protected GBLink(Parcel in) {
		super(in);
	}

	@Override
	public void getFromParcel(Parcel in) {
		super.getFromParcel(in);
		// Same order as writeToParcel, after GBItem's own fields; a new field goes at the same
		// position in both.
		content = in.readString();
		description = in.readString();
		link = in.readString();
		thumbnail = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(content);
		dest.writeString(description);
		dest.writeString(link);
		dest.writeString(thumbnail);
	}

	/** Message posted with the link. */
	public String getContent() {
		return content;
	}

	/** Description of the linked page. */
	public String getDescription() {
		return description;
	}

	/** Address the link points to. */
	public String getLink() {
		return link;
	}

	/** Preview picture of the linked page. */
	public String getThumbnail() {
		return thumbnail;
	}

	@Override
	public GBItemType getItemType() {
		return GBItemType.LINK;
	}
}
