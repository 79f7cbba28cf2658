/*
 * Sound item model that extends GBItem with comment, media URL, counter and thumbnail fields. The
 * JSON constructor fills these fields from the feed. getFromParcel and writeToParcel move the same
 * fields through an Android Parcel in one fixed order, and CREATOR rebuilds instances from a
 * Parcel. formatSubtitle picks a subtitle template from Settings or Languages, and
 * replaceTagsInString fills in the sound-specific tags before handing the rest to GBItem.
 */
package com.obvizo.v2.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GBSound extends GBItem{

	private boolean commentsEnabled;
	private String commentsUrl;
	private String commentsPostUrl;
	private String content;
	private String downloadUrl;
	private int length;
	private int nbFavoritings;
	private int nbcomments;
	private String purchaseUrl;
	private String streamUrl;
	private String summary;
	private String thumbnail;
	private String smallThumbnail;
	private String largeThumbnail;
	private String originalThumbnail;
	private List<GBItemPhoto> images;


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

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getPurchaseUrl() {
		return purchaseUrl;
	}

	public String getStreamUrl() {
		return streamUrl;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	/**
	 * Falls back to the plain thumbnail when no large one was sent, so it returns null only if
	 * both are null.
	 */
	public String getLargeThumbnail() {
		return largeThumbnail != null ? largeThumbnail : getThumbnail();
	}

	public String getSmallThumbnail() { return smallThumbnail; }

    /**
     * Resolves through a chain: original, then large, then plain thumbnail. The first non-null
     * value in that order wins.
     */
    public String getOriginalThumbnail() {
        return originalThumbnail != null ? originalThumbnail : getLargeThumbnail();
    }
	
	public List<GBItemPhoto> getImages() {
		return images;
	}

    @Override
    public GBItem.GBItemType getItemType() {
        return GBItem.GBItemType.SOUND;
    }

    public GBSound(JSONObject jsonItem) {
    	super(jsonItem);
		
		// optBoolean and optInt return false and 0 for missing keys, so these fields always have a
		// value.
		this.commentsEnabled = jsonItem.optBoolean("commentsEnabled");
		this.commentsUrl = jsonItem.optString("commentsUrl",null);
		this.commentsPostUrl = jsonItem.optString("commentsPostUrl",null);
		// Content defaults to "" rather than null. writeToParcel calls content.getBytes() and
		// replaceTagsInString uses it as a replacement, and both need a non-null value.
		this.content = jsonItem.optString("content",""); // No content
		
		this.downloadUrl = jsonItem.optString("downloadUrl",null);
		this.length = jsonItem.optInt("length");
		this.nbFavoritings = jsonItem.optInt("nbFavoritings");
		this.nbcomments = jsonItem.optInt("nbcomments");
		this.purchaseUrl = jsonItem.optString("purchaseUrl",null);
		this.streamUrl = jsonItem.optString("streamUrl",null);
		this.summary = jsonItem.optString("summary",null);
		this.thumbnail = jsonItem.optString("thumbnail",null);
		this.smallThumbnail = jsonItem.optString("smallThumbnail",null);
		this.largeThumbnail = jsonItem.optString("largeThumbnail",null);
		this.originalThumbnail = jsonItem.optString("originalThumbnail",null);
		// The JSON constructor never fills images; it stays an empty list until a Parcel restores
		// it.
		this.images = new ArrayList<GBItemPhoto>();
    }

    public String formatSubtitle(String headElementId){
        // A format configured for the section given by headElementId wins, with the sound default
        // from Settings as the fallback argument. When that lookup returns null, the Languages
        // template is used.
        String subtitleFormat = Settings.getGbsettingsSectionsInfoscontenttype(headElementId, Settings.getGbsettingsSoundinfoscontenttype());
        if (subtitleFormat == null)   subtitleFormat = Languages.getSoundSubtitle();
        // Calls the overridden version below, so the [CONTENT] and [URL_ITEM] tags are also
        // replaced here.
        return replaceTagsInString(subtitleFormat);
    }

    @Override
    public String replaceTagsInString(String subtitleFormat) {
        // String.replace throws if getContent() returns null; a missing URL becomes empty.
        subtitleFormat = subtitleFormat.replace("[CONTENT]", getContent());
        subtitleFormat = subtitleFormat.replace("[URL_ITEM]", getUrl() != null ? getUrl() : "");
        return super.replaceTagsInString(subtitleFormat);
    }

    @Override
	public int describeContents() {
		return 0;
	}

    /**
     * Only delegates to GBItem; the sound fields are filled when getFromParcel runs.
     */
    protected GBSound(Parcel in) {
        super(in);
    }

    @Override
    public void getFromParcel(Parcel in){
        super.getFromParcel(in);

        // The boolean was written as a single byte, 1 for true and 0 for false.
        this.commentsEnabled = in.readByte() == 1;
		this.commentsUrl = in.readString();
		this.commentsPostUrl = in.readString();

        // Content is stored as a length-prefixed byte array rather than with writeString. The
        // buffer is sized from the stored length before readByteArray fills it. new String uses
        // the platform default charset, matching getBytes() in writeToParcel.
        int bufSize = in.readInt() ;
        byte[] buf = new byte[bufSize];
        in.readByteArray(buf) ;
		this.content = new String(buf);

        this.downloadUrl = in.readString();
        this.length = in.readInt();
		this.nbFavoritings = in.readInt();
		this.nbcomments = in.readInt();

        this.purchaseUrl = in.readString();
		this.streamUrl = in.readString();
		this.summary = in.readString();
		this.thumbnail = in.readString();
		this.smallThumbnail = in.readString();
		this.largeThumbnail = in.readString();
		this.originalThumbnail = in.readString();

        this.images = in.createTypedArrayList(GBItemPhoto.CREATOR);
        // Guarantees images is never null after unparcelling, matching the empty list set by the
        // JSON constructor.
        if(this.images == null) this.images = new ArrayList<GBItemPhoto>();
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeByte((byte) (this.commentsEnabled ? 1 : 0));
        dest.writeString(this.commentsUrl);
        dest.writeString(this.commentsPostUrl);

        // Writes the byte count first so getFromParcel can allocate a buffer of that exact size
        // before reading the bytes.
        byte[] buf = this.content.getBytes();
        dest.writeInt(buf.length);
        dest.writeByteArray(buf);
        dest.writeString(this.downloadUrl);
        dest.writeInt(this.length);
        dest.writeInt(this.nbFavoritings);
        dest.writeInt(this.nbcomments);

        dest.writeString(this.purchaseUrl);
        dest.writeString(this.streamUrl);
        dest.writeString(this.summary);
        dest.writeString(this.thumbnail);
        dest.writeString(this.smallThumbnail);
        dest.writeString(this.largeThumbnail);
        dest.writeString(this.originalThumbnail);

        // Must stay the last write, because getFromParcel reads the list last with
        // GBItemPhoto.CREATOR.
        dest.writeTypedList(this.images);
    }

    /**
     * Android uses this to rebuild GBSound objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<GBSound> CREATOR = new Parcelable.Creator<GBSound>() {
        @Override
        public GBSound createFromParcel(Parcel in) {
            return new GBSound(in);
        }

        @Override
        public GBSound[] newArray(int size) {
            return new GBSound[size];
        }
    };
}
