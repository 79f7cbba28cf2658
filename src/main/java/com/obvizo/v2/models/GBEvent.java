/*
 * Holds one event parsed from JSON or a Parcel and turns its dates into display strings. Time
 * formats switch between 12-hour and 24-hour style when Settings.getLang() is "us". getDates picks
 * one of three localized patterns: a start and an end on the same day, a span over different days,
 * or a single date. It fills the [DATE] and [HEURE] placeholders with replaceFirst in a fixed
 * order. Events sort by their date object, and getGroupDate moves past events under today's date
 * for grouping.
 */
package com.obvizo.v2.models;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class GBEvent extends GBItem implements Comparable<GBEvent>{
	/**
	 * JSON key names read by the JSON constructor.
	 */
	public static String EVENT_ADDRESS = "address";
	public static String EVENT_ALLDAY = "allDay";
	public static String EVENT_CONTENT = "content";
	public static String EVENT_ENDDATE = "endDate";
	public static String EVENT_LATITUDE = "latitude";
	public static String EVENT_LONGITUDE = "longitude";
	public static String EVENT_THUMBNAIL = "thumbnail";
	public static String EVENT_PHONENUMBER = "phoneNumber";	
	public static String EVENT_INFOSTRIP = "infosTrip";
	public static String EVENT_URL = "urlEvent";
	public static String EVENT_SORTDATE = "sortDate";
	
	/**
	 * Restores an event through the Parcel constructor; the data must follow writeToParcel's
	 * order.
	 */
	public static final Parcelable.Creator<GBEvent> CREATOR = new Parcelable.Creator<GBEvent>() {
		public GBEvent createFromParcel(Parcel in) {
			return new GBEvent(in);
		}

		public GBEvent[] newArray(int size) {
			return new GBEvent[size];
		}
	};
	private String address;
	private boolean allDay;
	private String content;
	private String endDate;
	private String latitude;
	private String longitude;
	private String thumbnail;
	private String phoneNumber;
	private String infosTrip;
	private String eventUrl;
	private String sortDate;
	private String pinIconUrl;
	private int pinIconColor;

	public GBEvent(JSONObject o) {
		super(o);
		address = o.optString(EVENT_ADDRESS, null);
		// allDay is true for a numeric 1 or a boolean true; any other value gives false.
		allDay = o.optInt(EVENT_ALLDAY) == 1 || o.optBoolean(EVENT_ALLDAY);
		content = o.optString(EVENT_CONTENT, null);
		endDate = o.optString(EVENT_ENDDATE, null);
		latitude = o.optString(EVENT_LATITUDE, null);
		longitude = o.optString(EVENT_LONGITUDE, null);
		thumbnail = o.optString(EVENT_THUMBNAIL, null);
		phoneNumber = o.optString(EVENT_PHONENUMBER, null);
		infosTrip = o.optString(EVENT_INFOSTRIP, null);
		eventUrl = o.optString(EVENT_URL, null);
		sortDate = o.optString(EVENT_SORTDATE, null);
		pinIconUrl = o.optString("pinIconUrl", null);
		// An absent, null or empty colour defaults to "transparent". Any other value goes to Color.parseColor,
		// which throws IllegalArgumentException for text it cannot parse.
		String colorString = o.isNull("pinIconColor") ? "transparent" : o.optString("pinIconColor", "transparent");
		if (colorString.length() == 0 || colorString.contentEquals("transparent")) {
			pinIconColor = Color.TRANSPARENT;
		} else {
			pinIconColor = Color.parseColor(colorString);
		}
	}

	protected GBEvent(Parcel in) {
		super(in);
	}

	/**
	 * Reads fields after the superclass part, in the same order writeToParcel writes them.
	 */
	@Override
	public void getFromParcel(Parcel in) {
		super.getFromParcel(in);
		address = in.readString();
		allDay = in.readByte() == 1;
		content = in.readString();
		endDate = in.readString();
		latitude = in.readString();
		longitude = in.readString();
		thumbnail = in.readString();
		phoneNumber = in.readString();
		infosTrip = in.readString();
		eventUrl = in.readString();
		sortDate = in.readString();
		pinIconUrl = in.readString();
		pinIconColor = in.readInt();
	}

	/**
	 * Any change to the field order here must be matched in getFromParcel.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(address);
		dest.writeByte((byte) (allDay ? 1 : 0));
		dest.writeString(content);
		dest.writeString(endDate);
		dest.writeString(latitude);
		dest.writeString(longitude);
		dest.writeString(thumbnail);
		dest.writeString(phoneNumber);
		dest.writeString(infosTrip);
		dest.writeString(eventUrl);
		dest.writeString(sortDate);
		dest.writeString(pinIconUrl);
		dest.writeInt(pinIconColor);
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Begins with the start time in 12-hour or 24-hour style. An all-day event drops the time: it
	 * shows only the address pattern, or an empty string when there is no address. A timed event
	 * with an address fills [ADDRESS] and [HOUR] into the event pattern, and without an address it
	 * returns the bare time.
	 */
	public String getSubtitle() {
		String subtitle;
		if("us".equals(Settings.getLang())){
			 subtitle = getFormattedDate(CommonConstants.DATE_OUTPUT_FORMATTER_hmmaa,getDate());
		} else {
			 subtitle = getFormattedDate(CommonConstants.DATE_OUTPUT_FORMATTER_HHmm,getDate());
		}
				
		if(allDay){
			if(address != null && address.length() > 0 ) {
				subtitle = Languages.getEventSubtitlePatternAdressOnly().replace("[ADDRESS]", address);
			} else {
				subtitle = "";
			}
		} else {
			if(address != null && address.length() > 0 ) {
				subtitle = Languages.getEventSubtitlePattern().replace("[ADDRESS]", address).replace("[HOUR]", subtitle);
			}
		}
		return subtitle;
	}

	public String getAddress() { return address; }
	
	@Override
	public int compareTo(GBEvent another) {
		return getDateObject().compareTo(another.getDateObject());
	}
	
	/**
	 * The start time and start date are always formatted; the end is used only when endDate is
	 * non-empty and its text differs from the start date text.
	 */
	public String getDates() {
		//Checking if time format (12-24h is US specific)"4:00PM" or "22:00"
		String startHour;
		if("us".equals(Settings.getLang())){
			startHour = getFormattedDate(CommonConstants.DATE_OUTPUT_FORMATTER_hmmaa,getDate());
		} else {
			startHour = getFormattedDate(CommonConstants.DATE_OUTPUT_FORMATTER_HHmm,getDate());
		}		
		
		String dates;
		String formattedStartDate = getLocalizedFormatter(getDate());
		
		 if (endDate != null && endDate.length() > 0 && !endDate.contentEquals(getDate())) {
			 
			String formattedEndDate = getLocalizedFormatter(endDate);
			
			//Same Checking if time format (12-24h is US specific)"4:00PM" or "22:00"
			String endHour;
			if("us".equals(Settings.getLang())){
				endHour = getFormattedDate(CommonConstants.DATE_OUTPUT_FORMATTER_hmmaa,endDate);
			} else {
				endHour = getFormattedDate(CommonConstants.DATE_OUTPUT_FORMATTER_HHmm,endDate);
			}	
			
			 // The end falls on the same formatted day, so the period pattern is used: the start
			 // fills the first date and hour, then the next remaining [HEURE] gets the end time.
			 if (formattedStartDate.equals(formattedEndDate)) {
				 //Same date, different time
				 dates = Languages.getEventPeriodePattern();
				 dates = replaceDateAndHour(dates, startHour, formattedStartDate);
				 dates = dates.replaceFirst("\\[HEURE\\]", endHour);
				 
			 } else {
				 //Different dates and time
				 dates = Languages.getEventPeriodesPattern();
				 // The order matters, because each call consumes the first remaining placeholders:
				 // the first call takes the start pair and the second call takes the end pair.
				 dates = replaceDateAndHour(dates, startHour, formattedStartDate);
				 dates = replaceDateAndHour(dates, endHour, formattedEndDate);
			 }

		 } else if (allDay) {
			 dates = formattedStartDate;
		 } else {
			 dates = Languages.getEventDatePattern();
			 dates = replaceDateAndHour(dates, startHour, formattedStartDate);
		 }
		return dates;
	}

	/**
	 * Picks one of the two CommonConstants date formats according to whether the language is "us".
	 */
	private String getLocalizedFormatter(String date) {
		return "us".equals(Settings.getLang())
				? (getFormattedDate(CommonConstants.DATE_OUTPUT_FORMATTER_EEEEMMMMddyy_EN, date))
					: (getFormattedDate(CommonConstants.DATE_OUTPUT_FORMATTER_EEEEddMMMMyy, date));
	}

	/**
	 * The first "[DATE] [HEURE]" sequence is replaced by the date alone, and then the next
	 * "[HEURE]" by the hour, e.g. "[DATE] [HEURE] at [HEURE]" with date D and hour H becomes "D at
	 * H".
	 */
	private String replaceDateAndHour(String dates, String startHour, String formattedStartDate) {
		return dates.replaceFirst("\\[DATE\\] \\[HEURE\\]", formattedStartDate).replaceFirst("\\[HEURE\\]", startHour);
	}

	public String getContent() {
		return content;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}
	
	/**
	 * Keeps digits only, so "+33 1 23" gives "tel:33123"; phoneNumber must be non-null here.
	 */
	public String getPhoneNumberUrl(){
		StringBuffer phoneNumberUrl = new StringBuffer("tel:");
		phoneNumberUrl.append(phoneNumber.replaceAll("\\D", ""));
		return phoneNumberUrl.toString();
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public boolean isAllDay() {
		return allDay;
	}

	public String getEndDate() {
		return endDate;
	}
	
	/**
	 * Return a standardize "when" representation for future events :
	 * Today, Tomorrow or for external days the day + localized date
	 */
	@SuppressWarnings("deprecation")
	public String getWhenString() {
		Date itemDate = getDateObject();
		Date currentDate = new Date();
		// "Tomorrow" is taken as exactly 24 hours from now.
		Date tomorrowsDate = new Date(currentDate.getTime()+ 1000*60*60*24);
		
		// Day of month, month and year are compared as one text in the local time zone: a match
		// with now gives the today label, a match with now plus a day gives the tomorrow label,
		// and anything else gives the localized date. A null date gives an empty string.
		return (itemDate == null) ? "" :
			/* Today */	String.format("%s %s %s", itemDate.getDate(), itemDate.getMonth(),itemDate.getYear()).contentEquals(String.format("%s %s %s", currentDate.getDate(),currentDate.getMonth(),currentDate.getYear())) ? Languages.getAgoToday() :
			/* Tomorrow */	String.format("%s %s %s", itemDate.getDate(), itemDate.getMonth(),itemDate.getYear()).contentEquals( String.format("%s %s %s", tomorrowsDate.getDate(),tomorrowsDate.getMonth(),tomorrowsDate.getYear())) ? Languages.getAgoTomorrow() :getLocalizedFormatter(getDate());
	}
	
	public String getEventUrl(){
		return eventUrl;
	}
	
	public String getSortDate(){
		// Falls back to the event's start date when the server sent no sort date.
		return (sortDate != null) ?  sortDate : getDate();
	}

	public String getGroupDate() {
		String groupDate = getSortDate();
		Date now = new Date();

		// A sort date earlier than the current moment is replaced by today's date as "yyyy-MM-dd",
		// so ongoing or past events are grouped under today.
		if (getDateObject(groupDate).before(now))
			groupDate = new SimpleDateFormat("yyyy'-'MM'-'dd").format(now);

		return groupDate;
	}
    public String getPinIconUrl() {
        return pinIconUrl;
    }

    public int getPinIconColor() {
        return pinIconColor;
    }

	@Override
	public GBItemType getItemType() {
		return GBItemType.EVENT;
	}
}
