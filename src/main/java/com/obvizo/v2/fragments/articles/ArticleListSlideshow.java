package com.obvizo.v2.fragments.articles;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.activities.ArticleDetailClassicActivity;
import com.obvizo.v2.activities.ArticleDetailToolbarAndroidActivity;
import com.obvizo.v2.activities.ArticleDetailToolbarSwipeActivity;
import com.obvizo.v2.activities.ArticleDetailToolbarUpActivity;
import com.obvizo.v2.adapters.ArticlesListSlideshowAdapter;
import com.obvizo.v2.adapters.GoneFishingAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SearchMulticatListFragment;
import com.obvizo.v2.fragments.SimpleNavbarPagerFragment;
import com.obvizo.v2.views.PullToRefreshLayout;
import com.obvizo.v2.views.cells.ArticleListSlideshowCell1;

import java.util.ArrayList;

/**
 * This fragment display the articles list slideshow. User can go into a detail via the list
 */
public class ArticleListSlideshow extends SearchMulticatListFragment implements ArticleListSlideshowCell1.SlideshowListener {

	private PullToRefreshLayout pullLayout;
	private ListView articlesList;
	private ArticlesListSlideshowAdapter adapter;
	/**
	 * Never read or changed within this class.
	 */
	int nbTimes = 0;

	public ArticleListSlideshow() {
		super();
	}

	/**
	 * Create the fragment for a particular section id / sub-section index
	 *
	 * @param pSectionId
	 *            the section id
	 * @param pSubsectionIndex
	 *            index of the subsection
	 */
	public ArticleListSlideshow(String pSectionId, int pSubsectionIndex) {
		super(pSectionId, pSubsectionIndex);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);

		// Inflate the list layout into the content view
		inflater.inflate(R.layout.common_list_fragment, getContentView(), true);

		// Fix top and bottom margins
		int marginTop = 0;
		// Margins stay zero here, unlike the other list layouts that read section margin settings.
		int marginBottom = 0;

		// Remove the search view margin
		removeSearchViewMargin();

		// Set the views to display as the first elements of the ListView
		View headerView = mSearchEnabled ? mSearchLL : mFirstCell;

		// Get the PullToRefresh layout and initialize it
		pullLayout = (PullToRefreshLayout) v.findViewById(R.id.items_list);
		articlesList = (ListView) pullLayout.initUI(getActivity(), this, PullToRefreshLayout.AbsListViewType.LISTVIEW, marginTop, marginBottom, mUnderNavbar, headerView,
				mCategoryTemplate, mSectionId, (SimpleNavbarPagerFragment) getParentFragment(), this);

		// Add padding to list
		articlesList.setPadding(0, marginTop, 0, marginBottom);

		// Fill the ListView
		adapter = new ArticlesListSlideshowAdapter(ArticleListSlideshow.this, mSectionId);
		articlesList.setAdapter(adapter);

		// If SearchBar is enabled, hide it before we move List to correct position
		if (mSearchEnabled) {
			// The search bar stays hidden until the first page arrives, when itemsRetrieved shows
			// it and scrolls past it.
			mSearchLL.setVisibility(View.GONE);
		}

		// When we click on a ListItem, display the corresponding Detail view
		articlesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// While the app is deactivated, row taps are ignored entirely.
				if (!DataManager.instance().isAppDeactivate()) {

					// Get the correct position of the clicked item in the ListView, based on if SearchBar is present or not
					final int fixedPostion = mSearchEnabled ? position - 2 : position - 1;
					// The list row offset is turned into an item index by adding the slideshow
					// count and subtracting one; onClickItem ignores any result below zero, so
					// taps on header rows open nothing.
					onClickItem(adapter.getCountSlideShow() + fixedPostion - 1);
				}
			}
		});

		// Request the items
		DataManager.instance().getItems(this, mSectionId, mSubsectionIndex, true);

		return v;
	}

	@Override
	public void itemsRetrieved(IDataManager.ItemsContainer container) {
		// Unlock app if we came from GoneFishing mode
		if (articlesList.getAdapter() instanceof GoneFishingAdapter) {
			// When the gone-fishing adapter is in place, it is swapped back for the real adapter
			// before any items are added.
			unlockFromGoneFishing(articlesList, adapter);
		}

		// If we are currently in a PullToRefresh state, hide it and clear the list
		if (pullLayout.isPtrRefreshed()) {
			pullLayout.hidePullToRefresh(true);
			// A pull-to-refresh replaces the whole list, so old items are dropped before the new
			// page is added.
			getmItemsList().clear();
		} else if (pullLayout.isRtlmRefreshed()) {
			// A load-more page is appended, so the existing items are kept.
			pullLayout.hideReleaseToLoadMore();
		}

		// If new data is not Release-To-Load-More (pagination) then clear previous content
		else if (!container.isRTLM) {
			// Any other non-pagination response is a fresh first page and replaces current
			// content.
			getmItemsList().clear();
		}

		// Set if a next page of items is available to download it.
		this.mNextPage = container.nextPage;
		// A null next page means the last page was reached, so release-to-load-more is turned off.
		pullLayout.setNoMore(this.mNextPage == null);

		// Add all items request to the list
		getmItemsList().addAll(container.items);

		// Update the list display
		((BaseAdapter) articlesList.getAdapter()).notifyDataSetChanged();

		// Manage SearchBar display after first retrieve
		if (!container.isRTLM && mSearchEnabled) {
			mSearchLL.setVisibility(View.VISIBLE);
			articlesList.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
			// Scrolling to row 1 leaves the search bar just above the visible area once it is
			// shown again.
			articlesList.setSelectionFromTop(1, getCategoryOffset());
		}
	}

	@Override
	public void itemsNotRetrieved() {

		// End PullToRefresh
		if (pullLayout.isPtrRefreshed()) {
			pullLayout.hidePullToRefresh(false);
		} else if (pullLayout.isRtlmRefreshed()) {
			pullLayout.hideReleaseToLoadMore();
		}

		// Manage App deactivate case
		if (DataManager.instance().isAppDeactivate()) {
			pullLayout.setNoMore(true);
			// A deactivated app gets the gone-fishing display and no further paging.
			processGoneFishing(articlesList);
		}
	}

	@Override
	public void onClickItem(int position) {
		// Negative positions come from header taps and open no detail view.
		if (position >= 0) {
			// The detail template setting for the section picks the activity; any unlisted type
			// falls back to the classic detail view.
			SettingsConstants.TemplateType type = Settings.getGbsettingsSectionDetailTemplate(mSectionId);
			Intent i;
			if (type == SettingsConstants.TemplateType.ARTICLE_DETAIL_TOOLBARUP) {
				i = new Intent(getActivity(), ArticleDetailToolbarUpActivity.class);
			} else if (type == SettingsConstants.TemplateType.ARTICLE_DETAIL_TOOLBAR_SWIPE) {
				i = new Intent(getActivity(), ArticleDetailToolbarSwipeActivity.class);
			} else if (type == SettingsConstants.TemplateType.ARTICLE_DETAIL_TOOLBAR_ANDROID) {
				i = new Intent(getActivity(), ArticleDetailToolbarAndroidActivity.class);
			} else {
				i = new Intent(getActivity(), ArticleDetailClassicActivity.class);
			}
			final int nbItems = getmItemsList().size();
			// All loaded item ids are passed, so the detail screen can move between them, with
			// selectedItem as the index into this list.
			ArrayList<String> ids = new ArrayList<String>(nbItems);
			for (int j = 0; j < nbItems; j++) {
				ids.add(getmItemsList().get(j).getId());
			}
			i.putStringArrayListExtra("items", ids);
			i.putExtra("subsectionIndex", mSubsectionIndex);
			i.putExtra("selectedItem", position);
			i.putExtra("sectionIndex", mSectionId);
			Activity activity = ArticleListSlideshow.this.getActivity();
			activity.startActivity(i);
			// The same right-to-left swipe animation is used for every detail template.
			activity.overridePendingTransition(R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left);
		}
	}
}
