/*
 * Renders an article row in either an "une" style or a regular style, with one thumbnail slot on
 * the left or right. The constructors inflate the row layout into the cell_content container of
 * the view tree the superclass built. initUI stores mIsUne and mThumbFormat before calling
 * getDimensions, which reads both to pick one of four pixel sizes; the same flag picks the title
 * styling. refresh then fills text and image for each article, and getIconWidth and getIconHeight
 * report the icon's size after layout.
 */
package com.obvizo.v2.views.cells;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBArticle;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.utils.GBLog;

public class ArticleListClassicUneCell extends CommonCell2 {
	
	private ImageView mIcon;
	private TextView mTitle;
	private TextView mSubtitle;
	private boolean mShowInfos;
	private boolean mShowSummary;
	private int mCesureOffset;
	/**
	 * Selects the une title styling and thumbnail sizes; package-private, read by getDimensions.
	 */
	boolean mIsUne;
	private String mSectionId;

	SettingsConstants.ThumbFormat mThumbFormat;
	
    public ArticleListClassicUneCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // cell_content is looked up in the hierarchy the superclass constructor built, and inflate
        // attaches the row layout inside it.
        ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(R.layout.article_list_2_classicune_cell, vg, true);
    }

    public ArticleListClassicUneCell(Context context, AttributeSet attrs) {
    	super(context, attrs);
        ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(R.layout.article_list_2_classicune_cell, vg, true);
    }

    public ArticleListClassicUneCell(Context context) {
    	super(context);
        ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(R.layout.article_list_2_classicune_cell, vg, true);
    }
    
    public void initUI(final Context c, final boolean showInfos, final boolean showSummary, final boolean showThumb, final Typeface titleUneTypeface, final int titleUneSize, final int titleUneColor, final Typeface titleTypeface,
    		final int titleSize, final int titleColor, final Typeface subtitleTypeface, final int subtitleSize, final int subtitleColor,
    		final int backgroundColor, final SettingsConstants.ThumbFormat thumbFormat, final SettingsConstants.ThumbPosition thumbPosition, final int cesureOffset,
    		final int borderColor, final SettingsConstants.SeparatorType divider, final int separatorColor , final boolean isUne, final String sectionId, final boolean isRtl) {
    	super.initUI(c, borderColor, divider, separatorColor, sectionId, backgroundColor);
    	addCommonPadding();
        mSectionId = sectionId;
    	mTitle = (TextView)findViewById(R.id.article_title);
    	mSubtitle = (TextView)findViewById(R.id.article_infos);
    	mIcon =  (thumbPosition == SettingsConstants.ThumbPosition.LEFT  ? (ImageView)findViewById(R.id.article_icon_left) : (ImageView)findViewById(R.id.article_icon_right)) ;
        // Made visible before the showThumb check; the else branch below hides it again.
        mIcon.setVisibility(View.VISIBLE);
    	mShowInfos = showInfos;
    	mShowSummary = showSummary;
    	mCesureOffset = cesureOffset;
    	mIsUne = isUne;
    	// Both fields must be set before getDimensions is called below, because it switches on
    	// them.
    	mThumbFormat = thumbFormat;
    	
    	
		ViewGroup.LayoutParams params = mIcon.getLayoutParams();
		if(showThumb){
			// Example: mIsUne true with WIDE gives the article_une_classic_une_icon_rectangle
			// pair, and mIsUne false with SQUARE gives the article_une_classic_icon_square pair.
			Point dimens = getDimensions();						
			params.width = dimens.x;
			params.height = dimens.y;
			
			mIcon.setLayoutParams(params);
			mIcon.setLayoutParams(params);	
		} else {
			mIcon.setVisibility(View.GONE);
		}
		
    	// Only the title changes between une and regular; the subtitle below gets the same styling
    	// in both cases.
    	mTitle.setTextColor(!isUne ? titleColor : titleUneColor);
    	mTitle.setTypeface(!isUne ? titleTypeface : titleUneTypeface);
    	mTitle.setTextSize(isUne ? titleUneSize : titleSize);

    	mSubtitle.setTextColor(subtitleColor);
    	mSubtitle.setTypeface(subtitleTypeface);
    	mSubtitle.setTextSize(subtitleSize);
    	// Gravity is set to RIGHT only for RTL and never set back, so a reused RTL view stays
    	// right-aligned.
    	if(isRtl){
            mTitle.setGravity(Gravity.RIGHT);
            mSubtitle.setGravity(Gravity.RIGHT);
        }
    }
    
    /**
     * Returns the thumbnail size in pixels for the current mIsUne and mThumbFormat. A null
     * mThumbFormat makes the switch throw NullPointerException, so the result is only meaningful
     * after initUI. A format matching neither case returns (0, 0).
     */
    public Point getDimensions(){
    	int w = 0,h = 0;
    	
    	if(mIsUne){
	    	switch (mThumbFormat) {
				case SQUARE:
					w = getResources().getDimensionPixelSize(R.dimen.article_une_classic_une_icon_square_w);
					h = getResources().getDimensionPixelSize(R.dimen.article_une_classic_une_icon_square_h);
					break;
				case WIDE:
					w = getResources().getDimensionPixelSize(R.dimen.article_une_classic_une_icon_rectangle_w);
					h = getResources().getDimensionPixelSize(R.dimen.article_une_classic_une_icon_rectangle_h);
					break;
			}	    	
    	} else {
    		switch (mThumbFormat) {
				case SQUARE:
					w = getResources().getDimensionPixelSize(R.dimen.article_une_classic_icon_square_w);
					h = getResources().getDimensionPixelSize(R.dimen.article_une_classic_icon_square_h);
					break;
				case WIDE:
					w = getResources().getDimensionPixelSize(R.dimen.article_une_classic_icon_rectangle_w);
					h = getResources().getDimensionPixelSize(R.dimen.article_une_classic_icon_rectangle_h);
					break;
			}    		
    	}
    	
    	return new Point(w, h);
    }
    
    /**
     * Same text rules as the other list cells: infos take priority over the summary, with neither
     * the subtitle is GONE, and a non-GBArticle item throws ClassCastException at the cast.
     */
    public void refresh(GBItem item, Bitmap defaultIcon) {

		final GBArticle article = (GBArticle)item;
		
		mTitle.setText(article.getTitle());
		if (mShowInfos) {
			mSubtitle.setText(article.formatSubtitle(mSectionId));
			mSubtitle.setVisibility(View.VISIBLE);
		} else if (mShowSummary) {
			mSubtitle.setText(article.getSummaryWithCesure(mCesureOffset));
			mSubtitle.setVisibility(View.VISIBLE);
		} else {
			mSubtitle.setVisibility(View.GONE);
		}

		// Debug log of the thumbnail value and the target view, written on every refresh.
		GBLog.d(null, "!!! thumbnail = " + article.getThumbnail() + " & icon = " + mIcon);
		DataManager.instance().loadItemImage(article.getThumbnail(), mIcon, defaultIcon);
    }

	/**
	 * Returns the width from the last layout pass, so it is 0 before the icon has been laid out
	 * and can differ from the size requested through getDimensions.
	 */
	public int getIconWidth() {
		return mIcon.getWidth();
	}


	/**
	 * Like getIconWidth, this reports the height after layout, not the requested height.
	 */
	public int getIconHeight() {
		return mIcon.getHeight();
	}

}
