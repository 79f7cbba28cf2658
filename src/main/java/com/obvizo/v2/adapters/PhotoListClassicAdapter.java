package com.obvizo.v2.adapters;

import android.view.View;
import android.view.ViewGroup;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.fragments.photos.PhotoListClassic;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.views.cells.PhotoListClassicCell;

import java.util.List;

/**
 * Rows of PHOTO_LIST_CLASSIC (after the first cell and search bar): the photos' square
 * thumbnails four a row. The rows take no taps; their thumbnails do, and open the photo.
 */
public class PhotoListClassicAdapter extends ArticlesListAdapter implements PhotoListClassicCell.PhotoClickListener {

	private static final int PER_ROW = 4;
	private static final int[] ICONS = { R.id.photo_icon1, R.id.photo_icon2, R.id.photo_icon3, R.id.photo_icon4 };

	private final PhotoListClassic mList;

	public PhotoListClassicAdapter(PhotoListClassic pFragment, String pSectionId) {
		super(pFragment, pSectionId);
		mList = pFragment;
	}

	@Override
	protected int getItemRowCount() {
		// Rounds up: 9 photos give 3 rows (4, 4, 1).
		return (getItems().size() + PER_ROW - 1) / PER_ROW;
	}

	@Override
	public boolean isEnabled(int position) {
		// False for every row, including the first cell and search bar. Taps go through
		// onClickPhoto only.
		return false;
	}

	@Override
	protected View getItemRowView(int pRow, View pConvertView, ViewGroup pParent) {
		PhotoListClassicCell cell = (PhotoListClassicCell) pConvertView;
		if (cell == null) {
			cell = new PhotoListClassicCell(mContext);
			// Only new cells are styled. A recycled row keeps the look it was given at creation.
			cell.setLayoutParams(rowParams());
			cell.initUI(mContext, this, mBackgroundColor, mBorderColor);
		}
		List<GBItem> items = getItems();
		int first = pRow * PER_ROW;
		// The last row may be short: with 9 photos, row 2 covers items 8 to 9, so it holds 1
		// photo.
		List<GBItem> row = items.subList(first, Math.min(first + PER_ROW, items.size()));
		// The thumbnails past the last photo are hidden (a reused row would show older ones).
		for (int i = 0; i < PER_ROW; i++) {
			// INVISIBLE, not GONE, so the remaining thumbnails keep their place in the row.
			cell.findViewById(ICONS[i]).setVisibility(i < row.size() ? View.VISIBLE : View.INVISIBLE);
		}
		cell.refresh(row, mDefaultIcon, pRow);
		return cell;
	}

	@Override
	public void onClickPhoto(int position) {
		// The position is passed through as the cell reports it.
		mList.clickPhoto(position);
	}
}
