/*
 * A single-line, centred tab label whose text colour and background follow its selected state;
 * CircleBand creates one per subsection and calls initUI, which also fixes the width that
 * CircleBand later reads and may enlarge.
 */
package com.obvizo.v2.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvizo.lifeinsideuk2.R;

public class CircleBandItem extends TextView {
	private Drawable backgroundOn;
	private Drawable backgroundOff;

	@SuppressLint("NewApi")
	public CircleBandItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CircleBandItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleBandItem(Context context) {
		super(context);
	}

	public void initUI(final String title,  final Drawable backgroundOn, final Drawable backgroundOff,
			int titleColorOn, int titleColorOff, int titleSize, Typeface titleTypeface) {
		this.backgroundOn = copyOf(backgroundOn);
		this.backgroundOff = copyOf(backgroundOff);

		// Create the color state list
		int[] pressedState = {android.R.attr.state_pressed  };
		int[] selectedState = { android.R.attr.state_selected  };
		int[] defaultState = new int[0];
		// ColorStateList uses the first state set that matches, so pressed and selected both give
		// the on colour, and the empty default set must come last.
		int[] colors = {titleColorOn, titleColorOn, titleColorOff};
		ColorStateList csl = new ColorStateList(new int[][] {pressedState, selectedState, defaultState}, colors);
		setTextColor(csl);
		setText(title);
		setTypeface(titleTypeface);
		// The int is passed to setTextSize(float), which reads it in scaled pixels.
		setTextSize(titleSize);
		setLines(1);
		setGravity(Gravity.CENTER);

		Resources res = getResources();
		int padding = res.getDimensionPixelSize(R.dimen.common_padding);
		setPadding(padding, padding, padding, padding);

		int minWidth = res.getDimensionPixelSize(R.dimen.circlebanditem_minwidth);
		// The title is measured after the typeface and size are applied, so the paint reflects
		// them; for example, a 90 px title with 8 px padding gives 106, which is raised to the
		// minimum width if that is larger.
		int width = ((int)getPaint().measureText(title)) + padding * 2;
		if(width <= minWidth)
			width = minWidth;
		setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		 // The background is swapped on each draw from the selected state, so setSelected alone
		 // repaints it; each item holds its own copies of the drawables.
		 setBackgroundDrawable((isSelected()) ? backgroundOn : backgroundOff);
		 super.onDraw(canvas);
	}

	/**
	 * Returns a fresh mutable instance from the drawable's constant state, so state changes on one
	 * item's background do not reach other items; without a constant state the same instance is
	 * returned, and null stays null.
	 */
	private static Drawable copyOf(Drawable d) {
		if (d == null)
			return null;
		Drawable.ConstantState state = d.getConstantState();
		return (state != null) ? state.newDrawable().mutate() : d;
	}
}
