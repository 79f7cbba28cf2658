/*
 * Shows an activity's comments as list rows. It reads the activity's comment list on every call,
 * so count, items and views follow whatever that list holds at the time. Position 0 is the first
 * cell sized to the navbar height and positions 1 to n are the comments. No row can be tapped.
 */
package com.obvizo.v2.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.activities.CommentListActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.models.GBComment;
import com.obvizo.v2.views.cells.CommentListCell;

/**
 * Rows of the comment list of an item: the activity's first cell (under the navbar), then one
 * numbered CommentListCell per comment, in the section's fonts (author in the title font, date
 * in the subtitle font, text in the text font).
 */
public class CommentListClassicAdapter extends BaseAdapter {

	private static final int TYPE_FIRST_CELL = 0;
	private static final int TYPE_COMMENT = 1;

	private final Context mContext;
	private final CommentListActivity mActivity;
	private final String mSectionId;

	public CommentListClassicAdapter(Context pContext, CommentListActivity pActivity, String pSectionId) {
		mContext = pContext;
		mActivity = pActivity;
		mSectionId = pSectionId;
	}

	@Override
	public int getCount() {
		// The count is one more than the number of comments, for the first cell. The activity's
		// list should change only together with notifyDataSetChanged, or the count and the drawn
		// rows disagree.
		return 1 + mActivity.getmListComments().size();
	}

	@Override
	public Object getItem(int position) {
		return (position == 0) ? null : mActivity.getmListComments().get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return (position == 0) ? TYPE_FIRST_CELL : TYPE_COMMENT;
	}

	@Override
	public boolean isEnabled(int position) {
		// Every row, first cell included, is disabled, so the list reports no item clicks.
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position == 0) {
			View firstCell = mActivity.mFirstCell;
			// This first cell uses the fixed navbar height dimension, not the height of the bars
			// over a section as the section lists do.
			firstCell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					mContext.getResources().getDimensionPixelSize(R.dimen.navbar_height)));
			return firstCell;
		}
		CommentListCell cell = (CommentListCell) convertView;
		if (cell == null) {
			cell = new CommentListCell(mContext);
			cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			IDataManager dm = DataManager.instance();
			Typeface authorTf = dm.getTypeface(Settings.getGbsettingsSectionsTitlefontUrl(mSectionId));
			Typeface dateTf = dm.getTypeface(Settings.getGbsettingsSectionsSubtitlefontUrl(mSectionId));
			Typeface bodyTf = dm.getTypeface(Settings.getGbsettingsSectionsTextfontUrl(mSectionId));
			int bodySize = Settings.getGbsettingsSectionsTextfontSize(mSectionId);
			// Author, date and body take the section's title, subtitle and text fonts. Colours of
			// 0 fall back to fixed ARGB defaults and a body size of 0 to 14, while the title and
			// subtitle sizes are passed as read.
			cell.initUI(mContext, authorTf, Settings.getGbsettingsSectionsTitlefontSize(mSectionId),
					orDefault(Settings.getGbsettingsSectionsTitlefontColor(mSectionId), 0xFF222222),
					dateTf, Settings.getGbsettingsSectionsSubtitlefontSize(mSectionId),
					orDefault(Settings.getGbsettingsSectionsSubtitlefontColor(mSectionId), 0xFF666666),
					bodyTf, (bodySize != 0) ? bodySize : 14,
					orDefault(Settings.getGbsettingsSectionsTextfontColor(mSectionId), 0xFF222222),
					Color.TRANSPARENT, Color.WHITE, Settings.getGbsettingsSectionsSeparatorcolor(mSectionId),
					Settings.getGbsettingsSectionsIsrtl(mSectionId));
		}
		// position - 1 is both the comment's index in the list and the number the cell gets. The
		// comment at position 3 is the third one and is passed with 2.
		cell.refresh((GBComment) getItem(position), position - 1);
		return cell;
	}

	/**
	 * Treats 0 as unset, so a setting cannot pick the fully transparent colour 0x00000000.
	 */
	private static int orDefault(int pValue, int pDefault) {
		return (pValue != 0) ? pValue : pDefault;
	}
}
