/*
 * Renders one article as a list row with a title, an optional second line and a thumbnail on the
 * left or right. The constructors inflate the row layout into the mContent container inherited
 * from CommonCell2. initUI then binds the views, picks the thumbnail slot and applies fonts, sizes
 * and colours once. refresh is called for each article afterwards and reads the flags initUI
 * stored, so initUI must run first or refresh dereferences null views.
 */
package com.obvizo.v2.views.cells;

import android.content.Context;
import android.graphics.Bitmap;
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

public class ArticleListClassicCell extends CommonCell2 {
	
	/**
	 * Holds whichever of the two thumbnail views initUI chose; refresh loads the article image
	 * into it.
	 */
	public ImageView mIcon;
	protected TextView mTitle;
	protected TextView mSubtitle;
	protected boolean mShowInfos;
	protected boolean mShowSummary;
	/**
	 * Passed unchanged to getSummaryWithCesure whenever the summary line is shown.
	 */
	protected int mCesureOffset;
    private String mSectionId;
	
    public ArticleListClassicCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.article_list_1_classic_cell, mContent, true);
    }

    public ArticleListClassicCell(Context context, AttributeSet attrs) {
    	super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.article_list_1_classic_cell, mContent, true);
    }

    public ArticleListClassicCell(Context context) {
    	super(context);
        LayoutInflater.from(context).inflate(R.layout.article_list_1_classic_cell, mContent, true);
    }
    
    /**
     * Binds the views and applies styling, once per cell and before any refresh. Gravity is
     * switched to RIGHT only for RTL and is never reset, so a view set up for RTL stays
     * right-aligned.
     */
    public void initUI(final Context c, final boolean showInfos, final boolean showSummary, final boolean showThumb, final Typeface titleTypeface, final int titleSize, final int titleColor,
    		final Typeface subtitleTypeface, final int subtitleSize, final int subtitleColor,
    		final int backgroundColor, final SettingsConstants.ThumbFormat thumbFormat, final SettingsConstants.ThumbPosition thumbPosition, final int cesureOffset,
    		final int borderColor, final SettingsConstants.SeparatorType divider, final int separatorColor , final String sectionId, final boolean isRtl) {
    	
    	super.initUI(c, borderColor, divider, separatorColor, sectionId, backgroundColor);
    	addCommonPadding();
        mSectionId = sectionId;
    	
    	mTitle = (TextView)findViewById(R.id.article_title);
    	mSubtitle = (TextView)findViewById(R.id.article_infos);
        if(isRtl){
            mTitle.setGravity(Gravity.RIGHT);
            mSubtitle.setGravity(Gravity.RIGHT);
        }

    	// Only the chosen slot is kept in mIcon; the other ImageView stays as the layout inflates
    	// it.
    	mIcon = (thumbPosition == SettingsConstants.ThumbPosition.LEFT  ? (ImageView)findViewById(R.id.article_icon_left) : (ImageView)findViewById(R.id.article_icon_right)) ;
    	mShowInfos = showInfos;
    	mShowSummary = showSummary;
    	mCesureOffset = cesureOffset;
    	
    	ViewGroup.LayoutParams params = mIcon.getLayoutParams();
		if(showThumb){
			mIcon.setVisibility(View.VISIBLE);
			// Each format reads its own width and height pair; a format matching neither case
			// keeps the inflated sizes, which are still re-applied below. With showThumb false,
			// the icon's visibility and size stay as inflated.
			switch (thumbFormat) {
				case SQUARE:
					params.width = getResources().getDimensionPixelSize(R.dimen.article_classic_icon_square_w);
					params.height = getResources().getDimensionPixelSize(R.dimen.article_classic_icon_square_h);
					break;
				case WIDE:
					params.width = getResources().getDimensionPixelSize(R.dimen.article_classic_icon_rectangle_w);
					params.height = getResources().getDimensionPixelSize(R.dimen.article_classic_icon_rectangle_h);
					break;
			}
			mIcon.setLayoutParams(params);
		}
		
    	mTitle.setTextColor(titleColor);
    	mTitle.setTypeface(titleTypeface);
    	// setTextSize(float) reads the value in scaled pixels (sp).
    	mTitle.setTextSize(titleSize);
    	    	
    	mSubtitle.setTextColor(subtitleColor);
    	mSubtitle.setTypeface(subtitleTypeface);
    	mSubtitle.setTextSize(subtitleSize);
 	
    }
    
    
    /**
     * Casts item to GBArticle, so any other GBItem subtype throws ClassCastException. Infos win
     * over the summary when both flags are set; with neither, the subtitle is GONE so the title
     * has the row to itself.
     */
    public void refresh(GBItem item, Bitmap defaultIcon) {

		GBArticle article = (GBArticle)item;
		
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
        
        // Called on every refresh, including for reused rows, with defaultIcon passed through to
        // DataManager.
        DataManager.instance().loadItemImage(article.getThumbnail(), mIcon, defaultIcon);

    }
}
