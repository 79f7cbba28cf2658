/*
 * Feeds a list of stored favorites. refresh pulls the favorites map from DataManager and keeps its
 * keys as the ordered rows, plus the map itself for looking up each row's section. Position 0 is
 * the first cell and rows 1 to n are favorites, so getItem and getView shift by one. Edit mode is
 * read by isEnabled and by each cell's refresh. Both refresh and setEditMode end with
 * notifyDataSetChanged so visible rows redraw.
 */
package com.obvizo.v2.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.PullToRefreshLayout;
import com.obvizo.v2.views.cells.BookmarkListClassicCell;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows of the favorites list (BOOKMARK section): a first cell under the navbar, then one
 * BookmarkListClassicCell per favorite item (articles, photos, videos, sounds). In edit mode the
 * cells show their delete button, whose taps go to the BookmarkRemoveItemListener.
 */
public class BookmarkListClassicAdapter extends BaseAdapter {

	/** Told of a tap on the delete button of a favorite. */
	public interface BookmarkRemoveItemListener {
		/**
		 * Gets both the item and the cell that showed the tap, so the listener can act on that
		 * row.
		 */
		void onDeleteTap(GBItem item, BookmarkListClassicCell cell);
	}

	private static final int TYPE_FIRST_CELL = 0;
	private static final int TYPE_BOOKMARK = 1;

	private final Activity mActivity;
	private final String mSectionId;
	private final View mFirstCell;
	private final BookmarkRemoveItemListener mListener;
	/**
	 * Row order for positions 1 to n, rebuilt on each refresh. Until the first refresh it is empty
	 * and only the first cell shows.
	 */
	private final List<GBItem> mItems = new ArrayList<GBItem>();
	/** The favorites shown, with the section each was stored from. */
	private Map<GBItem, String> mFavorites = new LinkedHashMap<GBItem, String>();
	private boolean mEditMode = false;

	public BookmarkListClassicAdapter(Activity pActivity, String pSectionId, View pFirstCell, BookmarkRemoveItemListener pListener) {
		mActivity = pActivity;
		mSectionId = pSectionId;
		mFirstCell = pFirstCell;
		mListener = pListener;
	}

	/**
	 * Shows the favorites stored now.
	 */
	public void refresh() {
		// The returned map replaces the field, so getSectionOf answers from the latest favorites.
		mFavorites = DataManager.instance().getFavorites();
		mItems.clear();
		// Rows follow the map's key iteration order. Clearing first keeps favorites dropped since
		// the last refresh from lingering.
		mItems.addAll(mFavorites.keySet());
		notifyDataSetChanged();
	}

	/**
	 * @return the section pItem (a row of this list) was made a favorite in
	 */
	public String getSectionOf(GBItem pItem) {
		// A plain map lookup, so an item absent from the last refresh gives null.
		return mFavorites.get(pItem);
	}

	public void setEditMode(boolean pEditMode) {
		mEditMode = pEditMode;
		notifyDataSetChanged();
	}

	public boolean isEditMode() {
		return mEditMode;
	}

	@Override
	public int getCount() {
		return 1 + mItems.size();
	}

	@Override
	public GBItem getItem(int position) {
		// Position 0 is the first cell and has no item; position p shows mItems.get(p - 1). With
		// three favorites the count is 4 and position 3 is the third favorite.
		return (position == 0) ? null : mItems.get(position - 1);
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
		return (position == 0) ? TYPE_FIRST_CELL : TYPE_BOOKMARK;
	}

	@Override
	public boolean isEnabled(int position) {
		// In edit mode every row is disabled so a tap does not open the favorite. Deleting goes
		// through the cell's own button and listener instead.
		return position != 0 && !mEditMode;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position == 0) {
			// The first cell's height is recomputed on each call from the bars over the list, so
			// the first favorite starts below them.
			mFirstCell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					PullToRefreshLayout.getTopBarsHeight(mActivity, mSectionId)));
			return mFirstCell;
		}
		BookmarkListClassicCell cell = (BookmarkListClassicCell) convertView;
		if (cell == null) {
			cell = new BookmarkListClassicCell(mActivity);
			cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			IDataManager dm = DataManager.instance();
			// Settings are read again each time a new cell is built. A stored size of 0 falls back
			// to 16 for the title and 13 for the subtitle, and a colour of 0 to the fixed ARGB
			// defaults.
			int titleSize = Settings.getGbsettingsSectionsTitlefontSize(mSectionId);
			int subtitleSize = Settings.getGbsettingsSectionsSubtitlefontSize(mSectionId);
			int titleColor = Settings.getGbsettingsSectionsTitlefontColor(mSectionId);
			int subtitleColor = Settings.getGbsettingsSectionsSubtitlefontColor(mSectionId);
			cell.initUI(mActivity, Settings.getGbsettingsSectionsShowinfos(mSectionId), true,
					dm.getTypeface(Settings.getGbsettingsSectionsTitlefontUrl(mSectionId)), (titleSize != 0) ? titleSize : 16,
					(titleColor != 0) ? titleColor : 0xFF222222,
					dm.getTypeface(Settings.getGbsettingsSectionsSubtitlefontUrl(mSectionId)), (subtitleSize != 0) ? subtitleSize : 13,
					(subtitleColor != 0) ? subtitleColor : 0xFF666666,
					UiUtils.addOpacity(Settings.getGbsettingsSectionsListbackgroundcolor(mSectionId), Settings.getGbsettingsSectionsListbackgroundopacity(mSectionId)),
					Settings.getGbsettingsSectionsThumbformat(mSectionId), Settings.getGbsettingsSectionsThumbposition(mSectionId),
					Settings.getGbsettingsSectionsCesuresummary(mSectionId), Settings.getGbsettingsSectionsBordercolor(mSectionId),
					Settings.getGbsettingsSectionsSeparatortype(mSectionId), Settings.getGbsettingsSectionsSeparatorcolor(mSectionId),
					Settings.getGbsettingsSectionsIsrtl(mSectionId), mListener);
		}
		// A recycled cell is rebound with the current edit mode. This is how setEditMode's
		// notifyDataSetChanged shows or hides the delete buttons.
		cell.refresh(getItem(position), null, mEditMode);
		return cell;
	}
}
