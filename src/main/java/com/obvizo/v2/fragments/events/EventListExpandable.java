/*
 * Shows a section's events in an expandable list whose groups open and close according to two
 * section settings read in onCreateView. DataManager is asked for the items, and itemsRetrieved
 * replaces or extends mListItems, drops finished events, sorts them, refreshes the adapter's date
 * groups and then applies the start mode. Group taps go through manageOnGroupClick, and a child
 * tap opens a detail screen for that single event.
 */
package com.obvizo.v2.fragments.events;

import android.app.Activity;
import android.content.Intent;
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
import com.obvizo.v2.adapters.EventsListExpandableAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SimpleMulticatListFragment;
import com.obvizo.v2.fragments.SimpleNavbarPagerFragment;
import com.obvizo.v2.models.GBEvent;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.views.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;

public class EventListExpandable extends SimpleMulticatListFragment{

	private EventsListExpandableAdapter adapter;
	private ArrayList<GBEvent> mListItems = new ArrayList<GBEvent>(0);
	private ExpandableListView eventsList;
	private PullToRefreshLayout pullLayout;
	/**
	 * Read once per onCreateView; the start mode is applied after each successful load, the
	 * expandable mode on each group tap.
	 */
	private SettingsConstants.StartExpandableMode mStartExpandableMode;
	private SettingsConstants.ExpandableMode mExpandableMode;
	
	private static final String TAG = EventListClassic.class.getSimpleName();
	
	public EventListExpandable() {
	}

	public EventListExpandable(String pSectionId, int pSubsectionIndex) {
		super(pSectionId, pSubsectionIndex);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        inflater.inflate(R.layout.common_list_fragment, getContentView(), true);
        
        mStartExpandableMode = Settings.getGbsettingsSectionsStartexpandablemode(mSectionId);
        mExpandableMode = Settings.getGbsettingsSectionsExpandablemode(mSectionId);
        
        int marginLeft = Settings.getGbsettingsSectionsMarginLeft(mSectionId, true);
        int marginTop = Settings.getGbsettingsSectionsMarginTop(mSectionId, true);
        int marginRight = Settings.getGbsettingsSectionsMarginRight(mSectionId, true);
        int marginBottom = Settings.getGbsettingsSectionsMarginBottom(mSectionId, true);
		
        View underNavBarRef = mFirstCell;
		
		pullLayout = (PullToRefreshLayout) v.findViewById(R.id.items_list);
		eventsList = (ExpandableListView) pullLayout.initUI(getActivity(), this, PullToRefreshLayout.AbsListViewType.EXPANDABLE_LISTVIEW, marginTop, marginBottom, mUnderNavbar, underNavBarRef, mCategoryTemplate, mSectionId, (SimpleNavbarPagerFragment) getParentFragment(), this);
	    eventsList.setGroupIndicator(null);	
	    ((RelativeLayout.LayoutParams)eventsList.getLayoutParams()).setMargins(marginLeft, 0, marginRight, 0);
		eventsList.setPadding(0, marginTop, 0, marginBottom);
		
		adapter = new EventsListExpandableAdapter(this, getActivity(), mSectionId);
		eventsList.setAdapter(adapter);
		eventsList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				manageOnGroupClick(parent, groupPosition, false);
				// Returning true consumes the click, so ExpandableListView does not toggle the
				// group itself and manageOnGroupClick alone decides.
				return true;
			}
		});
		
		eventsList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				
				Intent i = null;
				SettingsConstants.TemplateType type = Settings.getGbsettingsSectionDetailTemplate(mSectionId);
				if (type == SettingsConstants.TemplateType.AGENDA_DETAIL_CLASSIC){
					i = new Intent(getActivity(), EventDetailActivity.class);
				} else if(type == SettingsConstants.TemplateType.AGENDA_DETAIL_BANNER){
					i = new Intent(getActivity(), EventDetailMapActivity.class);
				} else {
					i = new Intent(getActivity(), EventDetailActivity.class);
				}
		
				// Unlike the classic list, only the tapped event is sent, with no selected index,
				// found by group and child position through the adapter.
				ArrayList<GBEvent> eventClicked = new ArrayList<GBEvent>(1);
				eventClicked.add(adapter.getGbeventWithGroupAndChildPositions(groupPosition, childPosition));
				i.putParcelableArrayListExtra("items", eventClicked);
				i.putExtra("sectionIndex", mSectionId);
				Activity a = getActivity();
				// Started from the fragment with request code 555, so any result is delivered to
				// this fragment's onActivityResult.
				startActivityForResult(i, 555);
				a.overridePendingTransition(R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left);
				return true;
			}
		});
		
		GBLog.d(TAG , "mSubsectionIndex = " + mSubsectionIndex);
		DataManager.instance().getItems(this, mSectionId, mSubsectionIndex, true);
		return v;
	}
	
	@Override
	public void itemsNotRetrieved() {
		if(pullLayout.isPtrRefreshed()){
			pullLayout.hidePullToRefresh(false);
		} else if (pullLayout.isRtlmRefreshed()){
			pullLayout.hideReleaseToLoadMore();
		}
		if (DataManager.instance().isAppDeactivate()) {
			pullLayout.setNoMore(true);
			processGoneFishing(eventsList);
		}
	}

	@Override
	public void itemsRetrieved(IDataManager.ItemsContainer container) {
		// Pull-to-refresh and the first load replace the list; release-to-load-more appends the
		// new page.
		if(pullLayout.isPtrRefreshed()){
			pullLayout.hidePullToRefresh(true);
			getmListItems().clear();
		} else if (pullLayout.isRtlmRefreshed()){
			pullLayout.hideReleaseToLoadMore();
		} else {
			getmListItems().clear();
		}
		mNextPage = container.nextPage;
		pullLayout.setNoMore(mNextPage == null);
		// The unchecked double cast defers any type mismatch until an element is read as GBEvent.
		getmListItems().addAll((Collection<? extends GBEvent>) (Collection) container.items);

		removeOldEvents();

		Collections.sort(getmListItems());
		// Runs after pruning and sorting and before notifying the list, so it works on the final
		// ordered items.
		adapter.refreshDateGroups();
		((BaseAdapter) eventsList.getAdapter()).notifyDataSetChanged();
		// The start mode is applied only when events remain; on an empty list no group is touched.
		// The default branch collapses groups from index 1 up and then expands group 1.
		if (getmListItems().size() != 0) {
			switch (mStartExpandableMode) {
				case NONE_OPENED:
					openOrCloseAllGroups(false);
					break;
				case ALL_OPENED:
					openOrCloseAllGroups(true);
					break;
				default:
					openOrCloseAllGroups(false);
					eventsList.expandGroup(1);
					break;
			}
		}
	}
	
	private void removeOldEvents() {
		GBEvent currentEvent;
		// One current time serves the whole pass; the loop runs backwards so removals do not shift
		// unchecked indices, and an event goes only when both start and end have passed.
		Date currentDate = new Date();
		for(int i = getmListItems().size() -1; i >= 0; i--){
			currentEvent = getmListItems().get(i);
			if(currentEvent.getDateObject(currentEvent.getDate()).before(currentDate)
					&& currentEvent.getDateObject(currentEvent.getEndDate()).before(currentDate)){
				getmListItems().remove(i);
			}
		}
	}	

	public ArrayList<GBEvent> getmListItems() {
		return mListItems;
	}
	
	private void openOrCloseAllGroups(boolean doOpen) {
		// Starts at index 1, so group 0 is never expanded or collapsed here; with three groups
		// only 1 and 2 change.
		for (int i = 1; i < adapter.getGroupCount(); i ++) {
			if (doOpen) {
				eventsList.expandGroup(i);					
			} else {
				eventsList.collapseGroup(i);
			}
		}
	}
	
	private void manageOnGroupClick(ExpandableListView parent, int groupPosition, boolean forbideClose) {
		// forbideClose is false from the shown group click listener, so this branch runs whenever
		// the tapped group is open.
		if (parent.isGroupExpanded(groupPosition) && forbideClose == false) {
			// In opens-all mode closing any group closes every group from index 1; otherwise only
			// the tapped one closes.
			if (mExpandableMode == SettingsConstants.ExpandableMode.OPENING_ONE_OPENS_ALL) {
				openOrCloseAllGroups(false);				
			} else {
				parent.collapseGroup(groupPosition);
			}
		} else {
			// Opens-all expands every group from 1, close-others collapses them then expands the
			// tapped one (with 1 and 2 open, tapping 3 leaves 3 open and 1 and 2 closed), and any
			// other mode just expands the tapped group.
			if (mExpandableMode == SettingsConstants.ExpandableMode.OPENING_ONE_OPENS_ALL) {
				openOrCloseAllGroups(true);
			} else if (mExpandableMode == SettingsConstants.ExpandableMode.OPENING_ONE_CLOSE_OTHERS) {
				openOrCloseAllGroups(false);
				parent.expandGroup(groupPosition);
			} else {
				parent.expandGroup(groupPosition);
			}
		}
	}


	
}
