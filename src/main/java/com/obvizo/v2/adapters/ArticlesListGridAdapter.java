package com.obvizo.v2.adapters;

import android.view.View;
import android.view.ViewGroup;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.fragments.SearchMulticatListFragment;
import com.obvizo.v2.models.GBArticle;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.views.cells.ArticleListGridCell2;
import com.obvizo.v2.views.cells.ArticleListGridUneCell1;

import java.util.List;

/**
 * Rows of ARTICLE_LIST_UNEGRID (and GRID_CLASSIC): the first article as a lead cell over the
 * whole width, then the others two a row. The cells report taps to the fragment, which is the
 * grid's listener, with the item's index.
 */
public class ArticlesListGridAdapter extends ArticlesListAdapter {

	private static final int TYPE_UNE = 0;
	private static final int TYPE_PAIR = 1;

	private final VideosListGridUneAdapter.GridUneListener mListener;

	/**
	 * @param pFragment the list, which must be the grid's GridUneListener
	 */
	public ArticlesListGridAdapter(SearchMulticatListFragment pFragment, String pSectionId) {
		super(pFragment, pSectionId);
		// Throws ClassCastException here if the fragment is not a GridUneListener.
		mListener = (VideosListGridUneAdapter.GridUneListener) pFragment;
	}

	@Override
	protected int getItemRowCount() {
		// n = 5 gives 3 rows: 0, then (1, 2), then (3, 4). n = 4 also gives 3 rows: 0, then (1,
		// 2), then 3 alone.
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
	protected View getItemRowView(int pRow, View pConvertView, ViewGroup pParent) {
		List<GBItem> items = getItems();
		if (pRow == 0) {
			ArticleListGridUneCell1 cell = (ArticleListGridUneCell1) pConvertView;
			if (cell == null) {
				cell = new ArticleListGridUneCell1(mContext);
				cell.setLayoutParams(rowParams());
				cell.initUI(mContext, mShowInfos, mShowSummary, mShowThumb, mCesureOffset, mTitleTypeface, mTitleSize, mTitleColor,
						mSubtitleTypeface, mSubtitleSize, mSubtitleColor, mBackgroundColor, mBorderColor, mSeparatorType,
						mSeparatorColor, mSectionId, mIsRtl);
				cell.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The lead cell always shows item 0, so the listener set when the cell is
						// made stays right after recycling.
						mListener.onClickItem(0);
					}
				});
			}
			cell.refresh(items.get(0), mDefaultIcon);
			return cell;
		}
		ArticleListGridCell2 cell = (ArticleListGridCell2) pConvertView;
		if (cell == null) {
			cell = new ArticleListGridCell2(mContext);
			cell.initUI(mContext, mShowInfos, mShowSummary, mShowThumb, mCesureOffset, mTitleTypeface, mTitleSize, mTitleColor,
					mSubtitleTypeface, mSubtitleSize, mSubtitleColor, mBackgroundColor, mBorderColor, mSeparatorType,
					mSeparatorColor, mContext.getResources().getDimensionPixelSize(R.dimen.common_padding), mListener,
					mSectionId, mIsRtl);
		}
		// Item row r >= 1 shows items 2r - 1 and 2r, e.g. row 2 shows items 3 and 4. The right
		// item is null past the end of the list.
		int left = 2 * pRow - 1;
		int right = left + 1;
		// Items of the pair rows are cast to GBArticle, so the list must hold only articles from
		// index 1 on.
		cell.refresh((GBArticle) items.get(left), (right < items.size()) ? (GBArticle) items.get(right) : null,
				mDefaultIcon, left, right);
		return cell;
	}
}
