/*
 * Shows one subsection of a section as a pull-to-refresh article list and opens a detail screen
 * when a row is tapped. onCreateView builds the list inside the superclass's view, attaches the
 * adapter and click handler, and only then asks DataManager for items, so itemsRetrieved and
 * itemsNotRetrieved find pullLayout, articlesList and adapter already set. Those callbacks keep
 * the inherited item list (getmItemsList) and mNextPage in step with each fetch. The click handler
 * reads the same list to build the ids it passes to the detail activity.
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
import com.obvizo.v2.adapters.ArticlesListClassicAdapter;
import com.obvizo.v2.adapters.GoneFishingAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SearchMulticatListFragment;
import com.obvizo.v2.fragments.SimpleNavbarPagerFragment;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.views.PullToRefreshLayout;

import java.util.ArrayList;

public class ArticleListClassic extends SearchMulticatListFragment {
	private static final String TAG = ArticleListClassic.class.getSimpleName();
	private ListView articlesList;
	private PullToRefreshLayout pullLayout;
	/**
	 * Kept so unlockFromGoneFishing can put it back after the list has been switched to a
	 * GoneFishingAdapter.
	 */
	private ArticlesListClassicAdapter adapter;
	



	public ArticleListClassic() {
		super();
	}

	public ArticleListClassic(String pSectionId, int pSubsectionIndex) {
		super(pSectionId,pSubsectionIndex);
		GBLog.d(TAG, "page constructor "+pSubsectionIndex);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);

		inflater.inflate(R.layout.common_list_fragment, getContentView(), true);
		// With search enabled the top margin is 0 rather than the section setting; the same value
		// goes to initUI and to the list's top padding.
		int marginTop = mSearchEnabled?0:Settings.getGbsettingsSectionsMarginTop(mSectionId,true);
		int marginBottom = Settings.getGbsettingsSectionsMarginBottom(mSectionId,true);
		int marginRight = Settings.getGbsettingsSectionsMarginRight(mSectionId,true);
		int marginLeft = Settings.getGbsettingsSectionsMarginLeft(mSectionId,true);
		
		// The header handed to initUI is the search bar when search is enabled, otherwise
		// mFirstCell.
		View topView = mSearchEnabled?mSearchLL:mFirstCell;
		// The search bar stays hidden until the first result that is not a load-more reaches
		// itemsRetrieved.
		if (mSearchEnabled){
			mSearchLL.setVisibility(View.GONE);
		}
		
		pullLayout = (PullToRefreshLayout) v.findViewById(R.id.items_list);
		// initUI returns the list view it manages; the cast holds because the LISTVIEW type is
		// requested.
		articlesList = (ListView) pullLayout.initUI(getActivity(), this, PullToRefreshLayout.AbsListViewType.LISTVIEW,marginTop,marginBottom,mUnderNavbar,topView,mCategoryTemplate, mSectionId,
				(SimpleNavbarPagerFragment) getParentFragment(), this);
		articlesList.setPadding(marginLeft,marginTop,marginRight,marginBottom);
		articlesList.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);
		adapter = new ArticlesListClassicAdapter(ArticleListClassic.this,mSectionId);
		articlesList.setAdapter(adapter);


		articlesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// List positions count header rows ahead of the first article: two with search
				// enabled, one without. For example, with search on, position 2 maps to item 0 and
				// position 1 maps to -1.
				int itemPosition = position;
				if(mSearchEnabled) itemPosition = position - 2;
				else itemPosition = position - 1;

				// A tap on a header row gives a negative index and does nothing.
				if(itemPosition  >= 0){

					// The section's detail template picks the activity; any value other than the
					// three toolbar types, null included, falls back to the classic detail
					// activity.
					final SettingsConstants.TemplateType type = Settings.getGbsettingsSectionDetailTemplate(mSectionId);

					Intent i = null;
					if(type == SettingsConstants.TemplateType.ARTICLE_DETAIL_TOOLBARUP) i = new Intent(getActivity(), ArticleDetailToolbarUpActivity.class);
					else if(type == SettingsConstants.TemplateType.ARTICLE_DETAIL_TOOLBAR_SWIPE) i = new Intent(getActivity(), ArticleDetailToolbarSwipeActivity.class);
					else if(type == SettingsConstants.TemplateType.ARTICLE_DETAIL_TOOLBAR_ANDROID) i = new Intent(getActivity(), ArticleDetailToolbarAndroidActivity.class);
					else i = new Intent(getActivity(), ArticleDetailClassicActivity.class);

					// Every loaded item's id is sent, and selectedItem is the tapped item's index
					// in that same list.
					ArrayList<String> ids = new ArrayList<String>();
					for (GBItem item : getmItemsList()) {
						ids.add(item.getId());
					}
					i.putStringArrayListExtra("items", ids);
					i.putExtra("subsectionIndex", mSubsectionIndex);
					i.putExtra("selectedItem", itemPosition);
					i.putExtra("sectionIndex", mSectionId);

					Activity a = getActivity();

					GBLog.w(TAG, a.getClass().getName());
					a.startActivity(i);
					// The slide animation is set right after startActivity, which is when
					// overridePendingTransition takes effect.
					a.overridePendingTransition(R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left);
				}
			}
		});


		// Starts the load; the outcome arrives in itemsRetrieved or itemsNotRetrieved.
		DataManager.instance().getItems(this, mSectionId, mSubsectionIndex,true);		

		return v;
	}



	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);	
	}

	@Override
	public void onDestroyView() {
		GBLog.d(TAG, "destroying view "+mSubsectionIndex);
		super.onDestroyView();
	}

	@Override
	public void itemsNotRetrieved() {
		// Only the indicator that is active gets closed, with pull-to-refresh checked first;
		// hidePullToRefresh gets false here and true on success.
		if(pullLayout.isPtrRefreshed()){
			pullLayout.hidePullToRefresh(false);
		} else if(pullLayout.isRtlmRefreshed()){
			pullLayout.hideReleaseToLoadMore();
		}
		
		// When the app is deactivated, load-more is switched off and processGoneFishing takes over
		// the list.
		if(DataManager.instance().isAppDeactivate()){
			pullLayout.setNoMore(true);
			processGoneFishing(articlesList);
		}
	}
	
	@Override
	public void itemsRetrieved(IDataManager.ItemsContainer container) {
		GBLog.d(TAG, "retrieving items"+mSubsectionIndex);
		// This must come before notifyDataSetChanged below, which notifies whatever adapter the
		// list currently holds, so the article adapter is the one refreshed.
		if(articlesList.getAdapter() instanceof GoneFishingAdapter)
			unlockFromGoneFishing(articlesList,adapter);
		
		// A pull-to-refresh replaces the items and a load-more appends. Any other result that is
		// not a load-more, such as the first load, also replaces them.
		if(pullLayout.isPtrRefreshed()){
			pullLayout.hidePullToRefresh(true);
			getmItemsList().clear();
		} else if(pullLayout.isRtlmRefreshed()){
			pullLayout.hideReleaseToLoadMore();
		} else if(!container.isRTLM){
			getmItemsList().clear();
		}

		// A null next page marks the last page and disables load-more.
		mNextPage = container.nextPage;
		pullLayout.setNoMore(mNextPage == null);

		getmItemsList().addAll(container.items);

		((BaseAdapter) articlesList.getAdapter()).notifyDataSetChanged();
		
		// scroll to search header
		if (!container.isRTLM && mSearchEnabled){
            mSearchLL.setVisibility(View.VISIBLE);
            articlesList.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            // Shows the search bar again and places position 1 getCategoryOffset() pixels below
            // the top of the list.
            articlesList.setSelectionFromTop(1, getCategoryOffset());
    		}
		
	}
}
