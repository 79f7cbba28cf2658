package com.obvizo.v2.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.obvizo.v2.fragments.SearchMulticatListFragment;
import com.obvizo.v2.views.PullToRefreshLayout;

/**
 * Base of the list adapters of a SearchMulticatListFragment: row 0 is the fragment's first cell (as
 * high as the bars lying over the list), row 1 its search bar when the section can be searched, and
 * the fragment's items follow, one row each. Subclasses give the views in getView by view type: 0
 * the first cell (createAndParamFirstCell), 1 the search bar, 2 an item.
 */
public abstract class NewSearchListAdapter extends BaseAdapter {

	/**
	 * Values returned by getItemViewType; getViewTypeCount must stay above the highest of them.
	 */
	protected static final int TYPE_FIRST_CELL = 0;
	protected static final int TYPE_SEARCH = 1;
	protected static final int TYPE_ITEM = 2;

	protected final SearchMulticatListFragment mSearchMulticatListFragment;
	protected final Context mContext;
	protected final String mSectionId;

	public NewSearchListAdapter(SearchMulticatListFragment pSearchMulticatListFragment, String pSectionId) {
		mSearchMulticatListFragment = pSearchMulticatListFragment;
		mContext = pSearchMulticatListFragment.getActivity();
		mSectionId = pSectionId;
	}

	/**
	 * @return the number of rows before the items' rows (first cell, search bar)
	 */
	protected int getHeaderCount() {
		// Searchable: row 0 is the first cell and row 1 the search bar, so the items start at 2.
		// Otherwise they start at 1.
		return mSearchMulticatListFragment.mSearchEnabled ? 2 : 1;
	}

	@Override
	public int getCount() {
		// With no items there are still 1 or 2 header rows.
		return getHeaderCount() + mSearchMulticatListFragment.getmItemsList().size();
	}

	@Override
	public Object getItem(int position) {
		int index = position - getHeaderCount();
		// Header rows have no item and give null. Items are read from the fragment's list at each
		// call, so the adapter keeps no copy of them.
		return index >= 0 ? mSearchMulticatListFragment.getmItemsList().get(index) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Always 3, even without a search bar, so the ListView keeps one recycling pool per type
		// whatever mSearchEnabled is.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		if (position == 0) {
			return TYPE_FIRST_CELL;
		}
		// Only reached for position >= 1. Position 1 is the search bar only when there are two
		// header rows.
		return position < getHeaderCount() ? TYPE_SEARCH : TYPE_ITEM;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// False so that the ListView asks isEnabled for each row and leaves the header rows
		// untappable.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return position >= getHeaderCount();
	}

	/**
	 * @return the fragment's first cell, sized to the bars lying over the top of the list
	 */
	protected View createAndParamFirstCell() {
		// This is the same view object on every call. Its height is set again each time it is
		// handed out.
		View firstCell = mSearchMulticatListFragment.mFirstCell;
		firstCell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				PullToRefreshLayout.getTopBarsHeight(mContext, mSectionId)));
		return firstCell;
	}
}
