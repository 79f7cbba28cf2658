package com.obvizo.v2.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image as high as it is wide (the photos of the Instagram-like list): its width comes from its
 * parent, its height follows.
 */
public class SquareImageView extends ImageView {

	public SquareImageView(Context context) {
		super(context);
	}

	public SquareImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// super measures first so the width follows the parent's spec. The height spec is then
		// overridden: a width of 320 px gives 320x320.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		setMeasuredDimension(width, width);
	}
}
