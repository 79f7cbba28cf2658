/*
 * Shows the map places of one section, or one subsection, as a pull-to-refresh list and opens a
 * detail screen or a search-results fragment from it. onCreateView builds the list, attaches the
 * adapter and the click handler, then starts the first load with getMapItems(true). DataManager
 * answers through itemsRetrieved or itemsNotRetrieved, with this fragment passed as the receiver.
 * mPlacesList holds every loaded place and is passed to the listener after each successful load.
 * mNextPage, updated from each result, is what onRefreshRTLM uses to fetch further pages.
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
import com.obvizo.v2.adapters.MapsListClassicAdapter;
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

public class MapsListClassic extends SearchMulticatListFragment
{
	private static final String TAG = MapsListClassic.class.getSimpleName();
	
	private PullToRefreshLayout pullLayout;
	private ListView placesList;
	private MapsListClassicAdapter adapter;
	
	/**
	 * Filled and cleared in place and never reassigned, so the reference returned by getmListItems
	 * and the one handed to the listener stay current.
	 */
	private ArrayList<GBMaps> mPlacesList = new ArrayList<GBMaps>();

	/**
	 * Stays null when the no-argument constructor is used, and itemsRetrieved then skips the
	 * callback.
	 */
	private MapsListPagerFragment.MapsListListener mListener;

	public MapsListClassic() {
		super();
	}

	public MapsListClassic(String pSectionId, int pSubsectionIndex, MapsListPagerFragment.MapsListListener l)
	{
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
		
		// The same top and bottom values go both to initUI and to the list padding further down.
		int topMargin = mSearchEnabled? 0 : Settings.getGbsettingsSectionsMarginTop(mSectionId, true);
		int bottomMargin = Settings.getGbsettingsSectionsMarginBottom(mSectionId, true);
		int rightMargin = Settings.getGbsettingsSectionsMarginRight(mSectionId, true);
		int leftMargin = Settings.getGbsettingsSectionsMarginLeft(mSectionId, true);
		
		// The search bar starts hidden and is only shown by itemsRetrieved once a first page has
		// loaded.
		View layoutUnderNavBarRef = mSearchEnabled ? mSearchLL : mFirstCell;
		if (mSearchEnabled)
			mSearchLL.setVisibility(View.GONE);
		
		pullLayout = (PullToRefreshLayout)v.findViewById(R.id.items_list);
		placesList = (ListView)pullLayout.initUI(getActivity(), this, PullToRefreshLayout.AbsListViewType.LISTVIEW, topMargin, bottomMargin,
				mUnderNavbar, layoutUnderNavBarRef, mCategoryTemplate, mSectionId, (SimpleNavbarPagerFragment)getParentFragment(), this);
		// Padding, not margins, is used on the list itself, so rows scroll inside the section's
		// configured insets.
		placesList.setPadding(leftMargin, topMargin, rightMargin, bottomMargin);
		
		adapter = new MapsListClassicAdapter(this, mSectionId);
		placesList.setAdapter(adapter);
		
		placesList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
			{				
				// Skip the header rows (search bar and first cell)
				int corrPosition = mSearchEnabled ? position - 2 : position - 1;
				if (corrPosition >= 0)
				{
					Settings.getGbsettingsSectionDetailTemplate(mSectionId);
										
					Intent i = new Intent(getActivity(), MapsDetailClassicActivity.class);
					
					// The detail screen receives the ids of all loaded places in list order, so
					// "selectedItem" is an index into "items".
					int count = getmListItems().size();
					ArrayList<String> ids = new ArrayList<String>(count);
					
					for (int j = 0; j < count; j++)
					{
						ids.add(getmListItems().get(j).getId());
					}
					
					i.putStringArrayListExtra("items",ids);					
					i.putExtra("subsectionIndex", mSubsectionIndex);
					i.putExtra("selectedItem", corrPosition);
					i.putExtra("sectionIndex", mSectionId);
					Activity a = getActivity();					
					// Logs the class name of the hosting activity at warning level.
					GBLog.w(TAG, a.getClass().getName());
					a.startActivity(i);
					a.overridePendingTransition(R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left);
				}
			}
		});
		
		// The first load passes true, so a content URL containing [GEOLOC] is fetched through the
		// geolocated request.
		getMapItems(true);
		return v;
	}	
	
	/**
	 * On failure, closes whichever refresh indicator is showing, passing false where a success
	 * passes true. If DataManager reports the app deactivated, paging is switched off and the list
	 * goes to the gone-fishing state.
	 */
	@Override
	public void itemsNotRetrieved()
	{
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
		// Any earlier gone-fishing state is undone before new rows are shown.
		unlockFromGoneFishing(placesList, adapter);

		// A pull-to-refresh replaces the list and a load-more appends to it. Any other result
		// replaces it unless container.isRTLM marks it as a further page.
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
		// A null nextPage marks the last page, so load-more is switched off and onRefreshRTLM
		// would then do nothing.
		pullLayout.setNoMore(mNextPage == null);

		// The items are cast through a raw Collection so they can be added as GBMaps elements.
		this.getmListItems().addAll((Collection<? extends GBMaps>) (Collection) container.items);
		((BaseAdapter)placesList.getAdapter()).notifyDataSetChanged();
		
		// Only after a first page: the search bar appears and row 1 is placed getCategoryOffset()
		// pixels below the top of the list.
		if(!container.isRTLM && mSearchEnabled)
		{
			mSearchLL.setVisibility(View.VISIBLE);
			placesList.setDescendantFocusability(ListView.FOCUS_AFTER_DESCENDANTS);
			placesList.setSelectionFromTop(1, getCategoryOffset());
			
		}
		
		if (mListener != null){
			// The listener gets the whole accumulated list, not only this page, together with the
			// subsection index.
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
		// Logs a "Section"/"Refreshed" event with the section title, then reloads from the first
		// page.
		StatsManager.getInstance().trackEvent("Section", "Refreshed", Settings.getGbsettingsSectionsTitle(mSectionId));
		this.getMapItems(true);
	}

	@Override
	public void onRefreshRTLM()
	{
		// A null mNextPage means no further page exists, and nothing is requested.
		if (mNextPage != null)
		{
			String url = mNextPage;

			Location loc = GBGeolocManager.getInstance().getLastLocation();

			if (loc != null)
			{
				// The [GEOLOC] placeholder becomes "lat,lng" from the last known fix, for example
				// "51.5,-0.12", or is removed when there is no fix.
				url = mNextPage.replace("[GEOLOC]",loc.getLatitude() + "," + loc.getLongitude());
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
		
		// Index -1 selects the section's own content URL. Any other value reads that subsection's
		// URL.
		if (mSubsectionIndex == -1)
		{
			// Subsection Main
			url = Settings.getGbsettingsSectionsContentUrl(mSectionId);
		}
		else
		{
			url = Settings.getGbsettingsSectionsSubsectionsContentUrl(mSectionId, mSubsectionIndex);
		}
		
		// When Utils.isStringValid rejects the URL, no request is made and the list is left as it
		// is.
		if (Utils.isStringValid(url))
		{
			// A URL with the placeholder goes unchanged to getItemsByGeoloc when useGeoloc is
			// true, or with the placeholder removed otherwise. A URL without it uses the getItems
			// overload that takes no URL.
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
		
		// Keywords are URL-encoded before insertion, so "fish & chips" becomes
		// "fish%20%26%20chips".
		String url = this.getSearchUrlPattern().replace("[KEYWORDS]", Uri.encode(keywords));		
		Location phoneLocation = GBGeolocManager.getInstance().getLastLocation();
		
		if (phoneLocation == null)
		{
			url = url.replace("[GEOLOC]", "");
		} else {			
			url = url.replace("[GEOLOC]", phoneLocation.getLatitude() + "," + phoneLocation.getLongitude());
		}
		
		// The results fragment shows a back button instead of the menu button and is pushed on the
		// RootActivity stack for this section, with slide animations for entering and for going
		// back.
		ResultSearchListWithMap fragment = new ResultSearchListWithMap(mSectionId, mSubsectionIndex);
		fragment.setSearchUrl(url);
		fragment.showMenuButton(false);
		fragment.showBackButton(true);
		
		((RootActivity)getActivity()).pushFragment(mSectionId, fragment, R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left, R.anim.swipe_in_left_to_right, R.anim.swipe_out_left_to_right);
	}
}
