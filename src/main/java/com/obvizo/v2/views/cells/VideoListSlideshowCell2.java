/*
 * Shows one row of a video list: the video's title, an optional styled subtitle and an optional
 * thumbnail on the left or right, with a camera, duration or play badge over it. Each constructor
 * inflates the row layout into the container found under cell_content. initUI must run next: it
 * styles the views and keeps references only to the ones that are switched on. refresh then fills
 * those views from a video item, skipping the subtitle, thumbnail and duration wherever initUI
 * left their fields null.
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

public class VideoListSlideshowCell2 extends CommonCell2 {
	
	public ImageView mIcon;
	private TextView mSubtitle, mTitle, mDuration;
	private String mSectionId;

	public VideoListSlideshowCell2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		addUI(context);
	}
	
	public VideoListSlideshowCell2(Context context, AttributeSet attrs) {
		super(context, attrs);
		addUI(context);
	}
	
	public VideoListSlideshowCell2(Context context) {
		super(context);
		addUI(context);
	}
	
	private void addUI(Context context) {
		// The inflate call with attachToRoot true adds the row layout as a child of the
		// cell_content container, so later findViewById calls on this cell reach the row's views.
		ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
		LayoutInflater.from(context).inflate(R.layout.video_list_cell, vg, true);
	}
	
	public void initUI(Context c, boolean hasSubtitle, boolean hasExcerpt, boolean hasImage, Typeface titleTypeFace, 
			int titleFontSize, int titleFontColor, Typeface subtitleTypeFace, int subtitleFontSize, int subtitleFontColor, int backgroundColor, 
			SettingsConstants.ThumbFormat imageFormat, SettingsConstants.ThumbPosition imageLocation, int indentation, int borderColor, SettingsConstants.SeparatorType separatorType, int separatorColor,
			SettingsConstants.VideoItem videoItem, String pSectionId, boolean rtl) {
		// The superclass receives the border, separator, section and background settings before
		// this class styles its own text views.
		super.initUI(c, borderColor, separatorType, separatorColor, pSectionId, backgroundColor);
		addCommonPadding();
		
		mSectionId = pSectionId;
		mTitle = (TextView) findViewById(R.id.article_title);
		mTitle.setTextColor(titleFontColor);
		mTitle.setTypeface(titleTypeFace);
		mTitle.setTextSize(titleFontSize);
		if (rtl){
			mTitle.setGravity(Gravity.RIGHT);
		}
		
		if (hasSubtitle){
			mSubtitle = (TextView) findViewById(R.id.article_infos);
			mSubtitle.setTextColor(subtitleFontColor);
			mSubtitle.setTypeface(subtitleTypeFace);
			mSubtitle.setTextSize(subtitleFontSize);

			if (rtl){
				mSubtitle.setGravity(Gravity.RIGHT);
			}
		}

		if (hasImage){
			// Any position other than LEFT selects the right-hand set of icon, container, badge
			// and duration views.
			mIcon = (imageLocation == SettingsConstants.ThumbPosition.LEFT) ? (ImageView) findViewById(R.id.article_icon_left) 
					: (ImageView) findViewById(R.id.article_icon_right);
			final View rl_icon = findViewById(imageLocation == SettingsConstants.ThumbPosition.LEFT ? R.id.rl_icon_left : R.id.rl_icon_right);
			rl_icon.setVisibility(View.VISIBLE);
			ViewGroup.LayoutParams params = rl_icon.getLayoutParams();
			// Only SQUARE and WIDE change the size; any other format keeps the container size from
			// the layout, because params is then written back unchanged.
			switch (imageFormat){
			case SQUARE:
				params.width = getResources().getDimensionPixelSize(R.dimen.video_classic_icon_square_size);
				params.height = getResources().getDimensionPixelSize(R.dimen.video_classic_icon_square_size);
				break;
			case WIDE:
				params.width = getResources().getDimensionPixelSize(R.dimen.video_classic_icon_rectangle_w);
				params.height = getResources().getDimensionPixelSize(R.dimen.video_classic_icon_rectangle_h);
				break;
			}
			rl_icon.setLayoutParams(params);
			
			// Only DURATION stores a view for refresh to fill. CAMERA shows a static badge, and
			// every other value shows the play icon.
			switch (videoItem) {
			case CAMERA:
				findViewById(imageLocation == SettingsConstants.ThumbPosition.LEFT ? R.id.icon_camera_left : R.id.icon_camera_right).setVisibility(View.VISIBLE);
				break;

			case DURATION:
				mDuration = (TextView) findViewById(imageLocation == SettingsConstants.ThumbPosition.LEFT ? R.id.duration_left : R.id.duration_right);
				mDuration.setVisibility(View.VISIBLE);
				break;
				
			default:
				findViewById(imageLocation == SettingsConstants.ThumbPosition.LEFT ? R.id.icon_play_left : R.id.icon_play_right).setVisibility(View.VISIBLE);
				break;
			}
		}
	}
	
	public void refresh(GBItem item, Bitmap defaultIcon){
		// The cast throws ClassCastException if the item is not a GBVideo.
		GBVideo video = (GBVideo) item;

		mTitle.setText(video.getTitle());
		
		if (mSubtitle != null) {
			mSubtitle.setText(video.formatSubtitle(mSectionId));
		}
		
		// mDuration can only be set inside the hasImage branch of initUI, so nesting its check
		// under mIcon matches how initUI assigns the two fields.
		if (mIcon != null) {
			DataManager.instance().loadItemImage(video.getThumbnail(), mIcon, defaultIcon);
			
			if (mDuration != null) {
				mDuration.setText(video.getDuration());
			}
		}
	}
}
