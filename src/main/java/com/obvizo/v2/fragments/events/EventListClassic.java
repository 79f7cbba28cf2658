/*
 * Shows a section's events in a pull-to-refresh list. onCreateView builds the list, adapter and
 * click handler, then asks DataManager for the section's items, passing this fragment.
 * itemsRetrieved and itemsNotRetrieved close the refresh or load-more indicator; on success the
 * batch replaces or extends mListItems, which is then pruned of finished events and sorted.
 * Tapping a row opens a detail screen chosen by the section's detail template.
 */
package com.obvizo.v2.fragments.events;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.activities.EventDetailActivity;
import com.obvizo.v2.activities.EventDetailMapActivity;
import com.obvizo.v2.adapters.EventsListClassicAdapter;
import com.obvizo.v2.adapters.GoneFishingAdapter;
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

/**
 * A list of Events
 *
 */
public class EventListClassic extends SimpleMulticatListFragment{

    private EventsListClassicAdapter adapter;
	private ArrayList<GBEvent> mListItems = new ArrayList<GBEvent>(0);
	private ListView eventsList;
	private PullToRefreshLayout pullLayout;
	
	private static final String TAG = EventListClassic.class.getSimpleName();
	
	public EventListClassic() {
	}

	public EventListClassic(String pSectionId, int pSubsectionIndex) {
		super(pSectionId, pSubsectionIndex);
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		inflater.inflate(R.layout.common_list_fragment, getContentView(), true);
		
		int marginLeft = Settings.getGbsettingsSectionsMarginLeft(mSectionId, true);
        int marginTop = Settings.getGbsettingsSectionsMarginTop(mSectionId, true);
        int marginRight = Settings.getGbsettingsSectionsMarginRight(mSectionId, true);
        int marginBottom = Settings.getGbsettingsSectionsMarginBottom(mSectionId, true);
		
        View underNavBarRef = mFirstCell;
        
		pullLayout = (PullToRefreshLayout) v.findViewById(R.id.items_list);
		eventsList = (ListView) pullLayout.initUI(getActivity(), this, PullToRefreshLayout.AbsListViewType.LISTVIEW, marginTop, marginBottom, mUnderNavbar, underNavBarRef, mCategoryTemplate, mSectionId, (SimpleNavbarPagerFragment) getParentFragment(), this);
		((RelativeLayout.LayoutParams)eventsList.getLayoutParams()).setMargins(marginLeft, 0, marginRight, 0);
		eventsList.setPadding(0, marginTop, 0, marginBottom);
		adapter = new EventsListClassicAdapter(this, getActivity(), mSectionId);
		eventsList.setAdapter(adapter);
		eventsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pPosition,
					long arg3) {
				// Positions 0 and 1 both map to item 0, and every later position shifts down by
				// one, so a tap at 3 opens item 2.
				int position = pPosition == 0 ? 0 : pPosition - 1;
				if (position >= 0) {
					Intent i = null;
					// A banner detail template opens the map detail screen; the classic template
					// and any other value open the plain detail screen.
					SettingsConstants.TemplateType type = Settings.getGbsettingsSectionDetailTemplate(mSectionId);
					if (type  == SettingsConstants.TemplateType.AGENDA_DETAIL_CLASSIC){
						i = new Intent(getActivity(), EventDetailActivity.class);
					} else if (type == SettingsConstants.TemplateType.AGENDA_DETAIL_BANNER){
						i = new Intent(getActivity(), EventDetailMapActivity.class);
					} else {
						i = new Intent(getActivity(), EventDetailActivity.class);
					}

					// The detail screen gets the full current list plus the index, not only the
					// tapped event.
					i.putParcelableArrayListExtra("items", getmListItems());
					i.putExtra("selectedItem", position);
					i.putExtra("sectionIndex", mSectionId);
					Activity a = getActivity();
					a.startActivity(i);
					a.overridePendingTransition(R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left);
				}

			}
		});

		GBLog.d(TAG , "mSubsectionIndex = " + mSubsectionIndex);
		DataManager.instance().getItems(this, mSectionId, mSubsectionIndex, true);
		return v;
	}
	
	public void itemsNotRetrieved() {
		// Closes whichever indicator is showing, passing false where itemsRetrieved passes true.
		if(pullLayout.isPtrRefreshed()){
			pullLayout.hidePullToRefresh(false);
		} else if (pullLayout.isRtlmRefreshed()){
			pullLayout.hideReleaseToLoadMore();
		}
		// With the app deactivated, loading more is disabled and the list is handed to
		// processGoneFishing.
		if (DataManager.instance().isAppDeactivate()) {
			pullLayout.setNoMore(true);
			processGoneFishing(eventsList);
		}
	}

	public void itemsRetrieved(IDataManager.ItemsContainer container) {
		// If the list currently uses a GoneFishingAdapter, unlockFromGoneFishing is given the
		// event adapter before the new items are shown.
		if (eventsList.getAdapter() instanceof GoneFishingAdapter) {
			unlockFromGoneFishing(eventsList, adapter);
		}
		// A pull-to-refresh or the first load replaces the list, while a release-to-load-more
		// appends the new page to it.
		if(pullLayout.isPtrRefreshed()){
			pullLayout.hidePullToRefresh(true);
			getmListItems().clear();
		} else if (pullLayout.isRtlmRefreshed()){
			pullLayout.hideReleaseToLoadMore();
		} else {
			getmListItems().clear();
		}
		mNextPage = container.nextPage;
		// A null next page marks the last page and sets the no-more flag on the pull layout.
		pullLayout.setNoMore(mNextPage == null);
		// The raw double cast skips the compile-time check, so an element of another type only
		// fails when later read as GBEvent.
		getmListItems().addAll((Collection<? extends GBEvent>) (Collection) container.items);

		removeOldEvents();

		Collections.sort(getmListItems());
		((BaseAdapter) eventsList.getAdapter()).notifyDataSetChanged();
	}
	
	private void removeOldEvents() {
		GBEvent currentEvent;
		// Walks backwards so removing index i never shifts an item still to be checked. An event
		// is dropped only when both its start and end are before now: one that started yesterday
		// and ends tomorrow stays.
		for(int i = getmListItems().size() -1; i >= 0; i--){
			currentEvent = getmListItems().get(i);
			Date currentDate = new Date();
			if(currentEvent.getDateObject(currentEvent.getDate()).before(currentDate)
					&& currentEvent.getDateObject(currentEvent.getEndDate()).before(currentDate)){
				getmListItems().remove(i);
			}
		}
	}	

	public ArrayList<GBEvent> getmListItems() {
		return mListItems;
	}

	
}
