// Stand-in for the Google Maps Android API v2 (com.google.android.gms.maps, play-services-maps), not the
// real library: it is not rebuilt, it only lets the app's code run and reports back through the
// listeners as the real SDK would.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Camera moves, worked out on the Web Mercator projection that the map uses (256 pixels for the
 * world at zoom 0; zoom from 2 to 21 as on the real map).
 */
public final class CameraUpdateFactory {
	static final float MIN_ZOOM = 2f;
	static final float MAX_ZOOM = 21f;

	private CameraUpdateFactory() {
	}

	public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(CameraPosition current, int width, int height) {
				return new CameraPosition(latLng, clampZoom(zoom), 0, 0);
			}
		};
	}

	/** The bounds' centre, at the highest zoom that shows them whole within padding pixels of each side. */
	public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
		// Before layout this uses a 256-pixel map; the real SDK throws IllegalStateException until
		// the map has a size.
		return new CameraUpdate() {
			@Override
			CameraPosition apply(CameraPosition current, int width, int height) {
				double x1 = GoogleMap.worldX(bounds.southwest.longitude), x2 = GoogleMap.worldX(bounds.northeast.longitude);
				if (x2 < x1) {
					// across the antimeridian
					x2 += 1;
				}
				double y1 = GoogleMap.worldY(bounds.northeast.latitude), y2 = GoogleMap.worldY(bounds.southwest.latitude);
				double w = Math.max(1, width - 2 * padding), h = Math.max(1, height - 2 * padding);
				double zoom = MAX_ZOOM;
				if (x2 - x1 > 0) {
					zoom = Math.min(zoom, log2(w / (256 * (x2 - x1))));
				}
				if (y2 - y1 > 0) {
					zoom = Math.min(zoom, log2(h / (256 * (y2 - y1))));
				}
				LatLng centre = GoogleMap.fromWorld((x1 + x2) / 2, (y1 + y2) / 2);
				return new CameraPosition(centre, clampZoom((float) zoom), 0, 0);
			}
		};
	}

	/** Moves the camera by that many pixels right and down. */
	public static CameraUpdate scrollBy(final float xPixel, final float yPixel) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(CameraPosition current, int width, int height) {
				double scale = 256 * Math.pow(2, current.zoom);
				double x = GoogleMap.worldX(current.target.longitude) + xPixel / scale;
				double y = GoogleMap.worldY(current.target.latitude) + yPixel / scale;
				return new CameraPosition(GoogleMap.fromWorld(x, y), current.zoom, 0, 0);
			}
		};
	}

	private static double log2(double v) {
		return Math.log(v) / Math.log(2);
	}

	private static float clampZoom(float zoom) {
		return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
	}
}
