// Stand-in for the Google Maps Android API v2 (com.google.android.gms.maps, play-services-maps), not the
// real library: it is not rebuilt, it only lets the app's code run and reports back through the
// listeners as the real SDK would.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
	private BitmapDescriptorFactory() {
	}

	/** A marker image of a copy of the bitmap, as the real factory makes. */
	public static BitmapDescriptor fromBitmap(Bitmap image) {
		if (image == null) {
			throw new NullPointerException("image");
		}
		return new BitmapDescriptor(image.copy(image.getConfig() != null ? image.getConfig() : Bitmap.Config.ARGB_8888, false));
	}
}
