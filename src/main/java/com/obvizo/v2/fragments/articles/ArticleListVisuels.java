package com.obvizo.v2.fragments.articles;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import com.obvizo.v2.adapters.ArticlesListVisuelsAdapter;
import com.obvizo.v2.adapters.GoneFishingAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SearchMulticatListFragment;
import com.obvizo.v2.fragments.SimpleNavbarPagerFragment;
import com.obvizo.v2.views.PullToRefreshLayout;

import java.util.ArrayList;

/**
 * This fragment display the articles list. User can go into a detail via the list
 */
public class ArticleListVisuels extends SearchMulticatListFragment {

	/**
	 * The tag takes its name from ArticleListGrid, not this class.
	 */
	static final String TAG = ArticleListGrid.class.getSimpleName();

	private ArticlesListVisuelsAdapter adapter;
	private PullToRefreshLayout pullLayout;
	private ListView articlesList;

	public ArticleListVisuels() {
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
	public ArticleListVisuels(String pSectionId, int pSubsectionIndex) {
		super(pSectionId, pSubsectionIndex);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);

		// Inflate the list layout into the content view
		inflater.inflate(R.layout.common_list_fragment, getContentView(), true);

		// Fix top and bottom margins. If SearchBar is enabled, reset top margin
		int marginTop = mSearchEnabled ? 0 : Settings.getGbsettingsSectionsMarginTop(mSectionId, true);
		int marginBottom = Settings.getGbsettingsSectionsMarginBottom(mSectionId, true);

		// Set the views to display as the first elements of the ListView
		View headerView = mSearchEnabled ? mSearchLL : mFirstCell;

		// Get the PullToRefresh layout and initialize it
		pullLayout = (PullToRefreshLayout) v.findViewById(R.id.items_list);
		articlesList = (ListView) pullLayout.initUI(getActivity(), this, PullToRefreshLayout.AbsListViewType.LISTVIEW, marginTop, marginBottom, mUnderNavbar, headerView,
				mCategoryTemplate, mSectionId, (SimpleNavbarPagerFragment) getParentFragment(), this);

		// No visible divider between cells
		articlesList.setDivider(new ColorDrawable(Color.TRANSPARENT));

		// Draw the scrollbar outside the list padding
		articlesList.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_INSET);

		// Add padding to list
		articlesList.setPadding(Settings.getGbsettingsSectionsMarginLeft(mSectionId, true), marginTop, Settings.getGbsettingsSectionsMarginRight(mSectionId, true), marginBottom);

		// Fill the ListView
		adapter = new ArticlesListVisuelsAdapter(ArticleListVisuels.this, mSectionId);
		articlesList.setAdapter(adapter);

		// If SearchBar is enabled, hide it before we move List to correct position
		if (mSearchEnabled) {
			mSearchLL.setVisibility(View.GONE);
		}

		// When we click on a ListItem, display the corresponding Detail view
		articlesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Get the correct position of the clicked item in the ListView, based on if SearchBar is present or not
				final int fixedPostion = mSearchEnabled ? position - 2 : position - 1;

				// Below zero means a header row was tapped, which opens no detail view.
				if (fixedPostion >= 0) {
					SettingsConstants.TemplateType type = Settings.getGbsettingsSectionDetailTemplate(mSectionId);
					Intent i;
					if (type == SettingsConstants.TemplateType.ARTICLE_DETAIL_TOOLBARUP) {
						i = new Intent(getActivity(), ArticleDetailToolbarUpActivity.class);
					} else if (type == SettingsConstants.TemplateType.ARTICLE_DETAIL_TOOLBAR_SWIPE) {
						i = new Intent(getActivity(), ArticleDetailToolbarSwipeActivity.class);
					} else if (type == SettingsConstants.TemplateType.ARTICLE_DETAIL_TOOLBAR_ANDROID) {
						i = new Intent(getActivity(), ArticleDetailToolbarAndroidActivity.class);
					} else {
						// Any template type not listed above opens the classic detail view.
						i = new Intent(getActivity(), ArticleDetailClassicActivity.class);
					}
					final int nbItems = getmItemsList().size();
					ArrayList<String> ids = new ArrayList<String>(nbItems);
					for (int j = 0; j < nbItems; j++) {
						ids.add(getmItemsList().get(j).getId());
					}
					i.putStringArrayListExtra("items", ids);
					i.putExtra("subsectionIndex", mSubsectionIndex);
					// The index is into the ids list sent as "items", so it must follow the same
					// order as getmItemsList.
					i.putExtra("selectedItem", fixedPostion);
					i.putExtra("sectionIndex", mSectionId);
					Activity activity = ArticleListVisuels.this.getActivity();
					activity.startActivity(i);
					activity.overridePendingTransition(R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left);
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
			// When the gone-fishing adapter is in place, it is restored to the real adapter before
			// the data is updated.
			unlockFromGoneFishing(articlesList, adapter);
		}

		// If we are currently in a PullToRefresh state, hide it and clear the list
		if (pullLayout.isPtrRefreshed()) {
			pullLayout.hidePullToRefresh(true);
			// Pull-to-refresh replaces content, so existing items are cleared before the fresh
			// page is added.
			getmItemsList().clear();
		} else if (pullLayout.isRtlmRefreshed()) {
			// A load-more response is appended to the current items.
			pullLayout.hideReleaseToLoadMore();
		}

		// If new data is not Release-To-Load-More (pagination) then clear previous content
		else if (!container.isRTLM) {
			// Any other first-page response replaces whatever was shown.
			getmItemsList().clear();
		}

		// Set if a next page of items is available to download it.
		this.mNextPage = container.nextPage;
		// A null next page turns off further loading.
		pullLayout.setNoMore(this.mNextPage == null);

		// Add all items request to the list
		getmItemsList().addAll(container.items);

		// Update the list display
		((BaseAdapter) articlesList.getAdapter()).notifyDataSetChanged();

		// Manage SearchBar display after first retrieve
		if (!container.isRTLM && mSearchEnabled) {
			mSearchLL.setVisibility(View.VISIBLE);
			articlesList.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
			// Row 1 is positioned at the category offset so the search bar sits just above view
			// after loading.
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
			// While the app is deactivated, the list shows the gone-fishing display and stops
			// paging.
			processGoneFishing(articlesList);
		}
	}
}
