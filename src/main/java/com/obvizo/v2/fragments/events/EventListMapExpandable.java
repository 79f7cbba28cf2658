/*
 * Shows a section's events in an expandable list grouped by date, loads them through DataManager
 * and reports each loaded list to a map listener. onCreateView builds the pull-to-refresh list,
 * wires group and child clicks and starts the first load. DataManager answers through
 * itemsRetrieved or itemsNotRetrieved. itemsRetrieved replaces or extends mListItems, drops
 * finished events, sorts them, has the adapter rebuild its date groups, applies the start expand
 * mode and then pushes the same list to the listener. Pull-to-refresh reloads through getMapItems,
 * and release-to-load-more follows mNextPage.
 */
package com.obvizo.v2.fragments.events;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.activities.EventDetailActivity;
import com.obvizo.v2.activities.EventDetailMapActivity;
import com.obvizo.v2.adapters.EventsListMapExpandableAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.GBGeolocManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.fragments.SimpleMulticatListFragment;
import com.obvizo.v2.fragments.SimpleNavbarPagerFragment;
import com.obvizo.v2.models.GBEvent;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;

public class EventListMapExpandable extends SimpleMulticatListFragment
{
	private static final String TAG = EventListClassic.class.getSimpleName();

	private PullToRefreshLayout pullLayout;
	private ExpandableListView eventsList;

	private EventsListMapExpandableAdapter adapter;
	
	private SettingsConstants.StartExpandableMode mStartExpandableMode;
	private SettingsConstants.ExpandableMode mExpandableMode;
	/**
	 * The adapter reads this list through getmListItems, and the same instance goes to the map
	 * listener, so its contents change after every load.
	 */
	private ArrayList<GBEvent> mListItems = new ArrayList<GBEvent>(0);

	/**
	 * Stays null when the fragment is built through the no-argument constructor, and
	 * itemsRetrieved then skips the map update.
	 */
	private EventListMapPagerFragment.MapsListListener mListener;

	public EventListMapExpandable() {}
	
	public EventListMapExpandable (String pSectionId, int pSubsectionIndex,EventListMapPagerFragment.MapsListListener listener)
	{
		super(pSectionId, pSubsectionIndex);
		mListener=listener;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = super.onCreateView(inflater, container, savedInstanceState);

		// The list layout has to be inflated into the content view first, or the findViewById
		// below finds no items_list.
		inflater.inflate(R.layout.common_list_fragment, getContentView(), true);

		// Fetching stuff from settings
		mStartExpandableMode = Settings.getGbsettingsSectionsStartexpandablemode(mSectionId);
		mExpandableMode = Settings.getGbsettingsSectionsExpandablemode(mSectionId);

		// Fetching content margins
		int marginLeft = Settings.getGbsettingsSectionsMarginLeft(mSectionId, true);
		int marginTop = Settings.getGbsettingsSectionsMarginTop(mSectionId, true);
		int marginRight = Settings.getGbsettingsSectionsMarginRight(mSectionId, true);
		int marginBottom = Settings.getGbsettingsSectionsMarginBottom(mSectionId, true);

		View mFirstCellRef = mFirstCell;

		// Setting the pull layout
		pullLayout = (PullToRefreshLayout) v.findViewById(R.id.items_list);
		// initUI returns the ExpandableListView it set up inside the pull layout. Top and bottom
		// spacing is applied below as list padding, and left and right spacing as layout margins.
		eventsList = (ExpandableListView) pullLayout.initUI(getActivity(), this, PullToRefreshLayout.AbsListViewType.EXPANDABLE_LISTVIEW, marginTop, marginBottom,
				mUnderNavbar, mFirstCellRef, mCategoryTemplate, mSectionId,(SimpleNavbarPagerFragment) getParentFragment(),this);

		// Null removes the built-in expand arrow from each group header.
		eventsList.setGroupIndicator(null);
		((RelativeLayout.LayoutParams) eventsList.getLayoutParams()).setMargins(marginLeft, 0, marginRight, 0);
		eventsList.setPadding(0, marginTop, 0, marginBottom);

		adapter = new EventsListMapExpandableAdapter(this,getActivity(), mSectionId);
		eventsList.setAdapter(adapter);
		// Returning true consumes the click, so the list's own expand and collapse never runs and
		// manageOnGroupClick alone decides the group state.
		eventsList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
		{
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
			{
				manageOnGroupClick(parent, groupPosition, false);

				return true;
			}
		});
		eventsList.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
		{
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
			{
				Intent i = null;

				// The section's detail template picks the screen: a banner template opens
				// EventDetailMapActivity, and classic or any other value opens
				// EventDetailActivity.
				SettingsConstants.TemplateType type = Settings.getGbsettingsSectionDetailTemplate(mSectionId);
				if(type == SettingsConstants.TemplateType.AGENDA_DETAIL_CLASSIC)
				{
					i = new Intent(getActivity(), EventDetailActivity.class);
				}
				else if (type == SettingsConstants.TemplateType.AGENDA_DETAIL_BANNER)
				{
					i = new Intent(getActivity(), EventDetailMapActivity.class);
				}
				else 
				{
					i = new Intent(getActivity(), EventDetailActivity.class);
				}
				// The detail screen receives a one-element list under "items" and the section id
				// under "sectionIndex".
				ArrayList<GBEvent> eventClicked = new ArrayList<GBEvent>(1);
				eventClicked.add(adapter.getGbeventWithGroupAndChildPositions(groupPosition, childPosition));
				
				i.putParcelableArrayListExtra("items", eventClicked);
				i.putExtra("sectionIndex", mSectionId);
				Activity activity= getActivity();

				// The transition override comes right after startActivityForResult, so it applies
				// to the screen just launched.
				startActivityForResult(i, 555);
				activity.overridePendingTransition(R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left);
				return true;
			}
		});
		GBLog.d(TAG,"mSubsectionIndex = " + mSubsectionIndex);
		// This is the first load of the section, and its result comes back through itemsRetrieved
		// or itemsNotRetrieved.
		DataManager.instance().getItems(this, mSectionId, mSubsectionIndex, true);

		return v;
	}

	@Override
	public void itemsNotRetrieved()
	{
		// Only the indicator that started this load is hidden. A failed pull-to-refresh passes
		// false here, where a successful one passes true.
		if(pullLayout.isPtrRefreshed())
		{
			pullLayout.hidePullToRefresh(false);
		}
		else if(pullLayout.isRtlmRefreshed())
		{
			pullLayout.hideReleaseToLoadMore();
		}

		// check if there is an Gone fishing Message
		if (DataManager.instance().isAppDeactivate())
		{
			pullLayout.setNoMore(true);
			this.processGoneFishing(eventsList);
		}
	}

	@Override
	public void itemsRetrieved(IDataManager.ItemsContainer container)
	{
		// Pull-to-refresh and a plain load replace the list, while load-more appends the new page
		// to the events already shown.
		if(pullLayout.isPtrRefreshed())
		{
			pullLayout.hidePullToRefresh(true);
			getmListItems().clear();
		}
		else if(pullLayout.isRtlmRefreshed())
		{
			pullLayout.hideReleaseToLoadMore();
		}
		else
		{
			getmListItems().clear();
		}

		mNextPage = container.nextPage;
		// A null next page means there is nothing more to load, so release-to-load-more is
		// disabled.
		pullLayout.setNoMore(mNextPage == null);
		
		// The cast through a raw Collection adds the container's items as GBEvent without checking
		// their type at this point.
		getmListItems().addAll((Collection<? extends GBEvent>) (Collection) container.items);
		// Finished events are dropped before sorting, so the date groups are built only from
		// events still current.
		removeOldEvents();
		Collections.sort(getmListItems());
		
		// The date groups are rebuilt from the sorted list before the views are notified, so the
		// group positions used below match the new data.
		adapter.refreshDateGroups();
		((BaseAdapter)eventsList.getAdapter()).notifyDataSetChanged();
		// initial expanded state of the groups
		if (getmListItems().size() != 0)
		{
			// The expand state is only applied when events exist. The default mode collapses every
			// group and then opens group 1.
			switch (mStartExpandableMode)
			{
				case NONE_OPENED:
					openOrCloseAllGroups(false);
					break;
				case ALL_OPENED :
					openOrCloseAllGroups(true);
					break;
				default:
					openOrCloseAllGroups(false);
					eventsList.expandGroup(1);
					break;
			}
		}
		if(mListener!=null)mListener.refreshMapPlaces(mListItems, mSubsectionIndex);

	}
	
	/**
	 * Walks from the end, so remove(i) never shifts an entry that is still to be checked. An event
	 * is removed only when both its start and its end are before now, so an event that started
	 * yesterday and ends tomorrow stays.
	 */
	private void removeOldEvents()
	{
		Date now = new Date();
		int eventListSize = getmListItems().size() -1 ;
		for(int i= eventListSize; i >= 0; i--)
		{
			GBEvent event = getmListItems().get(i);
			if(event.getDateObject(event.getDate()).before(now) && event.getDateObject(event.getEndDate()).before(now)) 
					getmListItems().remove(i);
		}
	}
	
	public ArrayList<GBEvent> getmListItems()
	{
		return mListItems;
	}

	/**
	 * The loop starts at group 1, so group 0 is never expanded or collapsed here.
	 */
	private void openOrCloseAllGroups(boolean doOpen)
	{
		for(int i = 1; i < adapter.getGroupCount(); i++)
		{
			if (doOpen)
			{
				eventsList.expandGroup(i);
			}
			else
			{
				eventsList.collapseGroup(i);	
			}
		}
	}
	
	/**
	 * On an expanded group, OPENING_ONE_OPENS_ALL collapses all groups and other modes collapse
	 * only that group. On a collapsed group, it opens all groups, OPENING_ONE_CLOSE_OTHERS
	 * collapses the rest and opens this one, and other modes just open it. A true forbideClose
	 * always takes the opening path.
	 */
	private void manageOnGroupClick(ExpandableListView parent, int groupPosition, boolean forbideClose)
	{
		if(parent.isGroupExpanded(groupPosition) && !forbideClose)
		{
			if(mExpandableMode == SettingsConstants.ExpandableMode.OPENING_ONE_OPENS_ALL)
			{
				openOrCloseAllGroups(false);
			}
			else
			{
				parent.collapseGroup(groupPosition);
			}
		}
		else
		{
			if(mExpandableMode == SettingsConstants.ExpandableMode.OPENING_ONE_OPENS_ALL)
			{
				openOrCloseAllGroups(true);
			}
			else if(mExpandableMode == SettingsConstants.ExpandableMode.OPENING_ONE_CLOSE_OTHERS)
			{
				openOrCloseAllGroups(false);
				
				parent.expandGroup(groupPosition);
			}
			else
			{
				parent.expandGroup(groupPosition);
			}
		}
	}

	@Override
	public void onRefreshPTR()
	{
		// Send analytics
		StatsManager.getInstance().trackEvent("Section", "Refreshed", Settings.getGbsettingsSectionsTitle(mSectionId));

		// Reloads from the first page and fills the location when the content url has a [GEOLOC]
		// token.
		getMapItems(true);		}

	@Override
	public void onRefreshRTLM()
	{
		// The next-page url may carry a [GEOLOC] token. It is replaced by "latitude,longitude"
		// from the last known location, or removed when no location is known.
		Location loc = GBGeolocManager.getInstance().getLastLocation();

		String url;
		
		if(loc != null)
		{
			url = mNextPage.replace("[GEOLOC]", loc.getLatitude()+","+loc.getLongitude());
		}
		else
		{
			url = mNextPage.replace("[GEOLOC]", "");
		}
		
		DataManager.instance().getItems(this, url, mSectionId, mSubsectionIndex, false, true, true, false);
	}
	
	/**
	 * Fetches the content of a section, using the geoloc when useGeoloc is set
	 * and the url has a geoloc pattern
	 */
	private void getMapItems(boolean useGeoloc)
	{
		String url;
		// A subsection index of -1 means the section has no subsections, so the section's own
		// content url is used.
		if(mSubsectionIndex == -1)
		{
			url = Settings.getGbsettingsSectionsContentUrl(mSectionId);
		}
		else
		{
			url = Settings.getGbsettingsSectionsSubsectionsContentUrl(mSectionId, mSubsectionIndex);
		}
		// No request is made when the url is not valid.
		if(!Utils.isStringValid(url))
		{
			return;
		}

		// Urls with a [GEOLOC] token either go to the geolocated loader or have the token
		// stripped, and any other url takes the same load path as the first load.
		if(hasGeolocPattern(url) && useGeoloc)
		{
			getItemsWithGeoloc(url);
		}
		else if(hasGeolocPattern(url))
		{
			getItemsWithoutGeoloc(url);
		}
		else
		{
			DataManager.instance().getItems(this, mSectionId, mSubsectionIndex, true);
		}
	}
	
	private void getItemsWithGeoloc(String url)
	{
		DataManager.instance().getItemsByGeoloc(this, url, mSectionId, mSubsectionIndex, true, false, true);
	}

	private void getItemsWithoutGeoloc(String url)
	{
		// The token is removed so the request carries no location; for example "list?pos=[GEOLOC]"
		// becomes "list?pos=".
		url = url.replace("[GEOLOC]", "");
		DataManager.instance().getItems(this, url, mSectionId, mSubsectionIndex, true, false,
				true, false);
	}

	private boolean hasGeolocPattern(String url)
	{
		return url.contains("[GEOLOC]");
	}

}
