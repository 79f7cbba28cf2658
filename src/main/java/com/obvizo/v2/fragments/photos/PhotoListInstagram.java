package com.obvizo.v2.fragments.photos;

import android.annotation.SuppressLint;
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
import com.obvizo.v2.activities.PhotoDetailActivity;
import com.obvizo.v2.adapters.ArticlesListAdapter;
import com.obvizo.v2.adapters.GoneFishingAdapter;
import com.obvizo.v2.adapters.PhotoListInstagramAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.fragments.SearchMulticatListFragment;
import com.obvizo.v2.fragments.SimpleNavbarPagerFragment;
import com.obvizo.v2.views.PullToRefreshLayout;

/**
 * Photo list of PHOTO_LIST_INSTAGRAM: one photo a row over the whole width, with its title and
 * date; a tap on the photo shows its toolbar (favorite, share, comment) over it, a tap on the
 * rest of the row opens the photo detail. Subclasses show other rows (createAdapter).
 */
public class PhotoListInstagram extends SearchMulticatListFragment {

	private PullToRefreshLayout pullLayout;
	private ListView photosList;
	private ArticlesListAdapter adapter;

	public PhotoListInstagram() {
	}

	@SuppressLint("ValidFragment")
	public PhotoListInstagram(String pSectionId, int pSubsectionIndex) {
		super(pSectionId, pSubsectionIndex);
	}

	/**
	 * @return the adapter of the list's rows (its first cell and search bar, then the photos)
	 */
	protected ArticlesListAdapter createAdapter() {
		return new PhotoListInstagramAdapter(this, mSectionId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		inflater.inflate(R.layout.common_list_fragment, getContentView(), true);
		int marginTop = Settings.getGbsettingsSectionsMarginTop(mSectionId, true);
		int marginBottom = Settings.getGbsettingsSectionsMarginBottom(mSectionId, true);

		pullLayout = (PullToRefreshLayout) v.findViewById(R.id.items_list);
		// The list's header is the search bar when search is enabled, else the first cell.
		photosList = (ListView) pullLayout.initUI(getActivity(), this, PullToRefreshLayout.AbsListViewType.LISTVIEW, marginTop,
				marginBottom, mUnderNavbar, mSearchEnabled ? mSearchLL : mFirstCell, mCategoryTemplate, mSectionId,
				(SimpleNavbarPagerFragment) getParentFragment(), this);
		photosList.setPadding(Settings.getGbsettingsSectionsMarginLeft(mSectionId, true), marginTop,
				Settings.getGbsettingsSectionsMarginRight(mSectionId, true), marginBottom);
		// The photos follow one another with no line between them.
		photosList.setDivider(null);
		adapter = createAdapter();
		photosList.setAdapter(adapter);
		photosList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// While the gone-fishing adapter stands in, a tap opens nothing.
				if (parent.getAdapter() == adapter) {
					// Positions count the header rows. Example: with 1 header, position 3 is photo
					// 2. A header row gives a negative index, which clickPhoto ignores.
					clickPhoto(position - adapter.getHeaderCount());
				}
			}
		});

		DataManager.instance().getItems(this, mSectionId, mSubsectionIndex, true);
		return v;
	}

	/**
	 * Opens the detail of the photo at index of the list's items, where the user can page through
	 * all of them; an index out of the items does nothing.
	 */
	public void clickPhoto(int index) {
		// Also covers positions past the photos and an empty list.
		if (index < 0 || index >= getmItemsList().size()) {
			return;
		}
		Intent i = new Intent(getActivity(), PhotoDetailActivity.class);
		// Every loaded photo, so the detail can page through them from the tapped one.
		i.putParcelableArrayListExtra("items", getmItemsList());
		i.putExtra("selectedItem", index);
		i.putExtra("sectionIndex", mSectionId);
		Activity a = getActivity();
		a.startActivity(i);
		a.overridePendingTransition(R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left);
	}

	@Override
	public void itemsRetrieved(IDataManager.ItemsContainer container) {
		// Data arrived, so the real adapter replaces the gone-fishing one.
		if (photosList.getAdapter() instanceof GoneFishingAdapter) {
			unlockFromGoneFishing(photosList, adapter);
		}
		// A pull to refresh or a new load replaces the photos, a load more adds to them.
		if (pullLayout.isPtrRefreshed()) {
			pullLayout.hidePullToRefresh(true);
			getmItemsList().clear();
		} else if (pullLayout.isRtlmRefreshed()) {
			pullLayout.hideReleaseToLoadMore();
		} else if (!container.isRTLM) {
			getmItemsList().clear();
		}
		// A null next page means the last page: load more is turned off.
		mNextPage = container.nextPage;
		pullLayout.setNoMore(mNextPage == null);
		getmItemsList().addAll(container.items);
		((BaseAdapter) photosList.getAdapter()).notifyDataSetChanged();
	}

	@Override
	public void itemsNotRetrieved() {
		// On failure the shown photos stay; only the pending indicator is hidden.
		if (pullLayout.isPtrRefreshed()) {
			pullLayout.hidePullToRefresh(false);
		} else if (pullLayout.isRtlmRefreshed()) {
			pullLayout.hideReleaseToLoadMore();
		}
		// A deactivated app shows the gone-fishing page and loads no more.
		if (DataManager.instance().isAppDeactivate()) {
			pullLayout.setNoMore(true);
			processGoneFishing(photosList);
		}
	}
}
