/*
 * Supplies the rows of the list shown by the FacebookListCover fragment. Position 0 holds the
 * fragment's mFirstCell as a header spacer, and position 1 holds a cover-style page-infos cell
 * only when page infos exist. The fragment's items follow, drawn with the same photo, link, video
 * and status cells as the classic list. The fragment is queried for getmListItems and
 * getmPageInfos on every call, and the style values are fixed when the adapter is built. The
 * page's thumbnail URL goes to every cell, and its cover URL goes to the page-infos cell.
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
import com.obvizo.v2.fragments.facebook.FacebookListCover;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.models.GBLink;
import com.obvizo.v2.models.GBPhoto;
import com.obvizo.v2.models.GBStatus;
import com.obvizo.v2.models.GBVideo;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.cells.CommonSpacedCell;
import com.obvizo.v2.views.cells.FacebookListClassicLinkCell;
import com.obvizo.v2.views.cells.FacebookListClassicPhotoCell;
import com.obvizo.v2.views.cells.FacebookListClassicStatusCell;
import com.obvizo.v2.views.cells.FacebookListClassicVideoCell;
import com.obvizo.v2.views.cells.FacebookListCoverPageInfosCell;
import com.obvizo.v2.views.cells.FacebookListCoverPageInfosCell2;

public class FacebookListCoverAdapter extends BaseAdapter {
	
	// STRONG ATTRIBUTES
	private final FacebookListCover facebookListCover;

	// ADAPTER ATTRIBUTES
	private Context c;
	/**
	 * Section key used for every Settings lookup here, including the page-infos cell's top margin,
	 * and passed on to the content cells.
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
	 * The section's list background colour, with the section's opacity setting applied through
	 * UiUtils.addOpacity.
	 */
	private int mCellBackgroundColor;
	/**
	 * Handed to the page-infos, link, video and status cells. The photo cell's initUI takes no
	 * default thumbnail.
	 */
	private Bitmap mDefaultThumb;
	private int mBorderColor;
	private SettingsConstants.SeparatorType mDividerType;
	private int mDividerColor;
	/**
	 * Gap from facebook_list_cell_spacing given to the item cells and the fallback cell. The
	 * page-infos cell receives the section's top margin setting in its place.
	 */
	private int mSpacing;
	private boolean mIsRtl				= false;

	/**
	 * All style values are fixed here, so changing the section settings requires a new adapter.
	 */
	public FacebookListCoverAdapter(FacebookListCover facebookListCover, Context context, String sectionId) {
		this.facebookListCover = facebookListCover;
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
		int nbItems = this.facebookListCover.getmListItems().size();
		// Adds the header row. For example, 5 items plus page infos give 7 rows, and an empty list
		// without page infos gives 1.
		nbItems += 1;

		// Incrémentation dans le cas de l'ajout de la page infos
		if (this.facebookListCover.getmPageInfos() != null) {
			nbItems += 1;
		}

		return nbItems;
	}

	@Override
	public long getItemId(int position) {
		// Ids follow row positions, so they change for an item whenever rows before it are
		// inserted or removed.
		return position;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for the header and for the page-infos row. Callers must handle null before
		// casting to a model.
		if (position == 0) {
			return null;
		}
		if (this.facebookListCover.getmPageInfos() != null) {
			return position == 1 ? null : this.facebookListCover.getmListItems().get(position - 2);
		}
		return this.facebookListCover.getmListItems().get(position - 1);
	}

	@Override
	public int getItemViewType(int position) {
		// View type 0 is the header and type 1 is the page-infos row. Each item uses its
		// getItemsTypes value plus one, so a value of 0 gives view type 1, the same as the
		// page-infos row.
		int itemViewType = 0;

		if (position == 0) {
			itemViewType = 0;
		}
		else if (this.facebookListCover.getmPageInfos() != null) {
			if (position - 1 == 0) {
				itemViewType = 1;
			}
			else {
				GBItem item = this.facebookListCover.getmListItems().get(position - 2);
				itemViewType = this.facebookListCover.getItemsTypes().get(item.getType()) + 1;
			}
		}
		else {
			GBItem item = this.facebookListCover.getmListItems().get(position - 1);
			itemViewType = this.facebookListCover.getItemsTypes().get(item.getType()) + 1;
		}

		return itemViewType;
	}

	@Override
	public int getViewTypeCount() {
		// Every getItemViewType result must fall between 0 and 5, which limits getItemsTypes
		// values to 0 through 4.
		return 6;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) == 0) {
			if (convertView == null) {
				// The fragment's own mFirstCell is returned as the header. Its layout height is
				// set only on the call that receives no recycled view.
				convertView = this.facebookListCover.mFirstCell;
				Resources resources = this.c.getResources();
				int navbarHeight = resources.getDimensionPixelSize(R.dimen.navbar_height);
				int categoryHeight = 0;
				SettingsConstants.CategoryTemplate categoryTemplate = Settings.getGbsettingsSectionsCategoriesTemplate(mSectionId);

				// The category bar height is added only when subsections are enabled and there are
				// at least two. Any other template leaves it at 0.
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

				// For example, a 50 px navbar plus a 60 px circle band make a 110 px header, so
				// content starts below both bars.
				convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, navbarHeight + categoryHeight));
			}
		}
		else {
			// Index among the rows after the header. When page infos exist, index 0 is the
			// page-infos row and item k sits at index k + 1.
			int itemPostion = position - 1;
			GBItem item = null;

			if (this.facebookListCover.getmPageInfos() != null) {
				if (itemPostion == 0) {
					item = null;
				}
				else {
					item = this.facebookListCover.getmListItems().get(itemPostion - 1);
				}
			}
			else {
				item = this.facebookListCover.getmListItems().get(itemPostion);
			}

			// Cells are created only when there is no recycled view. Recycled views come from the
			// same view type, so their class already fits the row.
			if (convertView == null) {
				if (itemPostion == 0 && this.facebookListCover.getmPageInfos() != null) {
					FacebookListCoverPageInfosCell2 cell = new FacebookListCoverPageInfosCell2(c);
					// The page-infos cell's last style argument is the section's top margin from
					// Settings, not mSpacing.
					cell.initUI(c, mDefaultThumb, mTitleTypeface, mTitleSize, mTitleColor, mSubtitleTypeface , mSubtitleSize, mSubtitleColor, mTextTypeface, mTextSize, mTextColor, mCellBackgroundColor, mBorderColor, mDividerType, mDividerColor, Settings.getGbsettingsSectionsMarginTop(mSectionId, true), mSectionId, mIsRtl);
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
					// Used when the item matches none of the four model classes: an empty spaced
					// cell that shows only the background.
					convertView = new CommonSpacedCell(c);
					((CommonSpacedCell) convertView).initUI(c, 0, SettingsConstants.SeparatorType.PLAIN, 0, mCellBackgroundColor, mSpacing);
				}

				// Casting every new cell to CommonSpacedCell assumes each cell class above extends
				// it. Equal margins are applied on all four sides, once per created cell.
				int cellCommonMargin = this.facebookListCover.getResources().getDimensionPixelOffset(R.dimen.facebook_list_cell_common_margin);
				((CommonSpacedCell)convertView).setCustomPadding(cellCommonMargin, cellCommonMargin, cellCommonMargin, cellCommonMargin);
				((CommonSpacedCell)convertView).showBorders(true, true, true, true);
			}

			// The page thumbnail URL is passed to each cell; it stays null when there are no page
			// infos.
			String facebookThumbUrl = null;

			if (this.facebookListCover.getmPageInfos() != null) {
				facebookThumbUrl = this.facebookListCover.getmPageInfos().getThumbnail();
			}

			// The cover image URL is used only when refreshing the page-infos cell; it is null
			// without page infos.
			String facebookCoverUrl = null;

			if (this.facebookListCover.getmPageInfos() != null) {
				facebookCoverUrl = this.facebookListCover.getmPageInfos().getCover();
			}

			// Every cell that is not a FacebookListCoverPageInfosCell gets a top gap, including
			// the first item, whatever its index.
			if (!(convertView instanceof FacebookListCoverPageInfosCell)) {
				((CommonSpacedCell)convertView).showTopSpace(true);
			}

			// The view class and the item class must both match before refreshing. If they do not,
			// the view is returned as it is.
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
			else if (convertView instanceof FacebookListCoverPageInfosCell2) {

				FacebookListCoverPageInfosCell2 cell = (FacebookListCoverPageInfosCell2)convertView;
				cell.refresh(this.facebookListCover.getmPageInfos(), facebookThumbUrl, facebookCoverUrl);
			}

			// Debug log of the row index after the header, written on every non-header call.
			GBLog.d(null, "! POSITION = " + itemPostion);

		}



		return convertView;
	}

}
