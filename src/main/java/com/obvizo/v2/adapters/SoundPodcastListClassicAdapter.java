/*
 * Fills a searchable list of podcast items with cells styled from the section's settings. The
 * constructor reads every style value once, including the list background colour with its opacity
 * applied, and getView passes these values to each newly created SoundPodcastListClassicCell
 * before binding it to an item. Item rows come after a first cell and, when search is enabled, the
 * fragment's search bar, so list positions are shifted by two or by one from item indexes. The
 * item list, the search flag and the search view all come from the SearchMulticatListFragment
 * given to the constructor.
 */
package com.obvizo.v2.adapters;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SearchMulticatListFragment;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.cells.SoundPodcastListClassicCell;

public class SoundPodcastListClassicAdapter extends NewSearchListAdapter {

	private boolean mShowInfos;
	private boolean mShowThumb;
	private Typeface mTitleTypeface;
	private int mTitleSize;
	private int mTitleColor;
	private Typeface mSubtitleTypeface;
	private int mSubtitleSize;
	private int mSubtitleColor;
    private int mBorderColor;
	private int mCellBackgroundColor;
	private SettingsConstants.ThumbFormat mThumbFormat;
	private SettingsConstants.ThumbPosition mThumbPosition;
	private int mCesureOffset;
	private SettingsConstants.SeparatorType mDividerType;
	private int mDividerColor;
	private Bitmap mDefaultIcon;
	private boolean mIstRtl = false;
	private int mIsPlayingIconBackgroundColor;
	private int mIsPlayingIconColor;

	public SoundPodcastListClassicAdapter(SearchMulticatListFragment searchMulticatList, String sectionId) {
        super(searchMulticatList, sectionId);
		mShowInfos = Settings.getGbsettingsSectionsShowinfos(sectionId);
		mShowThumb = Settings.getGbsettingsSectionsShowthumb(sectionId);
		mTitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsTitlefontUrl(sectionId));
		mTitleSize = Settings.getGbsettingsSectionsTitlefontSize(sectionId);
		mTitleColor = Settings.getGbsettingsSectionsTitlefontColor(sectionId);
		mSubtitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsSubtitlefontUrl(sectionId));
		mSubtitleSize = Settings.getGbsettingsSectionsSubtitlefontSize(sectionId);
		mSubtitleColor = Settings.getGbsettingsSectionsSubtitlefontColor(sectionId);
		mCellBackgroundColor = Settings.getGbsettingsSectionsListbackgroundcolor(sectionId);
		float opacity = Settings.getGbsettingsSectionsListbackgroundopacity(sectionId);
		// The colour returned by UiUtils.addOpacity replaces the raw colour, so cells receive one
		// ready background value.
		mCellBackgroundColor = UiUtils.addOpacity(mCellBackgroundColor, opacity);
		mThumbFormat = Settings.getGbsettingsSectionsThumbformat(sectionId);
		mThumbPosition = Settings.getGbsettingsSectionsThumbposition(sectionId);
		mDefaultIcon = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsDefaultthumbImageUrl(sectionId));
		mCesureOffset = Settings.getGbsettingsSectionsCesuresummary(sectionId);
        mBorderColor = Settings.getGbsettingsSectionsBordercolor(sectionId);
		mDividerType = Settings.getGbsettingsSectionsSeparatortype(sectionId);
		mDividerColor = Settings.getGbsettingsSectionsSeparatorcolor(sectionId);
		mIstRtl = Settings.getGbsettingsSectionsIsrtl(sectionId);
		mIsPlayingIconBackgroundColor = Settings.getGbsettingsSectionsIsplayingiconbackgroundcolor(sectionId);
		mIsPlayingIconColor = Settings.getGbsettingsSectionsIsplayingiconcolor(sectionId);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// view type 0 is the first cell, 1 the search bar
		if(getItemViewType(position) == TYPE_FIRST_CELL){
            // A recycled first cell is returned as it is; only a missing view is built.
            if(convertView == null){
                convertView = createAndParamFirstCell();
            }
		}else if(mSearchMulticatListFragment.mSearchEnabled && getItemViewType(position) == TYPE_SEARCH){
            if (convertView == null) {
                // The fragment's own search layout object is returned as the row, so the same view
                // serves this position every time.
                convertView = mSearchMulticatListFragment.mSearchLL;
            }
		}else {
			SoundPodcastListClassicCell alc;
			// Styling happens only when a cell is created; a recycled cell keeps its style, which
			// holds because every style value is fixed for the life of this adapter.
			if (convertView == null) {
				alc = new SoundPodcastListClassicCell(mContext);
				alc.initUI(mContext,  mShowInfos, mShowThumb, 
						mTitleTypeface, mTitleSize, mTitleColor, 
						mSubtitleTypeface, mSubtitleSize, mSubtitleColor, 
						mCellBackgroundColor, 
						mThumbFormat, mThumbPosition, 
						mCesureOffset, mBorderColor, mDividerType, mDividerColor,
						mSectionId,
						mIsPlayingIconBackgroundColor, mIsPlayingIconColor,
						mIstRtl);
				convertView = alc;
            }

            // Skips the header rows to get the item index: position 5 maps to item 3 with search
            // enabled and to item 4 without it.
            int iPosition;
            if (mSearchMulticatListFragment.mSearchEnabled) {
                iPosition = position - 2;
            } else {
                iPosition = position - 1;
            }
			((SoundPodcastListClassicCell)convertView).refresh(mSearchMulticatListFragment.getmItemsList().get(iPosition), mDefaultIcon);
			((SoundPodcastListClassicCell)convertView).showBorders(true, iPosition == 0, true, iPosition == mSearchMulticatListFragment.getmItemsList().size()-1);
			((SoundPodcastListClassicCell)convertView).showDivider(iPosition != (mSearchMulticatListFragment.getmItemsList().size()-1));
		}
		return convertView;
	}

}
