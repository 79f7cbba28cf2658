/*
 * Shows one node as a classic list row on CommonCell2: an optional icon and a title, inflated from
 * node_list_classic_cell into mContent. initUI fixes the layout and records whether the icon and
 * title are shown. refresh fills the row from a settings drawable, while refreshColorMode builds
 * the icon from a mask bitmap, a texture and a colour. Only the flags set in initUI decide what
 * either refresh writes.
 */
package com.obvizo.v2.views.cells;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.SettingsConstants.SeparatorType;
import com.obvizo.v2.utils.UiUtils;

public class NodeListClassicCell extends CommonCell2 {

    private TextView mTitle;
    private ImageView mIcon;

    private boolean mShowIcon;
    private boolean mShowTitle;

    public NodeListClassicCell(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.node_list_classic_cell, mContent, true);
    }

    public NodeListClassicCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.node_list_classic_cell, mContent, true);
    }

    public NodeListClassicCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.node_list_classic_cell, mContent, true);
    }

    /**
     * initUI must run first. With no URL the icon is GONE, and a later call with a URL shows it
     * again, so a reused cell follows its current row.
     */
    public void refresh(String title, int titleColor, String iconPersoUrl) {

        // An icon needs both the showIcon flag and a non-empty URL; a null or empty URL hides it.
        if (mShowIcon && iconPersoUrl != null && iconPersoUrl.length() != 0) {
            mIcon.setImageDrawable(DataManager.instance().getSettingsDrawable(iconPersoUrl));
            mIcon.setVisibility(View.VISIBLE);
        } else {
            mIcon.setVisibility(View.GONE);
        }

        if (mShowTitle) {
            mTitle.setTextColor(titleColor);
            mTitle.setText(title);
        }

    }

    /**
     * Same gating as refresh, but UiUtils composes the icon from the mask at iconUrl, the texture
     * bitmap at iconTexture and iconColor.
     */
    public void refreshColorMode(String title, int titleColor, String iconUrl, int iconColor, String iconTexture) {

        if (mShowIcon && iconUrl != null && iconUrl.length() != 0) {
            Bitmap mask = DataManager.instance().getSettingsBitmap(iconUrl);
            Bitmap texture = DataManager.instance().getSettingsBitmap(iconTexture);
            Bitmap icon = UiUtils.createTexturedOrColoredBitmap(mask, texture, iconColor);
            mIcon.setImageBitmap(icon);
            mIcon.setVisibility(View.VISIBLE);
        } else {
            // GONE is undone above when a later row has an icon, so a recycled cell follows its
            // current row.
            mIcon.setVisibility(View.GONE);
        }

        if (mShowTitle) {
            mTitle.setTextColor(titleColor);
            mTitle.setText(title);
        }

    }

    public void initUI(Typeface mItemTitleTypeface, int mTitleSize, int separatorColor, boolean showIcon, boolean showTitle, boolean isRtl, boolean isColorMode) {

        // Passes the base cell a 0 and a plain separator in the given colour; the child views are
        // looked up after this call.
        super.initUI(getContext(), 0, SeparatorType.PLAIN, separatorColor);

        mIcon = (ImageView)findViewById(R.id.node_list_classic_icon);
        mTitle = (TextView)findViewById(R.id.node_list_classic_title);

        mShowIcon = showIcon;
        // When icons are off, refresh always writes the title, so a text-only row gets its text
        // and colour even if showTitle was false. With icons on, showTitle decides.
        mShowTitle = mShowIcon ? showTitle : true;

        // INVISIBLE rather than GONE keeps the title's space, and the font and size are applied
        // only when the title is shown.
        if (!showTitle) {
            mTitle.setVisibility(View.INVISIBLE);
        } else {
            mTitle.setTextSize(mTitleSize);
            mTitle.setTypeface(mItemTitleTypeface);
        }

        // Classic mode makes the icon a square photo the height of node_list_classic_cell_h,
        // cropped to fill with no padding, and gives a shown title the same height so both line
        // up. Colour mode keeps the layout's sizes and adds the common padding.
        if (!isColorMode) {
            // CLASSIC

            int photoSize = getResources().getDimensionPixelSize(R.dimen.node_list_classic_cell_h);

            RelativeLayout.LayoutParams rlic = (RelativeLayout.LayoutParams)mIcon.getLayoutParams();
            rlic.height = photoSize;
            rlic.width = photoSize;
            mIcon.setLayoutParams(rlic);
            mIcon.setScaleType(ScaleType.CENTER_CROP);
            mIcon.setPadding(0, 0, 0, 0);

            if (showTitle) {
                RelativeLayout.LayoutParams rlti = (RelativeLayout.LayoutParams)mTitle.getLayoutParams();
                rlti.height = photoSize;
                mTitle.setLayoutParams(rlti);
            }

        } else {

            addCommonPadding();
        }

    }

}
