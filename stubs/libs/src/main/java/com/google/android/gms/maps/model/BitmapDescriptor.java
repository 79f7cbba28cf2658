// Stand-in for the Google Maps Android API v2 (com.google.android.gms.maps, play-services-maps), not the
// real library: it is not rebuilt, it only lets the app's code run and reports back through the
// listeners as the real SDK would.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** The image of a marker, made by BitmapDescriptorFactory. */
public final class BitmapDescriptor {
	final Bitmap mBitmap;

	BitmapDescriptor(Bitmap bitmap) {
		mBitmap = bitmap;
	}
}
