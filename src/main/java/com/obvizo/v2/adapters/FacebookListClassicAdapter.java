/*
 * Supplies the rows of the list shown by the FacebookListClassic fragment. Position 0 is a header
 * spacer, which is the fragment's own mFirstCell. Position 1 is a page-infos row, present only
 * when the fragment has page infos. The fragment's items follow, each drawn by a cell class chosen
 * from the item's model class. The adapter keeps no copy of the data: getCount, getItem,
 * getItemViewType and getView each read getmListItems and getmPageInfos from the fragment on every
 * call. Style values are read once from Settings in the constructor and handed to each cell when
 * it is created.
 */
package com.obvizo.v2.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.facebook.FacebookListClassic;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.models.GBLink;
import com.obvizo.v2.models.GBPhoto;
import com.obvizo.v2.models.GBStatus;
import com.obvizo.v2.models.GBVideo;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.cells.CommonCell;
import com.obvizo.v2.views.cells.CommonSpacedCell;
import com.obvizo.v2.views.cells.FacebookListClassicLinkCell;
import com.obvizo.v2.views.cells.FacebookListClassicPageinfosCell;
import com.obvizo.v2.views.cells.FacebookListClassicPhotoCell;
import com.obvizo.v2.views.cells.FacebookListClassicStatusCell;
import com.obvizo.v2.views.cells.FacebookListClassicVideoCell;

public class FacebookListClassicAdapter extends BaseAdapter {
	
	// STRONG ATTRIBUTES
	private final FacebookListClassic facebookListClassic;

	// ADAPTER ATTRIBUTES
	private Context c;
	/**
	 * Section key used for every Settings lookup, passed to the content cells, and read again in
	 * getView each time the header is built.
	 */
	protected String mSectionId;

	// STYLE ATTRIBUTES
	private Typeface mTitleTypeface;
	private int mTitleSize;
	private int mTitleColor;
	private Typeface mSubtitleTypeface;
	private int mSubtitleSize;
	private int mSubtitleColor;
	private Typeface mTextTypeface;
	private int mTextSize;
	private int mTextColor;
	/**
	 * Holds the section's list background colour after UiUtils.addOpacity has applied the
	 * section's background opacity. It is also the background of the fallback cell.
	 */
	private int mCellBackgroundColor;
	/**
	 * Given to the page-infos, link, video and status cells, but not to photo cells.
	 */
	private Bitmap mDefaultThumb;
	private int mBorderColor;
	private SettingsConstants.SeparatorType mDividerType;
	private int mDividerColor;
	/**
	 * Pixel size of facebook_list_cell_spacing, passed to each content cell and to the fallback
	 * cell.
	 */
	private int mSpacing;
	private boolean mIsRtl				= false;

	/**
	 * Every style field is assigned only here, so a settings change reaches the list only through
	 * a new adapter.
	 */
	public FacebookListClassicAdapter(FacebookListClassic facebookListClassic, Context context, String sectionId) {
		this.facebookListClassic = facebookListClassic;
		this.c = context;
		mSectionId = sectionId;
		mTitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsTitlefontUrl(sectionId));
		mTitleSize = Settings.getGbsettingsSectionsTitlefontSize(sectionId);
		mTitleColor = Settings.getGbsettingsSectionsTitlefontColor(sectionId);
		mSubtitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsSubtitlefontUrl(sectionId));
		mSubtitleSize = Settings.getGbsettingsSectionsSubtitlefontSize(sectionId);
		mSubtitleColor = Settings.getGbsettingsSectionsSubtitlefontColor(sectionId);
		mTextTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsTextfontUrl(sectionId));
		mTextSize = Settings.getGbsettingsSectionsTextfontSize(sectionId);
		mTextColor = Settings.getGbsettingsSectionsTextfontColor(sectionId);
		mCellBackgroundColor = Settings.getGbsettingsSectionsListbackgroundcolor(sectionId);
		float opacity = Settings.getGbsettingsSectionsListbackgroundopacity(sectionId);
		mCellBackgroundColor = UiUtils.addOpacity(mCellBackgroundColor, opacity);
		mDefaultThumb = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsDefaultthumbImageUrl(sectionId));
		mBorderColor	= Settings.getGbsettingsSectionsBordercolor(sectionId);
		mDividerType	= Settings.getGbsettingsSectionsSeparatortype(sectionId);
		mDividerColor	= Settings.getGbsettingsSectionsSeparatorcolor(sectionId);
		mSpacing		= GBApplication.getAppResources().getDimensionPixelSize(R.dimen.facebook_list_cell_spacing);
		mIsRtl			= Settings.getGbsettingsSectionsIsrtl(sectionId);
	}

	@Override
	public int getCount() {
		int nbItems = this.facebookListClassic.getmListItems().size();
		// One extra row for the header spacer. With 10 items and page infos the count is 12; with
		// no items and no page infos it is 1, the header alone.
		nbItems += 1;

		// Incrémentation dans le cas de l'ajout de la page infos
		if (this.facebookListClassic.getmPageInfos() != null) {
			nbItems += 1;
		}

		return nbItems;
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, so an item's id changes whenever rows before it are added or
		// removed.
		return position;
	}

	@Override
	public Object getItem(int position) {
		// The header and page-infos rows have no model and return null. Items are found at
		// position - 2 when page infos exist, otherwise at position - 1.
		if (position == 0) {
			return null;
		}
		if (this.facebookListClassic.getmPageInfos() != null) {
			return position == 1 ? null : this.facebookListClassic.getmListItems().get(position - 2);
		}
		return this.facebookListClassic.getmListItems().get(position - 1);
	}

	@Override
	public int getItemViewType(int position) {
		// Type 0 is the header and type 1 is the page-infos row. An item's type is its value in
		// getItemsTypes plus one, so an item whose type maps to 2 gets view type 3.
		int itemViewType = 0;

		if (position == 0) {
			itemViewType = 0;
		}
		else if (this.facebookListClassic.getmPageInfos() != null) {
			if (position - 1 == 0) {
				itemViewType = 1;
			}
			else {
				GBItem item = this.facebookListClassic.getmListItems().get(position - 2);
				itemViewType = this.facebookListClassic.getItemsTypes().get(item.getType()) + 1;
			}
		}
		else {
			GBItem item = this.facebookListClassic.getmListItems().get(position - 1);
			itemViewType = this.facebookListClassic.getItemsTypes().get(item.getType()) + 1;
		}

		return itemViewType;
	}

	@Override
	public int getViewTypeCount() {
		// The list expects every getItemViewType result to lie between 0 and 5, so each
		// getItemsTypes value must stay between 0 and 4.
		return 6;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) == 0) {
			if (convertView == null) {
				// The header row is the fragment's single mFirstCell instance rather than a new
				// view. Its height is set only when no recycled view is passed in.
				convertView = this.facebookListClassic.mFirstCell;
				Resources resources = this.c.getResources();
				int navbarHeight = resources.getDimensionPixelSize(R.dimen.navbar_height);
				int categoryHeight = 0;
				SettingsConstants.CategoryTemplate categoryTemplate = Settings.getGbsettingsSectionsCategoriesTemplate(mSectionId);

				// A category bar adds height only when subsections are enabled and there are at
				// least two of them. Any template other than the three listed adds 0.
				if (Settings.getGbsettingsSectionsSubsectionsEnabled(mSectionId) && Settings.getGbsettingsSectionsSubsectionsCount(mSectionId) > 1) {

					if (categoryTemplate == SettingsConstants.CategoryTemplate.CIRCLEBAND) {
						categoryHeight = resources.getDimensionPixelSize(R.dimen.circleband_height);
					}
					else if (categoryTemplate == SettingsConstants.CategoryTemplate.PAGER) {
						categoryHeight = resources.getDimensionPixelSize(R.dimen.category_pager_height);
					}
					else if (categoryTemplate == SettingsConstants.CategoryTemplate.DROPDOWN) {
						categoryHeight = resources.getDimensionPixelSize(R.dimen.categorie_dropdown_top_container_height);
					}
				}

				// The height is navbar plus category bar. For example, a 50 px navbar and a 40 px
				// pager give a 90 px header that keeps the first real row below both bars.
				convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, navbarHeight + categoryHeight));
			}
		}
		else {
			// Counts rows after the header. With page infos, index 0 is the page-infos row and
			// items start at index 1.
			int itemPostion = position - 1;
			GBItem item = null;

			if (this.facebookListClassic.getmPageInfos() != null) {
				if (itemPostion == 0) {
					item = null;
				}
				else {
					item = this.facebookListClassic.getmListItems().get(itemPostion - 1);
				}
			}
			else {
				item = this.facebookListClassic.getmListItems().get(itemPostion);
			}

			// A cell is built only when none is recycled. A recycled view always has the same view
			// type, so its class already matches the row.
			if (convertView == null) {
				if (itemPostion == 0 && this.facebookListClassic.getmPageInfos() != null) {
					FacebookListClassicPageinfosCell cell = new FacebookListClassicPageinfosCell(c);
					cell.initUI(c, mDefaultThumb, mTitleTypeface, mTitleSize, mTitleColor, mSubtitleTypeface , mSubtitleSize, mSubtitleColor, mTextTypeface, mTextSize, mTextColor, mCellBackgroundColor, mBorderColor, mDividerType, mDividerColor);
					convertView = cell;
				}
				else if(item instanceof GBPhoto){
					FacebookListClassicPhotoCell cell = new FacebookListClassicPhotoCell(c);
					cell.initUI(c, mTitleTypeface, mTitleSize, mTitleColor, mSubtitleTypeface , mSubtitleSize, mSubtitleColor, mTextTypeface, mTextSize, mTextColor, mCellBackgroundColor, mBorderColor, mDividerType, mDividerColor, mSpacing, mSectionId, mIsRtl);
					convertView = cell;
				}
				else if(item instanceof GBLink){
					FacebookListClassicLinkCell cell = new FacebookListClassicLinkCell(c);
					cell.initUI(c, mDefaultThumb, mTitleTypeface, mTitleSize, mTitleColor, mSubtitleTypeface , mSubtitleSize, mSubtitleColor, mTextTypeface, mTextSize, mTextColor, mCellBackgroundColor, mBorderColor, mDividerType, mDividerColor, mSpacing, mSectionId, mIsRtl);
					convertView = cell;
				}
				else if(item instanceof GBVideo){
					FacebookListClassicVideoCell cell = new FacebookListClassicVideoCell(c);
					cell.initUI(c, mDefaultThumb, mTitleTypeface, mTitleSize, mTitleColor, mSubtitleTypeface , mSubtitleSize, mSubtitleColor, mTextTypeface, mTextSize, mTextColor, mCellBackgroundColor, mBorderColor, mDividerType, mDividerColor, mSpacing, mSectionId, mIsRtl);
					convertView = cell;
				}
				else if(item instanceof GBStatus){
					FacebookListClassicStatusCell cell = new FacebookListClassicStatusCell(c);
					cell.initUI(c, mDefaultThumb, mTitleTypeface, mTitleSize, mTitleColor, mSubtitleTypeface , mSubtitleSize, mSubtitleColor, mTextTypeface, mTextSize, mTextColor, mCellBackgroundColor, mBorderColor, mDividerType, mDividerColor, mSpacing, mSectionId, mIsRtl);
					convertView = cell;
				}
				else {
					// An item whose class matches none of the four models gets an empty spaced
					// cell showing only the background.
					convertView = new CommonSpacedCell(c);
					((CommonSpacedCell) convertView).initUI(c, 0, SettingsConstants.SeparatorType.PLAIN, 0, mCellBackgroundColor, mSpacing);
				}

				// The casts here and below require every branch to yield a CommonSpacedCell
				// subclass. The same margin is applied to all four sides once, at creation.
				int cellCommonMargin = this.facebookListClassic.getResources().getDimensionPixelOffset(R.dimen.facebook_list_cell_common_margin);
				((CommonSpacedCell)convertView).setCustomPadding(cellCommonMargin, cellCommonMargin, cellCommonMargin, cellCommonMargin);
				((CommonSpacedCell)convertView).showBorders(true, true, true, true);
			}

			// The page-infos cell is never given a top gap. When there are no page infos, the
			// first item has itemPostion 0 and no gap either. For example, position 1 has no gap
			// and position 2 has one.
			if (!(convertView instanceof FacebookListClassicPageinfosCell)) {
				((CommonSpacedCell)convertView).showTopSpace(itemPostion != 0);
			}

			// Every content cell gets the page's thumbnail URL; it is null when there are no page
			// infos.
			String facebookThumbUrl = null;

			if (this.facebookListClassic.getmPageInfos() != null) {
				facebookThumbUrl = this.facebookListClassic.getmPageInfos().getThumbnail();
			}
			
			// Both the view class and the item class are checked. A fallback cell, or any other
			// pairing that does not match, is returned without a refresh.
			if(convertView instanceof FacebookListClassicPhotoCell && item instanceof GBPhoto) {

				FacebookListClassicPhotoCell cell 	= (FacebookListClassicPhotoCell)convertView;
				cell.refresh((GBPhoto) item, null, facebookThumbUrl);
			}
			else if(convertView instanceof FacebookListClassicLinkCell && item instanceof GBLink) {

				FacebookListClassicLinkCell cell 	= (FacebookListClassicLinkCell)convertView;
				cell.refresh((GBLink) item, null, facebookThumbUrl);
			}
			else if(convertView instanceof FacebookListClassicVideoCell && item instanceof GBVideo) {

				FacebookListClassicVideoCell cell 	= (FacebookListClassicVideoCell)convertView;
				cell.refresh((GBVideo) item, null, facebookThumbUrl);
			}
			else if(convertView instanceof FacebookListClassicStatusCell && item instanceof GBStatus) {

				FacebookListClassicStatusCell cell = (FacebookListClassicStatusCell)convertView;
				cell.refresh((GBStatus) item, facebookThumbUrl);
			}
			else if (convertView instanceof FacebookListClassicPageinfosCell) {

				FacebookListClassicPageinfosCell cell = (FacebookListClassicPageinfosCell)convertView;
				cell.refresh(this.facebookListClassic.getmPageInfos(), facebookThumbUrl);
			}

			// Logs the row index after the header on every call.
			GBLog.d(null, "! POSITION = " + itemPostion);
		}
		return convertView;
	}
}
