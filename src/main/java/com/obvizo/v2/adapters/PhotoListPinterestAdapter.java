/*
 * Serves the fragment's photos to a pinterest-style list, one PhotoListPinterestCell per photo.
 * getCount, getItem and getView read the fragment's item list on each call, so the adapter keeps
 * no copy. Colours and the placeholder bitmap are read once in the constructor. Cells report taps
 * through onClickPhoto, which forwards the index to the fragment.
 */
package com.obvizo.v2.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.fragments.photos.PhotoListPinterest;
import com.obvizo.v2.models.GBPhoto;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.cells.PhotoListPinterestCell;

/**
 * Photos of the pinterest list, one cell each (laid in columns by the PinterestLikeListView); a
 * tapped photo is opened by the fragment with its index in the fragment's items.
 */
public class PhotoListPinterestAdapter extends BaseAdapter implements PhotoListPinterestCell.PhotoClickListener {

	private final PhotoListPinterest mFragment;
	private final Context mContext;
	private final int mBackgroundColor;
	private final int mBorderColor;
	/** Image shown while a photo loads. */
	private final Bitmap mDefaultIcon;

	public PhotoListPinterestAdapter(PhotoListPinterest pFragment, String pSectionId) {
		mFragment = pFragment;
		mContext = pFragment.getActivity();
		// Combines the list background colour with its configured opacity into one colour shared
		// by every cell.
		mBackgroundColor = UiUtils.addOpacity(Settings.getGbsettingsSectionsListbackgroundcolor(pSectionId),
				Settings.getGbsettingsSectionsListbackgroundopacity(pSectionId));
		mBorderColor = Settings.getGbsettingsSectionsBordercolor(pSectionId);
		mDefaultIcon = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsDefaultthumbImageUrl(pSectionId));
	}

	@Override
	public int getCount() {
		return mFragment.getmItemsList().size();
	}

	@Override
	public Object getItem(int position) {
		return mFragment.getmItemsList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PhotoListPinterestCell cell = (PhotoListPinterestCell) convertView;
		if (cell == null) {
			cell = new PhotoListPinterestCell(mContext);
			// The position given here is only the one at creation. refresh below passes the
			// current position, so a reused cell reports its new index.
			cell.initUI(mContext, this, mBackgroundColor, mBorderColor, position);
		}
		cell.refresh((GBPhoto) mFragment.getmItemsList().get(position), mDefaultIcon, position);
		return cell;
	}

	@Override
	public void onClickPhoto(int position) {
		// The index is the one passed to the cell's refresh, that is the photo's position in the
		// fragment's items.
		mFragment.clickPhoto(position);
	}
}
