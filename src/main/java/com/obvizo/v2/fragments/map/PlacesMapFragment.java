package com.obvizo.v2.fragments.map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.activities.MapsDetailClassicActivity;
import com.obvizo.v2.models.GBMaps;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Map of the places of a maps section (its list or search results): a marker per place with a
 * position (title and address), the camera on all of them, the user's position shown. The info
 * window of a marker opens the place in MapsDetailClassicActivity, which pages through all the
 * places given.
 */
public class PlacesMapFragment extends SupportMapFragment {

	/** Zoom on a single place. */
	private static final float PLACE_ZOOM = 15f;

	private String mSectionId;
	private int mSubsectionIndex = -1;
	/**
	 * Kept in the order given. Marker indices and the "selectedItem" sent to the detail both point
	 * into this list, places without a position included.
	 */
	private final ArrayList<GBMaps> mPlaces = new ArrayList<GBMaps>();
	/** Index in mPlaces of each marker's place. */
	private final Map<Marker, Integer> mMarkers = new IdentityHashMap<Marker, Integer>();
	/**
	 * Null until onResume gets a map. Until then refreshPlaces only stores the places.
	 */
	private GoogleMap mMap;

	public PlacesMapFragment() {
		super();
	}

	@SuppressLint("ValidFragment")
	public PlacesMapFragment(String pSectionId) {
		super();
		Bundle args = new Bundle();
		args.putString("sectionId", pSectionId);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mSectionId = getArguments().getString("sectionId");
		}
	}

	@Override
	public void onResume() {
		// The map is fetched on every resume and may not be ready yet. Everything is drawn again,
		// since places may have come before the map.
		mMap = getMap();
		if (mMap != null) {
			mMap.setMyLocationEnabled(true);
			mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
				@Override
				public void onInfoWindowClick(Marker marker) {
					Integer index = mMarkers.get(marker);
					if (index != null) {
						openPlace(index);
					}
				}
			});
			drawPlaces();
		}
		super.onResume();
	}

	/**
	 * Shows these places (of that subsection, -1 for the section's) instead of the former ones.
	 */
	public void refreshPlaces(List<GBMaps> pPlaces, int pSubsectionIndex) {
		// This is a copy, so the caller may clear or reuse its own list without touching the
		// markers. A null list shows no places.
		mPlaces.clear();
		if (pPlaces != null) {
			mPlaces.addAll(pPlaces);
		}
		mSubsectionIndex = pSubsectionIndex;
		// Without a map or a view, onResume draws mPlaces later.
		if (mMap != null && getView() != null) {
			drawPlaces();
		}
	}

	private void drawPlaces() {
		// Both are cleared together. The former markers are gone, and entries left in mMarkers
		// would point at stale places.
		mMap.clear();
		mMarkers.clear();
		// The bounds start inverted, so the first position sets all four sides.
		double south = 90, west = 180, north = -90, east = -180;
		LatLng last = null;
		for (int i = 0; i < mPlaces.size(); i++) {
			GBMaps place = mPlaces.get(i);
			LatLng position = position(place);
			// A place without a position gets no marker, but i still counts it, so each marker's
			// index stays that of its place in mPlaces.
			if (position == null) {
				continue;
			}
			Marker marker = mMap.addMarker(new MarkerOptions().position(position).title(place.getTitle()).snippet(place.getAddress()));
			mMarkers.put(marker, i);
			south = Math.min(south, position.latitude);
			north = Math.max(north, position.latitude);
			west = Math.min(west, position.longitude);
			east = Math.max(east, position.longitude);
			last = position;
		}
		// One marker would give bounds of a single point, so the camera zooms on it instead. With
		// no marker the camera is left where it is.
		if (mMarkers.size() == 1) {
			mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(last, PLACE_ZOOM));
		} else if (mMarkers.size() > 1) {
			// Example: places at (51.5, -0.1) and (53.4, -2.2) give south-west (51.5, -2.2) and
			// north-east (53.4, -0.1).
			final LatLngBounds bounds = new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
			// The bounds need the map's size: once it is laid out.
			getView().post(new Runnable() {
				@Override
				public void run() {
					if (mMap != null) {
						// Keeps a margin of map_button_size pixels between the outer markers and
						// the map's edges.
						mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, getResources().getDimensionPixelSize(R.dimen.map_button_size)));
					}
				}
			});
		}
	}

	/** The place's position, null without one (missing, unreadable, or 0,0). */
	static LatLng position(GBMaps pPlace) {
		// Double.parseDouble throws NullPointerException on a missing value and
		// NumberFormatException on unreadable text. Both mean no position, as 0,0 does.
		try {
			double lat = Double.parseDouble(pPlace.getLatitude());
			double lng = Double.parseDouble(pPlace.getLongitude());
			return (lat == 0 && lng == 0) ? null : new LatLng(lat, lng);
		} catch (NullPointerException e) {
			return null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private void openPlace(int pIndex) {
		Activity a = getActivity();
		Intent i = new Intent(a, MapsDetailClassicActivity.class);
		// The whole list, so the detail can page through every place, those not on the map
		// included.
		i.putParcelableArrayListExtra("items_parcel", mPlaces);
		i.putExtra("selectedItem", pIndex);
		i.putExtra("subsectionIndex", mSubsectionIndex);
		// The key says index, but it carries the section id.
		i.putExtra("sectionIndex", mSectionId);
		a.startActivity(i);
		a.overridePendingTransition(R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left);
	}
}
