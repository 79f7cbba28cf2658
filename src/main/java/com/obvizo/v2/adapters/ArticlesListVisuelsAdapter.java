package com.obvizo.v2.adapters;

import android.view.View;
import android.view.ViewGroup;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.fragments.SearchMulticatListFragment;
import com.obvizo.v2.views.cells.ArticleListVisuelsCell;

/**
 * Rows of ARTICLE_LIST_VISUELS: each article as a wide picture (16/9) with its title under it,
 * the rows spaced apart.
 */
public class ArticlesListVisuelsAdapter extends ArticlesListAdapter {

	public ArticlesListVisuelsAdapter(SearchMulticatListFragment pFragment, String pSectionId) {
		super(pFragment, pSectionId);
	}

	@Override
	protected int getItemRowCount() {
		return getItems().size();
	}

	@Override
	protected View getItemRowView(int pRow, View pConvertView, ViewGroup pParent) {
		// This adapter has one kind of row, so a recycled view is always this cell. The top space
		// is set again on each bind because a recycled cell may have been row 0.
		ArticleListVisuelsCell cell = (ArticleListVisuelsCell) pConvertView;
		if (cell == null) {
			cell = new ArticleListVisuelsCell(mContext);
			cell.setLayoutParams(rowParams());
			cell.initUI(mContext, mShowInfos, mShowSummary, mCesureOffset, mTitleTypeface, mTitleSize, mTitleColor,
					mSubtitleTypeface, mSubtitleSize, mSubtitleColor, mBackgroundColor, mBorderColor, mSeparatorType,
					mSeparatorColor, mSectionId, mContext.getResources().getDimensionPixelSize(R.dimen.common_padding), mIsRtl);
		}
		// The space goes between rows, not above the first.
		cell.showTopSpace(pRow != 0);
		cell.refresh(getItems().get(pRow), mDefaultIcon);
		return cell;
	}
}
