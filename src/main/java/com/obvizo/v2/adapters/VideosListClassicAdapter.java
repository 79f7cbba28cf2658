/*
 * Shows each video in its own row, so item row i is video i. The base adapter's section style
 * fields go to a cell once, at creation; each bind only refreshes it with the video and
 * mDefaultIcon.
 */
package com.obvizo.v2.adapters;

import android.view.View;
import android.view.ViewGroup;

import com.obvizo.v2.fragments.SearchMulticatListFragment;
import com.obvizo.v2.views.cells.VideoListClassicCell;

/**
 * Rows of VIDEO_LIST_CLASSIC: one VideoListClassicCell per video.
 */
public class VideosListClassicAdapter extends VideosListAdapter {

	public VideosListClassicAdapter(SearchMulticatListFragment pFragment, String pSectionId) {
		super(pFragment, pSectionId);
	}

	@Override
	protected int getItemRowCount() {
		// One row per video, with no lead or grouped rows.
		return getItems().size();
	}

	@Override
	protected View getItemRowView(int pRow, View pConvertView, ViewGroup pParent) {
		// With only one row type, a recycled view is always a VideoListClassicCell.
		VideoListClassicCell cell = (VideoListClassicCell) pConvertView;
		if (cell == null) {
			cell = new VideoListClassicCell(mContext);
			cell.setLayoutParams(rowParams());
			cell.initUI(mContext, mShowInfos, mShowSummary, mShowThumb, mTitleTypeface, mTitleSize, mTitleColor,
					mSubtitleTypeface, mSubtitleSize, mSubtitleColor, mBackgroundColor, mThumbFormat, mThumbPosition,
					mCesureOffset, mBorderColor, mSeparatorType, mSeparatorColor, mVideoItem, mSectionId, mIsRtl);
		}
		cell.refresh(getItems().get(pRow), mDefaultIcon);
		return cell;
	}
}
