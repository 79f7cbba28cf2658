package com.obvizo.v2.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose content is clipped to a rectangle with rounded corners. The radius is in dp:
 * 1 leaves the image nearly square, half the view's size makes it round.
 */
public class RoundedImageView extends ImageView {

	private float mRadius;
	private final Path mClipPath = new Path();
	private final RectF mClipRect = new RectF();

	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * @param radius corner radius in dp; 0 or less draws the image unclipped
	 */
	public void setImageRadius(float radius) {
		// Stored in pixels, so onDraw needs no conversion; for example, 8 dp at density 2 becomes
		// 16 px.
		mRadius = radius * getResources().getDisplayMetrics().density;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mRadius <= 0 || getWidth() == 0 || getHeight() == 0) {
			super.onDraw(canvas);
			return;
		}
		mClipRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
		// Clamped to half the shorter side of the padded area. For 100x60 px with a radius of 80
		// px, 30 is used and the ends become half circles.
		float radius = Math.min(mRadius, Math.min(mClipRect.width(), mClipRect.height()) / 2f);
		mClipPath.reset();
		mClipPath.addRoundRect(mClipRect, radius, radius, Path.Direction.CW);
		// The save and restore limit the clip to this view's own drawing.
		int save = canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
