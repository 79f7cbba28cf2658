// Stand-in for the Google Maps Android API v2 (com.google.android.gms.maps, play-services-maps), not the
// real library: it is not rebuilt, it only lets the app's code run and reports back through the
// listeners as the real SDK would.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** A camera move, made by CameraUpdateFactory and given to GoogleMap.moveCamera. */
public abstract class CameraUpdate {
	CameraUpdate() {
	}

	/** The camera after the move, from the current one on a map of that size in pixels. */
	abstract CameraPosition apply(CameraPosition current, int width, int height);
}
