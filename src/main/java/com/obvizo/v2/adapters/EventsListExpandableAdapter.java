/*
 * Turns a sorted list of events into an expandable list of day groups led by a first cell. The
 * event list is the fragment's own object, and refreshDateGroups regroups it into mGroups. Every
 * count, lookup and view reads mGroups, so changes to the events show only after that method runs.
 * Group positions are offset by one throughout because group 0 is the first cell, which has no
 * children and its own group type. Style settings are read once in the constructor and handed to
 * each new date or event cell.
 */
package com.obvizo.v2.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.events.EventListExpandable;
import com.obvizo.v2.models.GBEvent;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.PullToRefreshLayout;
import com.obvizo.v2.views.cells.EventListClassicCell;
import com.obvizo.v2.views.cells.EventListExpandableDateCell;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups of AGENDA_LIST_EXPANDABLE: group 0 is the list's first cell (as high as the bars over the
 * list, without children), then one group per day of the events (their group date, see
 * GBEvent.getGroupDate) in the order of the list, whose children are that day's events. The date
 * cell of an open group shows the timeline colours, a closed one the list colours.
 * refreshDateGroups must run when the list changes.
 */
public class EventsListExpandableAdapter extends BaseExpandableListAdapter {

	/** Colours used when the settings give none. */
	private static final int DEFAULT_TEXT_COLOR = 0xFF222222;
	private static final int DEFAULT_SUBTITLE_COLOR = 0xFF666666;
	private static final int DEFAULT_BACKGROUND = 0xFFFFFFFF;
	private static final int DEFAULT_TIMELINE_BACKGROUND = 0xFFEEEEEE;

	private final Context mContext;
	private final String mSectionId;
	private final List<GBEvent> mEvents;
	private final View mFirstCell;
	/** Events of each day, by group (index 0 is group 1). */
	private final List<List<GBEvent>> mGroups = new ArrayList<List<GBEvent>>();

	private final boolean mShowInfos;
	private final boolean mShowSummary;
	private final boolean mShowThumb;
	private final boolean mIsRtl;
	private final Typeface mTitleTypeface;
	private final int mTitleSize;
	private final int mTitleColor;
	private final Typeface mSubtitleTypeface;
	private final int mSubtitleSize;
	private final int mSubtitleColor;
	private final int mBackgroundColor;
	private final int mBorderColor;
	private final SettingsConstants.SeparatorType mSeparatorType;
	private final int mSeparatorColor;
	private final SettingsConstants.ThumbFormat mThumbFormat;
	private final SettingsConstants.ThumbPosition mThumbPosition;
	private final int mCesureOffset;
	private final Typeface mTimelineTypeface;
	private final int mTimelineColor;
	private final int mTimelineBackgroundColor;
	private final String mTimelineBackgroundImageUrl;
	private final int mTimelineSize;
	private final Bitmap mDefaultIcon;

	public EventsListExpandableAdapter(EventListExpandable pFragment, Context pContext, String pSectionId) {
		// Takes the fragment's event list and first cell as they are, so later changes to that
		// list are seen by the next refreshDateGroups.
		this(pContext, pSectionId, pFragment.getmListItems(), pFragment.mFirstCell);
	}

	/**
	 * @param pEvents the fragment's list of events (sorted), read again by refreshDateGroups
	 * @param pFirstCell the fragment's first cell, shown as group 0
	 */
	protected EventsListExpandableAdapter(Context pContext, String pSectionId, List<GBEvent> pEvents, View pFirstCell) {
		mContext = pContext;
		mSectionId = pSectionId;
		// Only the reference is stored. Until refreshDateGroups runs, mGroups is empty and the
		// list shows just the first cell.
		mEvents = pEvents;
		mFirstCell = pFirstCell;

		mShowInfos = Settings.getGbsettingsSectionsShowinfos(pSectionId);
		mShowSummary = Settings.getGbsettingsSectionsShowsummary(pSectionId);
		mShowThumb = Settings.getGbsettingsSectionsShowthumb(pSectionId);
		mIsRtl = Settings.getGbsettingsSectionsIsrtl(pSectionId);
		mTitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsTitlefontUrl(pSectionId));
		mTitleSize = orDefault(Settings.getGbsettingsSectionsTitlefontSize(pSectionId), 16);
		mTitleColor = orDefault(Settings.getGbsettingsSectionsTitlefontColor(pSectionId), DEFAULT_TEXT_COLOR);
		mSubtitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsSubtitlefontUrl(pSectionId));
		mSubtitleSize = orDefault(Settings.getGbsettingsSectionsSubtitlefontSize(pSectionId), 13);
		mSubtitleColor = orDefault(Settings.getGbsettingsSectionsSubtitlefontColor(pSectionId), DEFAULT_SUBTITLE_COLOR);
		// The default background applies before the opacity, so an unset colour becomes 0xFFFFFFFF
		// with the section's opacity.
		mBackgroundColor = UiUtils.addOpacity(orDefault(Settings.getGbsettingsSectionsListbackgroundcolor(pSectionId), DEFAULT_BACKGROUND),
				Settings.getGbsettingsSectionsListbackgroundopacity(pSectionId));
		mBorderColor = Settings.getGbsettingsSectionsBordercolor(pSectionId);
		mSeparatorType = Settings.getGbsettingsSectionsSeparatortype(pSectionId);
		mSeparatorColor = Settings.getGbsettingsSectionsSeparatorcolor(pSectionId);
		mThumbFormat = Settings.getGbsettingsSectionsThumbformat(pSectionId);
		mThumbPosition = Settings.getGbsettingsSectionsThumbposition(pSectionId);
		mCesureOffset = Settings.getGbsettingsSectionsCesuresummary(pSectionId);
		mTimelineTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsTimelinefontFonturl(pSectionId));
		mTimelineColor = orDefault(Settings.getGbsettingsSectionsTimelinefontColor(pSectionId), DEFAULT_TEXT_COLOR);
		// An unset timeline size falls back to 14, and an unset timeline colour to the same text
		// default as the titles.
		mTimelineSize = orDefault(Settings.getGbsettingsSectionsTimelinefontSize(pSectionId), 14);
		mTimelineBackgroundColor = orDefault(Settings.getGbsettingsSectionsTimelinebackgroundcolor(pSectionId), DEFAULT_TIMELINE_BACKGROUND);
		mTimelineBackgroundImageUrl = Settings.getGbsettingsSectionsTimelinebackgroundimageImageurl(pSectionId);
		String defaultThumb = Settings.getGbsettingsSectionsDefaultthumbImageUrl(pSectionId);
		// The default thumbnail is fetched only when the section names one; otherwise cells get
		// null.
		mDefaultIcon = (defaultThumb != null) ? DataManager.instance().getSettingsBitmap(defaultThumb) : null;
	}

	private static int orDefault(int pValue, int pDefault) {
		return (pValue != 0) ? pValue : pDefault;
	}

	/**
	 * Makes the day groups again from the events: consecutive events of the same group day share
	 * a group (the list is sorted by date).
	 */
	public void refreshDateGroups() {
		// Groups are rebuilt from scratch, so calling this twice in a row gives the same groups.
		mGroups.clear();
		String day = null;
		for (GBEvent event : mEvents) {
			String eventDay = dayOf(event);
			// A new group starts at the first event and wherever the day differs from the previous
			// event's. Each group gets an event straight away, so none is ever empty, which
			// getGroupView relies on with get(0). Only neighbours merge: days X, X, Y give groups
			// of 2 and 1 (group count 3 with the first cell), but X, Y, X gives three groups. This
			// is why the events must be sorted.
			if (mGroups.isEmpty() || !eventDay.equals(day)) {
				mGroups.add(new ArrayList<GBEvent>());
				day = eventDay;
			}
			mGroups.get(mGroups.size() - 1).add(event);
		}
	}

	/** The day of the event's group date, e.g. "2030-12-05" (its first ten characters). */
	private static String dayOf(GBEvent pEvent) {
		String d = pEvent.getGroupDate();
		if (d == null) {
			// Events without a group date all map to the empty string, so neighbouring ones share
			// one group and equals never meets null.
			return "";
		}
		// A longer string is cut to its first ten characters, so events of one day at different
		// times land in the same group. A shorter string is kept whole.
		return d.length() > 10 ? d.substring(0, 10) : d;
	}

	/**
	 * @return the event of the child of a date group (groups counted with group 0)
	 */
	public GBEvent getGbeventWithGroupAndChildPositions(int pGroupPosition, int pChildPosition) {
		// Group positions here start at 1; group 0 would ask mGroups for index -1 and throw.
		return mGroups.get(pGroupPosition - 1).get(pChildPosition);
	}

	@Override
	public int getGroupCount() {
		return 1 + mGroups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The first cell reports no children, so opening it shows nothing.
		return (groupPosition == 0) ? 0 : mGroups.get(groupPosition - 1).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return (groupPosition == 0) ? null : mGroups.get(groupPosition - 1);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getGbeventWithGroupAndChildPositions(groupPosition, childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public int getGroupTypeCount() {
		// Two group types keep the first cell out of the date cells' recycled views, so the cast
		// below only ever sees a date cell.
		return 2;
	}

	@Override
	public int getGroupType(int groupPosition) {
		return (groupPosition == 0) ? 0 : 1;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (groupPosition == 0) {
			mFirstCell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					PullToRefreshLayout.getTopBarsHeight(mContext, mSectionId)));
			// The shared first cell is returned whatever convertView holds, with its height reset
			// each time to the bars over the list.
			return mFirstCell;
		}
		EventListExpandableDateCell cell = (EventListExpandableDateCell) convertView;
		if (cell == null) {
			cell = new EventListExpandableDateCell(mContext);
			cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// Closed: the list's colours; open: the timeline's.
			cell.initUI(mContext, mTimelineTypeface, mTitleColor, mTimelineColor, mTimelineTypeface, mSubtitleColor, mTimelineColor,
					mBackgroundColor, mTimelineBackgroundColor, mBorderColor, mSeparatorType, mSeparatorColor);
		}
		// The date comes from the group's first event. isExpanded is passed on every bind, so a
		// recycled date cell switches colours when its group opens or closes.
		cell.refresh(mGroups.get(groupPosition - 1).get(0), isExpanded);
		return cell;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// All children share one type, so any recycled child view is an event cell and the cast
		// holds.
		EventListClassicCell cell = (EventListClassicCell) convertView;
		if (cell == null) {
			cell = new EventListClassicCell(mContext);
			cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			cell.initUI(mContext, mShowInfos, mShowSummary, mShowThumb, mTitleTypeface, mTitleSize, mTitleColor, mSubtitleTypeface,
					mSubtitleSize, mSubtitleColor, mBackgroundColor, mThumbFormat, mThumbPosition, mCesureOffset, mBorderColor,
					mSeparatorType, mSeparatorColor, mTimelineBackgroundColor, mTimelineBackgroundImageUrl, mTimelineColor, mTimelineSize,
					mTimelineTypeface, mIsRtl);
		}
		// The group's date cell is the date header.
		cell.refresh(getGbeventWithGroupAndChildPositions(groupPosition, childPosition), mDefaultIcon, false);
		// The divider is hidden under the last event of a day, so the next date cell follows
		// without one.
		cell.showDivider(!isLastChild);
		return cell;
	}
}
