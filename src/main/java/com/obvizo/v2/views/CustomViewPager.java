package com.obvizo.v2.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Pager of the home menus (slate and grid pages). Its height may be left to its pages
 * (wrap_content): it is then the height of the tallest page.
 */
public class CustomViewPager extends ViewPager {

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The first pass also creates the pages around the current one
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// An exact height (fixed size or match_parent) is kept; only wrap_content and unspecified
		// heights are taken from the pages.
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			return;
		}
		int childWidthSpec = MeasureSpec.makeMeasureSpec(
				getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			// UNSPECIFIED lets each page report its natural height; only the pages currently
			// attached as children take part.
			getChildAt(i).measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			height = Math.max(height, getChildAt(i).getMeasuredHeight());
		}
		height += getPaddingTop() + getPaddingBottom();
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
			// Under AT_MOST the tallest page is cut to the room the parent gives.
			height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
		}
		// Second pass with the exact height, so the pager lays its pages at it.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}
}
