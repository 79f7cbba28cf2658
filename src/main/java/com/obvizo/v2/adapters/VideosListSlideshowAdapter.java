/*
 * The first getCountSlideShow() videos share row 0, a single slideshow cell, and each later video
 * has a row of its own. getItemIndexOfRow maps rows to videos both for the fragment's taps and for
 * getItemRowView, so the two always agree.
 */
package com.obvizo.v2.adapters;

import android.view.View;
import android.view.ViewGroup;

import com.obvizo.v2.fragments.SearchMulticatListFragment;
import com.obvizo.v2.views.cells.ArticleListSlideshowCell1;
import com.obvizo.v2.views.cells.VideoListSlideshowCell2;

/**
 * Rows of VIDEO_LIST_SLIDESHOW: a slideshow of the first videos (up to
 * ArticlesListSlideshowAdapter.SLIDESHOW_MAX), then the other videos as rows. The slideshow
 * reports its taps to the fragment, its listener.
 */
public class VideosListSlideshowAdapter extends VideosListAdapter {

	private static final int TYPE_SLIDESHOW = 0;
	private static final int TYPE_ROW = 1;

	/**
	 * Set from the fragment at construction; a fragment that does not implement SlideshowListener
	 * makes the constructor throw ClassCastException.
	 */
	private final ArticleListSlideshowCell1.SlideshowListener mListener;

	/**
	 * @param pFragment the list, which must be the slideshow's SlideshowListener
	 */
	public VideosListSlideshowAdapter(SearchMulticatListFragment pFragment, String pSectionId) {
		super(pFragment, pSectionId);
		mListener = (ArticleListSlideshowCell1.SlideshowListener) pFragment;
	}

	/**
	 * @return the number of videos in the slideshow
	 */
	public int getCountSlideShow() {
		// With fewer videos than SLIDESHOW_MAX, all of them go into the slideshow, which is then
		// the only item row.
		return Math.min(ArticlesListSlideshowAdapter.SLIDESHOW_MAX, getItems().size());
	}

	@Override
	protected int getItemRowCount() {
		int n = getItems().size();
		// An empty list has no row at all, not an empty slideshow. When the slideshow holds 5 of
		// 12 videos, this gives 1 + 12 - 5 = 8 rows.
		return (n == 0) ? 0 : 1 + n - getCountSlideShow();
	}

	@Override
	protected int getItemRowTypeCount() {
		return 2;
	}

	@Override
	protected int getItemRowType(int pRow) {
		return (pRow == 0) ? TYPE_SLIDESHOW : TYPE_ROW;
	}

	@Override
	public int getItemIndexOfRow(int pRow) {
		// Row 0 gives -1 since the slideshow takes its own taps; row 3 in the example above gives
		// 5 + 3 - 1 = 7, the eighth video.
		return (pRow == 0) ? -1 : getCountSlideShow() + pRow - 1;
	}

	@Override
	protected View getItemRowView(int pRow, View pConvertView, ViewGroup pParent) {
		if (pRow == 0) {
			ArticleListSlideshowCell1 cell = (ArticleListSlideshowCell1) pConvertView;
			if (cell == null) {
				cell = new ArticleListSlideshowCell1(mContext);
				cell.initUI(mContext, mTitleTypeface, mTitleSize, mSectionId, mListener);
			}
			cell.refresh(getItems().subList(0, getCountSlideShow()), mDefaultIcon);
			return cell;
		}
		VideoListSlideshowCell2 cell = (VideoListSlideshowCell2) pConvertView;
		if (cell == null) {
			cell = new VideoListSlideshowCell2(mContext);
			cell.setLayoutParams(rowParams());
			cell.initUI(mContext, mShowInfos, mShowSummary, mShowThumb, mTitleTypeface, mTitleSize, mTitleColor,
					mSubtitleTypeface, mSubtitleSize, mSubtitleColor, mBackgroundColor, mThumbFormat, mThumbPosition,
					mCesureOffset, mBorderColor, mSeparatorType, mSeparatorColor, mVideoItem, mSectionId, mIsRtl);
		}
		cell.refresh(getItems().get(getItemIndexOfRow(pRow)), mDefaultIcon);
		return cell;
	}
}
