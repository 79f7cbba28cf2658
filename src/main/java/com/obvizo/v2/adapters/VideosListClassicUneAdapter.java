/*
 * Splits the item rows into two row types so the lead cell, styled at creation, is only ever
 * recycled into row 0, and classic cells only into the others. Every row holds one video, so row i
 * is video i.
 */
package com.obvizo.v2.adapters;

import android.view.View;
import android.view.ViewGroup;

import com.obvizo.v2.fragments.SearchMulticatListFragment;
import com.obvizo.v2.views.cells.VideoListClassicUneCell;

/**
 * Rows of VIDEO_LIST_CLASSIC_UNE: the first video as the lead ("une": larger thumbnail and
 * title), the others as classic rows.
 */
public class VideosListClassicUneAdapter extends VideosListAdapter {

	/** Lead titles are this much larger than the others. */
	private static final int UNE_TITLE_EXTRA_SIZE = 4;

	/**
	 * Row type ids within 0 to getItemRowTypeCount() - 1; row 0 alone is TYPE_UNE.
	 */
	private static final int TYPE_UNE = 0;
	private static final int TYPE_NORMAL = 1;

	public VideosListClassicUneAdapter(SearchMulticatListFragment pFragment, String pSectionId) {
		super(pFragment, pSectionId);
	}

	@Override
	protected int getItemRowCount() {
		return getItems().size();
	}

	@Override
	protected int getItemRowTypeCount() {
		return 2;
	}

	@Override
	protected int getItemRowType(int pRow) {
		return (pRow == 0) ? TYPE_UNE : TYPE_NORMAL;
	}

	@Override
	protected View getItemRowView(int pRow, View pConvertView, ViewGroup pParent) {
		VideoListClassicUneCell cell = (VideoListClassicUneCell) pConvertView;
		if (cell == null) {
			cell = new VideoListClassicUneCell(mContext);
			cell.setLayoutParams(rowParams());
			// The lead flag and the larger lead title size, e.g. 16 + 4 = 20 for a title size of
			// 16, are fixed when the cell is made; this holds because the row types keep lead and
			// normal cells apart.
			cell.initUI(mContext, mShowInfos, mShowSummary, mShowThumb, mTitleTypeface, mTitleSize + UNE_TITLE_EXTRA_SIZE, mTitleColor,
					mTitleTypeface, mTitleSize, mTitleColor, mSubtitleTypeface, mSubtitleSize, mSubtitleColor, mBackgroundColor,
					mThumbFormat, mThumbPosition, mCesureOffset, mBorderColor, mSeparatorType, mSeparatorColor,
					getItemRowType(pRow) == TYPE_UNE, mVideoItem, mSectionId, mIsRtl);
		}
		cell.refresh(getItems().get(pRow), mDefaultIcon);
		return cell;
	}
}
