package com.obvizo.v2.adapters;

import android.view.View;
import android.view.ViewGroup;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.fragments.SearchMulticatListFragment;
import com.obvizo.v2.models.GBPhoto;
import com.obvizo.v2.views.cells.PhotoListInstagramNewCell;

/**
 * Rows of PHOTO_LIST_INSTAGRAM (after the first cell and search bar): one photo a row. At most
 * one row shows its toolbar over its photo: the adapter keeps which one, so that the toolbar
 * stays with its photo when the rows are reused while scrolling.
 */
public class PhotoListInstagramAdapter extends ArticlesListAdapter {

	private final int mCellSpace;
	/** Row (among the photos) showing its toolbar, -1 for none. */
	private int mToolbarShownIndex = -1;

	public PhotoListInstagramAdapter(SearchMulticatListFragment pFragment, String pSectionId) {
		super(pFragment, pSectionId);
		mCellSpace = mContext.getResources().getDimensionPixelSize(R.dimen.photo_cell_instagram_space);
	}

	@Override
	protected int getItemRowCount() {
		return getItems().size();
	}

	@Override
	protected View getItemRowView(int pRow, View pConvertView, ViewGroup pParent) {
		PhotoListInstagramNewCell cell = (PhotoListInstagramNewCell) pConvertView;
		if (cell == null) {
			cell = new PhotoListInstagramNewCell(mContext);
			cell.setLayoutParams(rowParams());
			cell.initUI(mContext, mBackgroundColor, mBorderColor, mTitleColor, mTitleSize,
					Settings.getGbsettingsSectionsTitlefontUrl(mSectionId), mSubtitleColor, mSubtitleSize,
					Settings.getGbsettingsSectionsSubtitlefontUrl(mSectionId), mSectionId, mIsRtl, this, mCellSpace);
		}
		// Only the row matching mToolbarShownIndex is bound with its toolbar. A cell reused for
		// another photo therefore drops it.
		cell.refresh((GBPhoto) getItems().get(pRow), mDefaultIcon, mFragment.getActivity(), pRow, pRow == mToolbarShownIndex);
		return cell;
	}

	/**
	 * @param pIndex row now showing its toolbar, -1 when none does
	 */
	public void setToolbarShownIndex(int pIndex) {
		mToolbarShownIndex = pIndex;
	}

	/**
	 * Closes the toolbar another row shows: the rows are bound again, with the row set next by
	 * setToolbarShownIndex as the only one showing it.
	 */
	public void checkToolbarIsNotAlreadyShown() {
		// With -1 no row shows a toolbar, so the rows are not bound again.
		if (mToolbarShownIndex != -1) {
			notifyDataSetChanged();
		}
	}
}
