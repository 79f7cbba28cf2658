package com.obvizo.v2.models;

import org.json.JSONObject;

/**
 * SoundCloud artist shown above the tracks of a SoundCloud section (page_info of type
 * "soundcloud_artist").
 */
public class GBSoundCloudPageinfo extends GBPageinfos {
	private static final long serialVersionUID = 1L;

	private String thumbnail;
	private String description;
	private String city;
	private int nbFollowers;
	private int nbTracks;

	/**
	 * Description and city default to "" and the counts to 0. Only the thumbnail can be null.
	 */
	public GBSoundCloudPageinfo(JSONObject o) {
		super(o);
		thumbnail = o.optString("thumbnail", null);
		description = o.optString("description", "");
		city = o.optString("city", "");
		nbFollowers = o.optInt("nbFollowers");
		nbTracks = o.optInt("nbTracks");
	}

	/** Avatar of the artist. */
	public String getThumbnail() {
		return thumbnail;
	}

	public String getDescription() {
		return description;
	}

	public String getCity() {
		return city;
	}

	public int getNbFollowers() {
		return nbFollowers;
	}

	public int getNbTracks() {
		return nbTracks;
	}
}
