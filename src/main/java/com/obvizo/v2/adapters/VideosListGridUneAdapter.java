package com.obvizo.v2.adapters;

import android.view.View;
import android.view.ViewGroup;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.fragments.SearchMulticatListFragment;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.models.GBVideo;
import com.obvizo.v2.views.cells.VideoListGridCell2;
import com.obvizo.v2.views.cells.VideoListGridUneCell1;

import java.util.List;

/**
 * Rows of VIDEO_LIST_UNEGRID (and GRID_CLASSIC): the first video as a lead cell over the whole
 * width, then the others two a row. A row holds several items, so its cells tell a
 * GridUneListener (the fragment) which item was tapped; the article grids (ArticleListGrid) use
 * the same listener.
 */
public class VideosListGridUneAdapter extends VideosListAdapter {

	/** Told of a tap on an item of a grid row. */
	public interface GridUneListener {
		/**
		 * @param position index of the item in the list's items
		 */
		void onClickItem(int position);
	}

	private static final int TYPE_UNE = 0;
	private static final int TYPE_PAIR = 1;

	private final GridUneListener mListener;
	private final int mSpacing;

	/**
	 * @param pFragment the list, which must be the grid's GridUneListener
	 */
	public VideosListGridUneAdapter(SearchMulticatListFragment pFragment, String pSectionId) {
		super(pFragment, pSectionId);
		// This throws ClassCastException here if the fragment does not implement GridUneListener.
		mListener = (GridUneListener) pFragment;
		mSpacing = mContext.getResources().getDimensionPixelSize(R.dimen.common_padding);
	}

	@Override
	protected int getItemRowCount() {
		int n = getItems().size();
		// The lead row, then the others by two (an odd last one alone on its row).
		return (n == 0) ? 0 : 1 + n / 2;
	}

	@Override
	protected int getItemRowTypeCount() {
		return 2;
	}

	@Override
	protected int getItemRowType(int pRow) {
		return (pRow == 0) ? TYPE_UNE : TYPE_PAIR;
	}

	@Override
	public int getItemIndexOfRow(int pRow) {
		// The cells take their own taps through mListener, so the list's item click must ignore
		// every row here.
		return -1;
	}

	@Override
	protected View getItemRowView(int pRow, View pConvertView, ViewGroup pParent) {
		List<GBItem> items = getItems();
		if (pRow == 0) {
			VideoListGridUneCell1 cell = (VideoListGridUneCell1) pConvertView;
			if (cell == null) {
				cell = new VideoListGridUneCell1(mContext);
				cell.setLayoutParams(rowParams());
				cell.initUI(mContext, mShowInfos, mShowSummary, mShowThumb, mCesureOffset, mTitleTypeface, mTitleSize, mTitleColor,
						mSubtitleTypeface, mSubtitleSize, mSubtitleColor, mBackgroundColor, mBorderColor, mSeparatorType,
						mSeparatorColor, mVideoItem, mSpacing, mSectionId, mIsRtl);
				cell.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The lead cell always shows item 0, so its tap always reports 0.
						mListener.onClickItem(0);
					}
				});
			}
			cell.refresh(items.get(0), mDefaultIcon);
			return cell;
		}
		VideoListGridCell2 cell = (VideoListGridCell2) pConvertView;
		if (cell == null) {
			cell = new VideoListGridCell2(mContext);
			// The listener is handed to the cell, which reports the indexes given to refresh.
			cell.initUI(mContext, mShowInfos, mShowSummary, mShowThumb, mCesureOffset, mTitleTypeface, mTitleSize, mTitleColor,
					mSubtitleTypeface, mSubtitleSize, mSubtitleColor, mBackgroundColor, mBorderColor, mSeparatorType,
					mSeparatorColor, mSpacing, mVideoItem, mSpacing, mListener, mSectionId, mIsRtl);
		}
		// Row r holds items 2r-1 and 2r, so row 2 holds items 3 and 4. On the last row with an
		// even count the right index is past the end, and null is passed for it.
		int left = 2 * pRow - 1;
		int right = left + 1;
		cell.refresh((GBVideo) items.get(left), (right < items.size()) ? (GBVideo) items.get(right) : null,
				mDefaultIcon, left, right);
		return cell;
	}
}
