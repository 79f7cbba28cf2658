package com.obvizo.v2.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.obvizo.v2.CommonConstants;

import org.json.JSONObject;

/**
 * Comment of an item, as listed by the item's comments url.
 */
public class GBComment extends GBItem {
	private static final long serialVersionUID = 1L;

	public static final Parcelable.Creator<GBComment> CREATOR = new Parcelable.Creator<GBComment>() {
		public GBComment createFromParcel(Parcel in) {
			return new GBComment(in);
		}

		public GBComment[] newArray(int size) {
			return new GBComment[size];
		}
	};

	private String content;

	public GBComment(JSONObject o) {
		super(o);
		content = o.optString("content", "");
	}

	/**
	 * Content is read by the getFromParcel override, which GBItem's constructor runs, so the field
	 * must keep no initializer.
	 */
	protected GBComment(Parcel in) {
		super(in);
	}

	@Override
	public void getFromParcel(Parcel in) {
		super.getFromParcel(in);
		content = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(content);
	}

	/** Text of the comment. */
	public String getContent() {
		return content;
	}

	/**
	 * Date and hour of the comment with the app's configured formats (those of the [DATE] and
	 * [HOUR] tags), e.g. "02/11/2026 10:00"; "" without a readable date.
	 */
	public String getFormattedDate() {
		String day = getFormattedDate(CommonConstants.DateTag.DATE.formater, getDate());
		String hour = getFormattedDate(CommonConstants.DateTag.HOUR.formater, getDate());
		// Trim drops the space when one part is "", e.g. "02/11/2026" with no hour format output;
		// an unreadable date gives "".
		return (day + " " + hour).trim();
	}

	@Override
	public GBItemType getItemType() {
		return GBItemType.COMMENT;
	}
}
