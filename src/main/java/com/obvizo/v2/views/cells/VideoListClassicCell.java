/*
 * A classic video list cell on top of CommonCell2: each constructor inflates the video row into
 * mContent, and initUI then styles the title and turns on the optional subtitle and the thumbnail
 * slot on the left or right. refresh fills those views from a GBVideo, and must follow initUI.
 * Null checks on mSubtitle, mIcon and mDuration tell refresh which parts initUI turned on.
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
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.models.GBVideo;

public class VideoListClassicCell extends CommonCell2
	{
	protected TextView mTitle;
	/**
	 * Null unless initUI ran with showInfos true.
	 */
	protected TextView mSubtitle;
	/**
	 * Only set when a thumbnail is shown and the video item is DURATION.
	 */
	private TextView mDuration;
	/**
	 * Null unless initUI ran with showThumb true.
	 */
	public ImageView mIcon;
	
	//internal

	protected int mCesureOffset;
	private String mSectionId;
	protected boolean mShowSummary;
	
	// CONSTRUCTOR

	public VideoListClassicCell(Context context)
		{
		super(context);
		// mContent comes from the CommonCell2 constructor, so it must be set before this inflate.
		LayoutInflater.from(context).inflate(R.layout.video_list_cell, mContent, true);
		}

	public VideoListClassicCell(Context context, AttributeSet attrs, int defStyle)
		{
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.video_list_cell, mContent, true);
		}

	public VideoListClassicCell(Context context, AttributeSet attrs)
		{
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.video_list_cell, mContent, true);
		}

	// PUBLIC

	public void initUI(Context c, boolean showInfos, boolean showSummary, boolean showThumb, 
			Typeface titleTypeface, int titleSize, int titleColor,
			Typeface subtitleTypeface, int subtitleSize, int subtitleColor,
			int backgroundColor, SettingsConstants.ThumbFormat thumbFormat, SettingsConstants.ThumbPosition thumbPosition,
			int cesureOffset, int borderColor, SettingsConstants.SeparatorType divider, 
			int separatorColor, SettingsConstants.VideoItem videoItem, String sectionId, boolean isRtl)
		{
		// The parent setup runs first, then padding is added, before any child views are styled.
		super.initUI(c, borderColor, divider, separatorColor, sectionId, backgroundColor);
		addCommonPadding();
		mSectionId = sectionId;
		
		mTitle = (TextView) findViewById(R.id.article_title);
		// Right-to-left sections align the title to the right.
		if(isRtl)
			mTitle.setGravity(Gravity.RIGHT);
		mTitle.setTextColor(titleColor);
		mTitle.setTypeface(titleTypeface);
		mTitle.setTextSize(titleSize);
		
		mShowSummary = showSummary;
		// Kept in protected fields for use through the class hierarchy.
		mCesureOffset = cesureOffset;
		
		// Show infos ?
		
		if(showInfos)
			{
			mSubtitle = (TextView) findViewById(R.id.article_infos);
			if(isRtl)			
				mSubtitle.setGravity(Gravity.RIGHT);
			mSubtitle.setTextColor(subtitleColor);
			mSubtitle.setTypeface(subtitleTypeface);
			mSubtitle.setTextSize(subtitleSize);
			}
		
		// Show thumbnail ?
		
		if(showThumb)
			{
			// Any position other than LEFT selects the right-hand views; the icon and its
			// container always come from the same side.
			mIcon = (thumbPosition == SettingsConstants.ThumbPosition.LEFT ? (ImageView) findViewById(R.id.article_icon_left) : (ImageView) findViewById(R.id.article_icon_right));
			View rl_icon = findViewById(thumbPosition == SettingsConstants.ThumbPosition.LEFT ? R.id.rl_icon_left : R.id.rl_icon_right);
			// Only the chosen side's slot is made visible here.
			rl_icon.setVisibility(VISIBLE);
			
			// Different sizes for square or rectangle icon
			ViewGroup.LayoutParams params = rl_icon.getLayoutParams();
			// SQUARE and WIDE get fixed sizes from dimension resources; any other format keeps the
			// size from the layout.
			switch (thumbFormat)
				{
				case SQUARE:
					params.width = getResources().getDimensionPixelSize(R.dimen.video_classic_icon_square_size);
					params.height = getResources().getDimensionPixelSize(R.dimen.video_classic_icon_square_size);
					break;
				case WIDE:
					params.width = getResources().getDimensionPixelSize(R.dimen.video_classic_icon_rectangle_w);
					params.height = getResources().getDimensionPixelSize(R.dimen.video_classic_icon_rectangle_h);
					break;
                                        default:
                                                break;
				}
			rl_icon.setLayoutParams(params);
			
			// Different overlay on the thumbnail depending on the video item
			switch (videoItem)
				{
				case CAMERA: 
					findViewById(thumbPosition == SettingsConstants.ThumbPosition.LEFT ? R.id.icon_camera_left : R.id.icon_camera_right).setVisibility(VISIBLE);
					break;					
				case DURATION:
					mDuration = (TextView) findViewById(thumbPosition == SettingsConstants.ThumbPosition.LEFT ? R.id.duration_left : R.id.duration_right);
					mDuration.setGravity(Gravity.RIGHT);
					mDuration.setVisibility(VISIBLE);
					break;
				default:
					findViewById(thumbPosition == SettingsConstants.ThumbPosition.LEFT ? R.id.icon_play_left : R.id.icon_play_right).setVisibility(VISIBLE);
					break;
				}
			}
		
		}

	/**
	 * item must be a GBVideo, or the cast throws a ClassCastException.
	 */
	public void refresh(GBItem item, Bitmap defaultIcon)
		{
		GBVideo video = (GBVideo) item;
		
		mTitle.setText(video.getTitle());
		
		if(mSubtitle != null)
			mSubtitle.setText(video.formatSubtitle(mSectionId));
		
		// The duration text is only set along with the thumbnail, because mDuration is only
		// assigned when a thumbnail is shown.
		if(mIcon != null) // has icon
			{
			DataManager.instance().loadItemImage(video.getThumbnail(), mIcon, defaultIcon);
			if(mDuration != null)
				mDuration.setText(video.getDuration());
			}
		}
	
	}
