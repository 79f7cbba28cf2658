// Stand-in for the Google Maps Android API v2 (com.google.android.gms.maps, play-services-maps), not the
// real library: it is not rebuilt, it only lets the app's code run and reports back through the
// listeners as the real SDK would.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * A marker of a map (made by GoogleMap.addMarker). Its changes are drawn by the map it belongs to,
 * through the Owner the map gives it.
 */
public final class Marker {

	/** The map side of a marker: redraws it, shows its info window. */
	public interface Owner {
		void markerChanged(Marker marker);

		void showInfoWindow(Marker marker);
	}

	private final Owner mOwner;
	private final LatLng mPosition;
	private final String mTitle;
	private final String mSnippet;
	private BitmapDescriptor mIcon;
	private float mAnchorU = 0.5f;
	private float mAnchorV = 1.0f;

	/** Called by the map only. */
	public Marker(Owner owner, MarkerOptions options) {
		mOwner = owner;
		mPosition = options.mPosition;
		mTitle = options.mTitle;
		mSnippet = options.mSnippet;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getSnippet() {
		return mSnippet;
	}

	public void setIcon(BitmapDescriptor icon) {
		mIcon = icon;
		mOwner.markerChanged(this);
	}

	/** The point of the image on the marker's position, as fractions of its width and height (0.5, 1 by default: the bottom centre). */
	public void setAnchor(float anchorU, float anchorV) {
		mAnchorU = anchorU;
		mAnchorV = anchorV;
		mOwner.markerChanged(this);
	}

	public void showInfoWindow() {
		mOwner.showInfoWindow(this);
	}

	/** The image set by setIcon, null for the default pin. For the map. */
	public Bitmap iconBitmap() {
		return mIcon != null ? mIcon.mBitmap : null;
	}

	public float anchorU() {
		return mAnchorU;
	}

	public float anchorV() {
		return mAnchorV;
	}
}
