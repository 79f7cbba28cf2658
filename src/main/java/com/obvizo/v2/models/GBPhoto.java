package com.obvizo.v2.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Photo item (photo galleries, Instagram-like lists, Facebook photos). The picture comes in
 * several formats listed in "images": "original" for detail screens, "square" for grids and
 * "pinterest" (fixed width, free height) for the pinterest list.
 */
public class GBPhoto extends GBItem {
	private static final long serialVersionUID = 1L;

	public static final Parcelable.Creator<GBPhoto> CREATOR = new Parcelable.Creator<GBPhoto>() {
		public GBPhoto createFromParcel(Parcel in) {
			return new GBPhoto(in);
		}

		public GBPhoto[] newArray(int size) {
			return new GBPhoto[size];
		}
	};

	/** One format of the picture. */
	public static class GBPhotoImage implements Serializable {
		private static final long serialVersionUID = 1L;

		private String format;
		private String url;

		public GBPhotoImage(String format, String url) {
			this.format = format;
			this.url = url;
		}

		public String getUrl() {
			return url;
		}
	}

	private String content;
	private boolean commentsEnabled;
	private String commentsUrl;
	private String commentsPostUrl;
	private int nbComments;
	private List<GBPhotoImage> images;

	public GBPhoto(JSONObject o) {
		super(o);
		content = o.optString("content", "");
		commentsEnabled = o.optBoolean("commentsEnabled");
		commentsUrl = o.optString("commentsUrl", null);
		commentsPostUrl = o.optString("commentsPostUrl", null);
		nbComments = o.optInt("nbComments");
		// Entries that are not objects or have no url are skipped; a missing format counts as
		// "original".
		images = new ArrayList<GBPhotoImage>();
		// A missing or non-array "images" leaves the list empty, never null.
		JSONArray imgs = o.optJSONArray("images");
		if (imgs != null) {
			for (int i = 0; i < imgs.length(); i++) {
				JSONObject img = imgs.optJSONObject(i);
				if (img != null && img.optString("url", null) != null) {
					images.add(new GBPhotoImage(img.optString("format", "original"), img.optString("url")));
				}
			}
		}
	}

	protected GBPhoto(Parcel in) {
		super(in);
	}

	@Override
	public void getFromParcel(Parcel in) {
		super.getFromParcel(in);
		content = in.readString();
		commentsEnabled = in.readByte() == 1;
		commentsUrl = in.readString();
		commentsPostUrl = in.readString();
		nbComments = in.readInt();
		// Images travel as a count followed by format and url of each one.
		int size = in.readInt();
		// Must match writeToParcel: first the count, then a format and url pair for each image.
		images = new ArrayList<GBPhotoImage>(size);
		for (int i = 0; i < size; i++) {
			// Java evaluates arguments left to right, so the first string read is the format and
			// the second is the url.
			images.add(new GBPhotoImage(in.readString(), in.readString()));
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(content);
		dest.writeByte((byte) (commentsEnabled ? 1 : 0));
		dest.writeString(commentsUrl);
		dest.writeString(commentsPostUrl);
		dest.writeInt(nbComments);
		// The count goes first so getFromParcel knows how many pairs to read.
		dest.writeInt(images.size());
		for (GBPhotoImage image : images) {
			dest.writeString(image.format);
			dest.writeString(image.url);
		}
	}

	/** Caption of the photo. */
	public String getContent() {
		return content;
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

	/** Every format of the picture; never null. */
	public List<GBPhotoImage> getImages() {
		return images;
	}

	/**
	 * The full size picture: the "original" format, else the first one. Without any image, an
	 * image with a null url, so callers can still ask for its url.
	 */
	public GBPhotoImage getPhotoImage() {
		// Never returns null, so getUrlPhoto and the square and pinterest getters can call getUrl
		// directly.
		GBPhotoImage image = getImageWithFormat("original");
		if (image == null && !images.isEmpty()) {
			image = images.get(0);
		}
		// A fresh placeholder is built on each call when the list is empty.
		return image != null ? image : new GBPhotoImage("original", null);
	}

	/** The square thumbnail, else the full size picture. */
	public GBPhotoImage getPhotoImageSquare() {
		GBPhotoImage image = getImageWithFormat("square");
		return image != null ? image : getPhotoImage();
	}

	/** The picture for the pinterest list, else the full size picture. */
	public GBPhotoImage getPhotoImagePinterest() {
		GBPhotoImage image = getImageWithFormat("pinterest");
		return image != null ? image : getPhotoImage();
	}

	/** Url of the full size picture. */
	public String getUrlPhoto() {
		return getPhotoImage().getUrl();
	}

	private GBPhotoImage getImageWithFormat(String format) {
		for (GBPhotoImage image : images) {
			// Comparing from the argument side skips an image whose format is null. When several
			// images share a format, the first one wins.
			if (format.equals(image.format)) {
				return image;
			}
		}
		return null;
	}

	@Override
	public GBItemType getItemType() {
		return GBItemType.PHOTO;
	}
}
