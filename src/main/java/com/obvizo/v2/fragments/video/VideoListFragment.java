package com.obvizo.v2.fragments.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.NavigationAndDetailsFactory;
import com.obvizo.v2.adapters.GoneFishingAdapter;
import com.obvizo.v2.adapters.VideosListAdapter;
import com.obvizo.v2.adapters.VideosListClassicAdapter;
import com.obvizo.v2.adapters.VideosListClassicUneAdapter;
import com.obvizo.v2.adapters.VideosListGridUneAdapter;
import com.obvizo.v2.adapters.VideosListSlideshowAdapter;
import com.obvizo.v2.adapters.VideosListVisuelsAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SearchMulticatListFragment;
import com.obvizo.v2.fragments.SimpleNavbarPagerFragment;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.views.PullToRefreshLayout;
import com.obvizo.v2.views.cells.ArticleListSlideshowCell1;

import java.util.ArrayList;

/**
 * Video list of one subsection of a video section, laid out by the section's list template
 * (CLASSIC, CLASSIC_UNE, UNEGRID / GRID_CLASSIC, SLIDESHOW, VISUELS: see the VideosList*Adapter).
 * A tapped video opens the section's video detail screen, which pages through the loaded videos.
 */
public class VideoListFragment extends SearchMulticatListFragment implements VideosListGridUneAdapter.GridUneListener,
		ArticleListSlideshowCell1.SlideshowListener {

	private static final String TAG = VideoListFragment.class.getSimpleName();

	private ListView mList;
	private PullToRefreshLayout mPullLayout;
	private VideosListAdapter mAdapter;

	/**
	 * The system recreates fragments through this empty constructor.
	 */
	public VideoListFragment() {
	}

	/**
	 * Lint's ValidFragment check flags any fragment constructor with arguments.
	 */
	@SuppressLint("ValidFragment")
	public VideoListFragment(String pSectionId, int pSubsectionIndex) {
		super(pSectionId, pSubsectionIndex);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		inflater.inflate(R.layout.common_list_fragment, getContentView(), true);

		SettingsConstants.TemplateType template = Settings.getGbsettingsSectionsTemplate(mSectionId);
		boolean slideshow = template == SettingsConstants.TemplateType.VIDEO_LIST_SLIDESHOW;
		if (slideshow) {
			// The slideshow starts right under the bars, over the whole width.
			removeSearchViewMargin();
		}
		// With search on, the top margin is 0 because the search bar takes the top slot.
		int marginTop = (mSearchEnabled || slideshow) ? 0 : Settings.getGbsettingsSectionsMarginTop(mSectionId, true);
		int marginBottom = slideshow ? 0 : Settings.getGbsettingsSectionsMarginBottom(mSectionId, true);
		int marginLeft = slideshow ? 0 : Settings.getGbsettingsSectionsMarginLeft(mSectionId, true);
		int marginRight = slideshow ? 0 : Settings.getGbsettingsSectionsMarginRight(mSectionId, true);

		// The view shown above the list rows: the search bar when search is on, the first cell
		// otherwise.
		View topView = mSearchEnabled ? mSearchLL : mFirstCell;
		if (mSearchEnabled) {
			// Shown once the first page is there (itemsRetrieved).
			mSearchLL.setVisibility(View.GONE);
		}
		mPullLayout = (PullToRefreshLayout) v.findViewById(R.id.items_list);
		mList = (ListView) mPullLayout.initUI(getActivity(), this, PullToRefreshLayout.AbsListViewType.LISTVIEW, marginTop,
				marginBottom, mUnderNavbar, topView, mCategoryTemplate, mSectionId, (SimpleNavbarPagerFragment) getParentFragment(), this);
		// Padding has to be set after initUI, which is what returns the list.
		mList.setPadding(marginLeft, marginTop, marginRight, marginBottom);
		mList.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);

		// Any other template gets the CLASSIC adapter. Grid and visuels cells are drawn without a
		// divider line between rows.
		switch (template) {
		case VIDEO_LIST_CLASSIC_UNE:
			mAdapter = new VideosListClassicUneAdapter(this, mSectionId);
			break;
		case VIDEO_LIST_UNEGRID:
		case VIDEO_LIST_GRID_CLASSIC:
			mAdapter = new VideosListGridUneAdapter(this, mSectionId);
			mList.setDivider(new ColorDrawable(Color.TRANSPARENT));
			break;
		case VIDEO_LIST_SLIDESHOW:
			mAdapter = new VideosListSlideshowAdapter(this, mSectionId);
			break;
		case VIDEO_LIST_VISUELS:
			mAdapter = new VideosListVisuelsAdapter(this, mSectionId);
			mList.setDivider(new ColorDrawable(Color.TRANSPARENT));
			break;
		default:
			mAdapter = new VideosListClassicAdapter(this, mSectionId);
			break;
		}
		mList.setAdapter(mAdapter);

		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Header rows (first cell, search bar) give a negative row and open nothing.
				int row = position - mAdapter.getHeaderCount();
				// In a deactivated app taps open nothing. onClickItem also ignores indexes outside
				// the loaded items.
				if (row >= 0 && !DataManager.instance().isAppDeactivate()) {
					onClickItem(mAdapter.getItemIndexOfRow(row));
				}
			}
		});

		// Started after the adapter and listeners are set, so itemsRetrieved can fill the list.
		DataManager.instance().getItems(this, mSectionId, mSubsectionIndex, true);
		return v;
	}

	/**
	 * Opens the section's video detail screen on the video at position (index in the loaded
	 * videos); a negative position opens nothing.
	 */
	@Override
	public void onClickItem(int position) {
		if (position < 0 || position >= getmItemsList().size()) {
			return;
		}
		Activity a = getActivity();
		Intent i = NavigationAndDetailsFactory.createDetailActivityIntentToDisplayItem(a, mSectionId,
				new ArrayList<GBItem>(getmItemsList()), position);
		if (i == null) {
			GBLog.w(TAG, "No video detail screen for section " + mSectionId);
			return;
		}
		i.putExtra("subsectionIndex", mSubsectionIndex);
		a.startActivity(i);
		// Must follow startActivity directly to apply to the screen just started.
		a.overridePendingTransition(R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left);
	}

	@Override
	public void itemsRetrieved(IDataManager.ItemsContainer container) {
		// The real adapter has to be back before the new items are added and notified.
		if (mList.getAdapter() instanceof GoneFishingAdapter) {
			unlockFromGoneFishing(mList, mAdapter);
		}
		// A pull-to-refresh or a fresh load replaces the list; a load-more adds to it.
		if (mPullLayout.isPtrRefreshed()) {
			mPullLayout.hidePullToRefresh(true);
			getmItemsList().clear();
		} else if (mPullLayout.isRtlmRefreshed()) {
			mPullLayout.hideReleaseToLoadMore();
		} else if (!container.isRTLM) {
			getmItemsList().clear();
		}
		mNextPage = container.nextPage;
		// A null next page is the last page: load-more is turned off.
		mPullLayout.setNoMore(mNextPage == null);
		getmItemsList().addAll(container.items);
		mAdapter.notifyDataSetChanged();

		if (!container.isRTLM && mSearchEnabled) {
			// The search bar starts scrolled out of view, just above the first row.
			mSearchLL.setVisibility(View.VISIBLE);
			// Lets the search field inside the list take focus.
			mList.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
			mList.setSelectionFromTop(1, getCategoryOffset());
		}
	}

	@Override
	public void itemsNotRetrieved() {
		// Ends whichever gesture started the load; the items already shown are kept.
		if (mPullLayout.isPtrRefreshed()) {
			mPullLayout.hidePullToRefresh(false);
		} else if (mPullLayout.isRtlmRefreshed()) {
			mPullLayout.hideReleaseToLoadMore();
		}
		// A deactivated app shows the gone-fishing content and loads no more.
		if (DataManager.instance().isAppDeactivate()) {
			mPullLayout.setNoMore(true);
			processGoneFishing(mList);
		}
	}
}
