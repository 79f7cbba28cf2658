/*
 * Limits when the sliding pane takes over touches. While the pane is closed, it takes them only
 * from a thin strip at the left screen edge below a top band. While it is open, it takes them
 * right of mMenuWidth below that same band.
 */
package com.obvizo.v2.views;

import android.content.Context;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.obvizo.v2.utils.UiUtils;

public class CustomSlidingPaneLayout extends SlidingPaneLayout{
  /**
   * Raw screen x beyond which touches are intercepted while the pane is open; starts at -1.
   */
  int mMenuWidth = -1;
  /**
   * Width in pixels of the left-edge strip, derived from 20dp; yLimit is the top band height, from
   * 100dp.
   */
  int xLimit;
  int yLimit;
  
  public CustomSlidingPaneLayout(Context context) {
    super(context);
    xLimit = UiUtils.convertDpToPixel(20, context);
    yLimit = UiUtils.convertDpToPixel(100, context);
  }

  public CustomSlidingPaneLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    xLimit = UiUtils.convertDpToPixel(20, context);
    yLimit = UiUtils.convertDpToPixel(100, context);
  }

  public CustomSlidingPaneLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    xLimit = UiUtils.convertDpToPixel(20, context);
    yLimit = UiUtils.convertDpToPixel(100, context);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    boolean intercept = super.onInterceptTouchEvent(ev);
    // Raw coordinates are screen-relative. If xLimit is 40 and yLimit 200, a closed-pane touch at
    // (30, 500) is intercepted, while one at (30, 150) falls to the last branch and is refused.
    if ((ev.getRawX() < xLimit && !isOpen()) && ev.getRawY() > yLimit) {
      intercept = true;
    } else if (isOpen() && ev.getRawX() > mMenuWidth && ev.getRawY() > yLimit) {
      intercept = true;
    } else if (!isOpen()) {
      intercept = false;
    }
    return intercept;
  }

}
