package com.obvizo.v2.adapters;

import android.view.View;
import android.view.ViewGroup;

import com.obvizo.v2.fragments.SearchMulticatListFragment;
import com.obvizo.v2.views.cells.ArticleListSlideshowCell1;
import com.obvizo.v2.views.cells.ArticleListSlideshowCell2;

/**
 * Rows of ARTICLE_LIST_SLIDESHOW: a slideshow of the first articles (up to SLIDESHOW_MAX), then
 * the other articles as rows. The slideshow reports its taps to the fragment, its listener.
 */
public class ArticlesListSlideshowAdapter extends ArticlesListAdapter {

	/** Articles shown in the slideshow at most. */
	public static final int SLIDESHOW_MAX = 5;

	private static final int TYPE_SLIDESHOW = 0;
	private static final int TYPE_ROW = 1;

	private final ArticleListSlideshowCell1.SlideshowListener mListener;

	/**
	 * @param pFragment the list, which must be the slideshow's SlideshowListener
	 */
	public ArticlesListSlideshowAdapter(SearchMulticatListFragment pFragment, String pSectionId) {
		super(pFragment, pSectionId);
		// Throws ClassCastException here if the fragment is not a SlideshowListener.
		mListener = (ArticleListSlideshowCell1.SlideshowListener) pFragment;
	}

	/**
	 * @return the number of articles in the slideshow
	 */
	public int getCountSlideShow() {
		return Math.min(SLIDESHOW_MAX, getItems().size());
	}

	@Override
	protected int getItemRowCount() {
		int n = getItems().size();
		// One row for the slideshow, then one row per article after it, e.g. 8 articles give 1 + 8
		// - 5 = 4 rows. An empty list has no item rows at all.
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
	protected View getItemRowView(int pRow, View pConvertView, ViewGroup pParent) {
		if (pRow == 0) {
			ArticleListSlideshowCell1 cell = (ArticleListSlideshowCell1) pConvertView;
			if (cell == null) {
				cell = new ArticleListSlideshowCell1(mContext);
				cell.initUI(mContext, mTitleTypeface, mTitleSize, mSectionId, mListener);
			}
			// Each refresh gives the slideshow the first articles again, up to SLIDESHOW_MAX.
			cell.refresh(getItems().subList(0, getCountSlideShow()), mDefaultIcon);
			return cell;
		}
		ArticleListSlideshowCell2 cell = (ArticleListSlideshowCell2) pConvertView;
		if (cell == null) {
			cell = new ArticleListSlideshowCell2(mContext);
			cell.setLayoutParams(rowParams());
			cell.initUI(mContext, mShowInfos, mShowSummary, mShowThumb, mTitleTypeface, mTitleSize, mTitleColor,
					mSubtitleTypeface, mSubtitleSize, mSubtitleColor, mBackgroundColor, mThumbFormat, mThumbPosition,
					mCesureOffset, mBorderColor, mSeparatorType, mSeparatorColor, mSectionId);
		}
		// Row r >= 1 shows the r-th article after the slideshow, e.g. with 5 in the slideshow, row
		// 1 shows item 5.
		cell.refresh(getItems().get(getCountSlideShow() + pRow - 1), mDefaultIcon);
		return cell;
	}
}
