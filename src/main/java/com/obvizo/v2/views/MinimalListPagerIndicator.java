/*
 * Shows a row of dots, one per page, with the selected dot in the on colour and the rest in the
 * off colour. refreshUI must run first: it sets the background, reads both colours and their
 * opacities from Settings, rebuilds the dots and clears the selection. setSelection then recolours
 * the existing dots in place, relying on the mContainer that refreshUI stored.
 */
package com.obvizo.v2.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.utils.UiUtils;
import com.nineoldandroids.view.ViewHelper;

/**
 * This view shows one dot per page, highlighting the selected one
 */
public class MinimalListPagerIndicator extends RelativeLayout {

    /**
     * Layout that every constructor inflates into this view.
     */
    private static int ID = R.layout.article_detail_toolbarup_pager; 
    
    private ViewGroup mContainer;
    private int mOffColor;
    private int mOnColor;

    
    @SuppressLint("NewApi")
    public MinimalListPagerIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(ID, this, true);
    }

    public MinimalListPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(ID, this, true);
    }

    public MinimalListPagerIndicator(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(ID, this, true);
    }


    /**
     * Refresh the view background, color and content
     * @param pContext
     * @param pSectionId
     * @param nbItems
     */
    public void refreshUI(Context pContext, String pSectionId, int nbItems) {
        View background = findViewById(R.id.pager_background);
        int backgroundColor = Settings.getGbsettingsSectionsMinimalPagerBackgroundcolor(pSectionId);
        // Fixed at 1, so the background is always drawn fully opaque.
        float backgroundOpacity = 1;
        
        background.setBackgroundColor(backgroundColor);
        ViewHelper.setAlpha(background, backgroundOpacity);

        mContainer = (LinearLayout) findViewById(R.id.pager_container);
        // Set colors
        mOffColor = Settings.getGbsettingsSectionsMinimalPagerOffcolor(pSectionId);
        // The off colour is replaced by UiUtils.addOpacity's result for the section's off opacity;
        // the on colour below gets the same treatment.
        mOffColor = UiUtils.addOpacity(mOffColor, Settings.getGbsettingsSectionsMinimalPagerOffopacity(pSectionId));

        mOnColor = Settings.getGbsettingsSectionsMinimalPagerOncolor(pSectionId);
        mOnColor = UiUtils.addOpacity(mOnColor, Settings.getGbsettingsSectionsMinimalPagerOnopacity(pSectionId));
        
        // Create view
        mContainer.removeAllViews();
        if (pContext != null) {
            for (int i = 0; i < nbItems; i++) {
                // getDimensionPixelOffset truncates fractional pixels.
                int diameter = pContext.getResources().getDimensionPixelOffset(R.dimen.article_detail_pager_diameter);
                int space = pContext.getResources().getDimensionPixelOffset(R.dimen.article_detail_pager_spacing);
                ShapeDrawable circle = new ShapeDrawable(new OvalShape());
                circle.setIntrinsicHeight(diameter);
                circle.setIntrinsicWidth(diameter);
                
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(diameter, diameter);
                // The spacing goes on the right of every dot, including the last one.
                lp.setMargins(0, 0, space, 0);

                ImageView iv = new ImageView(pContext);
                iv.setLayoutParams(lp);
                iv.setImageDrawable(circle);
                mContainer.addView(iv);
            }
        }
        
        // -1 matches no index, so every dot starts in the off colour.
        setSelection(-1);
    }
    
    public void setSelection(int pageIndex) {
        for (int i = 0; i < mContainer.getChildCount(); i++) {
            ImageView iv = (ImageView) mContainer.getChildAt(i);
            ShapeDrawable circle = (ShapeDrawable) iv.getDrawable();
            // Example: with 3 dots and pageIndex 1, dot 1 gets mOnColor and dots 0 and 2 get
            // mOffColor; an index outside 0 to 2 leaves all dots off.
            int color = (i == pageIndex) ? mOnColor : mOffColor;
            circle.getPaint().setColor(color);
            // Changing the Paint colour does not redraw anything by itself, hence the invalidate.
            iv.invalidate();
        }
    }
}
