/*
 * Lays out two node tiles side by side as one row of a list. initUI builds the row in code: a left
 * InnerCell, a fixed-width spacer and a right InnerCell, each tile inflating node_list_grid_cell
 * and styled the same way. refresh and refreshColorMode take the data for both tiles, fill each
 * through the matching InnerCell method, and bind clicks to the shared NodeGridUneListener with
 * that tile's target. A null right target hides the right tile, so the last row of an odd-sized
 * list can show a single tile. initUI must run before either refresh, since it creates the tiles
 * and stores the listener.
 */
package com.obvizo.v2.views.cells;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.adapters.NodeListUneGridAdapter.NodeGridUneListener;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.SettingsConstants.HorizontalAlign;
import com.obvizo.v2.data.SettingsConstants.VerticalAlign;
import com.obvizo.v2.utils.UiUtils;

public class NodeListGridCell extends LinearLayout {

    private InnerCell leftCell;
    private InnerCell rightCell;

    /**
     * Set once in initUI and called from every tile click; it must be non-null by the time a tile
     * is tapped.
     */
    private NodeGridUneListener mClickListener;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public NodeListGridCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public NodeListGridCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NodeListGridCell(Context context) {
        super(context);
    }

    public void initUI(boolean isColorMode, NodeGridUneListener clickListener, Typeface mTitleTypeface, int mTitleSize, VerticalAlign mVAlign, HorizontalAlign mHAlign, int borderColor, boolean showIcon, boolean showTitle, int mCellSpacing, boolean isRtl) {
        // AbsListView params fix the row height to node_list_grid_cell_h, since the row serves as
        // an item view of a list.
        int height = getResources().getDimensionPixelSize(R.dimen.node_list_grid_cell_h);
        AbsListView.LayoutParams lpGlobal = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, height);
        setLayoutParams(lpGlobal);

        mClickListener  = clickListener;
        setOrientation(LinearLayout.HORIZONTAL);


        leftCell = new InnerCell(getContext());
        leftCell.initUI(isColorMode, mTitleTypeface, mTitleSize, mVAlign, mHAlign, borderColor, showIcon, showTitle, isRtl);
        // Width 0 with weight 1 on both tiles splits the width left after padding and spacer
        // equally. For a 320 px row with spacing 10, side padding takes 20 and the spacer 10,
        // leaving 290, so each tile gets 145.
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
        leftCell.setLayoutParams(llp);
        addView(leftCell);

        View space = new View(getContext());
        LinearLayout.LayoutParams llp2 = new LinearLayout.LayoutParams(mCellSpacing, LayoutParams.MATCH_PARENT);
        space.setLayoutParams(llp2);
        addView(space);

        rightCell = new InnerCell(getContext());
        rightCell.initUI(isColorMode, mTitleTypeface, mTitleSize, mVAlign, mHAlign, borderColor, showIcon, showTitle, isRtl);
        LinearLayout.LayoutParams llp3 = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
        rightCell.setLayoutParams(llp3);
        addView(rightCell);

        setBackgroundColor(Color.TRANSPARENT);

        // Half spacing above and below adds up between stacked rows. With spacing 10, one row's 5
        // bottom plus the next row's 5 top give 10, the same gap as between the two tiles.
        setPadding(mCellSpacing, mCellSpacing/2, mCellSpacing, mCellSpacing/2);

    }

    /**
     * In colour mode each tile's icon is described by a mask URL, a texture URL and a colour,
     * whereas refresh takes a single drawable URL per tile.
     */
    public void refreshColorMode(final String targetLeft, final String targetRight, String leftTitle, String rightTitle, int titleColorLeft, int titleColorRight, int colorAreaLeft, int colorAreaRight, float ratioColorLeft, float ratioColorRight, String leftIcon, String rightIcon, String textureIconLeft, String textureIconRight, int colorIconLeft, int colorIconRight) {

        leftCell.refreshColorMode(leftTitle, titleColorLeft, colorAreaLeft, ratioColorLeft, leftIcon, textureIconLeft, colorIconLeft);

        // A fresh listener is set on each refresh, so a recycled row reports the targets of its
        // current data.
        leftCell.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mClickListener.onClickItem(targetLeft);
            }
        });

        // Only the target decides whether the right tile shows. When it is null the tile is
        // INVISIBLE, which leaves its half of the row empty but still sized.
        if (targetRight == null) {
            rightCell.setVisibility(View.INVISIBLE);
        } else {
            rightCell.setVisibility(View.VISIBLE);
            rightCell.refreshColorMode(rightTitle, titleColorRight, colorAreaRight, ratioColorRight, rightIcon, textureIconRight, colorIconRight);
            rightCell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mClickListener.onClickItem(targetRight);
                }
            });
        }
    }

    public void refresh(final String targetLeft, final String targetRight, String leftTitle, String rightTitle, int titleColorLeft, int titleColorRight, int colorAreaLeft, int colorAreaRight, float ratioColorLeft, float ratioColorRight, String leftIcon, String rightIcon) {

        leftCell.refresh(leftTitle, titleColorLeft, colorAreaLeft, ratioColorLeft, leftIcon);

        leftCell.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mClickListener.onClickItem(targetLeft);
            }
        });

        if (targetRight == null) {
            rightCell.setVisibility(View.INVISIBLE);
        } else {
            rightCell.setVisibility(View.VISIBLE);
            rightCell.refresh(rightTitle, titleColorRight, colorAreaRight, ratioColorRight, rightIcon);
            rightCell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mClickListener.onClickItem(targetRight);
                }
            });
        }
    }

    /**
     * One tile: a title, an icon view and four border views from node_list_grid_cell. Its show
     * flags are fixed in initUI and gate what the refresh methods write.
     */
    public class InnerCell extends RelativeLayout {

        public ImageView mIcon;
        private TextView mTitle;
        private boolean mShowIcon;
        private boolean mShowTitle;

        public InnerCell(Context context) {
            super(context);
            LayoutInflater.from(context).inflate(R.layout.node_list_grid_cell, this, true);
        }


        public void initUI(boolean isColorMode, Typeface titleTypeface, int titleSize, VerticalAlign verticalAlign, HorizontalAlign horizontalAlign, int borderColor, boolean showIcon, boolean showTitle, boolean isRtl) {

            mTitle = (TextView)findViewById(R.id.node_list_grid_title);

            // Colour mode draws the generated icon in node_list_grid_icon; otherwise the picture
            // fills node_list_grid_cell_background. mIcon therefore points at different views in
            // the two modes.
            if (isColorMode) {
                mIcon = (ImageView)findViewById(R.id.node_list_grid_icon);
            } else {
                mIcon = (ImageView)findViewById(R.id.node_list_grid_cell_background);
            }

            mShowIcon = showIcon;
            mShowTitle = showTitle;

            mTitle.setTypeface(titleTypeface);
            mTitle.setTextSize(titleSize);

            // With no icon, the title alignment comes from the vertical and horizontal settings;
            // with an icon, it keeps the layout's gravity.
            if (!showIcon) {
                mIcon.setVisibility(View.GONE);
                mTitle.setGravity(getTitleAlign(verticalAlign, horizontalAlign));
            }

            // With no title the icon is centred vertically; addRule changes the existing params
            // object in place.
            if (!showTitle) {
                mTitle.setVisibility(View.GONE);
                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)mIcon.getLayoutParams();
                rlp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            }

            (findViewById(R.id.cell_border_top)).setBackgroundColor(borderColor);
            (findViewById(R.id.cell_border_left)).setBackgroundColor(borderColor);
            (findViewById(R.id.cell_border_right)).setBackgroundColor(borderColor);
            (findViewById(R.id.cell_border_bottom)).setBackgroundColor(borderColor);

        }

        public void refreshColorMode(String title, int titleColor, int colorArea, float ratioColor, String iconUrl, String textureUrl, int colorIcon) {
            // A tile with neither a title nor an icon URL is hidden but keeps its space. Otherwise
            // its background is colorArea with opacity derived from ratioColor by
            // UiUtils.addOpacity.
            if (title == null && iconUrl == null) {
                this.setVisibility(View.INVISIBLE);
            } else {
                this.setVisibility(View.VISIBLE);
                this.setBackgroundColor(UiUtils.addOpacity(colorArea, ratioColor));

                if (mShowTitle) {
                    mTitle.setTextColor(titleColor);
                    mTitle.setText(title);
                }

                // The icon is rebuilt on each call by UiUtils from the mask, the texture and
                // colorIcon.
                if (mShowIcon) {

                    Bitmap mask = DataManager.instance().getSettingsBitmap(iconUrl);
                    Bitmap texture = DataManager.instance().getSettingsBitmap(textureUrl);
                    Bitmap icon = UiUtils.createTexturedOrColoredBitmap(mask, texture, colorIcon);
                    mIcon.setImageBitmap(icon);

                }
            }

        }

        public void refresh(String title, int titleColor, int colorArea, float ratioColor, String iconPersoUrl) {
            if (title == null && iconPersoUrl == null) {
                this.setVisibility(View.INVISIBLE);
            } else {
                this.setVisibility(View.VISIBLE);
                this.setBackgroundColor(UiUtils.addOpacity(colorArea, ratioColor));

                if (mShowTitle) {
                    mTitle.setTextColor(titleColor);
                    mTitle.setText(title);
                }

                // The drawable is fetched by URL from DataManager's settings resources.
                if (mShowIcon) {
                    Drawable d = DataManager.instance().getSettingsDrawable(iconPersoUrl);
                    mIcon.setImageDrawable(d);
                }
            }

        }

        /**
         * Combines one vertical and one horizontal gravity flag. CENTER with RIGHT gives
         * CENTER_VERTICAL | RIGHT, and values not listed fall to BOTTOM and LEFT. A null enum
         * makes the switch throw NullPointerException.
         */
        private int getTitleAlign(VerticalAlign verticalAlign, HorizontalAlign horizontalAlign) {

            int textGravity = Gravity.BOTTOM;
            switch (verticalAlign) {
                case BOTTOM:
                default:
                    textGravity = Gravity.BOTTOM;
                    break;
                case CENTER:
                    textGravity = Gravity.CENTER_VERTICAL;
                    break;
                case TOP:
                    textGravity = Gravity.TOP;
                    break;
            }

            switch (horizontalAlign) {
                case CENTER:
                    textGravity |= Gravity.CENTER_HORIZONTAL;
                    break;
                case LEFT:
                default:
                    textGravity |= Gravity.LEFT;
                    break;
                case RIGHT:
                    textGravity |= Gravity.RIGHT;
                    break;
            }

            return textGravity;

        }
    }
}
