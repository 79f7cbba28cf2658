/*
 * Supplies the place rows that ArticlesListAdapter shows after its own first rows. The row count
 * and each row's item come from the fragment's list, and each row is a MapsListGridLeftCell built
 * with the classic cell height and the style fields inherited from ArticlesListAdapter.
 */
package com.obvizo.v2.adapters;

import android.view.View;
import android.view.ViewGroup;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.fragments.map.MapsListClassic;
import com.obvizo.v2.views.cells.MapsListGridLeftCell;

/**
 * Rows of MAP_LIST_CLASSIC, after the first cell and search bar (see ArticlesListAdapter): one
 * place a row, its picture on the left.
 */
public class MapsListClassicAdapter extends ArticlesListAdapter {

	private final MapsListClassic mList;

	public MapsListClassicAdapter(MapsListClassic pFragment, String pSectionId) {
		super(pFragment, pSectionId);
		mList = pFragment;
	}

	@Override
	protected int getItemRowCount() {
		return mList.getmListItems().size();
	}

	@Override
	protected View getItemRowView(int pRow, View pConvertView, ViewGroup pParent) {
		MapsListGridLeftCell cell = (MapsListGridLeftCell) pConvertView;
		// The cell is styled only once, when it is created; a recycled cell just gets refresh with
		// the row's item, the default icon and the row index.
		if (cell == null) {
			cell = new MapsListGridLeftCell(mContext);
			cell.setLayoutParams(rowParams());
			cell.initUI(mContext, mContext.getResources().getDimensionPixelSize(R.dimen.maps_list_classic_cell_height), mTitleTypeface,
					mTitleSize, mTitleColor, mSubtitleTypeface, mSubtitleSize, mSubtitleColor, mSubtitleTypeface, mSubtitleSize,
					mSubtitleColor, mBackgroundColor, mThumbFormat, mThumbPosition, mBorderColor, mShowInfos, mShowThumb,
					mSeparatorType, mSeparatorColor, mSectionId, mIsRtl);
		}
		cell.refresh(mList.getmListItems().get(pRow), mDefaultIcon, pRow);
		return cell;
	}
}
