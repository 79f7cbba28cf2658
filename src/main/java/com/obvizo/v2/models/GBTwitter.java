package com.obvizo.v2.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.obvizo.v2.CommonConstants;

import java.util.Date;

import org.json.JSONObject;

/**
 * Tweet of a Twitter timeline. Its id is "tweet" followed by the tweet id on Twitter, which
 * getUnformattedId returns (used to retweet).
 */
public class GBTwitter extends GBItem {
	private static final long serialVersionUID = 1L;

	public static final Parcelable.Creator<GBTwitter> CREATOR = new Parcelable.Creator<GBTwitter>() {
		public GBTwitter createFromParcel(Parcel in) {
			return new GBTwitter(in);
		}

		public GBTwitter[] newArray(int size) {
			return new GBTwitter[size];
		}
	};

	private String content;
	private String authorAccount;
	private String thumbnail;
	private String largeThumbnail;

	public GBTwitter(JSONObject o) {
		super(o);
		content = o.optString("content", "");
		authorAccount = o.optString("authorAccount", null);
		thumbnail = o.optString("thumbnail", null);
		largeThumbnail = o.optString("largeThumbnail", null);
	}

	protected GBTwitter(Parcel in) {
		super(in);
	}

	/**
	 * Same field order as writeToParcel, after the base fields.
	 */
	@Override
	public void getFromParcel(Parcel in) {
		super.getFromParcel(in);
		content = in.readString();
		authorAccount = in.readString();
		thumbnail = in.readString();
		largeThumbnail = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(content);
		dest.writeString(authorAccount);
		dest.writeString(thumbnail);
		dest.writeString(largeThumbnail);
	}

	/** Text of the tweet. */
	public String getContent() {
		return content;
	}

	/**
	 * Screen name of the author with its "@", e.g. "@obvizo", ready to start a reply; "" when not
	 * given.
	 */
	public String getAuthorAccount() {
		// A missing or empty account gives "", never a lone "@".
		if (authorAccount == null || authorAccount.length() == 0) {
			return "";
		}
		// "obvizo" becomes "@obvizo"; a name already starting with "@" is kept as it is.
		return authorAccount.startsWith("@") ? authorAccount : "@" + authorAccount;
	}

	/** Profile picture of the author. */
	public String getThumbnail() {
		return thumbnail;
	}

	/** Bigger profile picture of the author, else the normal one. */
	public String getLargeThumbnail() {
		return largeThumbnail != null ? largeThumbnail : thumbnail;
	}

	/**
	 * Short age of the tweet: "42s", "5m", "3h" or "2d" up to a week, then the day and month,
	 * e.g. "02 November". "" without a readable date.
	 */
	public String getNewAgoString() {
		Date d = getDateObject();
		if (d == null) {
			return "";
		}
		// A date in the future, e.g. from a clock gap, is clamped to "0s".
		long seconds = Math.max(0, (System.currentTimeMillis() - d.getTime()) / 1000);
		if (seconds < 60) {
			return seconds + "s";
		} else if (seconds < 3600) {
			// Integer division truncates: 119 s gives "1m".
			return (seconds / 60) + "m";
		} else if (seconds < 86400) {
			// For example, 5400 s gives "1h".
			return (seconds / 3600) + "h";
		} else if (seconds < 7 * 86400) {
			// Up to 6 days 23 h 59 min this reads "6d"; from exactly 7 days the date is shown
			// instead.
			return (seconds / 86400) + "d";
		}
		return getFormattedDate(CommonConstants.DATE_OUTPUT_FORMATTER_ddMMMM, getDate());
	}

	@Override
	public GBItemType getItemType() {
		return GBItemType.TWITTER;
	}
}
