/*
 * Shows one subsection of a section as a pull-to-refresh list through
 * ArticlesListClassicUneAdapter and opens a detail screen when a row is tapped. onCreateView sets
 * up the list, adapter and click handler before it starts the DataManager load, and the load
 * reports back through itemsRetrieved or itemsNotRetrieved. The callbacks rebuild or extend the
 * inherited item list and mNextPage. The click handler turns that list into the ids it hands to
 * the detail activity. After a load that is not a load-more, the search bar is shown and the list
 * is scrolled clear of the category header.
 */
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
import com.obvizo.v2.adapters.ArticlesListClassicUneAdapter;
import com.obvizo.v2.adapters.GoneFishingAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SearchMulticatListFragment;
import com.obvizo.v2.fragments.SimpleNavbarPagerFragment;
import com.obvizo.v2.views.PullToRefreshLayout;

import java.util.ArrayList;

public class ArticleListClassicUne extends SearchMulticatListFragment {
	private ListView articlesList;
	private PullToRefreshLayout pullLayout;
	/**
	 * Held so unlockFromGoneFishing can restore it once the list is no longer showing a
	 * GoneFishingAdapter.
	 */
	private ArticlesListClassicUneAdapter adapter;
	

	public ArticleListClassicUne() {
		super();
	}

	public ArticleListClassicUne(String pSectionId, int pSubsectionIndex) {
		super(pSectionId,pSubsectionIndex);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);

		inflater.inflate(R.layout.common_list_fragment, getContentView(), true);
		// The top margin drops to 0 when search is enabled; it is used both by initUI and as the
		// list's top padding.
		int marginTop = mSearchEnabled?0:Settings.getGbsettingsSectionsMarginTop(mSectionId,true);
		int marginBottom = Settings.getGbsettingsSectionsMarginBottom(mSectionId,true);
		View topView = mSearchEnabled?mSearchLL:mFirstCell;
		
		// Hidden until itemsRetrieved shows it after a load that is not a load-more.
		if (mSearchEnabled){
			mSearchLL.setVisibility(View.GONE);
		}
		
		pullLayout = (PullToRefreshLayout) v.findViewById(R.id.items_list);
		// The returned view is the ListView that pullLayout wraps, which is the type LISTVIEW asks
		// for.
		articlesList = (ListView) pullLayout.initUI(getActivity(), this, PullToRefreshLayout.AbsListViewType.LISTVIEW,marginTop,marginBottom,mUnderNavbar,topView,mCategoryTemplate, mSectionId,
				(SimpleNavbarPagerFragment) getParentFragment(), this);
		
		articlesList.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);
		articlesList.setPadding(Settings.getGbsettingsSectionsMarginLeft(mSectionId,true),marginTop,Settings.getGbsettingsSectionsMarginRight(mSectionId,true),marginBottom);
		adapter = new ArticlesListClassicUneAdapter(ArticleListClassicUne.this,mSectionId);
		articlesList.setAdapter(adapter);	
		
		articlesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Header rows come before the articles, two with search enabled and one without,
				// so position 3 with search on is item 1.
				int itemPosition = position;
				if(mSearchEnabled) itemPosition = position - 2;
				else itemPosition = position - 1;

				// Negative indexes come from taps on header rows and are ignored.
				if(itemPosition  >= 0){

					// Unrecognised or null template types open the classic detail activity.
					final SettingsConstants.TemplateType type = Settings.getGbsettingsSectionDetailTemplate(mSectionId);

					Intent i = null;
					if(type == SettingsConstants.TemplateType.ARTICLE_DETAIL_TOOLBARUP) i = new Intent(getActivity(), ArticleDetailToolbarUpActivity.class);
					else if(type == SettingsConstants.TemplateType.ARTICLE_DETAIL_TOOLBAR_SWIPE) i = new Intent(getActivity(), ArticleDetailToolbarSwipeActivity.class);
					else if(type == SettingsConstants.TemplateType.ARTICLE_DETAIL_TOOLBAR_ANDROID) i = new Intent(getActivity(), ArticleDetailToolbarAndroidActivity.class);
					else i = new Intent(getActivity(), ArticleDetailClassicActivity.class);

					// The ids list is sized to the item count up front, and selectedItem indexes
					// into it.
					int nbItems = getmItemsList().size();
					ArrayList<String> ids = new ArrayList<String>(nbItems);
					for (int j = 0; j < nbItems; j++) {
						ids.add(getmItemsList().get(j).getId());
					}
					i.putStringArrayListExtra("items", ids);
					i.putExtra("subsectionIndex", mSubsectionIndex);
					i.putExtra("selectedItem", itemPosition);
					i.putExtra("sectionIndex", mSectionId);

					Activity a = getActivity();
					a.startActivity(i);
					// Called straight after startActivity so the slide animation applies to this
					// transition.
					a.overridePendingTransition(R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left);
				}
			}
		});
		
		// Begins the load; nothing is shown until itemsRetrieved or itemsNotRetrieved runs.
		DataManager.instance().getItems(this, mSectionId, mSubsectionIndex,true);
		
		return v;
	}

	@Override
	public void itemsRetrieved(IDataManager.ItemsContainer container) {
		// Restoring the article adapter first matters because the notify below goes to whichever
		// adapter the list holds.
		if(articlesList.getAdapter() instanceof GoneFishingAdapter)
			unlockFromGoneFishing(articlesList,adapter);
			
		// Pull-to-refresh and any non-load-more result clear the items before adding; a load-more
		// keeps them and appends.
		if(pullLayout.isPtrRefreshed()){
			pullLayout.hidePullToRefresh(true);
			getmItemsList().clear();
		} else if(pullLayout.isRtlmRefreshed()){
			pullLayout.hideReleaseToLoadMore();
		} else if(!container.isRTLM){
			getmItemsList().clear();
		}

		// When the next page is null there is nothing more to fetch, so load-more is disabled.
		mNextPage = container.nextPage;
		pullLayout.setNoMore(mNextPage == null);

		getmItemsList().addAll(container.items);

		((BaseAdapter) articlesList.getAdapter()).notifyDataSetChanged();
		
		// scroll to search header
		if (!container.isRTLM && mSearchEnabled){
            mSearchLL.setVisibility(View.VISIBLE);
            articlesList.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            // The offset is the height of the category header for the current template: circle
            // band, pager or dropdown. It stays 0 for any other template.
            int y = 0;
            // getResources on a fragment that is not attached throws, so the offset stays 0 when
            // there is no activity.
            if (getActivity() != null){
                if (mCategoryTemplate == SettingsConstants.CategoryTemplate.CIRCLEBAND){
                	y += getResources().getDimensionPixelSize(R.dimen.circleband_height);
                }
                else if (mCategoryTemplate == SettingsConstants.CategoryTemplate.PAGER){
                	y += getResources().getDimensionPixelSize(R.dimen.category_pager_height);
                }
                else if (mCategoryTemplate == SettingsConstants.CategoryTemplate.DROPDOWN){
                	y += getResources().getDimensionPixelSize(R.dimen.categorie_dropdown_top_container_height);
                }
            }
            // Puts position 1 y pixels below the top, so the first row sits under the category
            // header.
            articlesList.setSelectionFromTop(1,y);
		}
	}
	
	@Override
	public void itemsNotRetrieved() {
		// Closes whichever refresh indicator is active; false tells hidePullToRefresh the refresh
		// did not succeed.
		if(pullLayout.isPtrRefreshed()){
			pullLayout.hidePullToRefresh(false);
		} else if(pullLayout.isRtlmRefreshed()){
			pullLayout.hideReleaseToLoadMore();
		}
		
		// If the app is deactivated, paging stops and processGoneFishing replaces the list
		// content.
		if(DataManager.instance().isAppDeactivate()){
			pullLayout.setNoMore(true);
			processGoneFishing(articlesList);
		}
	}
}
