/*
 * Draws one entry of the root swipe menu as a RelativeLayout whose constructors inflate
 * root_new_swipe_menu_cell into itself. initUI stores the on/off title colours and backgrounds,
 * styles the title, sizes the background and sets both dividers. refresh or refreshWithCustomImage
 * then supply the title and the on/off icons. setStillSelected switches to the plain icon and
 * setStillSelectedWithCustomImage to the rounded image, each applying the on or off set of icon,
 * title colour and background. Call initUI first, since every other method uses the views it looks
 * up.
 */
package com.obvizo.v2.views.cells;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants.SeparatorType;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.RoundedImageView;

@SuppressWarnings("deprecation")
public class NewSwipeMenuCell extends RelativeLayout {

    private TextView mTitle;
    private ImageView mBackground;
    private ImageView mIcon;
    private ImageView mDivider;
    private ImageView mTopDivider;

    private RoundedImageView mRoundedIcon;
    private int mTitleColorOn;
    private int mTitleColorOff;

    private Drawable mBackgroundOn;
    private Drawable mBackgroundOff;
    private Drawable mIconOn;
    private Drawable mIconOff;

    /**
     * iconOn and iconOff are not stored here; the icon drawables come only from refresh or
     * refreshWithCustomImage.
     */
    @SuppressLint("NewApi")
    public void initUI(Context context, Drawable iconOn, Drawable iconOff, String title, int titleColorOn, int titleColorOff, int titleSize, Typeface ttf, Drawable backgroundOn, Drawable backgroundOff, int dividerColor, SeparatorType separatorType) {

        mBackground = (ImageView) findViewById(R.id.root_swipe_swipemenucell_background);
        mIcon = (ImageView) findViewById(R.id.root_swipe_swipemenucell_icon);
        mTitle = (TextView) findViewById(R.id.root_swipe_swipemenucell_title);
        mDivider = (ImageView) findViewById(R.id.root_swipe_swipemenucell_bottom_divider);
        mTopDivider = (ImageView) findViewById(R.id.root_swipe_swipemenucell_top_divider);
        mRoundedIcon = (RoundedImageView) findViewById(R.id.root_swipe_swipemenucell_icon_rounded);

        mTitleColorOn = titleColorOn;
        mTitleColorOff = titleColorOff;
        mBackgroundOn = backgroundOn;
        mBackgroundOff = backgroundOff;

        // Title
        mTitle.setTypeface(ttf);
        mTitle.setTextSize(titleSize);
        mTitle.setText(title);

        // In right-to-left mode the title hugs the right edge, but the cell spans the full screen
        // width while the menu panel is narrower. A menu width setting of -1 means 80% of the
        // screen. For a 1080 px screen with -1, width is 864 and the right padding is 216 px plus
        // common_padding, which puts the text just inside the panel's right edge.
        if (Settings.getGbsettingsIsrtl()) {
            mTitle.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

            DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
            int fullWidth = metrics.widthPixels;
            int settingsWidth = Settings.getGbsettingsRootMenuWidth();
            int width = settingsWidth == -1 ? (int) (fullWidth * 0.8) : settingsWidth;

            // Right padding covers the screen part outside the menu, plus common_padding
            mTitle.setPadding(0, 0, fullWidth - width + getContext().getResources().getDimensionPixelOffset(R.dimen.common_padding), 0);

        }

        // Applies the off title colour and off background now. Because initUI does not set the
        // icons, the icon shows only after a refresh call is followed by another selection call.
        setStillSelected(false);

        // Cell Height
        int mCellHeight = Settings.getGbsettingsRootMenuCellheight();
        // A value of -1 means no configured height, so the layout's own height stays. Any other
        // value is in dp and is converted to pixels, and FIT_XY stretches the background drawable
        // to fill the new height.
        if (mCellHeight != -1) {
            mCellHeight = UiUtils.convertDpToPixel(mCellHeight, context);
            mBackground.getLayoutParams().height = mCellHeight;
            mBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        }

        mRoundedIcon.setImageRadius(1);

        // Separator
        Drawable separator = UiUtils.getListSeparator(context, separatorType, dividerColor);

        // On API 11 and later the dividers are drawn with a software layer; the same separator
        // drawable is then used for both top and bottom.
        if (Utils.hasHoneycomb_API11()) {
            mTopDivider.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            mDivider.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        mTopDivider.setImageDrawable(separator);
        mDivider.setImageDrawable(separator);

    }

    /**
     * Stores the icons without showing them; the next setStillSelected or
     * setStillSelectedWithCustomImage call applies them.
     */
    public void refresh(String title, Drawable iconOn, Drawable iconOff) {

        mTitle.setText(title);
        mIconOn = iconOn;
        mIconOff = iconOff;
    }

    public void showBottomDivider(boolean isShown) {
        mDivider.setVisibility(isShown ? View.VISIBLE : View.INVISIBLE);
    }

    public void showTopDivider(boolean isShown) {
        mTopDivider.setVisibility(isShown ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Always resets to the plain icon and hides the rounded image, so it undoes a previous
     * custom-image state.
     */
    public void setStillSelected(boolean isSelected) {

        mIcon.setVisibility(View.VISIBLE);
        mRoundedIcon.setVisibility(View.GONE);

        if (isSelected) {
            mIcon.setImageDrawable(mIconOn);
            mTitle.setTextColor(mTitleColorOn);
            mBackground.setImageDrawable(mBackgroundOn);
        } else {
            mIcon.setImageDrawable(mIconOff);
            mTitle.setTextColor(mTitleColorOff);
            mBackground.setImageDrawable(mBackgroundOff);
        }
    }

    /**
     * The image loads into the rounded view, so pair this with setStillSelectedWithCustomImage,
     * since setStillSelected hides that view.
     */
    public void refreshWithCustomImage(String title, Bitmap defaultThumb, String thumbUrl, Drawable iconOn, Drawable iconOff) {

        mTitle.setText(title);
        mIconOn = iconOn;
        mIconOff = iconOff;

        DataManager.instance().loadItemImage(thumbUrl, mRoundedIcon, defaultThumb);
    }

    /**
     * The plain icon still receives its drawable but is made INVISIBLE last. It keeps its place in
     * the layout while only the rounded image shows.
     */
    public void setStillSelectedWithCustomImage(boolean isSelected) {

        mRoundedIcon.setVisibility(View.VISIBLE);

        if (isSelected) {
            mBackground.setImageDrawable(mBackgroundOn);
            mIcon.setImageDrawable(mIconOn);
            mTitle.setTextColor(mTitleColorOn);
        } else {
            mBackground.setImageDrawable(mBackgroundOff);
            mIcon.setImageDrawable(mIconOff);
            mTitle.setTextColor(mTitleColorOff);
        }

        mIcon.setVisibility(View.INVISIBLE);
    }

    public NewSwipeMenuCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.root_new_swipe_menu_cell, this, true);
    }

    public NewSwipeMenuCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.root_new_swipe_menu_cell, this, true);
    }

    public NewSwipeMenuCell(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.root_new_swipe_menu_cell, this, true);
    }

}
