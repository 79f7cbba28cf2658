// Stand-in for the Google Maps Android API v2 (com.google.android.gms.maps, play-services-maps), not the
// real library: it is not rebuilt, it only lets the app's code run and reports back through the
// listeners as the real SDK would.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A fragment showing a GoogleMap (see GoogleMap for what the stand-in draws). getMap() is the map
 * of the fragment's view: null before onCreateView, as the real one is while the map is not ready.
 */
public class SupportMapFragment extends Fragment {
	private GoogleMap mMap;

	public SupportMapFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mMap = new GoogleMap(inflater.getContext());
		return mMap.getView();
	}

	public final GoogleMap getMap() {
		return mMap;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mMap != null) {
			mMap.onResume();
		}
	}

	@Override
	public void onPause() {
		if (mMap != null) {
			mMap.onPause();
		}
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		if (mMap != null) {
			mMap.onPause();
		}
		mMap = null;
		super.onDestroyView();
	}
}
