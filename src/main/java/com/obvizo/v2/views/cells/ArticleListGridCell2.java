/*
 * Lays out one grid row with two article tiles side by side, a fixed gap between them and the same
 * gap below the row. Each tile is an InnerCell that puts either the metadata line and title, or
 * the title and summary, into one TextView styled by pre-built size, typeface and colour spans.
 * initUI on the outer row creates both tiles and gives them the same styling and the shared click
 * listener. refresh then hands each tile its article and adapter position, and a null article
 * leaves that tile invisible so the row keeps two columns. initUI must run before refresh, since
 * refresh dereferences both tiles.
 */
package com.obvizo.v2.views.cells;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.adapters.VideosListGridUneAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBArticle;
import com.obvizo.v2.utils.CustomTypefaceSpan;

public class ArticleListGridCell2 extends LinearLayout {
	
	private InnerCell leftCell;
	private InnerCell rightCell;
	private String mSectionId;
	
	/**
	 * One tile. It inflates its layout into itself, so findViewById in initUI searches only this
	 * tile.
	 */
	public class InnerCell extends RelativeLayout {
		
		public ImageView mIcon;
		private TextView mTitleAndDescription;
		private int mCesureOffset;      
  
		private boolean mShowSummary;
		private boolean mShowInfos;
		
		/**
		 * Adapter position of the shown article; updated on every non-null refresh and read when
		 * the tile is clicked.
		 */
		private int mPosition;
		
		/**
		 * The six spans are built once in initUI and attached again to a fresh builder on every
		 * refresh instead of being recreated for each article.
		 */
		private AbsoluteSizeSpan mTitleAbsoluteSizeSpan;
		private CustomTypefaceSpan mTitleCustomTypefaceSpan;
		private ForegroundColorSpan mTitleForegroundColorSpan;
		
		private AbsoluteSizeSpan mSubtitleAbsoluteSizeSpan;
		private CustomTypefaceSpan mSubtitleCustomTypefaceSpan;
		private ForegroundColorSpan mSubtitleForegroundColorSpan;
		
	    public InnerCell(Context context) {
			super(context);
	        LayoutInflater.from(context).inflate(R.layout.article_list_3_grid_cell, this, true);		
		}

		public void initUI(final Context c, final boolean showInfos, final boolean showSummary, final boolean showThumb, final int cesureOffset,
	    		final Typeface titleTypeface, final int titleSize, final int titleColor,
	    		final Typeface subtitleTypeface, final int subtitleSize, final int subtitleColor,
	    		final int backgroundColor, final int borderColor, final SettingsConstants.SeparatorType divider, final int separatorColor,
	    		final VideosListGridUneAdapter.GridUneListener pListener, final boolean isRtl) {
	    	
	        setBackgroundResource(R.drawable.gridshadow_patch);
	        	    	
	    	mTitleAndDescription = (TextView)findViewById(R.id.article_title_and_description);
	    	mIcon = (ImageView)findViewById(R.id.article_icon);
	    	
	    	mShowInfos = showInfos;
	    	mShowSummary = showSummary;
	    	mCesureOffset = cesureOffset;
	    	
	    	// The true flag makes AbsoluteSizeSpan read the size as dip, whereas
	    	// TextView.setTextSize in the list cells uses sp.
	    	mTitleAbsoluteSizeSpan = new AbsoluteSizeSpan(titleSize, true);
			mTitleCustomTypefaceSpan = new CustomTypefaceSpan("", titleTypeface);
			mTitleForegroundColorSpan = new ForegroundColorSpan(titleColor);
			
			mSubtitleAbsoluteSizeSpan = new AbsoluteSizeSpan(subtitleSize, true);
			mSubtitleCustomTypefaceSpan = new CustomTypefaceSpan("", subtitleTypeface);
			mSubtitleForegroundColorSpan = new ForegroundColorSpan(subtitleColor);
			if(isRtl){
                mTitleAndDescription.setGravity(Gravity.RIGHT);
            }	
	    	
	    	// GONE rather than INVISIBLE, so a hidden image takes no space in the tile.
	    	mIcon.setVisibility(showThumb ? View.VISIBLE : View.GONE);
	    	    	
	    	mTitleAndDescription.setBackgroundColor(backgroundColor);
	    	   	
	        // The listener reads mPosition at click time, not at registration, so a tile reused
	        // for another row reports the position from its latest refresh.
	        setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					pListener.onClickItem(mPosition);
				}
			});
	    	  
			findViewById(R.id.cell_border_top).setBackgroundColor(borderColor);
			findViewById(R.id.cell_border_left).setBackgroundColor(borderColor);
			findViewById(R.id.cell_border_right).setBackgroundColor(borderColor);
			findViewById(R.id.cell_border_bottom).setBackgroundColor(borderColor);

			
	    }
	    
	    /**
	     * A null article hides the tile with INVISIBLE, not GONE, so it keeps its weighted half of
	     * the row and the other tile does not stretch. Its text and mPosition stay from the
	     * previous refresh.
	     */
	    public void refresh(GBArticle article, Bitmap defaultIcon, int position, String sectionId) {	
	    	if(article == null){
	    		setVisibility(View.INVISIBLE);
	    	} else {
	    		mPosition = position;
	    		setVisibility(View.VISIBLE);
	    		SpannableStringBuilder articleDescription;

                // Infos mode builds infos + newline + title. For a 10-character infos line and a
                // 5-character title, the builder holds 16 characters: the subtitle spans cover 0
                // to 10 and the title spans cover 10 to 16, so the newline carries the title
                // style.
                if(mShowInfos){
					articleDescription = new SpannableStringBuilder(article.formatSubtitle(sectionId));

					int infosLength = articleDescription.length();
					articleDescription.append("\n" + article.getTitle());
                    // Subtitle spans are set only over a non-empty infos line; with an empty one
                    // the text starts with the newline and the title spans cover all of it.
                    if(infosLength != 0) {
                        articleDescription.setSpan(mSubtitleAbsoluteSizeSpan, 0, infosLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        articleDescription.setSpan(mSubtitleCustomTypefaceSpan, 0, infosLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        articleDescription.setSpan(mSubtitleForegroundColorSpan, 0, infosLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
					// This range is never empty, because the appended newline adds at least one
					// character.
					articleDescription.setSpan(mTitleAbsoluteSizeSpan, infosLength, articleDescription.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					articleDescription.setSpan(mTitleCustomTypefaceSpan, infosLength, articleDescription.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					articleDescription.setSpan(mTitleForegroundColorSpan, infosLength, articleDescription.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else {
					// Title mode builds the title, followed by a newline and the summary only when
					// mShowSummary is set.
					articleDescription = new SpannableStringBuilder(article.getTitle());

					int titleLength = articleDescription.length();
					if(mShowSummary){
						articleDescription.append("\n" + article.getSummaryWithCesure(mCesureOffset));
					}
					// Same guard for an empty title: the title spans are skipped and only the
					// summary part is styled.
					if(titleLength != 0) {
						articleDescription.setSpan(mTitleAbsoluteSizeSpan, 0, titleLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						articleDescription.setSpan(mTitleCustomTypefaceSpan, 0, titleLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						articleDescription.setSpan(mTitleForegroundColorSpan, 0, titleLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}

					articleDescription.setSpan(mSubtitleAbsoluteSizeSpan, titleLength, articleDescription.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					articleDescription.setSpan(mSubtitleCustomTypefaceSpan, titleLength, articleDescription.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					articleDescription.setSpan(mSubtitleForegroundColorSpan, titleLength, articleDescription.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				}
				mTitleAndDescription.setText(articleDescription);
		        // Each tile requests its own image, with defaultIcon passed through to
		        // DataManager.
		        DataManager.instance().loadItemImage(article.getThumbnail(), mIcon, defaultIcon);
	    	}
	        
	    }
		
	}

    /**
     * The three-argument LinearLayout constructor exists from API 11, which the annotation
     * reflects.
     */
    @TargetApi(11)
    public ArticleListGridCell2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
	public ArticleListGridCell2(Context context, AttributeSet attrs) {
    	super(context, attrs);
    }

	public ArticleListGridCell2(Context context) {
    	super(context);
    }
    
    /**
     * Builds the row from scratch: it sets its own list layout params, then adds the left tile,
     * the spacer and the right tile, in that order, which is their left-to-right order in a
     * horizontal LinearLayout. Calling it again on the same row adds a second set of children.
     */
    public void initUI(final Context c, final boolean showInfos, final boolean showSummary, final boolean showThumb, final int cesureOffset,
    		final Typeface titleTypeface, final int titleSize, final int titleColor,
    		final Typeface subtitleTypeface, final int subtitleSize, final int subtitleColor,
    		final int backgroundColor, final int borderColor, final SettingsConstants.SeparatorType divider, final int separatorColor,
    		final int spacingBetween, final VideosListGridUneAdapter.GridUneListener pListener, final String sectionId, final boolean isRtl) {
    	mSectionId = sectionId;
    	
    	// Row height comes from a dimension chosen only by showThumb; both tiles fill that height
    	// through MATCH_PARENT.
    	final int cellHeight = c.getResources().getDimensionPixelSize(showThumb ? R.dimen.article_grid_cell_h : R.dimen.article_grid_cell_nothumb_h);
    	// AbsListView.LayoutParams, because the row is added as an item of an AbsListView.
    	final AbsListView.LayoutParams lpGlobal = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, cellHeight);
    	setLayoutParams(lpGlobal);
        setOrientation(LinearLayout.HORIZONTAL);
        
    	leftCell = new InnerCell(c);
    	leftCell.initUI(c, showInfos, showSummary, showThumb, cesureOffset, titleTypeface, titleSize, titleColor,
    			subtitleTypeface, subtitleSize, subtitleColor, backgroundColor,
    			borderColor, divider, separatorColor, pListener, isRtl);
    	// Zero width with weight 1 on each tile splits the leftover width evenly between
    	// them.
    	final LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT , 1.0f);
    	leftCell.setLayoutParams(llp);
    	addView(leftCell);
    	
    	// Example: a 720 px row with spacingBetween 20 leaves 700 px for the tiles, so each gets
    	// 350 px.
    	View largeSpace = new View(c);
    	final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(spacingBetween, LinearLayout.LayoutParams.MATCH_PARENT);
    	largeSpace.setLayoutParams(lp);
    	addView(largeSpace);
    	
    	rightCell = new InnerCell(c);
		rightCell.initUI(c, showInfos, showSummary, showThumb, cesureOffset, titleTypeface, titleSize, titleColor,
    			subtitleTypeface, subtitleSize, subtitleColor, backgroundColor,
    			borderColor, divider, separatorColor, pListener, isRtl);
    	final LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT , 1.0f);
		rightCell.setLayoutParams(rlp);
    	addView(rightCell);
    	
    	setBackgroundColor(Color.TRANSPARENT);
    	// Bottom padding equal to the horizontal gap, so stacked rows are spaced like the tiles
    	// within a row.
    	setPadding(0, 0, 0, spacingBetween);
    }

	/**
	 * Either article may be null, which hides only that tile. Both tiles format their subtitle
	 * with the section id stored by initUI.
	 */
	public void refresh(GBArticle leftArticle, GBArticle rightArticle, Bitmap defaultIcon, int leftPosition, int rightPosition) {
	    leftCell.refresh(leftArticle, defaultIcon, leftPosition, mSectionId);
	    rightCell.refresh(rightArticle, defaultIcon, rightPosition, mSectionId);
    }
}
