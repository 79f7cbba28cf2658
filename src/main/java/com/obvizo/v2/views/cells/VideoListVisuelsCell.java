/*
 * Shows a full-width video card: a title, an arrow image recoloured with the card's background
 * colour, and a 16:9 thumbnail sized from the screen width minus both margins. A camera, duration
 * or play badge sits on the thumbnail. The constructors inflate the card into the container found
 * under cell_content, initUI styles it and sizes it, and refresh fills in the title, the large
 * thumbnail and, in duration mode, the duration.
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
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.models.GBVideo;
import com.obvizo.v2.utils.UiUtils;

public class VideoListVisuelsCell extends CommonSpacedCell {

	private TextView mTitle, mDuration;
	public  ImageView mIcon;
	private View rlIcon;
	
	public VideoListVisuelsCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		addUI(context);
	}
	
	public VideoListVisuelsCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		addUI(context);
	}
	
	public VideoListVisuelsCell(Context context) {
		super(context);
		addUI(context);
	}
	
	private void addUI(Context context){
		ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
		LayoutInflater.from(context).inflate(R.layout.video_cell_visuels, vg, true);
	}
	
	public void initUI(Context c, Typeface titleTypeFace, int titleFontSize, int titleFontColor, int backgroundColor, 
			int borderColor, SettingsConstants.SeparatorType separatorType, int separatorColor, SettingsConstants.VideoItem videoItem, int marginSizePx, String sectionId, boolean rtl, int spaceBetweenCellsPixels) {
		super.initUI(c, borderColor, separatorType, separatorColor, backgroundColor, spaceBetweenCellsPixels);
		mTitle = (TextView) findViewById(R.id.article_title);
		mTitle.setTextColor(titleFontColor);
		mTitle.setTypeface(titleTypeFace);
		mTitle.setTextSize(titleFontSize);
		mTitle.setBackgroundColor(backgroundColor);
		if (rtl){
			mTitle.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		}
		ImageView arrow = (ImageView) findViewById(R.id.arrow);
		Bitmap arrowBmp = DataManager.instance().getBitmapFromResources(R.drawable.arrow_visuels);
		// The arrow bitmap is recoloured with the cell's background colour, the same colour set
		// behind the title.
		arrow.setImageBitmap(UiUtils.createColoredBitmap(arrowBmp, backgroundColor));
		rlIcon = findViewById(R.id.rl_icon);
		Resources res = GBApplication.getAppResources();
		// For example, a 1080 px wide display with marginSizePx 24 gives 1080 - 48 = 1032 px, so
		// the height is 1032 * 9 / 16 = 580.5, which the int cast truncates to 580.
		int width = res.getDisplayMetrics().widthPixels - (marginSizePx * 2);
		float height = width * 9f/16;
		// Fresh RelativeLayout params carry no layout rules or margins, so any of these set on
		// rl_icon in the XML are dropped here.
		RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(width, (int) height);
		rlIcon.setLayoutParams(rlParams);
		rlIcon.setVisibility(View.VISIBLE);
		// mIcon is assigned on every initUI call, so once initUI has run, the null check in
		// refresh always passes.
		mIcon = (ImageView) findViewById(R.id.article_icon);
		
		// Only DURATION keeps a reference for refresh. Any value other than CAMERA or DURATION
		// shows the play icon.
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
	
	public void refresh(GBItem pVideo, Bitmap defaultIcon){
		// The cast throws ClassCastException if the item is not a GBVideo.
		GBVideo video = (GBVideo) pVideo;
		mTitle.setText(video.getTitle());
		
		if (mIcon != null) {
			DataManager.instance().loadItemImage(video.getLargeThumbnail(), mIcon, defaultIcon, false, true, false);
			if (mDuration != null) {
				mDuration.setText(video.getDuration());
			}
		}
	}
	
}
