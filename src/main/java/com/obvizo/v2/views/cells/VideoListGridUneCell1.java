/*
 * Shows one video as a full-width lead tile with a large 16:9 thumbnail, a title and a subtitle.
 * The constructors inflate video_cell_gridune_1 into the mContent container from CommonSpacedCell.
 * initUI styles the texts, sizes the thumbnail box from the screen width and picks the overlay
 * badge. refresh needs initUI to have run first, and binds a GBVideo using its large thumbnail.
 */
package com.obvizo.v2.views.cells;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.models.GBVideo;
import com.obvizo.v2.utils.GBLog;

public class VideoListGridUneCell1 extends CommonSpacedCell {
	private TextView mTitle;
	private TextView mSubtitle;
	private TextView mDuration;
	public ImageView mIcon;
	private View rlIcon;
	private String mSectionId;

	public VideoListGridUneCell1(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.video_cell_gridune_1, mContent, true);
	}
	
	public VideoListGridUneCell1(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.video_cell_gridune_1, mContent, true);
	}

	public VideoListGridUneCell1(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.video_cell_gridune_1, mContent, true);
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
            String sectionId,
            boolean isRtl
	) {
		// sectionId is not passed to the superclass here; it is kept in mSectionId for subtitle
		// formatting in refresh.
		super.initUI(c, borderColor, divider, separatorColor, backgroundColor, 0);
		addCommonPadding();

		mSectionId = sectionId;

		mTitle = (TextView) findViewById(R.id.article_title);		
		mSubtitle = (TextView) findViewById(R.id.article_subtitle);
		
		mTitle.setTextColor(titleColor);
		mTitle.setTypeface(titleTypeface);
		mTitle.setTextSize(titleSize);
		
		mSubtitle.setTextColor(subtitleColor);
		mSubtitle.setTypeface(subtitleTypeface);
		mSubtitle.setTextSize(subtitleSize);

		if(isRtl) {
			mTitle.setGravity(Gravity.RIGHT);
			mSubtitle.setGravity(Gravity.RIGHT);
		}
		
		if(showThumb) {
			rlIcon = findViewById(R.id.rl_icon);
	        Resources res = GBApplication.getAppResources();

	        // The box spans the screen width less padding and margin on each side, at 16:9. For a
	        // 1080 px screen, padding 16 and margin 20, that is 1080 - (16 + 20) * 2 = 1008 wide
	        // and 1008 * 0.5625 = 567 high.
	        int width = res.getDisplayMetrics().widthPixels - (res.getDimensionPixelSize(R.dimen.common_padding) + margin) * 2;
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
					mDuration.setVisibility(View.VISIBLE);
					break;
				default:
					findViewById(R.id.icon_play).setVisibility(View.VISIBLE);
					break;
			}
		}
	}
	
	public void refresh(GBItem item, Bitmap defaultIcon) {
		// The cast fails with ClassCastException for a GBItem that is not a GBVideo.
		GBVideo video = (GBVideo) item;
		mTitle.setText(video.getTitle());
		
		if(mSubtitle != null)
			mSubtitle.setText(video.formatSubtitle(mSectionId));

	        // rlIcon is set only when initUI ran with showThumb, so it guards both the image load
	        // and the duration text. The log line records the box size in pixels, which reads 0/0
	        // until the view has been laid out.
	        if(rlIcon != null) {
		        GBLog.d(null, "rlIcon = "+rlIcon.getWidth()+"/"+rlIcon.getHeight());
		        // Passes the video's large thumbnail rather than the regular one, together with
		        // defaultIcon, to DataManager's image loader for mIcon.
		        DataManager.instance().loadItemImage(video.getLargeThumbnail(), mIcon, defaultIcon);
				if (mDuration != null) {
					mDuration.setText(video.getDuration());
				}
		    }
	}
}
