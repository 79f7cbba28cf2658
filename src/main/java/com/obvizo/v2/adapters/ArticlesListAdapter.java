package com.obvizo.v2.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SearchMulticatListFragment;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.PullToRefreshLayout;

import java.util.List;

/**
 * Base of the article list adapters: the list starts with the fragment's first cell (as high as
 * the bars lying over the list) and, when the section can be searched, its search bar; the rows
 * of the fragment's items follow. It reads the section's list look (fonts, colours, thumbnails)
 * once for the cells.
 */
public abstract class ArticlesListAdapter extends BaseAdapter {

	/**
	 * View types of the header rows. Item row kinds come after them, shifted by HEADER_TYPES, so
	 * an item row never gets a recycled header view.
	 */
	private static final int TYPE_FIRST_CELL = 0;
	private static final int TYPE_SEARCH = 1;
	private static final int HEADER_TYPES = 2;

	/** Font sizes and colours used when the settings give none. */
	private static final int DEFAULT_TITLE_SIZE = 16;
	private static final int DEFAULT_SUBTITLE_SIZE = 13;
	private static final int DEFAULT_TITLE_COLOR = 0xFF222222;
	private static final int DEFAULT_SUBTITLE_COLOR = 0xFF666666;

	protected final SearchMulticatListFragment mFragment;
	protected final Context mContext;
	protected final String mSectionId;

	protected final boolean mShowInfos;
	protected final boolean mShowSummary;
	protected final boolean mShowThumb;
	protected final boolean mIsRtl;
	protected final Typeface mTitleTypeface;
	protected final int mTitleSize;
	protected final int mTitleColor;
	protected final Typeface mSubtitleTypeface;
	protected final int mSubtitleSize;
	protected final int mSubtitleColor;
	/** Cell background, with the list opacity. */
	protected final int mBackgroundColor;
	protected final int mBorderColor;
	protected final SettingsConstants.SeparatorType mSeparatorType;
	protected final int mSeparatorColor;
	protected final SettingsConstants.ThumbFormat mThumbFormat;
	protected final SettingsConstants.ThumbPosition mThumbPosition;
	protected final int mCesureOffset;
	/** Image shown while a thumbnail loads or when an item has none. */
	protected final Bitmap mDefaultIcon;

	/**
	 * Reads every look setting once, so a change to the section's settings shows only in a new
	 * adapter. The context is the fragment's activity, so the fragment must be attached.
	 */
	public ArticlesListAdapter(SearchMulticatListFragment pFragment, String pSectionId) {
		mFragment = pFragment;
		mContext = pFragment.getActivity();
		mSectionId = pSectionId;

		mShowInfos = Settings.getGbsettingsSectionsShowinfos(pSectionId);
		mShowSummary = Settings.getGbsettingsSectionsShowsummary(pSectionId);
		mShowThumb = Settings.getGbsettingsSectionsShowthumb(pSectionId);
		mIsRtl = Settings.getGbsettingsSectionsIsrtl(pSectionId);
		mTitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsTitlefontUrl(pSectionId));
		mTitleSize = orDefault(Settings.getGbsettingsSectionsTitlefontSize(pSectionId), DEFAULT_TITLE_SIZE);
		mTitleColor = orDefault(Settings.getGbsettingsSectionsTitlefontColor(pSectionId), DEFAULT_TITLE_COLOR);
		mSubtitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsSubtitlefontUrl(pSectionId));
		mSubtitleSize = orDefault(Settings.getGbsettingsSectionsSubtitlefontSize(pSectionId), DEFAULT_SUBTITLE_SIZE);
		mSubtitleColor = orDefault(Settings.getGbsettingsSectionsSubtitlefontColor(pSectionId), DEFAULT_SUBTITLE_COLOR);
		mBackgroundColor = UiUtils.addOpacity(Settings.getGbsettingsSectionsListbackgroundcolor(pSectionId),
				Settings.getGbsettingsSectionsListbackgroundopacity(pSectionId));
		mBorderColor = Settings.getGbsettingsSectionsBordercolor(pSectionId);
		mSeparatorType = Settings.getGbsettingsSectionsSeparatortype(pSectionId);
		mSeparatorColor = Settings.getGbsettingsSectionsSeparatorcolor(pSectionId);
		mThumbFormat = Settings.getGbsettingsSectionsThumbformat(pSectionId);
		mThumbPosition = Settings.getGbsettingsSectionsThumbposition(pSectionId);
		mCesureOffset = Settings.getGbsettingsSectionsCesuresummary(pSectionId);
		String defaultThumb = Settings.getGbsettingsSectionsDefaultthumbImageUrl(pSectionId);
		mDefaultIcon = (defaultThumb != null) ? DataManager.instance().getSettingsBitmap(defaultThumb) : null;
	}

	/**
	 * A setting of 0 counts as unset. A size of 0 or a colour of 0 (fully transparent) therefore
	 * gives the default.
	 */
	private static int orDefault(int pValue, int pDefault) {
		return (pValue != 0) ? pValue : pDefault;
	}

	/**
	 * @return the number of rows before the items' rows (first cell, search bar)
	 */
	public int getHeaderCount() {
		// Read on every call, so a change to mSearchEnabled moves every item row by one position.
		return mFragment.mSearchEnabled ? 2 : 1;
	}

	protected List<GBItem> getItems() {
		return mFragment.getmItemsList();
	}

	/**
	 * @return the number of rows showing the items
	 */
	protected abstract int getItemRowCount();

	/**
	 * @return the number of kinds of item rows
	 */
	protected int getItemRowTypeCount() {
		return 1;
	}

	/**
	 * @param pRow row among the item rows (0 for the first)
	 * @return its kind, from 0 to getItemRowTypeCount() - 1
	 */
	protected int getItemRowType(int pRow) {
		return 0;
	}

	/**
	 * @param pRow row among the item rows
	 * @param pConvertView a former view of the same kind, or null
	 */
	protected abstract View getItemRowView(int pRow, View pConvertView, ViewGroup pParent);

	@Override
	public int getCount() {
		return getHeaderCount() + getItemRowCount();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Must cover every value getItemViewType returns: the two headers plus the subclass's
		// kinds, e.g. 2 + 2 = 4 for the grid.
		return HEADER_TYPES + getItemRowTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		if (position == 0) {
			return TYPE_FIRST_CELL;
		}
		if (position < getHeaderCount()) {
			return TYPE_SEARCH;
		}
		// Item row kinds 0.. become view types from HEADER_TYPES on, e.g. the grid's pair kind 1
		// is view type 3.
		return HEADER_TYPES + getItemRowType(position - getHeaderCount());
	}

	@Override
	public boolean areAllItemsEnabled() {
		// False because the header rows take no clicks, see isEnabled.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Only item rows take clicks; the first cell and the search bar never do.
		return position >= getHeaderCount();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position == 0) {
			// The headers are the fragment's own views, so convertView is not used for them. The
			// height is set on each call so it follows the current bars.
			View firstCell = mFragment.mFirstCell;
			firstCell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					PullToRefreshLayout.getTopBarsHeight(mContext, mSectionId)));
			return firstCell;
		}
		if (position < getHeaderCount()) {
			return mFragment.mSearchLL;
		}
		// Subclasses count rows from the first item row, e.g. with search on, position 5 is item
		// row 3.
		return getItemRowView(position - getHeaderCount(), convertView, parent);
	}

	/**
	 * Row params for the cells.
	 */
	protected static AbsListView.LayoutParams rowParams() {
		return new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
}
