/*
 * Shows a maps section as two screens placed side by side in a horizontal container: a pager of
 * place lists and one shared PlacesMapFragment. Each list reports its loaded places through
 * mListener, which caches them by subsection and refreshes the map when that list is the one on
 * screen. Changing page refreshes the map from the cache. The map button scrolls the container by
 * one device width to move between the lists and the map.
 */
package com.obvizo.v2.fragments.map;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.adapters.SubsectionsPagerAdapter;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SimpleNavbarPagerFragment;
import com.obvizo.v2.fragments.SoonAvailableFragment;
import com.obvizo.v2.models.GBMaps;
import com.obvizo.v2.utils.GBLog;

import java.util.ArrayList;

/**
 * Page of a maps section (MAP_LIST_CLASSIC, MAP_LIST_GRID): the places' lists, one per enabled
 * subsection (or one for the section), and beside them the map of the places of the list on
 * screen. The map button slides from the list to the map and back.
 */
public class MapsListPagerFragment extends SimpleNavbarPagerFragment {

	private static final String TAG = MapsListPagerFragment.class.getSimpleName();

	/**
	 * Told by a list when it has loaded its places.
	 */
	public interface MapsListListener {
		/**
		 * Called by a list once its places are loaded. An index of -1 means the section has a
		 * single list with no subsections.
		 */
		void refreshMapPlaces(ArrayList<GBMaps> pPlaces, int pSubsectionIndex);
	}

	private SettingsConstants.TemplateType mTemplateType;
	private LinearLayout mFragmentContainer;
	private ImageButton mMapButton;
	private PlacesMapFragment mMapFragment;
	private int mDeviceWidth;
	/** The places of each list, by subsection (0 for -1). */
	private final SparseArray<ArrayList<GBMaps>> mPlacesBySubsection = new SparseArray<ArrayList<GBMaps>>();

	private final MapsListListener mListener = new MapsListListener() {
		@Override
		public void refreshMapPlaces(ArrayList<GBMaps> pPlaces, int pSubsectionIndex) {
			// A section-wide list (-1) is stored under key 0, the pager position it occupies;
			// subsection 2 is stored under 2.
			int key = Math.max(0, pSubsectionIndex);
			mPlacesBySubsection.put(key, pPlaces);
			// Only the list on screen shows its places on the map.
			if (pSubsectionIndex == -1 || mPager.getCurrentItem() == pSubsectionIndex) {
				mMapFragment.refreshPlaces(pPlaces, pSubsectionIndex);
			}
		}
	};

	public MapsListPagerFragment() {
	}

	@SuppressLint("ValidFragment")
	public MapsListPagerFragment(String pSectionId, int pSubsectionIndex, SettingsConstants.TemplateType pTemplate) {
		super(pSectionId, pSubsectionIndex);
		mTemplateType = pTemplate;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// The template is null when the system re-creates the page through the empty constructor,
		// so it is read from the settings.
		if (mTemplateType == null) {
			mTemplateType = Settings.getGbsettingsSectionsTemplate(mSectionId);
		}
		inflater.inflate(R.layout.event_list_map_pager_fragment, getContentView(), true);
		mFragmentContainer = (LinearLayout) v.findViewById(R.id.horizontal_scroll_content);
		FrameLayout mapContainer = (FrameLayout) v.findViewById(R.id.map_container);
		mMapButton = (ImageButton) v.findViewById(R.id.map_button);
		// The pager and the map are each one device width wide, so the container holds two
		// screens. For example, with a width of 1080, scrollX 0 shows the lists and scrollX 1080
		// shows the map.
		mDeviceWidth = getResources().getDisplayMetrics().widthPixels;

		mPager = (ViewPager) v.findViewById(R.id.multicat_pager);
		mPager.setLayoutParams(new LinearLayout.LayoutParams(mDeviceWidth, LinearLayout.LayoutParams.MATCH_PARENT));
		mPager.setAdapter(new PlacesPagerAdapter(getChildFragmentManager()));
		mapContainer.setLayoutParams(new LinearLayout.LayoutParams(mDeviceWidth, LinearLayout.LayoutParams.MATCH_PARENT));

		// A restored page reuses the map fragment already attached to the container instead of
		// adding a second one.
		Fragment restoredMap = getChildFragmentManager().findFragmentById(mapContainer.getId());
		if (restoredMap instanceof PlacesMapFragment) {
			mMapFragment = (PlacesMapFragment) restoredMap;
		} else {
			mMapFragment = new PlacesMapFragment(mSectionId);
			getChildFragmentManager().beginTransaction().add(mapContainer.getId(), mMapFragment, "map" + hashCode()).commit();
		}

		mMapButton.setImageResource(R.drawable.byajaccio_map_icon);
		mMapButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// From the lists (scrollX 0) this slides to the map; from any other offset it
				// slides back.
				showMap(mFragmentContainer.getScrollX() == 0);
			}
		});

		// Runs after mMapFragment is set, because the page listener it installs uses the map.
		initPagerBehaviour();
		return v;
	}

	@Override
	protected void initPagerBehaviour() {
		super.initPagerBehaviour();
		// On a page change, the map takes the places cached for that position, which may be null
		// when that list has not loaded yet.
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setSelection(position);
				mMapFragment.refreshPlaces(mPlacesBySubsection.get(position), position);
			}
		});
	}

	/**
	 * Slides to the map (true) or back to the lists.
	 */
	private void showMap(boolean pMap) {
		mFragmentContainer.scrollTo(pMap ? mDeviceWidth : 0, 0);
		// The button shows the list icon while the map is on screen and the map icon while the
		// lists are on screen.
		mMapButton.setImageResource(pMap ? R.drawable.byajaccio_list_icon : R.drawable.byajaccio_map_icon);
	}

	/**
	 * The lists: MapsListClassic or MapsListGrid by the section's template.
	 */
	private class PlacesPagerAdapter extends SubsectionsPagerAdapter {
		PlacesPagerAdapter(FragmentManager fm) {
			super(fm, MapsListPagerFragment.this.mSectionId, MapsListPagerFragment.this.mTemplateType);
		}

		@Override
		protected Fragment createList(int pSubsectionIndex) {
			// Templates other than the two map list types get a SoonAvailableFragment, and a
			// warning is logged.
			switch (mTemplateType) {
			case MAP_LIST_CLASSIC:
				return new MapsListClassic(mSectionId, pSubsectionIndex, mListener);
			case MAP_LIST_GRID:
				return new MapsListGrid(mSectionId, pSubsectionIndex, mListener);
			default:
				GBLog.w(TAG, "No places list for template " + mTemplateType + " of section " + mSectionId);
				return new SoonAvailableFragment(mSectionId);
			}
		}
	}
}
