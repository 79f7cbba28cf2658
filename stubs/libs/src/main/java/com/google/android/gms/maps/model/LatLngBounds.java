// Stand-in for the Google Maps Android API v2 (com.google.android.gms.maps, play-services-maps), not the
// real library: it is not rebuilt, it only lets the app's code run and reports back through the
// listeners as the real SDK would.
package com.google.android.gms.maps.model;

/**
 * A latitude/longitude rectangle. As in the real class, a southern latitude above the northern one
 * is refused with an IllegalArgumentException.
 */
public final class LatLngBounds {
	public final LatLng southwest;
	public final LatLng northeast;

	public LatLngBounds(LatLng southwest, LatLng northeast) {
		if (southwest.latitude > northeast.latitude) {
			throw new IllegalArgumentException("southern latitude exceeds northern latitude (" + southwest.latitude + " > " + northeast.latitude + ")");
		}
		this.southwest = southwest;
		this.northeast = northeast;
	}
}
