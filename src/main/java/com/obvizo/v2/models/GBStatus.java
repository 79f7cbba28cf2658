/*
 * Keeps the plain text of a feed status, read from JSON and carried through a Parcel after the
 * parent item's fields.
 */
package com.obvizo.v2.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * Text status of a social feed (Facebook page post without link, photo or video).
 */
public class GBStatus extends GBItem {
	private static final long serialVersionUID = 1L;

	public static final Parcelable.Creator<GBStatus> CREATOR = new Parcelable.Creator<GBStatus>() {
		public GBStatus createFromParcel(Parcel in) {
			return new GBStatus(in);
		}

		public GBStatus[] newArray(int size) {
			return new GBStatus[size];
		}
	};

	private String content;

	public GBStatus(JSONObject o) {
		super(o);
		// A missing "content" key gives "", so items built from JSON never hold a null text.
		content = o.optString("content", "");
	}

	protected GBStatus(Parcel in) {
		super(in);
	}

	@Override
	public void getFromParcel(Parcel in) {
		super.getFromParcel(in);
		// Must read in the same order as writeToParcel writes; a mismatch would misread every
		// field that follows.
		content = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(content);
	}

	/** Text of the status. */
	public String getContent() {
		return content;
	}

	@Override
	public GBItemType getItemType() {
		return GBItemType.STATUS;
	}
}
