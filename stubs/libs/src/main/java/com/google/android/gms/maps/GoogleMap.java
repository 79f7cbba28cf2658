// Stand-in for the Google Maps Android API v2 (com.google.android.gms.maps, play-services-maps), not the
// real library: it is not rebuilt, it only lets the app's code run and reports back through the
// listeners as the real SDK would.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The map of a SupportMapFragment. No tiles: a plain surface on which each marker is a small
 * clickable view (its content description is its title) placed by the Web Mercator projection of
 * the camera. As on the real map, a tap on a marker shows its info window (from the
 * InfoWindowAdapter, else title and snippet), and a tap on the info window calls the
 * OnInfoWindowClickListener; moveCamera moves at once and tells the OnCameraChangeListener on the
 * next pass of the main looper; with my location enabled, the positions of the device's
 * LocationManager (GPS and network providers) go to the OnMyLocationChangeListener.
 */
public class GoogleMap implements Marker.Owner {
	private static final String TAG = "GoogleMap(stand-in)";
	/** Map size used for the camera while the view has not been laid out. */
	private static final int DEFAULT_SIZE = 256;

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnMyLocationChangeListener {
		void onMyLocationChange(Location location);
	}

	private final FrameLayout mSurface;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), CameraUpdateFactory.MIN_ZOOM, 0, 0);
	private Marker mInfoWindowMarker;
	private InfoWindowAdapter mInfoWindowAdapter;
	private OnInfoWindowClickListener mInfoWindowClickListener;
	private OnCameraChangeListener mCameraChangeListener;
	private OnMyLocationChangeListener mMyLocationChangeListener;
	private boolean mMyLocationEnabled;
	private boolean mResumed;
	private boolean mLocationUpdates;
	private Location mMyLocation;

	private final LocationListener mLocationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			myLocationChanged(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	GoogleMap(Context context) {
		// No pan or zoom gestures here, unlike the real map: the camera moves only through
		// moveCamera.
		mSurface = new FrameLayout(context) {
			/** As a map view: as large as the parent lets it be, whatever its markers (which it places by its size). */
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				super.onMeasure(fill(widthMeasureSpec), fill(heightMeasureSpec));
			}

			private int fill(int spec) {
				int size = MeasureSpec.getMode(spec) == MeasureSpec.UNSPECIFIED ? Math.round(DEFAULT_SIZE * getResources().getDisplayMetrics().density)
						: MeasureSpec.getSize(spec);
				return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
			}

			@Override
			protected void onSizeChanged(int w, int h, int oldw, int oldh) {
				super.onSizeChanged(w, h, oldw, oldh);
				// placed again once the size is known, after the layout pass
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						redraw();
					}
				});
			}
		};
		mSurface.setBackgroundColor(Color.rgb(0xE5, 0xE3, 0xDF));
	}

	View getView() {
		return mSurface;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		mMarkers.add(marker);
		redraw();
		return marker;
	}

	/** Removes the markers (and their info window). */
	public void clear() {
		mMarkers.clear();
		mInfoWindowMarker = null;
		redraw();
	}

	public void moveCamera(CameraUpdate update) {
		mCamera = update.apply(mCamera, width(), height());
		redraw();
		final CameraPosition position = mCamera;
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mCameraChangeListener != null) {
					mCameraChangeListener.onCameraChange(position);
				}
			}
		});
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		mInfoWindowAdapter = adapter;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		mInfoWindowClickListener = listener;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		mCameraChangeListener = listener;
	}

	public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
		mMyLocationChangeListener = listener;
		if (listener != null && mMyLocation != null) {
			postMyLocation(mMyLocation);
		}
	}

	/** Shows the device's position: follows the LocationManager while the fragment is resumed. */
	public void setMyLocationEnabled(boolean enabled) {
		// Nothing is drawn for the device's position, where the real map shows a dot and a
		// my-location button; only the listener hears it.
		mMyLocationEnabled = enabled;
		updateLocationRequests();
	}

	// ---- Marker.Owner

	@Override
	public void markerChanged(Marker marker) {
		if (mMarkers.contains(marker)) {
			redraw();
		}
	}

	@Override
	public void showInfoWindow(Marker marker) {
		if (mMarkers.contains(marker)) {
			mInfoWindowMarker = marker;
			redraw();
		}
	}

	// ---- fragment lifecycle

	void onResume() {
		mResumed = true;
		updateLocationRequests();
	}

	void onPause() {
		mResumed = false;
		updateLocationRequests();
	}

	// ---- location

	private void updateLocationRequests() {
		boolean wanted = mMyLocationEnabled && mResumed;
		if (wanted == mLocationUpdates) {
			return;
		}
		LocationManager lm = (LocationManager) mSurface.getContext().getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) {
			return;
		}
		mLocationUpdates = wanted;
		try {
			if (!wanted) {
				lm.removeUpdates(mLocationListener);
				return;
			}
			Location last = null;
			for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
				if (lm.isProviderEnabled(provider)) {
					lm.requestLocationUpdates(provider, 0, 0, mLocationListener, Looper.getMainLooper());
					Location l = lm.getLastKnownLocation(provider);
					if (l != null && (last == null || l.getTime() > last.getTime())) {
						last = l;
					}
				}
			}
			if (last != null) {
				myLocationChanged(last);
			}
		} catch (SecurityException e) {
			// The real map throws SecurityException from setMyLocationEnabled without permission;
			// here the call goes on and only logs.
			Log.w(TAG, "No location permission: my location is not shown");
		}
	}

	private void myLocationChanged(Location location) {
		mMyLocation = location;
		postMyLocation(location);
	}

	private void postMyLocation(final Location location) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mMyLocationChangeListener != null && location == mMyLocation) {
					mMyLocationChangeListener.onMyLocationChange(location);
				}
			}
		});
	}

	// ---- drawing

	private int width() {
		return mSurface.getWidth() > 0 ? mSurface.getWidth() : DEFAULT_SIZE;
	}

	private int height() {
		return mSurface.getHeight() > 0 ? mSurface.getHeight() : DEFAULT_SIZE;
	}

	/** Places the markers and the info window on the surface again. */
	private void redraw() {
		mSurface.removeAllViews();
		Context c = mSurface.getContext();
		int pin = Math.round(24 * c.getResources().getDisplayMetrics().density);
		for (final Marker marker : mMarkers) {
			ImageView view = new ImageView(c);
			int w = pin, h = pin;
			if (marker.iconBitmap() != null) {
				view.setImageBitmap(marker.iconBitmap());
				w = marker.iconBitmap().getWidth();
				h = marker.iconBitmap().getHeight();
			} else {
				GradientDrawable dot = new GradientDrawable();
				dot.setShape(GradientDrawable.OVAL);
				dot.setColor(Color.rgb(0xEA, 0x43, 0x35));
				view.setImageDrawable(dot);
			}
			view.setContentDescription(marker.getTitle());
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the info window only; the real map by default also centres the camera
					// on the marker and closes the window on a tap elsewhere, which nothing here
					// does.
					marker.showInfoWindow();
				}
			});
			int[] p = toScreen(marker.getPosition());
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, h, Gravity.LEFT | Gravity.TOP);
			lp.leftMargin = p[0] - Math.round(w * marker.anchorU());
			lp.topMargin = p[1] - Math.round(h * marker.anchorV());
			mSurface.addView(view, lp);
		}
		if (mInfoWindowMarker != null) {
			View window = infoWindow(mInfoWindowMarker);
			int[] p = toScreen(mInfoWindowMarker.getPosition());
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP);
			lp.leftMargin = Math.max(0, p[0] - width() / 4);
			lp.topMargin = Math.max(0, p[1] - pin * 3);
			mSurface.addView(window, lp);
		}
	}

	private View infoWindow(final Marker marker) {
		View window = mInfoWindowAdapter != null ? mInfoWindowAdapter.getInfoWindow(marker) : null;
		if (window == null) {
			View contents = mInfoWindowAdapter != null ? mInfoWindowAdapter.getInfoContents(marker) : null;
			if (contents == null) {
				LinearLayout texts = new LinearLayout(mSurface.getContext());
				texts.setOrientation(LinearLayout.VERTICAL);
				TextView title = new TextView(mSurface.getContext());
				title.setText(marker.getTitle());
				title.setTextColor(Color.BLACK);
				texts.addView(title);
				if (marker.getSnippet() != null) {
					TextView snippet = new TextView(mSurface.getContext());
					snippet.setText(marker.getSnippet());
					snippet.setTextColor(Color.DKGRAY);
					texts.addView(snippet);
				}
				contents = texts;
			}
			FrameLayout frame = new FrameLayout(mSurface.getContext());
			frame.setBackgroundColor(Color.WHITE);
			int pad = Math.round(8 * mSurface.getResources().getDisplayMetrics().density);
			frame.setPadding(pad, pad, pad, pad);
			if (contents.getParent() != null) {
				((ViewGroup) contents.getParent()).removeView(contents);
			}
			frame.addView(contents);
			window = frame;
		} else if (window.getParent() != null) {
			((ViewGroup) window.getParent()).removeView(window);
		}
		// The window is a live view here, so its children take touches; the real map draws it as a
		// still image.
		window.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mInfoWindowClickListener != null) {
					mInfoWindowClickListener.onInfoWindowClick(marker);
				}
			}
		});
		return window;
	}

	/** Pixel position of a point on the surface, for the current camera. */
	private int[] toScreen(LatLng point) {
		double scale = 256 * Math.pow(2, mCamera.zoom);
		double dx = worldX(point.longitude) - worldX(mCamera.target.longitude);
		// the shorter way round the world
		if (dx > 0.5) {
			dx -= 1;
		} else if (dx < -0.5) {
			dx += 1;
		}
		double dy = worldY(point.latitude) - worldY(mCamera.target.latitude);
		return new int[] { (int) Math.round(width() / 2.0 + dx * scale), (int) Math.round(height() / 2.0 + dy * scale) };
	}

	/** Web Mercator x of a longitude, from 0 (180 W) to 1 (180 E). */
	static double worldX(double longitude) {
		return (longitude + 180.0) / 360.0;
	}

	/** Web Mercator y of a latitude, from 0 (north) to 1 (south). */
	static double worldY(double latitude) {
		double s = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
		return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
	}

	static LatLng fromWorld(double x, double y) {
		double lng = x * 360.0 - 180.0;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
		return new LatLng(lat, lng);
	}
}
