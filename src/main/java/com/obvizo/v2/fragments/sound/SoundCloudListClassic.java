/*
 * Lists the sounds of a section or subsection in a pull-to-refresh ListView and opens the detail
 * activity when a row is tapped. onCreateView inflates the list into the content view built by the
 * parent class, sets it up through PullToRefreshLayout.initUI, and attaches an adapter that is
 * given this fragment. It then asks DataManager for the items, with this fragment as the callback.
 * DataManager answers through itemsRetrieved or itemsNotRetrieved. Each answer closes the refresh
 * gesture that was showing; a success then replaces or appends the sounds, stores the next page
 * and the page infos, and notifies the adapter.
 */
package com.obvizo.v2.fragments.sound;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.activities.SoundCloudNewDetailActivity;
import com.obvizo.v2.adapters.GoneFishingAdapter;
import com.obvizo.v2.adapters.SoundCloudListClassicAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.fragments.SimpleMulticatListFragment;
import com.obvizo.v2.fragments.SimpleNavbarPagerFragment;
import com.obvizo.v2.models.GBSoundCloud;
import com.obvizo.v2.models.GBSoundCloudPageinfo;
import com.obvizo.v2.views.PullToRefreshLayout;
import com.obvizo.v2.views.cells.SoundCloudListClassicCell1;

import java.util.ArrayList;
import java.util.Collection;

public class SoundCloudListClassic extends SimpleMulticatListFragment {

	/**
	 * This list is exposed through getmListItems and is passed whole to the detail activity. A
	 * first load or a pull-to-refresh replaces its contents; a load-more appends to them.
	 */
	private ArrayList<GBSoundCloud> mListItems = new ArrayList<GBSoundCloud>(0);

	private PullToRefreshLayout pullLayout;
	
	/**
	 * This stays null until a response carries page infos. Once it is set, it takes one row ahead
	 * of the sounds, which shifts the click positions.
	 */
	private GBSoundCloudPageinfo mPageInfos = null;
	
	private ListView soundsList;
	
	private SoundCloudListClassicAdapter adapter;
	
	// -------------------------------------------------------------------------
	// Constructors
	// -------------------------------------------------------------------------
	/** The constructor used by the system to instantiate the fragment **/
	public SoundCloudListClassic() {
		super();
	}
	
	public SoundCloudListClassic(String pSectionId, int pSubsectionIndex) {
		super(pSectionId, pSubsectionIndex);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// The layout is attached right away (attachToRoot is true), so v.findViewById can find
		// items_list on the next lines.
		inflater.inflate(R.layout.common_list_fragment, getContentView(), true);
		
		int marginLeft = Settings.getGbsettingsSectionsMarginLeft(mSectionId, true);
		int marginTop = Settings.getGbsettingsSectionsMarginTop(mSectionId, true);
		int marginRight = Settings.getGbsettingsSectionsMarginRight(mSectionId, true);
		int marginBottom = Settings.getGbsettingsSectionsMarginBottom(mSectionId, true);

		View underNavBarRef = mFirstCell;
		
		pullLayout = (PullToRefreshLayout) v.findViewById(R.id.items_list);
		// initUI returns the scrolling view. It is cast to ListView because the LISTVIEW type is
		// requested.
		soundsList = (ListView) pullLayout.initUI(getActivity(),
				this,
				PullToRefreshLayout.AbsListViewType.LISTVIEW,
				marginTop,
				marginBottom,
				mUnderNavbar,
				underNavBarRef,
				mCategoryTemplate,
				mSectionId,
				(SimpleNavbarPagerFragment) getParentFragment(), this);

		// Scroll bars drawn over the padding
		soundsList.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		// The section margins are applied as the list's own padding. The top and bottom values
		// were also passed to initUI.
		soundsList.setPadding(
				marginLeft,
				marginTop,
				marginRight,
				marginBottom);

		adapter = new SoundCloudListClassicAdapter(this, getActivity(), mSectionId);
		soundsList.setAdapter(adapter);
		soundsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Decrement the position number as the ListView has an header
				position --;
				
				// The header row becomes -1 and is ignored, and a SoundCloudListClassicCell1 row
				// opens nothing. Example: with page infos present, tapping position 2 gives 1
				// after the header and 0 after the info row, which opens the first sound.
				if (position >= 0
						&& !(view instanceof SoundCloudListClassicCell1)) {
					
					// The page infos take one more row before the sounds
					int dataPosition = mPageInfos == null ? position : position - 1;
					
					// The whole loaded list goes to the activity together with the index of the
					// tapped sound.
					SoundCloudNewDetailActivity.startActivity(getActivity(),
							mListItems,
							dataPosition,
							mSectionId);
				}
			}
		});		
		
		//Populate Data
		DataManager.instance().getItems(this, mSectionId, mSubsectionIndex, true);		
		
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// adapter is null if the view was never created, so the check avoids a crash on resume.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	// ------------------------------------------------------------------------
	//	DataManager callbacks
	// ========================================================================

	@Override
	public void itemsNotRetrieved() {
		// Only the gesture that is currently showing is closed. A failure passes false to
		// hidePullToRefresh, while a success passes true.
		if (pullLayout.isPtrRefreshed()) {
			pullLayout.hidePullToRefresh(false);
		} else if (pullLayout.isRtlmRefreshed()) {
			pullLayout.hideReleaseToLoadMore();
		}
		
		// For a deactivated app, load-more is turned off and the list goes to processGoneFishing.
		// A later success restores the normal adapter at the start of itemsRetrieved.
		if (DataManager.instance().isAppDeactivate()) {
			pullLayout.setNoMore(true);
			processGoneFishing(soundsList);
		}
	}

	@Override
	public void itemsRetrieved(IDataManager.ItemsContainer container) {
        // The gone-fishing state from an earlier failure is undone before the list is filled
        // again.
        if (soundsList.getAdapter() instanceof GoneFishingAdapter) {
            unlockFromGoneFishing(soundsList, adapter);
        }
		
		// A pull-to-refresh, or a load that came from neither gesture, replaces the list. A
		// release-to-load-more keeps the existing sounds, and the new page is appended below them.
		if (pullLayout.isPtrRefreshed()) {
			pullLayout.hidePullToRefresh(true);
			getmListItems().clear();
		} else if (pullLayout.isRtlmRefreshed()) {
			pullLayout.hideReleaseToLoadMore();
		} else {
			getmListItems().clear();
		}
		
		mNextPage = container.nextPage;
		// A null next page means there is nothing further to load, so load-more is disabled.
		pullLayout.setNoMore(mNextPage == null);
		// The container's items are untyped, so they are cast through a raw Collection. An element
		// of the wrong type would only fail later, when it is read as a GBSoundCloud.
		getmListItems().addAll((Collection<? extends GBSoundCloud>) (Collection) container.items);
		// The page infos are overwritten on every successful response, including load-more pages.
		mPageInfos = (GBSoundCloudPageinfo) container.infos;
		
		((BaseAdapter)soundsList.getAdapter()).notifyDataSetChanged();
	}
	
	public ArrayList<GBSoundCloud> getmListItems() {
		return mListItems;
	}
	
	public GBSoundCloudPageinfo getmPageInfos() {
		return mPageInfos;
	}
}
