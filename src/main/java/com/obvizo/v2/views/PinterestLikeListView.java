package com.obvizo.v2.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.adapters.HeaderViewListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List of the pinterest photo list (PullToRefreshLayout's GRIDVIEW_PHOTO_PINTEREST): its header
 * views over the whole width, then the views of its adapter in staggered columns, each view going
 * under the column that is the shortest at its turn (photos of free heights fill the columns
 * evenly). getAdapter() is the HeaderViewListAdapter wrapping the adapter given to setAdapter.
 */
public class PinterestLikeListView extends ListView {

	/**
	 * The same list object is handed to each HeaderViewListAdapter made by setAdapter.
	 */
	private final List<View> mHeaders = new ArrayList<View>();
	private Columns mColumns;

	public PinterestLikeListView(Context context) {
		super(context);
		init(context);
	}

	public PinterestLikeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PinterestLikeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// Columns clamps the count to at least 1.
		mColumns = new Columns(context, getResources().getInteger(R.integer.photo_pinterest_columns));
		mColumns.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Rows are stacked with no divider between them.
		setDivider(null);
		setDividerHeight(0);
		setSelector(android.R.color.transparent);
	}

	/**
	 * Headers are kept here (the list's own header rows are not used): added or removed after
	 * setAdapter, they show at once.
	 */
	@Override
	public void addHeaderView(View v) {
		// A header already added is ignored, so it never shows twice.
		if (!mHeaders.contains(v)) {
			mHeaders.add(v);
			headersChanged();
		}
	}

	@Override
	public void addHeaderView(View v, Object data, boolean isSelectable) {
		addHeaderView(v);
	}

	@Override
	public boolean removeHeaderView(View v) {
		boolean removed = mHeaders.remove(v);
		if (removed) {
			headersChanged();
		}
		return removed;
	}

	@Override
	public int getHeaderViewsCount() {
		return mHeaders.size();
	}

	private void headersChanged() {
		// Before setAdapter there is nothing to notify; the next setAdapter picks up the headers.
		if (getAdapter() instanceof HeaderViewListAdapter) {
			((HeaderViewListAdapter) getAdapter()).notifyDataSetChanged();
		}
	}

	/**
	 * @param adapter adapter of the views laid in columns (one per photo)
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		// Views of the previous adapter are dropped from the single Columns view that holds them.
		mColumns.removeAllViews();
		// A null adapter empties the list; the headers are kept for the next adapter.
		super.setAdapter((adapter != null) ? new HeaderViewListAdapter(mHeaders, adapter, mColumns) : null);
	}

	/**
	 * Back to the first row, at the top of the list.
	 */
	public void resetToTop() {
		setSelectionFromTop(0, 0);
	}

	/**
	 * Lays its children in nbColumns columns of equal width: each child goes under the shortest
	 * column (the leftmost of the shortest) when its turn comes, in the children's order.
	 */
	static class Columns extends ViewGroup {

		private final int mNbColumns;
		/** Left and top of each child, by index, from the last measure. */
		private int[] mLefts = new int[0];
		private int[] mTops = new int[0];

		Columns(Context context, int nbColumns) {
			super(context);
			// At least one column, so the width division below never divides by zero.
			mNbColumns = Math.max(1, nbColumns);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			// Integer division; the remainder is left unused at the right (1000 px over 3 columns:
			// 333 each, 1 px left).
			int columnWidth = (width - getPaddingLeft() - getPaddingRight()) / mNbColumns;
			int[] heights = new int[mNbColumns];
			int count = getChildCount();
			mLefts = new int[count];
			mTops = new int[count];
			// Clamped to 0 when the padding is wider than the view.
			int childWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, columnWidth), MeasureSpec.EXACTLY);
			int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			for (int i = 0; i < count; i++) {
				View child = getChildAt(i);
				// A GONE child takes no column; its left and top stay 0.
				if (child.getVisibility() == GONE) {
					continue;
				}
				child.measure(childWidthSpec, childHeightSpec);
				// Ties go to the leftmost column: heights {200, 150, 150} put the next child in
				// column 1.
				int column = shortest(heights);
				mLefts[i] = getPaddingLeft() + column * columnWidth;
				mTops[i] = getPaddingTop() + heights[column];
				heights[column] += child.getMeasuredHeight();
			}
			// As tall as the tallest column; with no children only the padding.
			int height = heights[tallest(heights)] + getPaddingTop() + getPaddingBottom();
			// resolveSize keeps an EXACTLY height and caps to an AT_MOST one.
			setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			// Children added since the last measure have no place yet and are not laid out.
			for (int i = 0; i < getChildCount() && i < mLefts.length; i++) {
				View child = getChildAt(i);
				if (child.getVisibility() != GONE) {
					child.layout(mLefts[i], mTops[i], mLefts[i] + child.getMeasuredWidth(), mTops[i] + child.getMeasuredHeight());
				}
			}
		}

		static int shortest(int[] heights) {
			int best = 0;
			for (int c = 1; c < heights.length; c++) {
				// A strict comparison keeps the leftmost of equal columns.
				if (heights[c] < heights[best]) {
					best = c;
				}
			}
			return best;
		}

		private static int tallest(int[] heights) {
			int best = 0;
			for (int c = 1; c < heights.length; c++) {
				if (heights[c] > heights[best]) {
					best = c;
				}
			}
			return best;
		}
	}
}
