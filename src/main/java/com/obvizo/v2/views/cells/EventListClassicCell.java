/*
 * Builds one row of an event list. Each constructor inflates the event_list_cell layout into
 * mContent, which comes from CommonCell2. initUI must run once before any refresh call: it finds
 * the child views, applies the colors, fonts, thumbnail size and right-to-left alignment, and
 * stores the show-infos flag for later. refresh then fills the row for each event. It shows the
 * date strip only on the first row of a section, and loads the thumbnail only if initUI chose an
 * icon view.
 */
package com.obvizo.v2.views.cells;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBEvent;

public class EventListClassicCell extends CommonCell2 {
	/**
	 * The layout's children are inflated into mContent, the container set up by the parent
	 * constructor, not into the cell itself; all three constructors do the same so any inflation
	 * path yields the same views.
	 */
	public EventListClassicCell(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.event_list_cell, mContent, true);
    }

    public EventListClassicCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.event_list_cell, mContent, true);
    }

    public EventListClassicCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.event_list_cell, mContent, true);
    }

    protected TextView mTimeline;
    protected TextView mTitle;
    protected TextView mSubtitle;
    /**
     * Stays null when initUI is called with showImages false; refresh checks for null and then
     * skips image loading.
     */
    public ImageView mIcon;
    
    /**
     * Read again in refresh, so a subtitle that was hidden because it was empty can be shown again
     * only when infos are enabled.
     */
    protected boolean mShowInfos;
    protected boolean mShowSummary;
    protected int mCesureOffset;
    
    /**
     * Parameters are grouped as text styles, cell and thumbnail settings, and then the style of
     * the date strip, which the code calls cesure. The border and separator values go to the
     * parent's initUI.
     */
    public void initUI(Context c, boolean showInfos, boolean showSummary, boolean showImages,
            Typeface titleTypeface, int titleSize, int titleColor,
            Typeface subtitleTypeface, int subtitleSize, int subtitleColor,
            
            int cellBackgroundColor, SettingsConstants.ThumbFormat thumbFormat, SettingsConstants.ThumbPosition thumbPosition,
            int cesureOffset, int cellBorderColor, SettingsConstants.SeparatorType separatorType, int separatorColor,

            int cesureBackgroundColor, String cesureBackgroundImageUrl, int cesureTextColor, int cesureTextSize, Typeface cesureTextTypeface,

            boolean isRtl) {
    	// The parent applies the border and separator before this class styles its own views.
    	super.initUI(c, cellBorderColor, separatorType, separatorColor);
    	Resources res = getResources();
    	    	
    	mTimeline = (TextView) findViewById(R.id.event_date);
    	mTitle = (TextView) findViewById(R.id.event_title);
    	mSubtitle = (TextView) findViewById(R.id.event_subtitle);
    	
    	mShowInfos = showInfos;
    	mShowSummary = showSummary;
    	mCesureOffset = cesureOffset;
    	
    	setBackgroundColor(cellBackgroundColor);
    	// DataManager builds the background for the date strip from an image URL and a fallback
    	// color. The strip is mTimeline, which refresh shows only as a section header.
    	Drawable cesureBackgroundDrawable = DataManager.getDefaultDrawable(cesureBackgroundImageUrl, cesureBackgroundColor);
    	mTimeline.setBackgroundDrawable(cesureBackgroundDrawable);
    	mTimeline.setTextColor(cesureTextColor);
    	mTimeline.setTypeface(cesureTextTypeface);
    	mTimeline.setTextSize(cesureTextSize);
    			
		if (showImages) {
			// The layout has both a left and a right icon view. Only the one matching
			// thumbPosition is made visible and sized; any position other than LEFT picks the
			// right one.
			mIcon = (thumbPosition == SettingsConstants.ThumbPosition.LEFT)
			? (ImageView) findViewById(R.id.event_icon_left)
			: (ImageView) findViewById(R.id.event_icon_right);

			mIcon.setVisibility(VISIBLE);
			
			ViewGroup.LayoutParams params = mIcon.getLayoutParams();
			
			// SQUARE uses one dimension for width and height. WIDE uses separate rectangle width
			// and height dimensions. Any other format keeps the size given in the layout.
			switch (thumbFormat) {
			case SQUARE:
			{
				params.width = res.getDimensionPixelSize(R.dimen.event_classic_icon_size);
				params.height = res.getDimensionPixelSize(R.dimen.event_classic_icon_size);
				break;
			}
			case WIDE:
				params.width = res.getDimensionPixelSize(R.dimen.event_classic_icon_rectangle_w);
				params.height = res.getDimensionPixelSize(R.dimen.event_classic_icon_rectangle_h);
				break;
			default:
				break;
			}
			
			// Setting the params again is what asks the view to lay out with the new width and
			// height.
			mIcon.setLayoutParams(params);
		}
		
		mTitle.setTextColor(titleColor);
		mTitle.setTypeface(titleTypeface);
		mTitle.setTextSize(titleSize);
		
		mSubtitle.setTextColor(subtitleColor);
		mSubtitle.setTypeface(subtitleTypeface);
		mSubtitle.setTextSize(subtitleSize);
		
		// When infos are off, the subtitle is hidden here once, and refresh never makes it visible
		// again.
		if (!mShowInfos) mSubtitle.setVisibility(GONE);
		
		if (isRtl) {
			mTitle.setGravity(Gravity.RIGHT);
			mSubtitle.setGravity(Gravity.RIGHT);
			mTimeline.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		}
    	
    }

	/**
	 * Needs the views found by initUI. isFirstInSection decides whether this row also shows the
	 * date header for its group.
	 */
	public void refresh(GBEvent item, Bitmap defaultIcon, boolean isFirstInSection) {
    	String date = item.getWhenString();
    	mTimeline.setText(date);
    	// Only the first row of a section shows the date, so consecutive events that share a date
    	// show one header. Rows after it hide the strip with GONE, so it takes no space.
    	mTimeline.setVisibility(isFirstInSection ? VISIBLE : GONE);
    	
    	mTitle.setText(item.getTitle());
    	mSubtitle.setText(item.getSubtitle());
    	
    	// An empty subtitle is hidden; a non-empty one is shown again when infos are enabled,
    	// so a recycled cell does not keep it hidden.
    	if (mSubtitle.getText().length() == 0) {
			mSubtitle.setVisibility(GONE);
    	} else if (mShowInfos) {
			mSubtitle.setVisibility(VISIBLE);
    	}
		// The thumbnail is loaded only when showImages was true in initUI; defaultIcon is passed
		// along with the thumbnail URL.
		if (mIcon != null) {
			DataManager.instance().loadItemImage(item.getThumbnail(), mIcon, defaultIcon, false, true, false);
		}
    }
    
}
