/*
 * Shows a group date in three parts: the day of the month, the weekday, and month with year. The
 * row also has a selected look. initUI finds the three text views, applies equal padding on every
 * side, keeps both background colors, and gives the texts color lists that depend on the selected
 * state. refresh formats all three texts from the item's group date and then applies the
 * selection. Marking the text views as selected switches their text color through those lists, and
 * the background color is switched at the same time.
 */
package com.obvizo.v2.views.cells;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBEvent;

import org.apache.commons.lang3.text.WordUtils;

/*  VIEW FOR:
 *    - Expandable date cell :
 *      N         Day
 *                May - 2013
 */
public class EventListExpandableDateCell extends CommonCell2 {

    protected TextView mNumber;
    protected TextView mDay;
    protected TextView mMonthYear;
    
    /**
     * Both colors are kept so setSelectedDisplay can switch between them on every refresh.
     */
    private int mCellBackgroundColor;
    private int mCellSelectedBackgroundColor;

    public EventListExpandableDateCell(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.event_list_expand_date_cell, mContent, true);
    }

    public EventListExpandableDateCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.event_list_expand_date_cell, mContent, true);
    }

    public EventListExpandableDateCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.event_list_expand_date_cell, mContent, true);
    }

    public void initUI(Context c,

			Typeface timelineTypeface, int timelineColor, int timelineSelectedColor,
			Typeface timelineInfosTypeface, int timelineInfosColor, int timelineInfosSelectedColor,
			
			int backgroundColor, int selectedBackgroundColor,
			
			int borderColor, SettingsConstants.SeparatorType separatorType, int separatorColor) {
        
		super.initUI(c, borderColor, separatorType, separatorColor);

        mNumber = (TextView) findViewById(R.id.event_number_day);
        mDay = (TextView) findViewById(R.id.event_day);
        mMonthYear = (TextView) findViewById(R.id.event_month_year);

        // One dimension is applied to all four sides through the parent's setCustomPadding.
        int padding = getResources().getDimensionPixelOffset(R.dimen.event_expandable_date_cell_padding);
        setCustomPadding(padding, padding, padding, padding);

        mCellBackgroundColor = backgroundColor;
        mCellSelectedBackgroundColor = selectedBackgroundColor;
        
        setBackgroundColor(mCellBackgroundColor);

        // A ColorStateList uses the first state set that matches. The negated attribute matches
        // views that are not selected, and the second entry matches selected ones. For example, a
        // selected view shows timelineSelectedColor.
        ColorStateList timelineColorStateList = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_selected},
                        new int[]{android.R.attr.state_selected}
                },
                new int[] {
                        timelineColor,
                        timelineSelectedColor
                }
        );
        ColorStateList timelineInfosColorStateList = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_selected},
                        new int[]{android.R.attr.state_selected}
                },
                new int[] {
                        timelineInfosColor,
                        timelineInfosSelectedColor
                }
        );

        // The day number and weekday use the infos colors with the timeline typeface. The
        // month-year line uses the timeline colors with the infos typeface.
        mNumber.setTextColor(timelineInfosColorStateList);
        mNumber.setTypeface(timelineTypeface);

        mDay.setTextColor(timelineInfosColorStateList);
        mDay.setTypeface(timelineTypeface);

        mMonthYear.setTextColor(timelineColorStateList);
        mMonthYear.setTypeface(timelineInfosTypeface);
    }

    /**
     * All three texts come from item.getGroupDate(), not from the event's own time.
     * WordUtils.capitalize uppercases the first letter of each word, so "wednesday" becomes
     * "Wednesday".
     */
    public void refresh(GBEvent item, boolean isSelected) {
        // Number of day of month
        mNumber.setText(item.getFormattedDate(CommonConstants.DATE_OUTPUT_FORMATTER_dd, item.getGroupDate()));

        // Day of week (Ex: Wednesday)
        mDay.setText(WordUtils.capitalize(
        		item.getFormattedDate(CommonConstants.DATE_OUTPUT_FORMATTER_EEEE, item.getGroupDate())));

        // Month - Year (Ex: May - 2013)
        mMonthYear.setText(WordUtils.capitalize(
        		item.getFormattedDate(CommonConstants.DATE_OUTPUT_FORMATTER_GB_DATETXT7, item.getGroupDate())));

        // The selection is applied again on every refresh, so a reused cell does not keep the
        // selected look of the item it showed before.
        setSelectedDisplay(isSelected);
    }

    /**
     * setSelected on each text view makes its ColorStateList pick the matching color. The
     * background has no state list, so it is swapped by hand.
     */
    private void setSelectedDisplay(boolean isSelected) {
        mNumber.setSelected(isSelected);
        mDay.setSelected(isSelected);
        mMonthYear.setSelected(isSelected);
        setBackgroundColor(isSelected ? mCellSelectedBackgroundColor : mCellBackgroundColor);
    }
    
}
