/*
 * Lays out one horizontal list row holding two equal video tiles separated by a fixed gap, so a
 * grid is built from ordinary list rows. The outer initUI sizes the row, creates both InnerCell
 * tiles with the same styling and gives each the shared click listener. refresh then binds a pair
 * of videos along with their adapter positions. Each InnerCell inflates video_grid_cell into
 * itself and sizes a 16:9 thumbnail box from the screen width. It remembers the last position it
 * was given, so clicks report the item it currently shows.
 */
package com.obvizo.v2.views.cells;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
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
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.adapters.VideosListGridUneAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBVideo;

public class VideoListGridCell2 extends LinearLayout {
	
	private InnerCell leftCell;
	private String mSectionId;
	private InnerCell rightCell;

	/**
	 * None of the constructors builds children, so initUI must be called once before refresh.
	 * leftCell and rightCell are created there, and a second call would add another pair of tiles
	 * and another spacer.
	 */
	public VideoListGridCell2(Context context) {
		super(context);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public VideoListGridCell2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public VideoListGridCell2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initUI(
            Context c,
    		boolean showInfos,
    		boolean showSummary,
    		boolean showThumb,
            int cesureOffset,
    		Typeface titleTypeface,
    		int titleSize,
    		int titleColor,
    		Typeface subtitleTypeface,
    		int subtitleSize,
    		int subtitleColor,
    		int backgroundColor,
    		int borderColor,
    		SettingsConstants.SeparatorType divider,
    		int separatorColor,
    		int spacingBetween,
    		SettingsConstants.VideoItem videoItem,
    		int margin,
    		VideosListGridUneAdapter.GridUneListener listener,
    		String sectionId,
            boolean isRtl
	) {
		mSectionId = sectionId;
	    // Row height comes from a dimension resource and is taller when thumbnails are shown.
	    int cellHeight = c.getResources().getDimensionPixelSize(showThumb 
	    		? (R.dimen.article_grid_cell_h) 
	    		: (R.dimen.article_grid_cell_nothumb_h)
		);
		
	    // The row gets the layout params type that a list view's children carry, with full width
	    // and the computed height.
	    AbsListView.LayoutParams lpGlobal = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, cellHeight);
	    setLayoutParams(lpGlobal);
	    setOrientation(HORIZONTAL);
	    
	    leftCell = new InnerCell(c);
	    leftCell.initUI(c, showInfos, showSummary, showThumb, cesureOffset, titleTypeface, titleSize, titleColor, subtitleTypeface, subtitleSize, subtitleColor, backgroundColor, borderColor, divider, separatorColor, videoItem, margin, listener, isRtl);
	    // Zero width with weight 1 on both cells splits the remaining width equally, after
	    // the fixed spacer is taken out.
	    LayoutParams llp=new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
	    leftCell.setLayoutParams(llp);
	    addView(leftCell);
	    
	    View spacer=new View(c);
	    LayoutParams lp = new LayoutParams(spacingBetween, LayoutParams.MATCH_PARENT);
	    spacer.setLayoutParams(lp);
	    addView(spacer);
	    
	    rightCell = new InnerCell(c);
	    rightCell.initUI(c, showInfos, showSummary, showThumb, cesureOffset, titleTypeface, titleSize, titleColor, subtitleTypeface, subtitleSize, subtitleColor, backgroundColor, borderColor, divider, separatorColor, videoItem, margin, listener, isRtl);
	    LayoutParams rlp=new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
	    rightCell.setLayoutParams(rlp);
	    addView(rightCell);
	    
	    setBackgroundColor(Color.TRANSPARENT);
	    // Bottom padding equal to the horizontal spacer gives the same gap between stacked rows as
	    // between the two tiles.
	    setPadding(0, 0, 0, spacingBetween);
	}
	
	/**
	 * Either video may be null, which blanks that tile; each position is what the tile passes to
	 * the listener when clicked.
	 */
	public void refresh(GBVideo leftVideo, GBVideo rightVideo, Bitmap defaultIcon, int leftPosition, int rightPosition) {
		leftCell.refresh(leftVideo, defaultIcon, leftPosition, mSectionId);
		rightCell.refresh(rightVideo, defaultIcon, rightPosition, mSectionId);
	}
	
	/**
	 * A single tile, inflated from video_grid_cell directly into itself in every constructor.
	 */
	public static class InnerCell extends RelativeLayout {
		
		private TextView mTitle;
		private TextView mSubtitle;
		private TextView mDuration;
		public ImageView mIcon;
		/**
		 * Set by each refresh that has a video and read by the click listener, so a reused tile
		 * reports its current item rather than the one it first showed.
		 */
		private int mPosition;
		private boolean mShowInfos;
		private View rlIcon;
		
		public InnerCell(Context context) {
		    super(context);
			LayoutInflater.from(context).inflate(R.layout.video_grid_cell, this, true);
		}

		public InnerCell(Context context, AttributeSet attrs, int defStyle) {
		    super(context, attrs, defStyle);
			LayoutInflater.from(context).inflate(R.layout.video_grid_cell, this, true);
		}

		public InnerCell(Context context, AttributeSet attrs) {
		    super(context, attrs);
			LayoutInflater.from(context).inflate(R.layout.video_grid_cell, this, true);
		}
		
		public void initUI(
                Context c,
                boolean showInfos,
                boolean showSummary,
                boolean showThumb,
                int cesureOffset,
                Typeface titleTypeface,
                int titleSize,
                int titleColor,
                Typeface subtitleTypeface,
                int subtitleSize,
                int subtitleColor,
                int backgroundColor,
                int borderColor,
                SettingsConstants.SeparatorType divider,
                int separatorColor,
                SettingsConstants.VideoItem videoItem,
                int margin,
                final VideosListGridUneAdapter.GridUneListener listener,
                boolean isRtl
        ) {
			mTitle = (TextView) findViewById(R.id.article_title);		
			// The subtitle view is always looked up; showInfos is stored and checked at refresh
			// time to show or hide it.
			mSubtitle = (TextView) findViewById(R.id.article_infos);
			setBackgroundResource(R.drawable.gridshadow_patch);

			if(isRtl) {
				mTitle.setGravity(Gravity.RIGHT);
				mSubtitle.setGravity(Gravity.RIGHT);
			}
			
			mShowInfos = showInfos;
			
			mTitle.setTextColor(titleColor);
			mTitle.setTypeface(titleTypeface);
			mTitle.setTextSize(titleSize);
			
			mSubtitle.setTextColor(subtitleColor);
			mSubtitle.setTypeface(subtitleTypeface);
			mSubtitle.setTextSize(subtitleSize);
			
			// The listener is captured by this anonymous class, hence final, and must be non-null
			// or a click throws NullPointerException.
			setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					listener.onClickItem(mPosition);
				}
			});
			
			findViewById(R.id.cell_content_text).setBackgroundColor(backgroundColor);
			
			if(showThumb) {
				rlIcon = findViewById(R.id.rl_icon);
		        Resources res = GBApplication.getAppResources();
		        int padding = res.getDimensionPixelSize(R.dimen.common_padding);
	
		        // Each tile gets half of the screen width left after three margins and one common
		        // padding, with a 16:9 height. For a 1080 px screen, margin 20 and padding 16:
		        // 1080 - 60 = 1020, (1020 - 16) / 2 = 502, and 502 * 0.5625 = 282.375, truncated
		        // to 282.
		        int width = res.getDisplayMetrics().widthPixels - margin*3;
	
		        width = (width - padding) / 2;
		        float height = width * 0.5625f; // ((1/16)x9)
	
		        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, (int)height);
		        rlIcon.setLayoutParams(lp);
		        rlIcon.setVisibility(View.VISIBLE);
		        mIcon = (ImageView) findViewById(R.id.article_icon);
		        
		        // Set the right icon. If no icon is set, display a play button.
				switch (videoItem) {
					case CAMERA:
						findViewById(R.id.icon_camera).setVisibility(View.VISIBLE);
						break;
					case DURATION:
						mDuration = (TextView) findViewById(R.id.duration);
						if(isRtl)
							mDuration.setGravity(Gravity.RIGHT);
						mDuration.setVisibility(View.VISIBLE);
						break;
					default:
						findViewById(R.id.icon_play).setVisibility(View.VISIBLE);
						break;
				}
			}
			
			// The four border strips are coloured in every configuration, whether or not a
			// thumbnail is shown.
			findViewById(R.id.cell_border_top).setBackgroundColor(borderColor);
			findViewById(R.id.cell_border_left).setBackgroundColor(borderColor);
			findViewById(R.id.cell_border_right).setBackgroundColor(borderColor);
			findViewById(R.id.cell_border_bottom).setBackgroundColor(borderColor);
		}

		/**
		 * A null video makes the tile INVISIBLE rather than GONE, so it still takes its weighted
		 * half of the row and a lone left tile keeps its width.
		 */
		public void refresh(GBVideo video, Bitmap defaultIcon, int position, String sectionId) {
			if(video == null) {
				setVisibility(View.INVISIBLE);
			} else {
				setVisibility(View.VISIBLE);
				mPosition = position;
		
				mTitle.setText(video.getTitle());
				
				// With showInfos off, the subtitle is removed from layout with GONE instead of
				// keeping stale text.
				if(mSubtitle != null && mShowInfos) {
					mSubtitle.setText(video.formatSubtitle(sectionId));
					mSubtitle.setVisibility(View.VISIBLE);
				} else {
					mSubtitle.setVisibility(View.GONE);
				}

		        // mIcon is set only when initUI ran with showThumb, and mDuration only when it
		        // also used the DURATION badge.
		        if(mIcon != null) {
			        DataManager.instance().loadItemImage(video.getThumbnail(), mIcon, defaultIcon);
					if (mDuration != null) {
						mDuration.setText(video.getDuration());
					}
			    }
			}
		}
	}
}
