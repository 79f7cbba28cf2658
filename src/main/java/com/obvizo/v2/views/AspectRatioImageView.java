package com.obvizo.v2.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView as wide as its parent allows whose height follows from its width: 16/9 when set so
 * (setIs169), else the ratio of the image shown (square until there is one).
 */
public class AspectRatioImageView extends ImageView {

	private boolean mIs169 = false;

	public AspectRatioImageView(Context context) {
		super(context);
	}

	public AspectRatioImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * @param pIs169 true: the height is 9/16 of the width whatever the image
	 */
	public void setIs169(boolean pIs169) {
		mIs169 = pIs169;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width is the size the parent offers, whatever its spec mode; the height spec is not
		// consulted, as the height always follows from the width.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height;
		Drawable d = getDrawable();
		if (mIs169) {
			// Multiplying before dividing keeps precision: a width of 1080 gives 1080 * 9 / 16 =
			// 607 (607.5 rounded down).
			height = width * 9 / 16;
		} else if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			// Multiplying first, then dividing, keeps the ratio exact in integers: a 400x300 image
			// at width 1080 gives 1080 * 300 / 400 = 810.
			height = width * d.getIntrinsicHeight() / d.getIntrinsicWidth();
		} else {
			height = width;
		}
		setMeasuredDimension(width, height);
	}
}
