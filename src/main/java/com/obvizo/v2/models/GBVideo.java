/*
 * Video item model that extends GBItem with comment, counter, thumbnail and playback URL fields.
 * The JSON constructor fills these fields, including a nested "videoUrls" object. getFromParcel
 * and writeToParcel move them through an Android Parcel in one fixed order. replaceTagsInString
 * turns a template into display text, with tags such as [DURATION], [VIEWS] and [EMBEDHTML] filled
 * by the duration, view-count and embed helpers.
 */
package com.obvizo.v2.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;

import java.text.DateFormat;
import java.util.Date;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class GBVideo extends GBItem {

	private boolean commentsEnabled;
	private String commentsUrl;
	private String commentsPostUrl;
	private String content;
	private int length;
	private int nbComments;
	private int nbRatings;
	private int nbViews;
    private int nbLikes;
	private double rating;
	private String thumbnail;
	private String largeThumbnail;
	private String smallThumbnail;
	private String originalThumbnail;
	private String image;
	private String videoUrl;
	private String videoUrlEmbed;
	private String videoUrlEmbedHtml;
	private String videoUrlMp4;
	private String videoUrlM3u8;
	private String downloadUrl;
    /**
     * Left null when absent; the constructor also turns the literal text "null" into null.
     */
    private String contentTemplate; //optional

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
	
	public int getNbComments() {
		return nbComments;
	}

    public String getContentTemplate() {
        return contentTemplate;
    }
	
	public int getNbViews() {
		return nbViews;
	}
	
	public String getThumbnail() {
		return thumbnail;
	}


	public String getLargeThumbnail() {
		return largeThumbnail;
	}

    public String getOriginalThumbnail(){
        return originalThumbnail;
    }

	
	public String getImage() {
		return image;
	}
	
	public String getVideoUrl() {
		return videoUrl;
	}
	
	public String getVideoUrlEmbed(){
		return videoUrlEmbed;
	}
	public String getVideoUrlMp4() {
		return videoUrlMp4;
	}
	
	/**
	 * Chooses the plural template when nbViews is above 1 and the singular one at exactly 1. It
	 * then replaces every [X] with the number, so 1500 views gives the plural text containing
	 * "1500". Zero or negative counts give an empty string.
	 */
	public String getVideoViewsCount() {
		return nbViews > 1 ? Languages.getVideoViewsCount().replaceAll("\\[X\\]", ""+getNbViews()) :
			nbViews == 1 ? Languages.getVideoViewCount().replaceAll("\\[X\\]", ""+getNbViews()) :
				"";
	}


    public String formatSubtitle(String headElementId){
        String subtitleFormat = Settings.getGbsettingsSectionsInfoscontenttype(headElementId, Settings.getGbsettingsVideoinfoscontenttype());
        // The Languages fallback has its <br/> markers turned into newlines before the tags are
        // replaced.
        if (subtitleFormat == null)   subtitleFormat = Languages.getVideoSubtitle().replace("<br/>", "\n");
        return replaceTagsInString(subtitleFormat);
    }

    /**
     * length is in seconds and is turned into milliseconds for a Date. Under one hour the shorter
     * minutes-and-seconds formatter is used, otherwise the hours-minutes-seconds one.
     */
    public String getDuration() {
		
		
	    Date d = new Date(length * 1000);
	    DateFormat f;
	    
	    if (length < 3600) {
	    	f = CommonConstants.DATE_OUTPUT_FORMATTER_mmss.getDateFormat();
	    } else {
	    	f = CommonConstants.DATE_OUTPUT_FORMATTER_HHmmss.getDateFormat();
	    }
	    return f.format(d);
		
	}

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public GBVideo(JSONObject jsonItem) {
    	super(jsonItem);
    	
    	this.commentsEnabled = jsonItem.optBoolean("commentsEnabled");
    	this.commentsUrl = jsonItem.optString("commentsUrl",null);
    	this.commentsPostUrl = jsonItem.optString("commentsPostUrl",null);
    	// isNull is true for both a missing key and a JSON null, so either case becomes "".
    	// Content is therefore never null, which writeToParcel's getBytes() call depends on.
    	this.content = jsonItem.isNull("content") ? "" : jsonItem.optString("content",""); // No content
    	this.length = jsonItem.optInt("length");
	   	this.nbComments = jsonItem.optInt("nbComments");
	   	this.nbRatings = jsonItem.optInt("nbRatings");
    	this.nbViews = jsonItem.optInt("nbViews");
        this.nbLikes = jsonItem.optInt("nbLikes");
	   	this.rating = jsonItem.optDouble("rating");
	   	this.thumbnail = jsonItem.optString("thumbnail",null);
        this.largeThumbnail = jsonItem.optString("largeThumbnail",null);
        this.smallThumbnail = jsonItem.optString("smallThumbnail",null);
        this.originalThumbnail = jsonItem.optString("originalThumbnail",null);
	   	this.image = jsonItem.optString("image",null);
	   	this.videoUrl = jsonItem.optString("videoUrl",null);
        this.downloadUrl = jsonItem.optString("downloadUrl",null);
        this.contentTemplate = jsonItem.optString("contentTemplate",null);

        // Treats the literal text "null" the same as an absent template, so callers only need a
        // null check.
        if(this.contentTemplate != null && this.contentTemplate.contentEquals("null"))
            this.contentTemplate = null;

		//	Parsing Urls
		JSONObject videoUrls = jsonItem.optJSONObject("videoUrls");
		if (null != videoUrls) {
			this.videoUrlEmbed = videoUrls.optString("embed",null);
			this.videoUrlEmbedHtml = videoUrls.optString("embedHTML",null);
			this.videoUrlMp4 = videoUrls.optString("mp4",null);
			this.videoUrlM3u8 = videoUrls.optString("m3u8",null);
		}
    }

    protected GBVideo(Parcel in) {
        super(in);
    }

    @Override
    public void getFromParcel(Parcel in){
        super.getFromParcel(in);
        this.nbComments = in.readInt();
        this.commentsEnabled = in.readByte() == 1;
        this.commentsUrl = in.readString();
        this.commentsPostUrl = in.readString();
        this.contentTemplate = in.readString();

        // Content comes back as a length-prefixed byte array, sized from the stored count and
        // decoded with the default charset.
        int bufSize = in.readInt() ;
        byte[] buf = new byte[bufSize];
        in.readByteArray(buf) ;
        this.content = new String(buf);

        this.videoUrlEmbed = in.readString();
        this.videoUrlEmbedHtml = in.readString();
        this.videoUrlM3u8 = in.readString();
        this.videoUrlMp4 = in.readString();
        this.length = in.readInt();
        this.nbViews = in.readInt();
        this.thumbnail = in.readString();
        this.largeThumbnail = in.readString();
        this.smallThumbnail = in.readString();
        this.originalThumbnail = in.readString();
        this.downloadUrl = in.readString();
        this.videoUrl = in.readString();
        this.image = in.readString();
        this.nbLikes = in.readInt();
        this.rating = in.readDouble();
        this.nbRatings = in.readInt();
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeInt(this.nbComments);
        dest.writeByte((byte) (this.commentsEnabled ? 1 : 0));
        dest.writeString(this.commentsUrl);
        dest.writeString(this.commentsPostUrl);
        dest.writeString(this.contentTemplate);

        // Writes the byte length first so getFromParcel can allocate a buffer of that exact size.
        byte[] buf = this.content.getBytes();
        dest.writeInt(buf.length);
        dest.writeByteArray(buf);

        dest.writeString(this.videoUrlEmbed);
        dest.writeString(this.videoUrlEmbedHtml);
        dest.writeString(this.videoUrlM3u8);
        dest.writeString(this.videoUrlMp4);
        dest.writeInt(this.length);
        dest.writeInt(this.nbViews);
        dest.writeString(this.thumbnail);
        dest.writeString(this.largeThumbnail);
        dest.writeString(this.smallThumbnail);
        dest.writeString(this.originalThumbnail);
        dest.writeString(this.downloadUrl);
        dest.writeString(this.videoUrl);
        dest.writeString(this.image);
        dest.writeInt(this.nbLikes);
        dest.writeDouble(this.rating);
        dest.writeInt(this.nbRatings);
    }

    /**
     * Android uses this to rebuild GBVideo objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<GBVideo> CREATOR = new Parcelable.Creator<GBVideo>() {
        @Override
        public GBVideo createFromParcel(Parcel in) {
            return new GBVideo(in);
        }

        @Override
        public GBVideo[] newArray(int size) {
            return new GBVideo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
	
	/**
	 * Builds a spoken-style duration from length in seconds, with singular and plural unit words
	 * from Languages. For example, 3725 s gives 1 hour, (3725/60)%60 = 2 minutes and 3725%60 = 5
	 * seconds. Hours are taken modulo 24, so 90000 s (25 h) shows 1 hour. A zero unit is skipped,
	 * and the result starts with a space when there are no hours. A length of 0 gives "".
	 */
	public String getDetailDuration() {
		
		String duration = "";
		
		int hours = (this.length / 3600) % 24;
		if (hours == 1) {
			duration = hours + " " + Languages.getDateHour();
		} else if (hours > 1) {
			duration = hours + " " + Languages.getDateHours();
		}
		
		int minutes = (this.length / 60) % 60;
		
		if (minutes == 1) {
			duration += " " +  minutes  + " " + Languages.getDateMin();
		} else if (minutes > 1) {
			duration += " " +  minutes + " " + Languages.getDateMins();
		}
		
		
		int secondes = this.length % 60;
		
		if (secondes == 1) {
			duration +=  " " + secondes  + " " + Languages.getDateSec();
		} else if (secondes > 1) {
			duration +=  " " + secondes  + " " + Languages.getDateSecs();
		}
				
		return duration;
	}
	
	@Override
	public String replaceTagsInString(String template) {
        // GBItem's tags are replaced first, then the video tags. Pattern.quote makes the bracketed
        // tags match literally in replaceAll.
        template = super.replaceTagsInString(template);
         template = template.replaceAll(Pattern.quote("[DURATION]"), getDetailDuration());
        template = template.replaceAll(Pattern.quote("[VIEWS]"), getVideoViewsCount());
		// The MP4 URL is preferred and marked local=true. When it is null or empty, the embed URL
		// is used with local=false, and that flag is passed to the JavaScript call as a bare true
		// or false.
		String urlVideo = getVideoUrlMp4();
		boolean local = true;
		if (urlVideo == null || urlVideo.length()==0){
			urlVideo = getVideoUrlEmbed();
			local = false;
		}
		// The id is HTML-encoded for the attribute, and the URL goes through escapeJsString
		// because it sits inside a single-quoted JavaScript string. String.valueOf turns a null
		// URL into the text "null".
		String embedHtml = String.format("<div id=\"wrapper169\"><img id=\"%s\"></img><div class=\"overlay\" onClick=\"Android.openVideo('%s',%s);\"></div></div>", TextUtils.htmlEncode(String.valueOf(getId())), escapeJsString(String.valueOf(urlVideo)), local);
		template = template.replace("[EMBEDHTML]", embedHtml);
        template = template.replace("[CONTENT]", getContent());
        // [COMMENTS] and [NBCOMMENTS] are both filled with the same nbComments count.
        template = template.replace("[COMMENTS]", String.valueOf(nbComments));
        template = template.replace("[NBCOMMENTS]", String.valueOf(nbComments));
        template = template.replace("[URL_ITEM]", getUrl());

        return template;
	}

    @Override
    public GBItem.GBItemType getItemType() {
        return GBItem.GBItemType.VIDEO;
    }

    private static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || "-._~:/?#[]@!$()*+,;=%".indexOf(c) >= 0) {
                sb.append(c);
            } else {
                String hex = Integer.toHexString(c);
                sb.append("\\u");
                // Zero-pads the hex digits to four, so "20" becomes "0020" and the escape is
                // always six characters.
                for (int j = hex.length(); j < 4; j++) sb.append('0');
                sb.append(hex);
            }
        }
        return sb.toString();
    }
}
