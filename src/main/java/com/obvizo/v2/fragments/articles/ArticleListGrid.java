/*
 * Shows one subsection as a pull-to-refresh grid of articles and opens a detail screen for the
 * chosen item. onCreateView sets up the list and ArticlesListGridAdapter and then starts the
 * DataManager load, which calls back itemsRetrieved or itemsNotRetrieved to update the inherited
 * item list and mNextPage. Taps arrive through onClickItem as an item index, not a list position,
 * so no header offset is subtracted. onClickItem builds the detail intent from the same item list
 * the callbacks fill.
 */
package com.obvizo.v2.fragments.articles;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.activities.ArticleDetailClassicActivity;
import com.obvizo.v2.activities.ArticleDetailToolbarAndroidActivity;
import com.obvizo.v2.activities.ArticleDetailToolbarSwipeActivity;
import com.obvizo.v2.activities.ArticleDetailToolbarUpActivity;
import com.obvizo.v2.adapters.ArticlesListGridAdapter;
import com.obvizo.v2.adapters.GoneFishingAdapter;
import com.obvizo.v2.adapters.VideosListGridUneAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SearchMulticatListFragment;
import com.obvizo.v2.fragments.SimpleNavbarPagerFragment;
import com.obvizo.v2.views.PullToRefreshLayout;

import java.util.ArrayList;

/**
 * Implementing GridUneListener lets taps be reported through onClickItem rather than a list item
 * click listener.
 */
public class ArticleListGrid extends SearchMulticatListFragment implements VideosListGridUneAdapter.GridUneListener {
	private ListView articlesList;

	private ArticlesListGridAdapter adapter;
	private PullToRefreshLayout pullLayout;

	public ArticleListGrid(String pSectionId, int pSubsectionIndex) {
		super(pSectionId,pSubsectionIndex);
	}

	public ArticleListGrid() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);

		inflater.inflate(R.layout.common_list_fragment, getContentView(), true);
		// The top margin is 0 with search enabled; it feeds both initUI and the list's top
		// padding.
		int marginTop = mSearchEnabled?0:Settings.getGbsettingsSectionsMarginTop(mSectionId,true);
		int marginBottom = Settings.getGbsettingsSectionsMarginBottom(mSectionId,true);
		// initUI gets the search bar as its header when search is enabled, otherwise mFirstCell.
		View topView = mSearchEnabled?mSearchLL:mFirstCell;
		pullLayout = (PullToRefreshLayout) v.findViewById(R.id.items_list);
		articlesList = (ListView) pullLayout.initUI(getActivity(), this, PullToRefreshLayout.AbsListViewType.LISTVIEW,marginTop,marginBottom,mUnderNavbar,topView,mCategoryTemplate, mSectionId,
				(SimpleNavbarPagerFragment) getParentFragment(), this);
		articlesList.setPadding(Settings.getGbsettingsSectionsMarginLeft(mSectionId,true),marginTop,Settings.getGbsettingsSectionsMarginRight(mSectionId,true),marginBottom);
		articlesList.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);
		adapter = new ArticlesListGridAdapter(ArticleListGrid.this,mSectionId);
		articlesList.setAdapter(adapter);
		
		// The search bar stays hidden until a load that is not a load-more completes.
		if (mSearchEnabled){
			mSearchLL.setVisibility(View.GONE);
		}
		

		// Runs after the adapter is set, so the callbacks find the list and adapter ready.
		DataManager.instance().getItems(this, mSectionId, mSubsectionIndex,true);

		return v;
	}

	@Override
	public void itemsRetrieved(IDataManager.ItemsContainer container) {
		// This has to precede notifyDataSetChanged, which goes to the list's current adapter.
		if(articlesList.getAdapter() instanceof GoneFishingAdapter)
			unlockFromGoneFishing(articlesList,adapter);
		
		// A pull-to-refresh or an initial load replaces the items; a load-more appends to them.
		if(pullLayout.isPtrRefreshed()){
			pullLayout.hidePullToRefresh(true);
			getmItemsList().clear();
		} else if(pullLayout.isRtlmRefreshed()){
			pullLayout.hideReleaseToLoadMore();
		} else if(!container.isRTLM){
			getmItemsList().clear();
		}

		// A null next page ends paging by turning load-more off.
		mNextPage = container.nextPage;
		pullLayout.setNoMore(mNextPage == null);

		getmItemsList().addAll(container.items);

		((BaseAdapter) articlesList.getAdapter()).notifyDataSetChanged();
		
		// scroll to search header
		if (!container.isRTLM && mSearchEnabled){
            mSearchLL.setVisibility(View.VISIBLE);
            articlesList.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            // The scroll offset is the category header height for circle band, pager or dropdown
            // templates, and 0 for any other template.
            int y = 0;
            // The offset stays 0 when the fragment has no activity, since getResources would throw
            // while it is detached.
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
            // Places position 1 y pixels from the top, just below the category header.
            articlesList.setSelectionFromTop(1,y);
		}
	}

	@Override
	public void itemsNotRetrieved() {
		// Only the active indicator is closed; false reports a failed pull-to-refresh.
		if(pullLayout.isPtrRefreshed()){
			pullLayout.hidePullToRefresh(false);
		} else if(pullLayout.isRtlmRefreshed()){
			pullLayout.hideReleaseToLoadMore();
		}

		// When the app is deactivated, load-more is disabled and processGoneFishing takes over the
		// list.
		if(DataManager.instance().isAppDeactivate()){
			pullLayout.setNoMore(true);
			processGoneFishing(articlesList);
		}
	}

	@Override
	public void onClickItem(int position) {
		// The position is already an index into the item list, so any negative value is ignored.
		if(position >= 0){
			// Template types other than the three toolbar variants, null included, open the
			// classic detail activity.
			final SettingsConstants.TemplateType type = Settings.getGbsettingsSectionDetailTemplate(mSectionId);

			Intent i = null;
			if(type == SettingsConstants.TemplateType.ARTICLE_DETAIL_TOOLBARUP) i = new Intent(getActivity(), ArticleDetailToolbarUpActivity.class);
			else if(type == SettingsConstants.TemplateType.ARTICLE_DETAIL_TOOLBAR_SWIPE) i = new Intent(getActivity(), ArticleDetailToolbarSwipeActivity.class);
			else if(type == SettingsConstants.TemplateType.ARTICLE_DETAIL_TOOLBAR_ANDROID) i = new Intent(getActivity(), ArticleDetailToolbarAndroidActivity.class);
			else i = new Intent(getActivity(), ArticleDetailClassicActivity.class);

			// Every loaded item's id is sent, and selectedItem points at the tapped one within
			// that list.
			int nbItems = getmItemsList().size();
			ArrayList<String> ids = new ArrayList<String>(nbItems);
			for (int j = 0; j < nbItems; j++) {
				ids.add(getmItemsList().get(j).getId());
			}
			i.putStringArrayListExtra("items", ids);
			i.putExtra("subsectionIndex", mSubsectionIndex);
			i.putExtra("selectedItem", position);
			i.putExtra("sectionIndex", mSectionId);

			Activity a = getActivity();
			a.startActivity(i);
			a.overridePendingTransition(R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left);
		}
	}
}
