/*
 * Pairs a Google Maps marker with the place id, list position, pin icon data and event it was
 * drawn for, so code holding a marker can look those values back up.
 */
package com.obvizo.v2.utils;

import com.obvizo.v2.models.GBEvent;
import com.google.android.gms.maps.model.Marker;

public class GBMapMarkerKeeper {
	
	private Marker mMarker;
	private String mPlaceId;
	private int mPlacePositionInList;
	private String mPinIconUrl;
	private int mPinIconColor;
	private GBEvent mEvent;

	
	/**
	 * Every value is stored as given, with no null checks, and no setter exists, so each keeper
	 * keeps its construction-time values.
	 */
	public GBMapMarkerKeeper(Marker marker, String placeId, int position, String pinIconUrl, int pinIconColor, GBEvent event) {
		this.mPlaceId = placeId;
		this.mPlacePositionInList = position;
		this.mPinIconUrl = pinIconUrl;
		this.mPinIconColor = pinIconColor;
		this.mMarker = marker;
		this.mEvent = event;
	}
	
	public String getPlaceId() {
		return mPlaceId;
	}
	
	public int getItemPositionInList() {
		return mPlacePositionInList;
	}
	
	public int getPinIconColor() {
		return mPinIconColor;
	}
	
	public Marker getMarker() {
		return mMarker;
	}
	
	public GBEvent getEvent() {
		return mEvent;
	}

}
