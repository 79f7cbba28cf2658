/*
 * Renders one article as a spaced card with a title, an optional second line and one thumbnail
 * filled from the article's large thumbnail. The constructors inflate the card layout into the
 * cell_content container of the view tree built by CommonSpacedCell. initUI binds the views and
 * applies styling once, and refresh fills them for each article, so initUI has to come first.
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

public class ArticleListGridUneCell1 extends CommonSpacedCell {
	
	public ImageView mIcon;
	private TextView mTitle;
	private TextView mSubtitle;
	private boolean mShowInfos;
	private boolean mShowSummary;
	private int mCesureOffset;
	/**
	 * Passed to formatSubtitle on each refresh.
	 */
	private String mSectionId;
	
    public ArticleListGridUneCell1(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);     
        // cell_content must already exist in the tree built by the CommonSpacedCell constructor.
        ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(R.layout.article_list_5_gridune_cell_1, vg, true);

    }
    
    public ArticleListGridUneCell1(Context context, AttributeSet attrs) {
    	super(context, attrs);
        ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(R.layout.article_list_5_gridune_cell_1, vg, true);     
    }

    public ArticleListGridUneCell1(Context context) {
    	super(context);
        ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(R.layout.article_list_5_gridune_cell_1, vg, true);

    }

    public void initUI(final Context c, final boolean showInfos, final boolean showSummary, final boolean showThumb, final int cesureOffset,
    		final Typeface titleTypeface, final int titleSize, final int titleColor,
    		final Typeface subtitleTypeface, final int subtitleSize, final int subtitleColor,
    		final int backgroundColor, final int borderColor, final SettingsConstants.SeparatorType divider, final int separatorColor,  final String sectionId, final boolean isRtl) {
    	super.initUI(c, borderColor, divider, separatorColor, backgroundColor, 0);
        mSectionId = sectionId;
    	mTitle = (TextView)findViewById(R.id.article_title);
    	mSubtitle = (TextView)findViewById(R.id.article_subtitle);
    	mIcon = (ImageView)findViewById(R.id.article_icon);
    	mShowInfos = showInfos;
    	mShowSummary = showSummary;
    	mCesureOffset = cesureOffset;
    	if(isRtl){
            mTitle.setGravity(Gravity.RIGHT);
            mSubtitle.setGravity(Gravity.RIGHT);
        }

    	mTitle.setTextColor(titleColor);
    	mTitle.setTypeface(titleTypeface);
    	// Title and subtitle sizes are read in sp by setTextSize(float).
    	mTitle.setTextSize(titleSize);
    	    	
    	mSubtitle.setTextColor(subtitleColor);
    	mSubtitle.setTypeface(subtitleTypeface);
    	mSubtitle.setTextSize(subtitleSize);
    	
    	// Hiding the icon does not stop refresh from still requesting an image into it.
    	mIcon.setVisibility(showThumb ? View.VISIBLE : View.GONE);

    }
    
    /**
     * Infos take priority over the summary, and with neither the subtitle is GONE. A non-GBArticle
     * item throws ClassCastException at the cast. Unlike the list cells, the image comes from
     * getLargeThumbnail.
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
        DataManager.instance().loadItemImage(article.getLargeThumbnail(), mIcon, defaultIcon);
    }
}
