/*
 * Builds a list row for one video whose look depends on whether it is the lead (une) item. initUI
 * picks the title style, the thumbnail side, the thumbnail box size and the overlay badge, and
 * refresh later fills in text and image from a GBVideo. The constructors only inflate the
 * video_list_cell layout into the cell_content container, and everything else waits for initUI.
 * initUI must run before refresh, because refresh dereferences mTitle. mIsUne and mThumbFormat are
 * stored by initUI and read back by getDimensions to size the thumbnail box.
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
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.models.GBVideo;

public class VideoListClassicUneCell extends CommonCell2 {
	private TextView mTitle;
	private TextView mSubtitle;
	private TextView mDuration;
	private ImageView mIcon;
	private String mSectionId;
	boolean mIsUne;
	SettingsConstants.ThumbFormat mThumbFormat;


	public VideoListClassicUneCell(Context context) {
		super(context);
		// The cell_content container is looked up after the superclass constructor runs, so that
		// constructor must already have placed it in the hierarchy; the same holds in the other
		// two constructors.
		ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(R.layout.video_list_cell, vg, true);
	}

	public VideoListClassicUneCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(R.layout.video_list_cell, vg, true);
	}

	public VideoListClassicUneCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(R.layout.video_list_cell, vg, true);
	}

	public void initUI(
			Context c,
			boolean showInfos,
			boolean showSummary,
			boolean showThumb,
			Typeface titleUneTypeface,
			int titleUneSize,
			int titleUneColor,
			Typeface titleTypeface,
			int titleSize,
			int titleColor,
			Typeface subtitleTypeface,
			int subtitleSize,
			int subtitleColor,
			int backgroundColor,
			SettingsConstants.ThumbFormat thumbFormat,
			SettingsConstants.ThumbPosition thumbPosition,
			int cesureOffset,
			int borderColor,
			SettingsConstants.SeparatorType divider,
			int separatorColor,
			boolean isUne,
			SettingsConstants.VideoItem videoItem,
			String sectionId,
			boolean isRtl
	) {
		super.initUI(c, borderColor, divider, separatorColor, sectionId, backgroundColor);
		addCommonPadding();

		mSectionId = sectionId;
        mTitle = (TextView) findViewById(R.id.article_title);		
		// Colour, typeface and size each take the une variant when isUne is true and the regular
		// one otherwise.
		mTitle.setTextColor(isUne ? titleUneColor : titleColor);
		mTitle.setTypeface(isUne ? titleUneTypeface : titleTypeface);
		mTitle.setTextSize(isUne ? titleUneSize : titleSize);
		if(isRtl)
			mTitle.setGravity(Gravity.RIGHT);

		// Both fields must be set here, before getDimensions is called below, since it reads them
		// to size the thumbnail box.
		mIsUne = isUne;
		mThumbFormat = thumbFormat;
		
		if(showInfos) {	
			mSubtitle = (TextView) findViewById(R.id.article_infos);		
			mSubtitle.setTextColor(subtitleColor);
			mSubtitle.setTypeface(subtitleTypeface);
			mSubtitle.setTextSize(subtitleSize);
			if(isRtl)
				mSubtitle.setGravity(Gravity.RIGHT);
		}
		
		if(showThumb) {
			// Any position other than LEFT selects the right-hand views, both here and for the
			// container and badge lookups below.
			mIcon = (thumbPosition == SettingsConstants.ThumbPosition.LEFT) 
					? (ImageView) findViewById(R.id.article_icon_left) 
					: (ImageView) findViewById(R.id.article_icon_right);
			// The lead item keeps the image unscaled and centred, while other rows crop it to fill
			// the box.
			mIcon.setScaleType(mIsUne ? ImageView.ScaleType.CENTER : ImageView.ScaleType.CENTER_CROP);
			
			View rlIcon = findViewById((thumbPosition == SettingsConstants.ThumbPosition.LEFT) ? R.id.rl_icon_left : R.id.rl_icon_right);
		
	        rlIcon.setVisibility(View.VISIBLE);

	        ViewGroup.LayoutParams params = rlIcon.getLayoutParams();
	        Point dimens = getDimensions();
        	params.width = dimens.x;
        	params.height = dimens.y;
	        
	        rlIcon.setLayoutParams(params);
	        
            // Set the right icon. If no icon is set, display a play button.
			switch (videoItem) {
				case CAMERA:
					findViewById((thumbPosition == SettingsConstants.ThumbPosition.LEFT) ? R.id.icon_camera_left : R.id.icon_camera_right).setVisibility(View.VISIBLE);
					break;
				case DURATION:
					mDuration = (TextView) findViewById((thumbPosition == SettingsConstants.ThumbPosition.LEFT) ? R.id.duration_left : R.id.duration_right);;
					if(isRtl)
						mDuration.setGravity(Gravity.RIGHT);
					mDuration.setVisibility(View.VISIBLE);
					break;
				default:
					findViewById((thumbPosition == SettingsConstants.ThumbPosition.LEFT) ? R.id.icon_play_left : R.id.icon_play_right).setVisibility(View.VISIBLE);
					break;
			}
		}
	}

	/**
	 * Looks up the thumbnail box size in pixels from dimension resources, first by lead versus
	 * other row, then by format. A format other than SQUARE or WIDE leaves both values at 0 and
	 * gives a 0x0 box. mThumbFormat must not be null, because switching on a null enum throws
	 * NullPointerException.
	 */
	public Point getDimensions() {
		int width = 0;
		int height = 0;
		if (mIsUne) {
			switch (mThumbFormat) {
				case SQUARE:
					width = getResources().getDimensionPixelSize(R.dimen.video_classic_une_first_icon_square_size);
					height = getResources().getDimensionPixelSize(R.dimen.video_classic_une_first_icon_square_size);
					break;
				case WIDE:
					width = getResources().getDimensionPixelSize(R.dimen.video_classic_une_first_icon_rectangle_w);
					height = getResources().getDimensionPixelSize(R.dimen.video_classic_une_first_icon_rectangle_h);
					break;
			}
		} else {
			switch (mThumbFormat) {
				case SQUARE:
					width = getResources().getDimensionPixelSize(R.dimen.video_classic_une_other_icon_square_size);
					height = getResources().getDimensionPixelSize(R.dimen.video_classic_une_other_icon_square_size);
					break;
				case WIDE:
					width = getResources().getDimensionPixelSize(R.dimen.video_classic_une_other_icon_rectangle_w);
					height = getResources().getDimensionPixelSize(R.dimen.video_classic_une_other_icon_rectangle_h);
					break;
			}
		}

		return new Point(width, height);
	}
	
	public void refresh(GBItem item, Bitmap defaultIcon) {
		// The cast throws ClassCastException for any GBItem that is not a GBVideo.
		GBVideo video = (GBVideo) item;
		
		mTitle.setText(video.getTitle());
		
		// mSubtitle, mIcon and mDuration stay null unless initUI looked them up, so each null
		// check skips the part the configuration switched off.
		if(mSubtitle != null)
			mSubtitle.setText(video.formatSubtitle(mSectionId));

	        if(mIcon != null) {
		        DataManager.instance().loadItemImage(video.getThumbnail(), mIcon, defaultIcon);
				if (mDuration != null) {
					mDuration.setText(video.getDuration());
				}
		}
	}
}
