package com.obvizo.v2.adapters;

import android.view.View;
import android.view.ViewGroup;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.fragments.SearchMulticatListFragment;
import com.obvizo.v2.views.cells.VideoListVisuelsCell;

/**
 * Rows of VIDEO_LIST_VISUELS: each video as a wide picture (16/9, as wide as the list between
 * its side margins) with its title under it, the rows spaced apart.
 */
public class VideosListVisuelsAdapter extends VideosListAdapter {

	private final int mMargin;
	private final int mSpace;

	public VideosListVisuelsAdapter(SearchMulticatListFragment pFragment, String pSectionId) {
		super(pFragment, pSectionId);
		// The margin and spacing are read once and given to each cell at creation.
		mMargin = Settings.getGbsettingsSectionsMarginLeft(pSectionId, true);
		// Rows are spaced apart by common_padding.
		mSpace = mContext.getResources().getDimensionPixelSize(R.dimen.common_padding);
	}

	@Override
	protected int getItemRowCount() {
		return getItems().size();
	}

	@Override
	protected View getItemRowView(int pRow, View pConvertView, ViewGroup pParent) {
		VideoListVisuelsCell cell = (VideoListVisuelsCell) pConvertView;
		if (cell == null) {
			cell = new VideoListVisuelsCell(mContext);
			cell.setLayoutParams(rowParams());
			cell.initUI(mContext, mTitleTypeface, mTitleSize, mTitleColor, mBackgroundColor, mBorderColor, mSeparatorType,
					mSeparatorColor, mVideoItem, mMargin, mSectionId, mIsRtl, mSpace);
		}
		cell.refresh(getItems().get(pRow), mDefaultIcon);
		return cell;
	}
}
