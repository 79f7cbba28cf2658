// Stand-in for the Google Maps Android API v2 (com.google.android.gms.maps, play-services-maps), not the
// real library: it is not rebuilt, it only lets the app's code run and reports back through the
// listeners as the real SDK would.
package com.google.android.gms.maps.model;

/**
 * Where the camera looks: the point at the centre of the map and the zoom level (0 shows the whole
 * world in 256 pixels, each level doubles it).
 */
public final class CameraPosition {
	public final LatLng target;
	public final float zoom;

	/**
	 * Tilt and bearing dropped; real keeps them.
	 */
	public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
		this.target = target;
		this.zoom = zoom;
	}
}
