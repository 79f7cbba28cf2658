/*
 * Draws a row of page indicator dots over a tinted background for an article detail toolbar.
 * initUI reads the section's background color, opacity and dot colors, adds one circle per page to
 * the inflated pager_container, then calls setSelection with -1 so every dot starts in the off
 * color. Later setSelection calls recolor the dots so only the one at the given index uses the on
 * color. When all three colors are 0, the pager collapses to zero height and setSelection does
 * nothing.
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
import com.nineoldandroids.view.ViewHelper;

public class ArticleDetailToolbarUpViewPager extends RelativeLayout {

    /**
     * Layout inflated into this view by every constructor; initUI depends on its pager_background
     * and pager_container views.
     */
    private static int ID = R.layout.article_detail_toolbarup_pager;
    
    private ViewGroup mContainer;
    
    private int mOffColor;
    private int mOnColor;
    private int mBackgroundcolor;
    
    @SuppressLint("NewApi")
    public ArticleDetailToolbarUpViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(ID, this, true);
    }
    
    public ArticleDetailToolbarUpViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(ID, this, true);
    }
    
    public ArticleDetailToolbarUpViewPager(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(ID, this, true);
    }
    
    /**
     * Each call appends nbItems dots without removing earlier ones. Opacity is applied to the
     * background view only, so the dots keep full alpha.
     */
    public void initUI(Context context, String pSectionId, int nbItems) {
        View background = findViewById(R.id.pager_background);

        mBackgroundcolor = Settings.getGbsettingsSectionDetailToolbarPagerBackgroundcolor(pSectionId);
        float backgroundOpacity = Settings.getGbsettingsSectionDetailToolbarOpacity(pSectionId);
        background.setBackgroundColor(mBackgroundcolor);
        ViewHelper.setAlpha(background, backgroundOpacity);
        
        mContainer = (LinearLayout)findViewById(R.id.pager_container);
        
        mOffColor = Settings.getGbsettingsSectionDetailToolbarPagerOffcolor(pSectionId);
        mOnColor = Settings.getGbsettingsSectionDetailToolbarPagerOncolor(pSectionId);
        
        for (int i = 0; i < nbItems; i++) {
            // Each dot is a diameter-sized square holding an oval, with a right margin of the
            // spacing dimension, including the last dot.
            int diameter = context.getResources().getDimensionPixelOffset(R.dimen.article_detail_pager_diameter);
            int space = context.getResources().getDimensionPixelOffset(R.dimen.article_detail_pager_spacing);
            ShapeDrawable circle = new ShapeDrawable(new OvalShape());
            circle.setIntrinsicHeight(diameter);
            circle.setIntrinsicWidth(diameter);
            
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(diameter, diameter);
            lp.setMargins(0, 0, space, 0);
            
            ImageView iv = new ImageView(context);
            iv.setLayoutParams(lp);
            iv.setImageDrawable(circle);
            mContainer.addView(iv);
        }
        
        // Collapse the pager when no colors are configured
        if (hasToBeHidden()) {
            // The view must already have RelativeLayout layout params from its parent, or this
            // cast or the height write fails.
            LayoutParams params = (LayoutParams)getLayoutParams();
            params.height = 0;
            setLayoutParams(params);
        }
        
        setSelection(-1);
        
    }
    
    /**
     * The three fields are set only in initUI, so before it runs they are all 0 and this reports
     * true.
     */
    private boolean hasToBeHidden() {
        return mOffColor == 0 && mOnColor == 0 && mBackgroundcolor == 0;
    }
    
    /**
     * Any index outside 0 to childCount-1, such as the -1 used by initUI, leaves every dot off.
     * Every child of the container is cast to an ImageView holding a ShapeDrawable, so nothing
     * else may be added to it.
     */
    public void setSelection(int pageIndex) {
        if (!hasToBeHidden()) {
            for (int i = 0; i < mContainer.getChildCount(); i++) {
                ImageView iv = (ImageView)mContainer.getChildAt(i);
                ShapeDrawable circle = (ShapeDrawable)iv.getDrawable();
                int dotColor = (i == pageIndex ? mOnColor : mOffColor);
                circle.getPaint().setColor(dotColor);
                // Changing the paint color does not trigger a redraw by itself, so the view is
                // invalidated.
                iv.invalidate();
            }
        }
    }

}
