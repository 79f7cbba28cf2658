package com.obvizo.v2.models;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateUtils;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.utils.GBLog;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

import org.json.JSONObject;

/**
 * Common part of every content item of a feed: id, type, title, url, date and author. Items travel
 * between screens as Parcelables and are stored in the disk cache with Java serialization, so
 * every subclass field must be Serializable too.
 *
 * Subclasses built from a Parcel get their fields from getFromParcel, which runs inside this
 * constructor: their fields must not have initializers, or those would overwrite the read values.
 */
public abstract class GBItem implements Parcelable, Serializable {
	/**
	 * Changing this makes every item already in the disk cache unreadable by Java serialization.
	 */
	private static final long serialVersionUID = 1L;
	private static final String TAG = GBItem.class.getSimpleName();

	/** Kind of model, used where a switch on the concrete class is needed. */
	public static enum GBItemType {
		ARTICLE, PHOTO, SOUND, VIDEO, LINK, EVENT, STATUS, COMMENT, TWITTER, MAPS, SOUNDCLOUD
	}

	private String id;
	private String type;
	private String subtype;
	private String title;
	private String url;
	private String date;
	private String author;
	// App indexing address of the item shown, set by the detail screens; not kept in caches.
	private transient String appUri;

	public GBItem(JSONObject o) {
		// A numeric id is kept as its text, e.g. 42 becomes "42".
		id = o.optString("id", null);
		type = o.optString("type", "");
		// Subtype and title default to "" so callers can compare or display them directly.
		subtype = o.optString("subtype", "");
		title = o.optString("title", "");
		// Url, date and author stay null when absent, unlike type, subtype and title.
		url = o.optString("url", null);
		date = o.optString("date", null);
		author = o.optString("author", null);
	}

	protected GBItem(Parcel in) {
		// Runs the subclass override, so subclass fields are read here, before the subclass
		// constructor body.
		getFromParcel(in);
	}

	/**
	 * Reads the fields in the order writeToParcel wrote them. Subclasses call it first, then read
	 * their own fields.
	 */
	public void getFromParcel(Parcel in) {
		// Must read in exactly the order writeToParcel writes; a new field goes at the same
		// position in both methods.
		id = in.readString();
		type = in.readString();
		subtype = in.readString();
		title = in.readString();
		url = in.readString();
		date = in.readString();
		author = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(type);
		dest.writeString(subtype);
		dest.writeString(title);
		dest.writeString(url);
		dest.writeString(date);
		dest.writeString(author);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public abstract GBItemType getItemType();

	/** The id as sent, e.g. "article42"; unique across all feeds. */
	public String getId() {
		return id;
	}

	/**
	 * The id without its leading type, e.g. "tweet123" of type "tweet" gives "123": the id of the
	 * object on its own service (tweet id, YouTube video id...). Ids not starting with the type are
	 * returned unchanged.
	 */
	public String getUnformattedId() {
		// A null id gives null; an empty type leaves the id unchanged.
		if (id != null && type != null && type.length() > 0 && id.startsWith(type)) {
			return id.substring(type.length());
		}
		return id;
	}

	/** The "type" of the feed item, e.g. "article", "photo", "tweet". */
	public String getType() {
		return type;
	}

	/** Origin of the item inside its type, e.g. "Youtube" for a video; "" when not given. */
	public String getSubtype() {
		return subtype;
	}

	public String getTitle() {
		return title;
	}

	/** Web address of the item, used to share it. */
	public String getUrl() {
		return url;
	}

	/** The date text as sent by the server. */
	public String getDate() {
		return date;
	}

	public String getAuthor() {
		return author;
	}

	/**
	 * Builds the app indexing address of the item for the section showing it, e.g.
	 * "android-app://com.obvizo.lifeinsideuk2/<scheme>/article/12/42/" for item "article42" of
	 * section 12; GBLinksManager opens the matching deep link.
	 */
	public void setAppURI(String sectionId) {
		appUri = String.format(CommonConstants.APP_ARTICLE_INDEXING_URI, sectionId, getUnformattedId());
	}

	/** The address built by setAppURI, or null before it was called. */
	public Uri getAppURI() {
		// Also null after unparcelling or reading from the cache, because appUri is neither
		// parcelled nor serialized.
		return appUri != null ? Uri.parse(appUri) : null;
	}

	public Date getDateObject() {
		return getDateObject(date);
	}

	/**
	 * Parses a date with each of CommonConstants.FORMATERS in turn, e.g.
	 * "2026-11-02T10:00:00+0000", "2026-11-02 10:00:00" or "2026-11-02". A text of digits only is
	 * read as seconds since 1970. Returns null for a null or unreadable date.
	 */
	public Date getDateObject(String pDate) {
		if (pDate == null || pDate.length() == 0) {
			return null;
		}
		// Seconds are turned into milliseconds, e.g. "60" gives 60000 ms after 1970.
		if (pDate.matches("\\d+")) {
			return new Date(Long.parseLong(pDate) * 1000L);
		}
		// The first format that parses wins; DateFormat.parse ignores trailing text, so a
		// date-only format placed first would accept "2026-11-02 10:00:00" and drop the hour.
		for (CommonConstants.CommonFormater formater : CommonConstants.FORMATERS) {
			DateFormat f = formater.getDateFormat();
			try {
				// The formats are shared between threads, and SimpleDateFormat is not thread safe.
				synchronized (f) {
					return f.parse(pDate);
				}
			} catch (ParseException e) {
				// Tries the next format
			}
		}
		GBLog.w(TAG, "Unreadable date " + pDate);
		return null;
	}

	/**
	 * Formats a date text with the given output format; "" when the date cannot be read.
	 */
	public String getFormattedDate(CommonConstants.CommonFormater formater, String pDate) {
		Date d = getDateObject(pDate);
		if (d == null) {
			return "";
		}
		DateFormat f = formater.getDateFormat();
		synchronized (f) {
			return f.format(d);
		}
	}

	/**
	 * Relative age of the item in the device language, e.g. "5 minutes ago" or "2 days ago"; ""
	 * without a readable date.
	 */
	public String getAgoString() {
		Date d = getDateObject();
		if (d == null) {
			return "";
		}
		// The smallest unit shown is the minute.
		return DateUtils.getRelativeTimeSpanString(d.getTime(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
	}

	/**
	 * Publication date with the app's configured date format (the one of the [DATE] tag).
	 */
	public String getPostedOnString() {
		return getFormattedDate(CommonConstants.DateTag.DATE.formater, date);
	}

	/**
	 * Replaces the common tags of a template: [TITLE], [AUTHOR] and the date tags of
	 * CommonConstants.DateTag ([DATE], [HOUR], [HEURE], [DATETXT1] to [DATETXT8]), each formatted
	 * from the item date. Subclasses replace their own tags and then call this one.
	 */
	public String replaceTagsInString(String s) {
		if (s == null) {
			return null;
		}
		// A missing title or author empties the tag rather than leaving it in the text.
		s = s.replace("[TITLE]", title != null ? title : "");
		s = s.replace("[AUTHOR]", author != null ? author : "");
		for (CommonConstants.DateTag tag : CommonConstants.DateTag.values()) {
			// Skips the date parsing for tags the template lacks; an unreadable date replaces each
			// tag with "".
			if (s.contains(tag.tag)) {
				s = s.replace(tag.tag, getFormattedDate(tag.formater, date));
			}
		}
		return s;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + id + ", " + title + "]";
	}
}
