package com.obvizo.v2.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.List;

/**
 * Adapter of a PinterestLikeListView (views): its header views, each one a row, then one row
 * holding the views of the wrapped adapter laid in staggered columns (the list's columns view).
 * A change of the wrapped adapter's data is a change of this adapter's.
 */
public class HeaderViewListAdapter extends BaseAdapter implements WrapperListAdapter {

	private final List<View> mHeaders;
	private final ListAdapter mAdapter;
	private final ViewGroup mColumns;

	/**
	 * @param pHeaders header views, read at each call (the list adds and removes them)
	 * @param pColumns view laying the wrapped adapter's views in columns; this adapter fills it
	 */
	public HeaderViewListAdapter(List<View> pHeaders, ListAdapter pAdapter, ViewGroup pColumns) {
		mHeaders = pHeaders;
		mAdapter = pAdapter;
		mColumns = pColumns;
		// Forwarding the wrapped adapter's changes makes the list ask for the columns row again,
		// and getView then refills it.
		mAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
	}

	@Override
	public ListAdapter getWrappedAdapter() {
		return mAdapter;
	}

	public int getHeadersCount() {
		return mHeaders.size();
	}

	@Override
	public int getCount() {
		// The columns row exists only while the wrapped adapter has items. With none, only the
		// headers are shown.
		return mHeaders.size() + (mAdapter.isEmpty() ? 0 : 1);
	}

	/**
	 * @return the header view at a header row, null for the columns row
	 */
	@Override
	public Object getItem(int position) {
		return (position < mHeaders.size()) ? mHeaders.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The header views and the columns view are kept by the list, never recycled.
	 */
	@Override
	public int getItemViewType(int position) {
		return AdapterView.ITEM_VIEW_TYPE_IGNORE;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	/**
	 * Rows are not selectable: the views in the columns take their own taps.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position < mHeaders.size()) {
			return mHeaders.get(position);
		}
		fillColumns();
		return mColumns;
	}

	/**
	 * Gives the wrapped adapter its views again (as former views of the same position), so that
	 * they show its current data; views past its count go.
	 */
	private void fillColumns() {
		int count = mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			// The child at i is handed back as the former view of position i, so the columns
			// view's children must stay in the wrapped adapter's order.
			View old = (i < mColumns.getChildCount()) ? mColumns.getChildAt(i) : null;
			View v = mAdapter.getView(i, old, mColumns);
			if (v != old) {
				if (old != null) {
					// The view is replaced at the same index so that later children keep their
					// positions.
					mColumns.removeViewAt(i);
				}
				mColumns.addView(v, i);
			}
		}
		// Children past the new count are removed. With 5 children and 3 items, children 0 to 2
		// stay.
		while (mColumns.getChildCount() > count) {
			mColumns.removeViewAt(count);
		}
	}
}
