/*
 * Adapts the EventListClassic fragment's event list for a list view. An extra header row at
 * position 0 shows the fragment's mFirstCell, sized to the navigation bar plus any subsection
 * selector. The constructor caches the section's styling, border, separator, timeline and
 * right-to-left settings, which each new EventListClassicCell receives. Rows after the header map
 * to event index position-1. Each event cell is told whether its event starts a new run of equal
 * getWhenString() values, and gets borders and a divider by its place among the events.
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
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.events.EventListClassic;
import com.obvizo.v2.models.GBEvent;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.cells.EventListClassicCell;

public class EventsListClassicAdapter extends BaseAdapter {
	
	/**
	 * Context used both for resources and for creating cells.
	 */
	private Context 						c;
	private final EventListClassic			eventListClassic;
	protected String                        mSectionId;

	private boolean 						mShowInfos;
	private boolean 						mShowSummary;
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
	
	private int 							mTimelineBackgroundColor;
	private String 							mTimelineBackgroundImageUrl;
	private Typeface 						mTimelineTypeface;
	private int 							mTimelineSize;
	private int 							mTimelineColor;
	private boolean 						mIsRtl = false;
	
	/**
	 * Set when an event cell is created, from whether a border color is configured. getView checks
	 * it before drawing borders.
	 */
	private boolean showBorder;
	
	public EventsListClassicAdapter(EventListClassic eventListClassic, Context c, String sectionId) {
        
        this.eventListClassic = eventListClassic;
        
        this.c = c;
        
        this.mSectionId = sectionId;
        
        mShowInfos = Settings.getGbsettingsSectionsShowinfos(sectionId);
        mShowSummary = Settings.getGbsettingsSectionsShowsummary(sectionId);
        mShowThumb = Settings.getGbsettingsSectionsShowthumb(sectionId);
		
		mTitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsTitlefontUrl(sectionId));
		mTitleSize = Settings.getGbsettingsSectionsTitlefontSize(sectionId);
		mTitleColor = Settings.getGbsettingsSectionsTitlefontColor(sectionId);
		mSubtitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsSubtitlefontUrl(sectionId));
		mSubtitleSize = Settings.getGbsettingsSectionsSubtitlefontSize(sectionId);
		mSubtitleColor = Settings.getGbsettingsSectionsSubtitlefontColor(sectionId);
		mCellBackgroundColor = Settings.getGbsettingsSectionsListbackgroundcolor(sectionId);
		
		float opacity = Settings.getGbsettingsSectionsListbackgroundopacity(sectionId);
		// Opacity is merged into the background color once, so cells receive a single color.
		mCellBackgroundColor = UiUtils.addOpacity(mCellBackgroundColor, opacity);

		mThumbFormat = Settings.getGbsettingsSectionsThumbformat(sectionId);
		mThumbPosition = Settings.getGbsettingsSectionsThumbposition(sectionId);
 
		mDefaultIcon = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsDefaultthumbImageUrl(sectionId));
		
        
		//Cesures
		mCesureOffset = Settings.getGbsettingsSectionsCesuresummary(sectionId);
		
		//Borders
		mBorderColor = Settings.getGbsettingsSectionsBordercolor(sectionId);
		
		//Separators
		mDividerType = Settings.getGbsettingsSectionsSeparatortype(sectionId);
		mDividerColor = Settings.getGbsettingsSectionsSeparatorcolor(sectionId);
		
		//Timeline
		mTimelineBackgroundColor = Settings.getGbsettingsSectionsTimelinebackgroundcolor(sectionId);
		mTimelineBackgroundImageUrl = Settings.getGbsettingsSectionsTimelinebackgroundimageImageurl(sectionId);
		mTimelineTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsTimelinefontFonturl(sectionId));
		mTimelineSize = Settings.getGbsettingsSectionsTimelinefontSize(sectionId);
		mTimelineColor = Settings.getGbsettingsSectionsTimelinefontColor(sectionId);
		
		mIsRtl = Settings.getGbsettingsSectionsIsrtl(sectionId);
    }

	@Override
	public int getCount() {
		// One more than the event count, to make room for the header row. With no events the count
		// is 1 and only the header shows.
		return eventListClassic.getmListItems().size()+1;
	}

	@Override
	public int getItemViewType(int position) {
		// Two view types keep the list from handing the header to an event row or an event cell to
		// the header. getViewTypeCount must stay 2 to match.
		return (position == 0) ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {

		if(getItemViewType(position) == 0)
		{
			if(convertView == null)
			{
				// The header is the fragment's own view, set up only when the list has no recycled
				// header to offer.
				convertView = eventListClassic.mFirstCell;
				Resources res = c.getResources();
				// Height starts at the navbar height and adds the selector's height only when
				// subsections are enabled and number more than one. For example, CIRCLEBAND adds
				// circleband_height, while a template not listed adds nothing.
				int height = res.getDimensionPixelSize(R.dimen.navbar_height);
				SettingsConstants.CategoryTemplate template = Settings.getGbsettingsSectionsCategoriesTemplate(mSectionId);
				if(Settings.getGbsettingsSectionsSubsectionsEnabled(mSectionId) && Settings.getGbsettingsSectionsSubsectionsCount(mSectionId)>1)
				{
					if(template == SettingsConstants.CategoryTemplate.CIRCLEBAND)
						height += res.getDimensionPixelSize(R.dimen.circleband_height);
					else if(template == SettingsConstants.CategoryTemplate.PAGER)
						height += res.getDimensionPixelSize(R.dimen.category_pager_height);
					else if(template == SettingsConstants.CategoryTemplate.DROPDOWN)
						height += res.getDimensionPixelSize(R.dimen.categorie_dropdown_top_container_height);
				}
				// List children need AbsListView.LayoutParams, and the width fills the list.
				convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
			}
		}
		else
		{
			// Skips the header, so list row 1 shows event 0.
			position = position-1;
			
			if(convertView == null)
			{
				EventListClassicCell alc = new EventListClassicCell(c);
				alc.initUI(c, mShowInfos, mShowSummary, mShowThumb, mTitleTypeface, mTitleSize, mTitleColor, mSubtitleTypeface, mSubtitleSize, mSubtitleColor, mCellBackgroundColor, mThumbFormat, mThumbPosition, mCesureOffset , mBorderColor, mDividerType, mDividerColor, mTimelineBackgroundColor, mTimelineBackgroundImageUrl, mTimelineColor, mTimelineSize, mTimelineTypeface, mIsRtl);
				
				// A border color of 0 means no borders. The value comes from the constructor, so
				// it is the same for every cell.
				showBorder = (mBorderColor!=0);
				convertView = alc;
			}

			GBEvent currentEvent = eventListClassic.getmListItems().get(position);
			

			// The first event always starts a group, and later events start one only when their
			// when-string differs from the previous event's. For when-strings A, A, B the flags
			// are true, false, true.
			boolean isFirstInSection = true;
			
			if(position > 0)
			{
				GBEvent previousEvent = eventListClassic.getmListItems().get(position-1);

				if(!previousEvent.getWhenString().equals(currentEvent.getWhenString()))
				{
					isFirstInSection = true;
				}
				else
				{
					isFirstInSection = false;
				}
			}
			
			((EventListClassicCell)convertView).refresh(currentEvent, mDefaultIcon, isFirstInSection);
			
			// position is now the event index, so first and last are judged against the event
			// list, and the last event gets no divider.
			if(showBorder)
				((EventListClassicCell)convertView).showBorders(true, position == 0, true, position == eventListClassic.getmListItems().size()-1);
			((EventListClassicCell)convertView).showDivider(position != eventListClassic.getmListItems().size()-1);
		}
		return convertView;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every row, so callers must read events from the fragment's list
		// instead.
		return null;
	}
}
