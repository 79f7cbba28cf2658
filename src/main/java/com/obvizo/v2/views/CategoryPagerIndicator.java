package com.obvizo.v2.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.utils.UiUtils;

/**
 * Row of dots under the navbar, one per subsection page, the current one in the section's
 * selected category colour and the others faded. refreshUI must run before setSelection.
 */
public class CategoryPagerIndicator extends LinearLayout {

	private int mOnColor;
	private int mOffColor;
	private int mSelection = -1;

	public CategoryPagerIndicator(Context context) {
		super(context);
	}

	public CategoryPagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Builds pCount dots for the section; none is selected until setSelection.
	 */
	public void refreshUI(Context pContext, String pSectionId, int pCount) {
		removeAllViews();
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);

		mOnColor = Settings.getGbsettingsSectionsCategoriesCircleSelectedbackgroundcolor(pSectionId);
		// The dot colour falls back in turn to the circle title colour, then to opaque mid grey.
		if (mOnColor == 0) {
			mOnColor = Settings.getGbsettingsSectionsCategoriesCircleTitlefontColor(pSectionId);
		}
		if (mOnColor == 0) {
			mOnColor = 0xFF888888;
		}
		mOffColor = UiUtils.addOpacity(mOnColor, 0.3);

		int size = getResources().getDimensionPixelSize(R.dimen.category_pager_dot_size);
		int margin = getResources().getDimensionPixelSize(R.dimen.category_pager_dot_margin);
		for (int i = 0; i < pCount; i++) {
			View dot = new View(pContext);
			LayoutParams lp = new LayoutParams(size, size);
			// The margin goes on both sides of each dot, so two neighbouring dots are 2 * margin
			// apart.
			lp.leftMargin = margin;
			lp.rightMargin = margin;
			addView(dot, lp);
			paint(dot, false);
		}
		// The old dots are gone, so no selection survives a rebuild.
		mSelection = -1;
	}

	private void paint(View pDot, boolean pSelected) {
		GradientDrawable d = new GradientDrawable();
		d.setShape(GradientDrawable.OVAL);
		d.setColor(pSelected ? mOnColor : mOffColor);
		pDot.setBackgroundDrawable(d);
	}

	/**
	 * Marks the dot of the page at pIndex; an index out of range clears the marks.
	 */
	public void setSelection(int pIndex) {
		mSelection = pIndex;
		// Every dot is repainted, which clears the previous mark without tracking it; an index
		// matching no dot (e.g. -1) leaves all dots off.
		for (int i = 0; i < getChildCount(); i++) {
			paint(getChildAt(i), i == mSelection);
		}
	}
}
