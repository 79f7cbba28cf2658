/*
 * Shows the map places of one section, or one subsection, in a pull-to-refresh list backed by
 * MapsListGridAdapter, and opens a detail screen or a search-results fragment from it.
 * onCreateView sets up the list and its click handler, then calls getMapItems(true). DataManager
 * reports back through itemsRetrieved or itemsNotRetrieved. mPlacesList collects all loaded places
 * and is handed to the optional listener after each success. mNextPage, taken from each result,
 * drives load-more paging in onRefreshRTLM.
 */
package com.obvizo.v2.fragments.map;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.activities.MapsDetailClassicActivity;
import com.obvizo.v2.activities.RootActivity;
import com.obvizo.v2.adapters.MapsListGridAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.GBGeolocManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.fragments.SearchMulticatListFragment;
import com.obvizo.v2.fragments.SimpleNavbarPagerFragment;
import com.obvizo.v2.fragments.search.ResultSearchListWithMap;
import com.obvizo.v2.models.GBMaps;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.Collection;

public class MapsListGrid extends SearchMulticatListFragment
{
	private static final String TAG = MapsListGrid.class.getSimpleName();
	
	private PullToRefreshLayout pullLayout;
	private ListView placesList;
	private MapsListGridAdapter adapter;
	
	/**
	 * Only cleared and appended in place, so callers holding this reference always see the current
	 * contents.
	 */
	private ArrayList<GBMaps> mPlacesList = new ArrayList<GBMaps>();

	/**
	 * Null when the no-argument constructor is used, in which case itemsRetrieved makes no
	 * callback.
	 */
	private MapsListPagerFragment.MapsListListener mListener;

	public MapsListGrid() {
		super();
	}
	
	public MapsListGrid(String pSectionId, int pSubsectionIndex, MapsListPagerFragment.MapsListListener l) {
		super(pSectionId, pSubsectionIndex);
		mListener = l;
	}
	
	// //////////////////////////////////////////////////////////
	//
	// LIFECYCLE
	//
	// //////////////////////////////////////////////////////////

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{		
		View v = super.onCreateView(inflater, container, savedInstanceState);
		
		inflater.inflate(R.layout.common_list_fragment, getContentView(), true);

		// All four insets are 0, so initUI and setPadding get zeros whatever the section settings
		// say.
		int topMargin = 0;
		int bottomMargin = 0;
		int rightMargin = 0;
		int leftMargin = 0;
		
		// When search is enabled, the search bar is the reference view for initUI and stays hidden
		// until itemsRetrieved shows it after a first page.
		View layoutUnderNavBarRef = mSearchEnabled ? mSearchLL : mFirstCell;
		if (mSearchEnabled)
		{
			mSearchLL.setVisibility(View.GONE);
		}
		
		pullLayout = (PullToRefreshLayout)v.findViewById(R.id.items_list);
		placesList = (ListView)pullLayout.initUI(getActivity(), this, PullToRefreshLayout.AbsListViewType.LISTVIEW, topMargin, bottomMargin,
				mUnderNavbar, layoutUnderNavBarRef, mCategoryTemplate, mSectionId, (SimpleNavbarPagerFragment)getParentFragment(), this);
		
		adapter = new MapsListGridAdapter(this, mSectionId);
		placesList.setAdapter(adapter);

		placesList.setPadding(leftMargin, topMargin, rightMargin, bottomMargin);
		
		placesList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
			{				
				// Skip the header rows (search bar and first cell)
				int corrPosition = mSearchEnabled ? position - 2 : position - 1;

				// The detail screen gets the ids of every loaded place in list order, plus the tap
				// position shifted past the header rows as its selected index.
				Intent i = new Intent(getActivity(), MapsDetailClassicActivity.class);

				int count = getmListItems().size();
				ArrayList<String> ids = new ArrayList<String>(count);

				for (int j = 0; j < count; j++)
				{
					ids.add(getmListItems().get(j).getId());
				}
				i.putStringArrayListExtra("items", ids);
				i.putExtra("subsectionIndex", mSubsectionIndex);
				i.putExtra("selectedItem", corrPosition);
				i.putExtra("sectionIndex", mSectionId);
				Activity a = getActivity();
				// Logs the hosting activity's class name at warning level.
				GBLog.w(TAG, a.getClass().getName());
				a.startActivity(i);
				a.overridePendingTransition(R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left);
			}
		});
		
		// Starts the first load, allowing geolocation when the content URL contains [GEOLOC].
		getMapItems(true);
		return v;
	}	
	
	@Override
	public void itemsNotRetrieved()
	{
		// On failure, closes the active refresh indicator. If DataManager reports the app
		// deactivated, load-more is switched off and the list shows the gone-fishing state.
		if (pullLayout.isPtrRefreshed())
		{
			pullLayout.hidePullToRefresh(false);
		}
		else if (pullLayout.isRtlmRefreshed())
		{
			pullLayout.hideReleaseToLoadMore();
		}

		if (DataManager.instance().isAppDeactivate())
		{
			pullLayout.setNoMore(true);
			processGoneFishing(placesList);
		}
	}
	
	@Override
	public void itemsRetrieved(IDataManager.ItemsContainer container)
	{
		// Clears any gone-fishing state before new items are shown.
		unlockFromGoneFishing(placesList, adapter);

		// A pull-to-refresh and any first-page result replace the list. A load-more, or a result
		// flagged isRTLM, appends to it.
		if (pullLayout.isPtrRefreshed())
		{
			pullLayout.hidePullToRefresh(true);
			this.getmListItems().clear();
		}
		else if (pullLayout.isRtlmRefreshed())
		{
			pullLayout.hideReleaseToLoadMore();
		}
		else if (!container.isRTLM)
		{
			this.getmListItems().clear();
		}
		
		mNextPage = container.nextPage;
		// A null next page marks the end, so load-more is switched off.
		pullLayout.setNoMore(mNextPage == null);

		// The result items are cast through a raw Collection to be added as GBMaps.
		this.getmListItems().addAll((Collection<? extends GBMaps>) (Collection) container.items);

		((BaseAdapter)placesList.getAdapter()).notifyDataSetChanged();
		
		// After a first page only, the search bar is shown and row 1 is scrolled to
		// getCategoryOffset() pixels from the top.
		if(!container.isRTLM && mSearchEnabled)
		{
			mSearchLL.setVisibility(View.VISIBLE);
			placesList.setDescendantFocusability(ListView.FOCUS_AFTER_DESCENDANTS);
			placesList.setSelectionFromTop(1, getCategoryOffset());
			
		}
		
		if (mListener != null){
			// Passes the full accumulated list, not only the newest page.
			mListener.refreshMapPlaces(mPlacesList, mSubsectionIndex);
		}
	}
	
	// //////////////////////////////////////////////////////////
	//
	// GETTERS / SETTERS
	//
	// //////////////////////////////////////////////////////////
	
	public ArrayList<GBMaps> getmListItems()
	{
		return mPlacesList;
	}
	
	// //////////////////////////////////////////////////////////
	//
	// REFRESH
	//
	// //////////////////////////////////////////////////////////

	@Override
	public void onRefreshPTR()
	{
		// Records the refresh as a statistics event with the section title before reloading.
		StatsManager.getInstance().trackEvent("Section", "Refreshed", Settings.getGbsettingsSectionsTitle(mSectionId));
		this.getMapItems(true);
	}

	@Override
	public void onRefreshRTLM()
	{
		if (mNextPage != null)
		{
			String url = mNextPage;

			Location loc = GBGeolocManager.getInstance().getLastLocation();

			// With a fix, [GEOLOC] becomes "lat,lng", for example "48.85,2.35". Without one, it is
			// removed.
			if (loc != null)
			{
				url = mNextPage.replace("[GEOLOC]", loc.getLatitude() + "," + loc.getLongitude());
			}
			else
			{
				url = mNextPage.replace("[GEOLOC]", "");
			}

			DataManager.instance().getItems(this, url, mSectionId, mSubsectionIndex, false, true, true, false);
		}
	}
	
	// //////////////////////////////////////////////////////////
	//
	// METHODS
	//
	// //////////////////////////////////////////////////////////
	
	private void getMapItems(boolean useGeoloc)
	{
		String url = "";
		
		// -1 means the section itself rather than one of its subsections.
		if (mSubsectionIndex == -1)
		{
			url = Settings.getGbsettingsSectionsContentUrl(mSectionId);
		}
		else
		{
			url = Settings.getGbsettingsSectionsSubsectionsContentUrl(mSectionId, mSubsectionIndex);
		}
		
		if (Utils.isStringValid(url))
		{
			// Geolocated request with the raw URL, or the placeholder removed when useGeoloc is
			// false, or, without a placeholder, the getItems overload that takes no URL.
			if (hasGeolocPattern(url) && useGeoloc)
			{
				getItemsWithGeoloc(url);
			}
			else if (hasGeolocPattern(url))
			{
				getItemsWithoutGeoloc(url);
			}
			else
			{
				DataManager.instance().getItems(this, mSectionId, mSubsectionIndex, true);
			}
		}
	}
	
	private void getItemsWithGeoloc(String url)
	{
		DataManager.instance().getItemsByGeoloc(this, url, mSectionId, mSubsectionIndex, true, false, true);
	}
	
	private void getItemsWithoutGeoloc(String url)
	{
		DataManager.instance().getItems(this, url.replace("[GEOLOC]", ""), mSectionId, mSubsectionIndex, true, false, true, false);
	}
	
	private boolean hasGeolocPattern(String url)
	{
		return url.contains("[GEOLOC]");
	}

	@Override
	public void search(String keywords)
	{
		
		// Keywords go into the pattern URL-encoded; [GEOLOC] becomes "lat,lng" or is removed when
		// there is no fix.
		String url = this.getSearchUrlPattern().replace("[KEYWORDS]", Uri.encode(keywords));		
		// Uses the last known location only and requests no new fix.
		Location phoneLocation = GBGeolocManager.getInstance().getLastLocation();
		
		if (phoneLocation == null)
		{
			url = url.replace("[GEOLOC]", "");
		} else {			
			url = url.replace("[GEOLOC]", phoneLocation.getLatitude() + "," + phoneLocation.getLongitude());
		}
		
		// The results fragment is pushed with the back button shown and the menu button hidden,
		// using slide animations both for entering and for popping.
		ResultSearchListWithMap fragment = new ResultSearchListWithMap(mSectionId, mSubsectionIndex);
		fragment.setSearchUrl(url);
		fragment.showMenuButton(false);
		fragment.showBackButton(true);
		
		((RootActivity)getActivity()).pushFragment(mSectionId, fragment, R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left, R.anim.swipe_in_left_to_right, R.anim.swipe_out_left_to_right);
	}
}
