/*
 * Shows a section's items in a Pinterest-like grid inside a pull-to-refresh layout, then asks
 * DataManager for items. The answer comes back through itemsRetrieved or itemsNotRetrieved. A
 * spacer header sized to the navbar plus any category strip sits above the items, followed by the
 * search bar when search is enabled. If loading fails while the app is deactivated, the list is
 * emptied and a GoneFishingCell header takes the search bar's place until the next successful
 * load. clickPhoto opens PhotoDetailActivity with the whole item list and the tapped position.
 */
package com.obvizo.v2.fragments.photos;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.activities.PhotoDetailActivity;
import com.obvizo.v2.adapters.HeaderViewListAdapter;
import com.obvizo.v2.adapters.PhotoListPinterestAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SearchMulticatListFragment;
import com.obvizo.v2.fragments.SimpleNavbarPagerFragment;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.PinterestLikeListView;
import com.obvizo.v2.views.PullToRefreshLayout;
import com.obvizo.v2.views.cells.GoneFishingCell;

public class PhotoListPinterest extends SearchMulticatListFragment{

	static final String TAG = PhotoListPinterest.class.getSimpleName();
	
	private PullToRefreshLayout pullLayout;
	private PinterestLikeListView photosList;
	
	/**
	 * Set by processPinterestGoneFishing and cleared by unlockPinterestFromGoneFishing. It tells
	 * itemsRetrieved to restore the normal headers before filling the list.
	 */
	private boolean appWasDeactivate = false;
	private GoneFishingCell mGoneFishingCell = null;
	
	public PhotoListPinterest() {
		
	}
	
	public PhotoListPinterest(String pSectionId, int pSubsectionIndex) {
		super(pSectionId, pSubsectionIndex);	
	}
	
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		
		View v = super.onCreateView(inflater, container, savedInstanceState);
		
		inflater.inflate(R.layout.common_list_fragment, getContentView(), true);

		//List
		int marginLeft = Settings.getGbsettingsSectionsMarginLeft(mSectionId, true);
		int marginTop = Settings.getGbsettingsSectionsMarginTop(mSectionId, true);
		int marginRight = Settings.getGbsettingsSectionsMarginRight(mSectionId, true);
		int marginBottom = Settings.getGbsettingsSectionsMarginBottom(mSectionId, true);
		
		// Passed to initUI as the reference view: the search bar when search is on, otherwise the
		// spacer cell.
		View underNavBarRef = null;
		if (mSearchEnabled)
			underNavBarRef = mSearchLL;
		else
			underNavBarRef = mFirstCell;

		//First cell
		
		View convertView = mFirstCell;

		Resources res = getResources();
		int height = res.getDimensionPixelSize(R.dimen.navbar_height);
		SettingsConstants.CategoryTemplate template = Settings.getGbsettingsSectionsCategoriesTemplate(mSectionId);
	
		// Spacer height starts at navbar_height and grows only when subsections are enabled and
		// there are at least two. For example, three subsections with CIRCLEBAND give
		// navbar_height + circleband_height. Any other template adds nothing.
		if (Settings.getGbsettingsSectionsSubsectionsEnabled(mSectionId) && Settings.getGbsettingsSectionsSubsectionsCount(mSectionId) > 1) {
			if (template == SettingsConstants.CategoryTemplate.CIRCLEBAND){
				height += res.getDimensionPixelSize(R.dimen.circleband_height);
			} else if (template == SettingsConstants.CategoryTemplate.PAGER) {
				height += res.getDimensionPixelSize(R.dimen.category_pager_height);
			} else if (template == SettingsConstants.CategoryTemplate.DROPDOWN){
				height += res.getDimensionPixelSize(R.dimen.categorie_dropdown_top_container_height);
			}
		}
		// AbsListView.LayoutParams are used because the cell is added to the list as a header
		// below.
		convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));

		//PullToRefresh
		
		pullLayout = (PullToRefreshLayout) v.findViewById(R.id.items_list);
		photosList = (PinterestLikeListView) pullLayout.initUI(getActivity(), this, PullToRefreshLayout.AbsListViewType.GRIDVIEW_PHOTO_PINTEREST, marginTop, marginBottom, mUnderNavbar, underNavBarRef, mCategoryTemplate, mSectionId, (SimpleNavbarPagerFragment)getParentFragment(), this);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) photosList.getLayoutParams();
		// The side margins go on the layout params, while the top and bottom settings become the
		// list's padding on the next lines.
		lp.setMargins(marginLeft, 0, marginRight, 0);
		
		photosList.setPadding(0, marginTop, 0, marginBottom);
		// Header order matters: spacer first, then search bar. The gone-fishing methods later swap
		// only the search header, leaving the spacer at the top.
		photosList.addHeaderView(convertView);
		if (mSearchEnabled)
			photosList.addHeaderView(mSearchLL);
		photosList.setAdapter(new PhotoListPinterestAdapter(this, mSectionId));
		
		DataManager.instance().getItems(this, mSectionId, mSubsectionIndex, true);
		
		return v;
	}

	@Override
	public void itemsRetrieved(IDataManager.ItemsContainer container) {
		
		if (appWasDeactivate)
			unlockPinterestFromGoneFishing();
		
		// A pull-to-refresh result replaces the list. A load-more result appends to it. Any other
		// load also replaces it, so only the load-more branch keeps existing items.
		if (pullLayout.isPtrRefreshed()){
			pullLayout.hidePullToRefresh(true);
			getmItemsList().clear();
		} else if (pullLayout.isRtlmRefreshed())
			pullLayout.hideReleaseToLoadMore();
		else
			getmItemsList().clear();

		mNextPage = container.nextPage;
		// A null next page marks the last page, so load-more is turned off.
		pullLayout.setNoMore(mNextPage == null);

		getmItemsList().addAll(container.items);

		((PhotoListPinterestAdapter) ((HeaderViewListAdapter) photosList.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
		
		// Only results that are not load-more scroll back to the top, so appending a page keeps
		// the scroll position.
		if (!container.isRTLM)
			photosList.resetToTop();
	}

	@Override
	public void itemsNotRetrieved() {
		// Stops whichever refresh indicator is running. The false passed here contrasts with the
		// true used on success.
		if (pullLayout.isPtrRefreshed())
			pullLayout.hidePullToRefresh(false);
		else if (pullLayout.isRtlmRefreshed())
			pullLayout.hideReleaseToLoadMore();
		
		// Only a failure while DataManager reports the app deactivated enters the gone-fishing
		// state. Other failures leave the current items in place.
		if (DataManager.instance().isAppDeactivate())
			processPinterestGoneFishing();
	}
	
	private void unlockPinterestFromGoneFishing(){
		appWasDeactivate = false;
		
		// Undoes processPinterestGoneFishing by putting the search header back. The cell is
		// dropped, so a later deactivation builds a new one.
		photosList.removeHeaderView(mGoneFishingCell);
		if (mSearchEnabled)
			photosList.addHeaderView(mSearchLL);
		
		
		mGoneFishingCell = null;
		
	}
	
	private void processPinterestGoneFishing(){
		pullLayout.setNoMore(true);
		appWasDeactivate = true;
		getmItemsList().clear();
		((PhotoListPinterestAdapter) ((HeaderViewListAdapter) photosList.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
		
		// Built once per gone-fishing period and reused on repeated failures. Its background is
		// the list colour with the section's list opacity applied.
		if (mGoneFishingCell == null){
			int cellBackgroundColor = Settings.getGbsettingsSectionsListbackgroundcolor(mSectionId);
			float opacity = Settings.getGbsettingsSectionsListbackgroundopacity(mSectionId);
			cellBackgroundColor = UiUtils.addOpacity(cellBackgroundColor, opacity);
			int borderColor = Settings.getGbsettingsSectionsBordercolor(mSectionId);

			mGoneFishingCell = new GoneFishingCell(getActivity());
			mGoneFishingCell.initUI(getActivity(), cellBackgroundColor, borderColor, mSectionId);
		}
		
		if (mSearchEnabled)
			photosList.removeHeaderView(mSearchLL);
		// Removing before adding keeps repeated failures from stacking more than one copy of the
		// cell.
		photosList.removeHeaderView(mGoneFishingCell);
		photosList.addHeaderView(mGoneFishingCell);
	}
	
	public void clickPhoto(int position) {
		// Negative positions are ignored. Otherwise the full item list, the tapped index and the
		// section id go to the detail screen as extras.
		if (position >= 0) {
			Intent i = new Intent(getActivity(), PhotoDetailActivity.class);

			i.putParcelableArrayListExtra("items", getmItemsList());
			i.putExtra("selectedItem", position);
			i.putExtra("sectionIndex", mSectionId);

			Activity a = getActivity();
			a.startActivity(i);
			a.overridePendingTransition(R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left);
		}
	}	
}
