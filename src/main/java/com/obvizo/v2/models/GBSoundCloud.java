package com.obvizo.v2.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * SoundCloud track: its artwork in several sizes, stream url and counters.
 */
public class GBSoundCloud extends GBItem {
	private static final long serialVersionUID = 1L;

	public static final Parcelable.Creator<GBSoundCloud> CREATOR = new Parcelable.Creator<GBSoundCloud>() {
		public GBSoundCloud createFromParcel(Parcel in) {
			return new GBSoundCloud(in);
		}

		public GBSoundCloud[] newArray(int size) {
			return new GBSoundCloud[size];
		}
	};

	private String thumbnail;
	private String largeThumbnail;
	private String cover300;
	private String streamUrl;
	private int duration;
	private int playbackCount;
	private int nbFavoritings;

	public GBSoundCloud(JSONObject o) {
		super(o);
		thumbnail = o.optString("thumbnail", null);
		largeThumbnail = o.optString("largeThumbnail", null);
		cover300 = o.optString("cover300", null);
		streamUrl = o.optString("streamUrl", null);
		// optInt gives 0 for a missing or unreadable value, so the counters are never absent.
		duration = o.optInt("duration");
		playbackCount = o.optInt("playbackCount");
		nbFavoritings = o.optInt("nbFavoritings");
	}

	protected GBSoundCloud(Parcel in) {
		super(in);
	}

	/**
	 * Same field order as writeToParcel, after the base fields.
	 */
	@Override
	public void getFromParcel(Parcel in) {
		super.getFromParcel(in);
		thumbnail = in.readString();
		largeThumbnail = in.readString();
		cover300 = in.readString();
		streamUrl = in.readString();
		duration = in.readInt();
		playbackCount = in.readInt();
		nbFavoritings = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(thumbnail);
		dest.writeString(largeThumbnail);
		dest.writeString(cover300);
		dest.writeString(streamUrl);
		dest.writeInt(duration);
		dest.writeInt(playbackCount);
		dest.writeInt(nbFavoritings);
	}

	/** Small artwork of the track. */
	public String getThumbnail() {
		return thumbnail;
	}

	/** Big artwork, else the small one. */
	public String getLargeThumbnail() {
		// Null when neither artwork is given.
		return largeThumbnail != null ? largeThumbnail : thumbnail;
	}

	/** The 300x300 artwork, else the big one, else the small one. */
	public String getCover300() {
		// May still be null when no artwork at all is given.
		return cover300 != null ? cover300 : getLargeThumbnail();
	}

	/** Address of the audio stream given to the player. */
	public String getStreamUrl() {
		return streamUrl;
	}

	/** Length of the track in milliseconds. */
	public int getDuration() {
		return duration;
	}

	public int getPlaybackCount() {
		return playbackCount;
	}

	public int getNbFavoritings() {
		return nbFavoritings;
	}

	@Override
	public GBItemType getItemType() {
		return GBItemType.SOUNDCLOUD;
	}
}
