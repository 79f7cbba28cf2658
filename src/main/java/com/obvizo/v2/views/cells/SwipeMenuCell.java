package com.obvizo.v2.views.cells;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.RoundedImageView;

/**
 * Row of the swipe menu with selected and unselected states for icon, title color and background.
 * It can show either a plain icon or a rounded custom image.
 */
public class SwipeMenuCell extends RelativeLayout {

	private ImageView mBackground;
	private ImageView mIcon;
	private TextView mTitle;
	private ImageView mDivider;
	private ImageView mTopDivider;
	private Drawable mIconOn;
	private Drawable mIconOff;
	private int mTitleColorOn;
	private int mTitleColorOff;
	private Drawable mBackgroundOn;
	private Drawable mBackgroundOff;
	private RoundedImageView mRoundedIcon;

	/**
	 * Instantiates a new swipe menu cell.
	 *
	 * @param context the context
	 * @param attrs the attrs
	 * @param defStyle the def style
	 */
	public SwipeMenuCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Unlike the CommonCell2 cells, the layout is inflated directly into this view.
		inflater.inflate(R.layout.root_swipe_swipemenucell, this, true);
	}

	/**
	 * Instantiates a new swipe menu cell.
	 *
	 * @param context the context
	 * @param attrs the attrs
	 */
	public SwipeMenuCell(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.root_swipe_swipemenucell, this, true);
	}

	/**
	 * Instantiates a new swipe menu cell.
	 *
	 * @param context the context
	 */
	public SwipeMenuCell(Context context) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.root_swipe_swipemenucell, this, true);
	}

	/**
	 * Inits the ui
	 *
	 * @param context the context
	 * @param iconOn the icon on
	 * @param iconOff the icon off
	 * @param title the title
	 * @param titleColorOn the title color on
	 * @param titleColorOff the title color off
	 * @param fontSize the font size
	 * @param typeface the typeface
	 * @param backgroundOn the background on
	 * @param backgroundOff the background off
	 * @param separatorColor the separator color
	 * @param separatorType the separator type
	 */
	@SuppressLint("NewApi")
	public void initUI(Context context, Drawable iconOn, Drawable iconOff, String title, int titleColorOn, int titleColorOff, int fontSize , Typeface typeface, Drawable backgroundOn, Drawable backgroundOff, int separatorColor, SettingsConstants.SeparatorType separatorType) {
		mBackground = (ImageView) this.findViewById(R.id.background);
		mIcon = (ImageView) this.findViewById(R.id.icon);
		mTitle = (TextView) this.findViewById(R.id.title);
		mDivider = (ImageView) this.findViewById(R.id.bottom_divider);
		mTopDivider = (ImageView) this.findViewById(R.id.top_divider);
		mRoundedIcon = (RoundedImageView) this.findViewById(R.id.icon_rounded);

		mTitleColorOn = titleColorOn;
		mTitleColorOff = titleColorOff;
		mBackgroundOn = backgroundOn;
		mBackgroundOff = backgroundOff;

		mTitle.setTypeface(typeface);
		mTitle.setTextSize(fontSize);
		mTitle.setText(title);
		// In right-to-left mode the title is right-aligned and padded on the right by the part of
		// the screen the menu does not cover, plus common padding. A menu width of -1 means 80% of
		// the screen; for a 1080 px screen that is 864 px, giving 216 px plus the common padding.
		if(Settings.getGbsettingsIsrtl()) {
			mTitle.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			int containerWidth = Settings.getGbsettingsRootMenuWidth();
			int screenwidth = getContext().getResources().getDisplayMetrics().widthPixels;
			if(containerWidth == -1 ) {
				containerWidth = (int) (screenwidth * 0.8);
			}
			int padding = screenwidth - containerWidth + getContext().getResources().getDimensionPixelOffset(R.dimen.common_padding); //Add a little bit of padding
			mTitle.setPadding(0, 0, padding, 0);
		}

		// The icons are still null here, because initUI does not store iconOn and iconOff, so the
		// icon stays empty until refresh sets them and a selection method is called again.
		setStillSelected(false);
		
		int cellHeight =  Settings.getGbsettingsRootMenuCellheight();
		// A cell height of -1 keeps the layout height; any other value is in dp and is converted
		// to pixels, and the background is stretched to fill it.
		if(cellHeight != -1){
			cellHeight = UiUtils.convertDpToPixel(cellHeight,context);
			mBackground.getLayoutParams().height = cellHeight;
			mBackground.setScaleType(ImageView.ScaleType.FIT_XY);
		}
		
		mRoundedIcon.setImageRadius(1.0f);

		Drawable borderForSeparator = UiUtils.getListSeparator(context, separatorType, separatorColor);
		// From API 11 on, the dividers are drawn with software layers.
		if(Utils.hasHoneycomb_API11()){
			mTopDivider.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			mDivider.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		// The same separator drawable instance is shared by both dividers.
		mTopDivider.setImageDrawable(borderForSeparator);
		mDivider.setImageDrawable(borderForSeparator);
	}

	/**
	 * Refresh
	 *
	 * @param title the title
	 * @param iconOn the icon on
	 * @param iconOff the icon off
	 */
	public void refresh(String title, Drawable iconOn, Drawable iconOff) {
		mTitle.setText(title);

		mIconOn = iconOn;
		mIconOff = iconOff;
	}

	/**
	 * Show bottom divider
	 *
	 * @param doShowDivider the do show divider
	 */
	public void showBottomDivider(boolean doShowDivider) {
		mDivider.setVisibility(doShowDivider ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Show top divider
	 *
	 * @param doShowDivider the do show divider
	 */
	public void showTopDivider(boolean doShowDivider) {
		mTopDivider.setVisibility(doShowDivider ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Sets the still selected
	 *
	 * @param stillSelected the new still selected
	 */
	public void setStillSelected(boolean stillSelected) {
		// This always switches back to the plain icon and hides the rounded image, so call
		// setStillSelectedWithCustomImage instead for cells that show a custom image.
		mIcon.setVisibility(View.VISIBLE);
		mRoundedIcon.setVisibility(View.GONE);
		
		if(stillSelected){
			mIcon.setImageDrawable(mIconOn);
			mTitle.setTextColor(mTitleColorOn);
			mBackground.setImageDrawable(mBackgroundOn);
		} else{
			mIcon.setImageDrawable(mIconOff);
			mTitle.setTextColor(mTitleColorOff);
			mBackground.setImageDrawable(mBackgroundOff);
		}
	}
	
	/**
	 * Refresh with custom image
	 *
	 * @param title the title
	 * @param defaultThumb the default thumb
	 * @param imageUrl the image url
	 * @param iconOn the icon on
	 * @param iconOff the icon off
	 */
	public void refreshWithCustomImage(String title, Bitmap defaultThumb, String imageUrl, Drawable iconOn, Drawable iconOff) {
		mTitle.setText(title);

		mIconOn = iconOn;
		mIconOff = iconOff;
		
		// Only the rounded image is loaded; it becomes visible only after
		// setStillSelectedWithCustomImage.
		DataManager.instance().loadItemImage(imageUrl, mRoundedIcon, defaultThumb);
	}
	
	/**
	 * Sets the still selected with custom image
	 *
	 * @param stillSelected the new still selected with custom image
	 */
	public void setStillSelectedWithCustomImage(boolean stillSelected) {
		mRoundedIcon.setVisibility(View.VISIBLE);
		
		if(stillSelected){
			mBackground.setImageDrawable(mBackgroundOn);
			mIcon.setImageDrawable(mIconOn);
			mTitle.setTextColor(mTitleColorOn);

		} else{
			mBackground.setImageDrawable(mBackgroundOff);
			mIcon.setImageDrawable(mIconOff);
			mTitle.setTextColor(mTitleColorOff);
		}
		// The plain icon is made INVISIBLE rather than GONE, so it keeps its layout space while
		// the rounded image shows.
		mIcon.setVisibility(View.INVISIBLE);
	}
}
