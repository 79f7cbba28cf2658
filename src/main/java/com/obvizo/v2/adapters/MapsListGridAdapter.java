/*
 * Feeds ArticlesListAdapter the place rows of the grid list and picks one of two cell classes by
 * row parity. Both cell classes take the style fields inherited from ArticlesListAdapter when they
 * are created, and at each bind they get the row's item.
 */
package com.obvizo.v2.adapters;

import android.view.View;
import android.view.ViewGroup;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.fragments.map.MapsListGrid;
import com.obvizo.v2.views.cells.MapsListGridLeftCell;
import com.obvizo.v2.views.cells.MapsListGridRightCell;

/**
 * Rows of MAP_LIST_GRID, after the first cell and search bar (see ArticlesListAdapter): one place
 * a row in tall cells whose picture is on the left and on the right by turns (first place on the
 * left), always shown with their extra line.
 */
public class MapsListGridAdapter extends ArticlesListAdapter {

	private static final int TYPE_LEFT = 0;
	private static final int TYPE_RIGHT = 1;

	private final MapsListGrid mList;

	public MapsListGridAdapter(MapsListGrid pFragment, String pSectionId) {
		super(pFragment, pSectionId);
		mList = pFragment;
	}

	@Override
	protected int getItemRowCount() {
		return mList.getmListItems().size();
	}

	@Override
	protected int getItemRowTypeCount() {
		// Two row types keep left and right cells in separate recycling pools, so a convert view
		// handed in always has the class that the casts below expect.
		return 2;
	}

	@Override
	protected int getItemRowType(int pRow) {
		// Even rows take the left cell and odd rows the right, so rows 0, 2 and 4 have the picture
		// on the left and rows 1 and 3 have it on the right.
		return (pRow % 2 == 0) ? TYPE_LEFT : TYPE_RIGHT;
	}

	@Override
	protected View getItemRowView(int pRow, View pConvertView, ViewGroup pParent) {
		int height = mContext.getResources().getDimensionPixelSize(R.dimen.maps_list_grid_cell_height);
		if (getItemRowType(pRow) == TYPE_LEFT) {
			MapsListGridLeftCell cell = (MapsListGridLeftCell) pConvertView;
			if (cell == null) {
				cell = new MapsListGridLeftCell(mContext);
				cell.setLayoutParams(rowParams());
				// Where MapsListClassicAdapter passes its show-infos and show-thumb settings, true
				// is passed for both.
				cell.initUI(mContext, height, mTitleTypeface, mTitleSize, mTitleColor, mSubtitleTypeface, mSubtitleSize, mSubtitleColor,
						mSubtitleTypeface, mSubtitleSize, mSubtitleColor, mBackgroundColor, mThumbFormat, mThumbPosition, mBorderColor,
						true, true, mSeparatorType, mSeparatorColor, mSectionId, mIsRtl);
			}
			cell.refresh(mList.getmListItems().get(pRow), mDefaultIcon, pRow);
			return cell;
		}
		// Only odd rows get here; they use the right-picture cell with the same height, the same
		// style and the same two forced true flags.
		MapsListGridRightCell cell = (MapsListGridRightCell) pConvertView;
		if (cell == null) {
			cell = new MapsListGridRightCell(mContext);
			cell.setLayoutParams(rowParams());
			cell.initUI(mContext, height, mTitleTypeface, mTitleSize, mTitleColor, mSubtitleTypeface, mSubtitleSize, mSubtitleColor,
					mSubtitleTypeface, mSubtitleSize, mSubtitleColor, mBackgroundColor, mThumbFormat, mThumbPosition, mBorderColor,
					true, true, mSeparatorType, mSeparatorColor, mSectionId, mIsRtl);
		}
		cell.refresh(mList.getmListItems().get(pRow), mDefaultIcon, pRow);
		return cell;
	}
}
