/*
 * Feeds a list view with the download items held by the owning DownloadsListClassic fragment,
 * showing one DownloadsListClassicCell per row. The constructor reads the section's styling values
 * from Settings once and caches them. Every new cell is then built with that same look, with no
 * further lookups. getView reuses cells where it can and refreshes each one with its item and the
 * default icon. It also tells the cell whether the item is in the download manager's queue, and
 * sets borders and the divider from the row's position.
 */
package com.obvizo.v2.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.downloads.GBDownloadManager;
import com.obvizo.v2.fragments.downloads.DownloadsListClassic;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.cells.DownloadsListClassicCell;

public class DownloadsListClassicAdapter extends BaseAdapter {
	
	private Activity					 	activity;
	/**
	 * Owner of the item list. Count, items and views all read its getMediasList() on each call, so
	 * the adapter keeps no list of its own.
	 */
	private final DownloadsListClassic		downloadsListClassic;

	private boolean 						mShowInfos;
	private boolean 						mShowThumb;
	private Typeface 						mTitleTypeface;
	private int 							mTitleSize;
	private int 							mTitleColor;
	private Typeface 						mSubtitleTypeface;
	private int 							mSubtitleSize;
	private int 							mSubtitleColor;
	private int 							mCellBackgroundColor;

	private SettingsConstants.ThumbFormat 		mThumbFormat;
	private SettingsConstants.ThumbPosition 	mThumbPosition;
	private Bitmap 							mDefaultIcon;
	
	private int 							mCesureOffset;
	private int 							mBorderColor;
	
	private SettingsConstants.SeparatorType 	mDividerType;
	private int 							mDividerColor;	

	public DownloadsListClassicAdapter(DownloadsListClassic downloadsListClassic, Activity c, String sectionId) {
        
        this.downloadsListClassic = downloadsListClassic;
        
        this.activity = c;

        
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
		// Opacity is folded into the background color here, once, so each cell receives a single
		// ready color value.
		mCellBackgroundColor = UiUtils.addOpacity(mCellBackgroundColor, opacity);

		mThumbFormat = Settings.getGbsettingsSectionsThumbformat(sectionId);
		mThumbPosition = Settings.getGbsettingsSectionsThumbposition(sectionId);
 
		// Fallback thumbnail handed to every cell refresh, loaded once per adapter.
		mDefaultIcon = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsDefaultthumbImageUrl(sectionId));
		
        
		//Cesures
		mCesureOffset = Settings.getGbsettingsSectionsCesuresummary(sectionId);
		
		//Borders
		mBorderColor = Settings.getGbsettingsSectionsBordercolor(sectionId);
		
		//Separators
		mDividerType = Settings.getGbsettingsSectionsSeparatortype(sectionId);
		mDividerColor = Settings.getGbsettingsSectionsSeparatorcolor(sectionId);
        
    }

	@Override
	public int getCount() {
		// Reflects the fragment's list as it is at call time, so changes show once the list view
		// asks again.
		return downloadsListClassic.getMediasList().size();
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids shift whenever items are added or removed
		// ahead of a row.
		return position;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		
		// Styling is applied only when a new cell is created. Recycled cells keep it, which is
		// correct because every cell of this adapter gets the same values.
		if(convertView == null)
		{
			DownloadsListClassicCell alc = new DownloadsListClassicCell(activity);
			alc.initUI(activity, mShowInfos, mShowThumb, mTitleTypeface, mTitleSize, mTitleColor, mSubtitleTypeface, mSubtitleSize, mSubtitleColor, mCellBackgroundColor, mThumbFormat, mThumbPosition, mCesureOffset , mBorderColor, mDividerType, mDividerColor);
			
			convertView = alc;
		}

		GBItem currentItem = downloadsListClassic.getMediasList().get(position);
		
		// A result of -1 means the item is not queued. The boolean passed to refresh tells the
		// cell whether a download is queued for this item.
		if(GBDownloadManager.instance().getReferenceOfItemIfInQueue(currentItem)!=-1)
		{
			((DownloadsListClassicCell)convertView).refresh(currentItem, mDefaultIcon, true);
		}
		else
		{
			((DownloadsListClassicCell)convertView).refresh(currentItem, mDefaultIcon, false);
		}
		
		((DownloadsListClassicCell)convertView).showBorders(true, position == 0, true, position == this.getCount()-1);
		((DownloadsListClassicCell)convertView).showDivider(position != this.getCount()-1);
		
		// Borders and divider are reset on every call because a recycled cell may have shown the
		// first or last row. With three items, row 0 gets the top border, row 2 gets the bottom
		// border and no divider.
		return convertView;
	}

	@Override
	public Object getItem(int position) {
		// Returns the same GBItem that getView shows for this position.
		return downloadsListClassic.getMediasList().get(position);
	}
}
