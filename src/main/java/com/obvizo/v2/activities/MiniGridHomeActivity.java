/*
 * Builds a home screen of up to four square tiles, plus a header image and a settings icon, all
 * driven by root settings and the section ids in mTargets. onCreate sizes everything from the
 * screen width, sets the background, header and settings icon, then styles each tile through
 * setSquareView and wires its click through setClick, both keyed to one target's section id. A
 * tile click, the settings icon or a sectionId intent extra each lead to the inherited
 * goToSection. The number of targets decides how many tiles are shown and clickable.
 */
package com.obvizo.v2.activities;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;

public class MiniGridHomeActivity extends HomeBaseActivity {
	
	private final static String TAG = MiniGridHomeActivity.class.getSimpleName();

	/**
	 * Section ids from the root settings; entries 0 to 3 back the four tiles in order, and the
	 * last entry also backs the settings icon.
	 */
	private String[] mTargets;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mini_grid_activity);
		
		RelativeLayout root = (RelativeLayout) findViewById(R.id.main_background);
		
		ImageView titleImage = (ImageView) findViewById(R.id.grid_menu_title_image);
		ImageView settings = (ImageView) findViewById(R.id.settings);
		
		LinearLayout regionLayout = (LinearLayout) findViewById(R.id.background_region);
		ImageView regionIcon = (ImageView) findViewById(R.id.image_region);
		TextView regionText = (TextView) findViewById(R.id.text_region);
		
		LinearLayout activityLayout = (LinearLayout) findViewById(R.id.background_activity);
		ImageView activityIcon = (ImageView) findViewById(R.id.image_activity);
		TextView activityText = (TextView) findViewById(R.id.text_activity);
		
		LinearLayout plansLayout = (LinearLayout) findViewById(R.id.background_plans);
		ImageView plansIcon = (ImageView) findViewById(R.id.image_plans);
		TextView plansText = (TextView) findViewById(R.id.text_plans);
		
		LinearLayout appsLayout = (LinearLayout) findViewById(R.id.background_apps);
		ImageView appsIcon = (ImageView) findViewById(R.id.image_apps);
		TextView appsText = (TextView) findViewById(R.id.text_apps);
		
		// Sizes derive from the screen width: on a 1080 px screen the tile edge is 360, the margin
		// 72, the settings icon height 86 and its top and right margins 43, and the title spans
		// the full 1080.
		final int edge = getResources().getDisplayMetrics().widthPixels/3;
		final int margin = (int) (edge*0.2);
		final int sizeTitleWidth = getResources().getDisplayMetrics().widthPixels;
		final int settingsIconHeight = (int) (getResources().getDisplayMetrics().widthPixels*0.08);
		final int settingsMargins =  (int) (getResources().getDisplayMetrics().widthPixels*0.04);
		
		String background = Settings.getGbsettingsRootMiniGridBackgroundimageUrl();
		// The background image is applied with setBackground from API 16 and with the older
		// setBackgroundDrawable below that; without one the title image is hidden as well.
		if ((background != null) && (!"".equals(background))){
			
			if (Utils.hasJellyBean_API16()){
				root.setBackground(DataManager.instance().getSettingsDrawable(background));
			} else {
				root.setBackgroundDrawable(DataManager.instance().getSettingsDrawable(background));
			}
		} else {
			
			titleImage.setVisibility(View.INVISIBLE);
		}
		
		mTargets = Settings.getGbsettingsRootTargets();
		
		RelativeLayout.LayoutParams layoutParamsSettings = (RelativeLayout.LayoutParams) settings.getLayoutParams();
		layoutParamsSettings.setMargins(0, settingsMargins, settingsMargins, 0);
		settings.setLayoutParams(layoutParamsSettings);
		settings.setAdjustViewBounds(true);
		settings.setScaleType(ImageView.ScaleType.FIT_XY);
		
		String settingsIcon = null;
		// The settings icon and its click target come from the last target, so with four targets
		// it opens the same section as the fourth tile.
		if (mTargets != null) {
			settingsIcon = Settings.getGbsettingsSectionsIconImageImageUrl(mTargets[mTargets.length-1]);
		}
		// Example: a 64x32 icon has a ratio of 2, so at height 86 it gets width 172. Without an
		// icon URL the view is made invisible, which keeps the space it takes in the layout.
		if (settingsIcon != null && !"".equals(settingsIcon)){
			Drawable drawable = DataManager.instance().getSettingsDrawable(settingsIcon);
			settings.setImageDrawable(drawable);
			RelativeLayout.LayoutParams layoutParamsSettingsIcon = (RelativeLayout.LayoutParams) settings.getLayoutParams();
			int h = drawable.getIntrinsicHeight(); 
			int w = drawable.getIntrinsicWidth();
			// the settings icon has a fixed height, its width follows the aspect ratio
			float f = w/(float)h;
			int height = settingsIconHeight;
			int width = (int) (height * f);
			layoutParamsSettingsIcon.height = height;
			layoutParamsSettingsIcon.width = width;
			settings.setLayoutParams(layoutParamsSettingsIcon);
			
		} else {
			
			settings.setVisibility(View.INVISIBLE);
		}
		if (mTargets != null) {
			setClick(settings, mTargets[mTargets.length-1]);
		}
		
		// The title gets a bottom margin of one tile margin and spans the screen width, its height
		// following the drawable's ratio: a 540x180 header at 1080 wide becomes 360 tall.
		RelativeLayout.LayoutParams titleLayout = (RelativeLayout.LayoutParams) titleImage.getLayoutParams();
		titleLayout.setMargins(0, 0, 0, margin);
		titleImage.setLayoutParams(titleLayout);
		titleImage.setScaleType(ImageView.ScaleType.FIT_XY);
		titleImage.setAdjustViewBounds(true);
		
		String titleIcon = Settings.getGbsettingsRootMiniGridHeaderImageUrl();
		if ((titleIcon != null) && (!"".equals(titleIcon))){
			
			Drawable drawable = DataManager.instance().getSettingsDrawable(titleIcon);
			titleImage.setImageDrawable(drawable);
			RelativeLayout.LayoutParams layoutParamsTitle = (RelativeLayout.LayoutParams) titleImage.getLayoutParams();
			int h = drawable.getIntrinsicHeight(); 
			int w = drawable.getIntrinsicWidth();
			float f = h/(float)w;
			int width = sizeTitleWidth;
			int height = (int) (width * f);
			layoutParamsTitle.height = height;
			layoutParamsTitle.width = width;
			titleImage.setLayoutParams(layoutParamsTitle);
			
		} else {
			
			titleImage.setVisibility(View.INVISIBLE);
		}
		
		// With 1 target only the first tile is shown and clickable, with 2 the first two, with 3
		// the first three, and with 4 or more all four, targets past the fourth being used by no
		// tile. The isLeft flag is set for indexes 0 and 2 and isBottom for 2 and 3, so the tiles
		// sit in two columns and two rows.
		switch (mTargets.length) {
		case 1:
			setSquareView(regionText, regionIcon, regionLayout, edge, margin, 0, true, false, true);
			setSquareView(activityText, activityIcon, activityLayout, edge, margin, 1, false, false, false);
			setSquareView(plansText, plansIcon, plansLayout, edge, margin, 2, true, true, false);
			setSquareView(appsText, appsIcon, appsLayout, edge, margin, 3, false, true, false);
			setClick(regionLayout, mTargets[0]);
			break;
		case 2:
			setSquareView(regionText, regionIcon, regionLayout, edge, margin, 0, true, false, true);
			setSquareView(activityText, activityIcon, activityLayout, edge, margin, 1, false, false, true);
			setSquareView(plansText, plansIcon, plansLayout, edge, margin, 2, true, true, false);
			setSquareView(appsText, appsIcon, appsLayout, edge, margin, 3, false, true, false);
			setClick(regionLayout, mTargets[0]);
			setClick(activityLayout, mTargets[1]);
			break;
		case 3:
			setSquareView(regionText, regionIcon, regionLayout, edge, margin, 0, true, false, true);
			setSquareView(activityText, activityIcon, activityLayout, edge, margin, 1, false, false, true);
			setSquareView(plansText, plansIcon, plansLayout, edge, margin, 2, true, true, true);
			setSquareView(appsText, appsIcon, appsLayout, edge, margin, 3, false, true, false);
			setClick(regionLayout, mTargets[0]);
			setClick(activityLayout, mTargets[1]);
			setClick(plansLayout, mTargets[2]);
			break;
		case 4:
			setSquareView(regionText, regionIcon, regionLayout, edge, margin, 0, true, false, true);
			setSquareView(activityText, activityIcon, activityLayout, edge, margin, 1, false, false, true);
			setSquareView(plansText, plansIcon, plansLayout, edge, margin, 2, true, true, true);
			setSquareView(appsText, appsIcon, appsLayout, edge, margin, 3, false, true, true);
			setClick(regionLayout, mTargets[0]);
			setClick(activityLayout, mTargets[1]);
			setClick(plansLayout, mTargets[2]);
			setClick(appsLayout, mTargets[3]);
			break;
		default:
			setSquareView(regionText, regionIcon, regionLayout, edge, margin, 0, true, false, true);
			setSquareView(activityText, activityIcon, activityLayout, edge, margin, 1, false, false, true);
			setSquareView(plansText, plansIcon, plansLayout, edge, margin, 2, true, true, true);
			setSquareView(appsText, appsIcon, appsLayout, edge, margin, 3, false, true, true);
			setClick(regionLayout, mTargets[0]);
			setClick(activityLayout, mTargets[1]);
			setClick(plansLayout, mTargets[2]);
			setClick(appsLayout, mTargets[3]);
			break;
		}
		
		// A sectionId extra on the launching intent opens that section right after the grid is
		// built.
		String notificationIdToGo = this.getIntent().getStringExtra("sectionId");
		if (notificationIdToGo != null){
			goToSection(notificationIdToGo);
		}
		
	}

	/**
	 * Copies the target into a final local so the anonymous listener can capture it; each click
	 * calls goToSection with that id.
	 */
	private void setClick(View v, String target) {
		final String sectionWhereToGo = target;
		GBLog.i(TAG, "target " + sectionWhereToGo);
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goToSection(sectionWhereToGo);
			}
		});
	}
	
	/**
	 * Hidden tiles only get INVISIBLE and never read mTargets[i], so callers can pass indexes past
	 * the target count for them. Visible tiles are edge by edge, with a left margin unless isLeft
	 * and a bottom margin unless isBottom, so spacing falls only between tiles.
	 */
	@SuppressLint("NewApi")
	private void setSquareView(TextView text, ImageView image, LinearLayout layout, final int edge, final int margin, final int i, final boolean isLeft, final boolean isBottom, final boolean visibility) {
		if (!visibility) {
			layout.setVisibility(View.INVISIBLE);
		} else {
			
			// A quarter of the tile margin separates the title and the icon; with margin 72 that
			// is 18 px.
			final int internalMargin = margin / 4;
			LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) text.getLayoutParams();
			param.setMargins(0, 0, 0, internalMargin);
			text.setLayoutParams(param);
			
			final String textTitle = Settings.getGbsettingsSectionsTitle(mTargets[i]);
			// An empty or missing section title hides only the text; color, typeface and size come
			// from the root mini-grid settings, shared by every tile.
			if ((textTitle != null) && (textTitle.length() > 0)) {
				GBLog.i(TAG, "text " + textTitle);
				text.setText(textTitle);
				text.setTextColor(Settings.getGbsettingsRootMiniGridTitlefontColor());
				text.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsRootMiniGridTitlefontUrl()));
				text.setTextSize(Settings.getGbsettingsRootMiniGridTextfontSize());
				
			} else {
				
				text.setVisibility(View.INVISIBLE);
			}
			
			LinearLayout.LayoutParams layoutParamsImage = (LinearLayout.LayoutParams) image.getLayoutParams();
			layoutParamsImage.setMargins(0, internalMargin, 0, internalMargin);
			image.setLayoutParams(layoutParamsImage);
			image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			image.setAdjustViewBounds(true);
			
			String imagePath = Settings.getGbsettingsSectionsIconImageImageUrl(mTargets[i]);
			if ((imagePath != null) && (!"".equals(imagePath))) {
				
				Drawable drawableIcon = DataManager.instance().getSettingsDrawable(imagePath);
				image.setImageDrawable(drawableIcon);
				LinearLayout.LayoutParams lparam = (LinearLayout.LayoutParams) image.getLayoutParams();
				int h = drawableIcon.getIntrinsicHeight(); 
				int w = drawableIcon.getIntrinsicWidth();
				// The icon is 60% of the edge wide, its height following its aspect ratio: with
				// edge 360 a 100x50 icon is 216 wide and 108 tall.
				float f = h/(float)w;
				int width = (int) (edge*0.6);
				int height = (int) (width * f);
				lparam.height = height;
				lparam.width = width;
				image.setLayoutParams(lparam);
				
				String colorTexture = Settings.getGbsettingsRootMiniGridIconTextureImageurl();
				int colorTextureColor = Settings.getGbsettingsRootMiniGridIconColor();
				
				// When a texture URL is set, the icon bitmap is combined with the texture or the
				// configured color through UiUtils and placed behind the image view as its
				// background, while the plain icon stays as its foreground drawable.
				if ((colorTexture != null) && (!"".equals(colorTexture))){
					
					Bitmap mIcon;
					Bitmap mTexture;
					
					mIcon = DataManager.instance().getSettingsBitmap(imagePath);
					mTexture = DataManager.instance().getSettingsBitmap(colorTexture);
					mIcon = UiUtils.createTexturedOrColoredBitmap(mIcon , mTexture, colorTextureColor);
					Drawable ld = new BitmapDrawable(getResources(), mIcon);
					
					if (Utils.hasJellyBean_API16()){
						image.setBackground(ld);
					} else {
						image.setBackgroundDrawable(ld);
					}
				}
				
			} else {
				
				image.setVisibility(View.INVISIBLE);
			}
			
			RelativeLayout.LayoutParams paramsLayout = (RelativeLayout.LayoutParams) layout.getLayoutParams();
			paramsLayout.height = edge;
			paramsLayout.width = edge;
			paramsLayout.setMargins(isLeft ? 0 : margin, 0, 0, isBottom ? 0 : margin);
			layout.setLayoutParams(paramsLayout);
			
			// The tile background takes the mini-grid background color with the configured icon
			// opacity applied through UiUtils.addOpacity.
			int backgroundColor = Settings.getGbsettingsRootMiniGridBackgroundcolor();
			float alpha = Settings.getGbsettingsRootMiniGridIconOpacity();
			GBLog.i(TAG, "alpha " + alpha);
			
			if (!("".equals(backgroundColor))){
				layout.setBackgroundColor(UiUtils.addOpacity(backgroundColor, alpha));
			} else {
				
				layout.setVisibility(View.INVISIBLE);
			}
		}
	}
}
