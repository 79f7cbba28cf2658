package com.obvizo.v2.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * An image of an item's HTML content: its id (the id of the img element in the content) and its
 * url. Detail screens strip the url from the HTML and load the image themselves.
 */
public class GBItemPhoto implements Parcelable, Serializable {
	/**
	 * Changing this makes cached photos written with the old value unreadable by Java
	 * serialization.
	 */
	private static final long serialVersionUID = 1L;

	public static final Parcelable.Creator<GBItemPhoto> CREATOR = new Parcelable.Creator<GBItemPhoto>() {
		public GBItemPhoto createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so the id is read before the url, the order
			// writeToParcel wrote them in.
			return new GBItemPhoto(in.readString(), in.readString());
		}

		public GBItemPhoto[] newArray(int size) {
			return new GBItemPhoto[size];
		}
	};

	private String id;
	private String url;

	public GBItemPhoto(String id, String url) {
		this.id = id;
		this.url = url;
	}

	public String getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(url);
	}
}
