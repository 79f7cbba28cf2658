/*
 * Holds one article parsed from a server JSON object and carries it between Android components
 * through a Parcel. Fields are filled either by the JSON constructor or by getFromParcel, and
 * writeToParcel must write them in the order getFromParcel reads them. The getters add fallbacks
 * for thumbnails and a truncated summary. replaceTagsInString swaps article placeholders such as
 * [CONTENT] and [MAP] into a template before handing it to the superclass. formatSubtitle uses
 * that step to build a subtitle from a section-specific format or a general one.
 */
package com.obvizo.v2.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.utils.GBLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GBArticle extends GBItem {
	private static final String TAG = GBArticle.class.getSimpleName();

	/* Parcelable stuff */
	public static final Parcelable.Creator<GBArticle> CREATOR = new Parcelable.Creator<GBArticle>() {
		// Restores an article written by writeToParcel through the private Parcel constructor.
		public GBArticle createFromParcel(Parcel in) {
			return new GBArticle(in);
		}

		public GBArticle[] newArray(int size) {
			return new GBArticle[size];
		}
	};

	private GBArticle(Parcel in) {
		super(in);
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; the superclass part comes first
	 * in the Parcel, so super.getFromParcel must run before any read here.
	 */
	@Override
	public void getFromParcel(Parcel in) {
		super.getFromParcel(in);
		nbComments = in.readInt();
		commentsEnabled = in.readByte() == 1;
		commentsUrl = in.readString();
		commentsPostUrl = in.readString();
		// A size of -1 marks null content, and then content is left untouched; otherwise the array
		// is allocated with the written length so readByteArray gets a buffer that matches.
		int size = in.readInt();
		if (size >= 0) {
			byte[] b = new byte[size];
			in.readByteArray(b);
			content = new String(b);
		}
		thumbnail = in.readString();
		largeThumbnail = in.readString();
		originalThumbnail = in.readString();
		summary = in.readString();
		subtitle = in.readString();
		latitude = in.readString();
		longitude = in.readString();
		leadin = in.readString();
		isFeatured = in.readString();
		contentTemplate = in.readString();
		images = in.createTypedArrayList(GBItemPhoto.CREATOR);
		// Makes sure images is never null after unparcelling, even if a null list was written.
		if (images == null){
			images = new ArrayList<GBItemPhoto>();
		}
	}

	/**
	 * Any field added to the article must be written here and read in getFromParcel at the same
	 * position, or every later field is read wrongly.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(nbComments);
		dest.writeByte((byte) (commentsEnabled ? 1 : 0));
		dest.writeString(commentsUrl);
		dest.writeString(commentsPostUrl);
		// Content goes out as a length prefix plus raw bytes, e.g. "abc" writes 3 and then three
		// bytes, while null writes only -1 and no array.
		byte[] b = content != null ? content.getBytes() : null;
		dest.writeInt(b != null ? b.length : -1);
		if (b != null) dest.writeByteArray(b);
		dest.writeString(thumbnail);
		dest.writeString(largeThumbnail);
		dest.writeString(originalThumbnail);
		dest.writeString(summary);
		dest.writeString(subtitle);
		dest.writeString(latitude);
		dest.writeString(longitude);
		dest.writeString(leadin);
		dest.writeString(isFeatured);
		dest.writeString(contentTemplate);
		dest.writeTypedList(images);
	}

	private int nbComments;
	private boolean commentsEnabled;
	private String commentsUrl;
	private String commentsPostUrl;
	private String content;
	private String thumbnail;
	private String largeThumbnail;
	private String originalThumbnail;
	private String summary;
	private String subtitle;
	private String latitude;
	private String longitude;
	private String leadin;
	private String isFeatured;
	private String contentTemplate;
	private List<GBItemPhoto> images;
	
	/**
	 * Optional JSON keys fall back to null, 0 or false; only subtitle and leadin default to an
	 * empty string.
	 */
	public GBArticle(JSONObject o) {
		super(o);
		nbComments = o.optInt("nbcomments");
		commentsEnabled = o.optBoolean("commentsEnabled");
		commentsUrl = o.optString("commentsUrl", null);
		commentsPostUrl = o.optString("commentsPostUrl", null);
		content = o.optString("content", null);
		thumbnail = o.optString("thumbnail", null);
		largeThumbnail = o.optString("largeThumbnail", null);
		originalThumbnail = o.optString("originalThumbnail", null);
		summary = o.optString("summary", null);
		if (summary != null) {
			// Collapses every whitespace run into one space, e.g. "a\n\n  b" becomes "a b".
			summary = summary.replaceAll("\\s+", " ");
		}
		subtitle = o.optString("subtitle", "");
		latitude = o.optString("latitude", null);
		longitude = o.optString("longitude", null);
		leadin = o.optString("leadin", "");
		isFeatured = o.optString("isFeatured", null);
		contentTemplate = o.optString("contentTemplate", null);
		// A JSON null read by optString can come back as the text "null", so that text is turned
		// into a real null here.
		if (contentTemplate != null && contentTemplate.contentEquals("null")) contentTemplate = null;
		
		images = new ArrayList<GBItemPhoto>();
		// Array entries that are not JSON objects are skipped; an entry missing url or id still
		// yields a photo with a null value.
		JSONArray imgs = o.optJSONArray("images");
		if (imgs != null) {
			for (int i=0; i<imgs.length(); ++i) {
				JSONObject img = imgs.optJSONObject(i);
				if (img != null){
					String url = img.optString("url", null);
					String id = img.optString("id", null);
					images.add(new GBItemPhoto(id,url));
				}
			}
		}
	}
		
	public int getNbComments() {
		return nbComments;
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

	public String getContent() {
		return content;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	/**
	 * Falls back to the small thumbnail when no large one was sent.
	 */
	public String getLargeThumbnail() {
		return (largeThumbnail != null) ? largeThumbnail : thumbnail;
	}

	/**
	 * Falls back through the chain original, then large, then small thumbnail.
	 */
	public String getOriginalThumbnail() {
		return (originalThumbnail != null) ? originalThumbnail : getLargeThumbnail();
	}

	/**
	 * When the summary is at least cesureOffset characters long, it keeps the first cesureOffset -
	 * 1 characters and adds "...", e.g. "Hello world" with offset 6 gives "Hello...". Shorter
	 * summaries are returned whole. In both cases tabs and line breaks become spaces, and a null
	 * summary gives null.
	 */
	public String getSummaryWithCesure(int cesureOffset) {
		// Computing the cesure
		
		return (summary != null && summary.length() >= cesureOffset)
				? summary.substring(0, cesureOffset - 1).concat("...").replaceAll("[\\t\\n\\r]+"," ")
				: (summary != null ? summary.replaceAll("[\\t\\n\\r]+"," ") : null);
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}
	
	public String getLeadin() {
		return leadin;
	}
	
	public String getIsfeatured() {
		return isFeatured;
	}
	
	public String getContentTemplate() {
		return contentTemplate;
	}
	
	public List<GBItemPhoto> getImages() {
		return images;
	}
	
	/**
	 * The coordinates count as valid when both are present and not both the text "0": "0" with
	 * "2.35" passes, "0" with "0" fails. The check compares text, so "0.0" is not treated as zero.
	 */
	public boolean hasValidCoordinates() {
		return latitude != null && longitude != null && (!latitude.contentEquals("0") || !longitude.contentEquals("0"));
	}
	
	/**
	 * Each step replaces every occurrence of its tag; [COMMENTS] and [NBCOMMENTS] both receive the
	 * comment count. If any step throws, the message is logged, the later tags stay in place, and
	 * the partly replaced string still goes to the superclass. One example is a null getter value
	 * passed to String.replace.
	 */
	@Override
	public String replaceTagsInString(String s) {
		try {
			s = s.replace("[CONTENT]", getContent());
			s = s.replace("[COMMENTS]", String.valueOf(nbComments));
			s = s.replace("[NBCOMMENTS]", String.valueOf(nbComments));
			s = s.replace("[URL_ITEM]", getUrl());
			s = s.replace("[SUBTITLE]", getSubtitle());
			s = s.replace("[LEADIN]", getLeadin());
			if (hasValidCoordinates()) {
				// With valid coordinates, [MAP] becomes a link to a map at that point, wrapping a
				// 600x300 static map image with a red marker at zoom 15.
				s = s.replace("[MAP]", "<a href=\"http://maps.google.com/maps?ll="+ getLatitude() +","+ getLongitude() +"&q="+ getLatitude() +","+ getLongitude() +"\"><img src=\"http://maps.googleapis.com/maps/api/staticmap?center="+ getLatitude() +","+ getLongitude() +"&markers=color:red%7C"+ getLatitude() +","+ getLongitude() +"&zoom=15&size=600x300&maptype=roadmap&sensor=false\"></img></a>");
			} else {
				s = s.replace("[MAP]", "");
			}
		} catch (Exception e) {
			GBLog.important(TAG, e.getMessage());
		}
		return super.replaceTagsInString(s);
	};
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Format subtitle for this article, regarding the current settings
	 * @param sectionId
	 * @return the formatted Subtitle
	 */
	public String formatSubtitle(String sectionId) {
		String subtitleFormat = null;

		// First, let's try to get the section specific format from Gbsettings
		subtitleFormat = Settings.getGbsettingsSectionsInfoscontenttype(sectionId,
				Settings.getGbsettingsArticleinfoscontenttype());

		// If section format is undefined then the general format should be used
		if (subtitleFormat == null)
			subtitleFormat = Languages.getArticleSubtitle();

		// The chosen format passes through replaceTagsInString, so both article tags and
		// superclass tags are filled in.
		return replaceTagsInString(subtitleFormat);
	}

	@Override
	public GBItemType getItemType() {
		return GBItemType.ARTICLE;
	}
}
