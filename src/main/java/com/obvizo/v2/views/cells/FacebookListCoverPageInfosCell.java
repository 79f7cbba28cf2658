package com.obvizo.v2.views.cells;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBFacebookPageinfo;

/**
 * Cover of a FACEBOOK_LIST_COVER page, laid above the list: the page's cover picture (and a
 * blurred copy that FacebookListCover fades in while the list is pulled), with a band at its
 * bottom holding the page's picture, name and categories. The views exist from the constructor,
 * so FacebookListCover can lay them out before the first load.
 */
public class FacebookListCoverPageInfosCell extends RelativeLayout {

	private RelativeLayout mMainContainer;
	private ImageView mCover;
	private ImageView mCoverBlur;
	private View mBand;
	private ImageView mFacebookThumb;
	private TextView mTitle;
	private TextView mCategories;
	private Bitmap mDefaultThumb;

	public FacebookListCoverPageInfosCell(Context context) {
		super(context);
		init(context);
	}

	public FacebookListCoverPageInfosCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public FacebookListCoverPageInfosCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// Runs from every constructor, so the views exist before initUI or refresh is called.
		LayoutInflater.from(context).inflate(R.layout.facebook_cover_pageinfos_cell, this, true);
		mMainContainer = (RelativeLayout) findViewById(R.id.mainContainer);
		mCover = (ImageView) findViewById(R.id.cover_pic);
		mCoverBlur = (ImageView) findViewById(R.id.cover_pic_blur);
		mBand = findViewById(R.id.facebook_cover_band);
		mFacebookThumb = (ImageView) findViewById(R.id.facebook_icon);
		mTitle = (TextView) findViewById(R.id.facebook_cover_title);
		mCategories = (TextView) findViewById(R.id.facebook_cover_categories);
		// The blurred copy starts fully transparent, so only the sharp cover shows until
		// setAlphaBlurImage raises it.
		setAlphaBlurImage(0);
	}

	/**
	 * Styles the band: the page's name in the banner text font, its categories in categoryFont
	 * and the band in cellBackgroundColor (its opacity included). Border and separator are not
	 * drawn on a cover.
	 */
	public void initUI(Context c, Bitmap defaultThumb, Typeface titleTypeface, int titleSize, int titleColor,
			Typeface categoryFont, int cellBackgroundColor, int cellBorderColor,
			SettingsConstants.SeparatorType separatorType, int separatorColor, boolean isRtl) {
		mDefaultThumb = defaultThumb;
		// This replaces the band's background; the colour's alpha gives the band its opacity.
		mBand.setBackgroundColor(cellBackgroundColor);
		FacebookListClassicVideoCell.style(mTitle, titleTypeface, titleSize, titleColor);
		mCategories.setTypeface(categoryFont);
		// Categories take the title's colour but keep the layout's size.
		mCategories.setTextColor(titleColor);
		// Gravity is set both ways, so the alignment never depends on the layout's default.
		int gravity = isRtl ? Gravity.RIGHT : Gravity.LEFT;
		mTitle.setGravity(gravity);
		mCategories.setGravity(gravity);
	}

	public void refresh(GBFacebookPageinfo infos, String facebookThumbUrl, String facebookCoverUrl) {
		// Each refresh makes the cover visible, whatever visibility it had before.
		setVisibility(View.VISIBLE);
		mTitle.setText(infos.getTitle());
		String categories = infos.getCategories();
		mCategories.setText(categories != null ? categories : "");
		// Null or empty categories collapse the line, leaving the name alone in the band.
		mCategories.setVisibility(categories != null && categories.length() > 0 ? View.VISIBLE : View.GONE);
		DataManager.instance().loadItemImage(facebookThumbUrl, mFacebookThumb, mDefaultThumb);
		// No fallback bitmap is given for the cover.
		DataManager.instance().loadItemImage(facebookCoverUrl, mCover, null);
		// The same cover URL goes into the blurred view through the flagged overload of
		// loadItemImage.
		DataManager.instance().loadItemImage(facebookCoverUrl, mCoverBlur, null, false, true, true);
	}

	/** Opacity of the blurred cover, 0 to 1. */
	public void setAlphaBlurImage(float alpha) {
		// NineOldAndroids' ViewHelper sets alpha on old platform versions too.
		ViewHelper.setAlpha(mCoverBlur, alpha);
	}

	public View getMainContainer() {
		return mMainContainer;
	}

	/**
	 * FacebookListCover positions and moves these views while the list scrolls.
	 */
	public View getBackgroundImage() {
		return mCover;
	}

	public View getBackgroundImageBlur() {
		return mCoverBlur;
	}
}
