/*
 * Fills the classic article list. Each item row maps one to one onto the fragment's item at the
 * same index and is drawn by a recycled ArticleListClassicCell.
 */
package com.obvizo.v2.adapters;

import android.view.View;
import android.view.ViewGroup;

import com.obvizo.v2.fragments.SearchMulticatListFragment;
import com.obvizo.v2.views.cells.ArticleListClassicCell;

/**
 * Rows of ARTICLE_LIST_CLASSIC: one ArticleListClassicCell per article.
 */
public class ArticlesListClassicAdapter extends ArticlesListAdapter {

	public ArticlesListClassicAdapter(SearchMulticatListFragment pFragment, String pSectionId) {
		super(pFragment, pSectionId);
	}

	@Override
	protected int getItemRowCount() {
		return getItems().size();
	}

	@Override
	protected View getItemRowView(int pRow, View pConvertView, ViewGroup pParent) {
		// The cast holds because item rows here keep the base class's single item view type, so
		// any recycled view passed in is a classic cell.
		ArticleListClassicCell cell = (ArticleListClassicCell) pConvertView;
		if (cell == null) {
			cell = new ArticleListClassicCell(mContext);
			cell.setLayoutParams(rowParams());
			cell.initUI(mContext, mShowInfos, mShowSummary, mShowThumb, mTitleTypeface, mTitleSize, mTitleColor,
					mSubtitleTypeface, mSubtitleSize, mSubtitleColor, mBackgroundColor, mThumbFormat, mThumbPosition,
					mCesureOffset, mBorderColor, mSeparatorType, mSeparatorColor, mSectionId, mIsRtl);
		}
		// Style is applied once per new cell. The item and default icon are applied on every call
		// because a recycled cell still shows its former article.
		cell.refresh(getItems().get(pRow), mDefaultIcon);
		return cell;
	}
}
