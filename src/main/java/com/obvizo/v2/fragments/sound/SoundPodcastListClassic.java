/*
 * Lists one section's sound items in a pull-to-refresh ListView backed by the shared list from
 * getmItemsList. onCreateView sets up the layout, margins, adapter and click handling, then asks
 * DataManager for items with this fragment as the listener. The results arrive in itemsRetrieved
 * or itemsNotRetrieved, which close whichever refresh indicator is active and update the paging
 * state. A tap opens one of three detail activities, chosen by the section's detail template.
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
import com.obvizo.v2.activities.SoundPodcastDetailToolbarAndroidActivity;
import com.obvizo.v2.activities.SoundPodcastDetailToolbarSwipeActivity;
import com.obvizo.v2.activities.SoundPodcastDetailToolbarUpActivity;
import com.obvizo.v2.adapters.GoneFishingAdapter;
import com.obvizo.v2.adapters.SoundPodcastListClassicAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SearchMulticatListFragment;
import com.obvizo.v2.fragments.SimpleNavbarPagerFragment;
import com.obvizo.v2.views.PullToRefreshLayout;

public class SoundPodcastListClassic extends SearchMulticatListFragment {
	private ListView soundsList;
	private PullToRefreshLayout pullLayout;
	private SoundPodcastListClassicAdapter adapter;

	public SoundPodcastListClassic(String pSectionId, int pSubsectionIndex) {
		super(pSectionId, pSubsectionIndex);
	}

	public SoundPodcastListClassic() {
		super();
	}

	// ----------------------
	// FRAGMENT LIFECYCLE
	// ----------------------

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		inflater.inflate(R.layout.common_list_fragment, getContentView(), true);

		int marginTop, marginBottom;
		// With search on, the search bar is the top view, so the list gets no top margin from
		// settings.
		marginTop = mSearchEnabled ? 0 : Settings.getGbsettingsSectionsMarginTop(mSectionId, true);
		marginBottom = Settings.getGbsettingsSectionsMarginBottom(mSectionId, true);
		View topView = mSearchEnabled ? mSearchLL : mFirstCell;

		pullLayout = (PullToRefreshLayout) v.findViewById(R.id.items_list);
		soundsList = (ListView) pullLayout.initUI(getActivity(), this, PullToRefreshLayout.AbsListViewType.LISTVIEW, marginTop, marginBottom,mUnderNavbar, topView, mCategoryTemplate, mSectionId,
				(SimpleNavbarPagerFragment) getParentFragment(), this);
		// The same margins are applied as padding, and the list stays clipped inside the pull
		// layout.
		soundsList.setPadding(Settings.getGbsettingsSectionsMarginLeft(mSectionId, true), marginTop, Settings.getGbsettingsSectionsMarginRight(mSectionId, true), marginBottom);
		soundsList.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);

		adapter = new SoundPodcastListClassicAdapter(this, mSectionId);
		soundsList.setAdapter(adapter);
		if (mSearchEnabled) {
			mSearchLL.setVisibility(View.GONE);
		}

		soundsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Header rows come before the items: one header, plus one more when search is on.
				// With search on, tap position 3 maps to item 1, and a negative result is a header
				// tap and is ignored.
				position = mSearchEnabled ? position - 2 : position - 1;
				if (position >= 0) {
					SettingsConstants.TemplateType type = Settings.getGbsettingsSectionDetailTemplate(mSectionId);
					// Sound and article templates of the same kind open the same activity, and any
					// other template opens the Up variant. Each activity gets the whole list and
					// the index.
					switch (type) {
					case SOUND_DETAIL_TOOLBAR_SWIPE:
					case ARTICLE_DETAIL_TOOLBAR_SWIPE:
						SoundPodcastDetailToolbarSwipeActivity.startActivity(getActivity(), getmItemsList(), position, mSectionId);
						break;
					case SOUND_DETAIL_TOOLBAR_ANDROID:
					case ARTICLE_DETAIL_TOOLBAR_ANDROID:
						SoundPodcastDetailToolbarAndroidActivity.startActivity(getActivity(), getmItemsList(), position, mSectionId);
						break;
					default:
						SoundPodcastDetailToolbarUpActivity.startActivity(getActivity(), getmItemsList(), position, mSectionId);
						break;
					}
				}
			}
		});

		DataManager.instance().getItems(this, mSectionId, mSubsectionIndex, true);

		return v;
	}

    @Override
    public void onResume() {
        super.onResume();
        // Adapter rows are redrawn on each resume, so changes made in other screens show up.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

	@Override
	public void itemsNotRetrieved() {
		if (pullLayout.isPtrRefreshed()) {
			pullLayout.hidePullToRefresh(false);
		} else if (pullLayout.isRtlmRefreshed()) {
			pullLayout.hideReleaseToLoadMore();
		}

		// For a deactivated app, paging is turned off and the gone-fishing view replaces the list.
		if (DataManager.instance().isAppDeactivate()) {
			pullLayout.setNoMore(true);
			processGoneFishing(soundsList);
		}
	}

	@Override
	public void itemsRetrieved(IDataManager.ItemsContainer container) {
		// A successful load puts the real adapter back if the gone-fishing view had replaced it.
		if (soundsList.getAdapter() instanceof GoneFishingAdapter) {
			unlockFromGoneFishing(soundsList, adapter);
		}

		// A pull-to-refresh replaces the list, and a load-more appends to it. Any other load that
		// is not load-more (isRTLM false) also replaces the list.
		if (pullLayout.isPtrRefreshed()) {
			pullLayout.hidePullToRefresh(true);
			getmItemsList().clear();
		} else if (pullLayout.isRtlmRefreshed()) {
			pullLayout.hideReleaseToLoadMore();
		} else if (!container.isRTLM) {
			getmItemsList().clear();
		}
		mNextPage = container.nextPage;
		// A null next page turns off load-more, and mNextPage keeps the cursor for the next
		// request.
		pullLayout.setNoMore(mNextPage == null);

		getmItemsList().addAll(container.items);
		((BaseAdapter) soundsList.getAdapter()).notifyDataSetChanged();
		// After a full load with search on, the search bar is shown and row 1 is placed
		// getCategoryOffset() pixels from the top.
		if (!container.isRTLM && mSearchEnabled) {
			mSearchLL.setVisibility(View.VISIBLE);
			soundsList.setDescendantFocusability(ListView.FOCUS_AFTER_DESCENDANTS);
			soundsList.setSelectionFromTop(1, getCategoryOffset());
		}
	}
}
