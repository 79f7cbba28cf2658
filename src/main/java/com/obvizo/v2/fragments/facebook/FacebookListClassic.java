/*
 * Shows a section's Facebook feed items in a pull-to-refresh list. onCreateView builds the list
 * inside the parent's content view, attaches the adapter and requests the first page; DataManager
 * answers through itemsRetrieved or itemsNotRetrieved. itemsRetrieved replaces or extends
 * mListItems depending on which gesture started the load, stores the page info and rebuilds a
 * numbering of item types. The adapter, given this fragment, can read the items, types and page
 * info through the public getters.
 */
package com.obvizo.v2.fragments.facebook;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.adapters.FacebookListClassicAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.fragments.SimpleNavbarListFragment;
import com.obvizo.v2.models.GBFacebookPageinfo;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.views.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class FacebookListClassic extends SimpleNavbarListFragment {

	static final String TAG = FacebookListClassic.class.getSimpleName();

	private FacebookListClassicAdapter adapter;

	private PullToRefreshLayout pullLayout;
	private ListView facebookList;

	private ArrayList<GBItem> mListItems = new ArrayList<GBItem>(0);
	/**
	 * Maps each item type string to a number from 1 upward, in order of first appearance in the
	 * current list.
	 */
	private Map<String,Integer> itemsTypes = new HashMap<String, Integer>(0);

	private GBFacebookPageinfo mPageInfos = null;

	public FacebookListClassic() {
		super();
	}

	public FacebookListClassic(String pSectionId, int pSubsectionIndex) {
		super(pSectionId, pSubsectionIndex);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);

		// The list layout is attached to the content view built by the parent's onCreateView, so
		// the super call must come first.
		inflater.inflate(R.layout.common_list_fragment, getContentView(), true);

		// Margins
		int marginLeft = Settings.getGbsettingsSectionsMarginLeft(mSectionId, true);
		int marginTop = Settings.getGbsettingsSectionsMarginTop(mSectionId, true);
		int marginRight = Settings.getGbsettingsSectionsMarginRight(mSectionId, true);
		int marginBottom = Settings.getGbsettingsSectionsMarginBottom(mSectionId, true);

		View underNavBarRef = mFirstCell;
		pullLayout = (PullToRefreshLayout) v.findViewById(R.id.items_list);
		// initUI creates the list view inside pullLayout and returns it, given the top and bottom
		// margins and the navbar reference view.
		facebookList = (ListView) pullLayout.initUI(getActivity(), this, PullToRefreshLayout.AbsListViewType.LISTVIEW, marginTop, marginBottom, mUnderNavbar, underNavBarRef, mCategoryTemplate, mSectionId, this);

		facebookList.setDivider(new ColorDrawable(Color.TRANSPARENT));
		int spacing = GBApplication.getAppResources().getDimensionPixelSize(R.dimen.facebook_list_cell_spacing);
		facebookList.setDividerHeight(spacing);

		// Gestion des marges
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) facebookList.getLayoutParams();
		// Left and right margins go to the layout params while top and bottom become padding on
		// the list.
		params.setMargins(marginLeft, 0, marginRight, 0); 
		facebookList.setPadding(0, marginTop, 0, marginBottom);

		adapter = new FacebookListClassicAdapter(this, getActivity(), mSectionId);
		facebookList.setAdapter(adapter);

		// Request items
		DataManager.instance().getItems(this, mSectionId, mSubsectionIndex, true);

		return v;
	}

	@Override
	public void itemsRetrieved(IDataManager.ItemsContainer container) {
		unlockFromGoneFishing(facebookList, adapter);

		// A pull-to-refresh replaces the list, a release-to-load-more appends to it, and any other
		// load, such as the first one, also replaces it.
		if(pullLayout.isPtrRefreshed()) {
			pullLayout.hidePullToRefresh(true);
			getmListItems().clear();
		} else if(pullLayout.isRtlmRefreshed()) {
			pullLayout.hideReleaseToLoadMore();
		} else {
			getmListItems().clear();
		}

		// A null next page marks the last page and tells pullLayout that no more can be loaded.
		nextPage = container.nextPage;
		pullLayout.setNoMore(nextPage == null);

		getmListItems().addAll(container.items);
		setmPageInfos((GBFacebookPageinfo) container.infos);

		getItemsTypes().clear();
		// Numbering restarts at 1 on each load; types "status", "photo", "status", "link" give
		// status=1, photo=2, link=3.
		int nbType = 1;

		for (GBItem i : getmListItems()) {
			String type = i.getType();
			if(!getItemsTypes().containsKey(type)) {
				getItemsTypes().put(type, nbType);
				nbType++;
			}
		}
		// The TreeSet only sorts the type names for the debug log and does not change the
		// numbering.
		Set<String> s = new TreeSet<String>();
		s.addAll(getItemsTypes().keySet());
		for (String string : s) {
			GBLog.d(TAG, string + ":" + String.valueOf(getItemsTypes().get(string)));

		}

		((BaseAdapter) facebookList.getAdapter()).notifyDataSetChanged();
	}

	@Override
	public void itemsNotRetrieved() {
		// Hides whichever refresh indicator is showing, leaving the current items in place.
		if(pullLayout.isPtrRefreshed()) {
			pullLayout.hidePullToRefresh(false);
		} else if(pullLayout.isRtlmRefreshed()) {
			pullLayout.hideReleaseToLoadMore();
		}

		// Load-more is stopped and processGoneFishing called only when the app is deactivated;
		// other failures leave the list as it was.
		if (DataManager.instance().isAppDeactivate()) {
			pullLayout.setNoMore(true);
			
			processGoneFishing(facebookList);
		}
	}


	public ArrayList<GBItem> getmListItems() {
		return mListItems;
	}

	public GBFacebookPageinfo getmPageInfos() {
		return mPageInfos;
	}

	public Map<String,Integer> getItemsTypes() {
		return itemsTypes;
	}

	public void setmPageInfos(GBFacebookPageinfo mPageInfos) {
		this.mPageInfos = mPageInfos;
	}


}
