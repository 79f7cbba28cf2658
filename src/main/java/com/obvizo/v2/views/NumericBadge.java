package com.obvizo.v2.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.obvizo.lifeinsideuk2.R;

/**
 * Count shown on a toolbar button (comments, likes): a small red pill in the corner of the
 * button (BADGE) or plain text under it (TEXT). Hidden while the count is unknown (negative) or,
 * for BADGE, zero.
 */
public class NumericBadge extends TextView {

	/** How the count is drawn. */
	public enum NumToolbarType {
		BADGE,
		TEXT
	}

	private NumToolbarType mType = NumToolbarType.BADGE;
	/**
	 * -1 is "unknown": hidden until a count is set.
	 */
	private int mNumber = -1;

	public NumericBadge(Context context) {
		super(context);
	}

	public NumericBadge(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NumericBadge(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * @param pNumber first count shown, -1 when not known yet
	 */
	public void initButtonUI(NumToolbarType pType, int pNumber) {
		mType = pType;
		setGravity(Gravity.CENTER);
		setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.numeric_badge_text_size));
		if (pType == NumToolbarType.BADGE) {
			GradientDrawable pill = new GradientDrawable();
			pill.setColor(Color.RED);
			// A radius of half the height gives round ends; with the minimum width equal to the
			// height, a one-digit count is a circle.
			pill.setCornerRadius(getResources().getDimension(R.dimen.numeric_badge_size) / 2);
			setBackgroundDrawable(pill);
			setTextColor(Color.WHITE);
			setMinWidth(getResources().getDimensionPixelSize(R.dimen.numeric_badge_size));
			int padding = getResources().getDimensionPixelSize(R.dimen.numeric_badge_padding);
			setPadding(padding, 0, padding, 0);
		}
		setNumber(pNumber);
	}

	public void setNumber(int pNumber) {
		// Kept even when hidden, so getNumber returns 0 or -1 as given.
		mNumber = pNumber;
		// BADGE hides 0 while TEXT shows "0"; a negative count hides both.
		boolean shown = (mType == NumToolbarType.BADGE) ? pNumber > 0 : pNumber >= 0;
		setText(shown ? String.valueOf(pNumber) : "");
		// GONE rather than INVISIBLE, so a hidden count takes no room.
		setVisibility(shown ? View.VISIBLE : View.GONE);
	}

	public int getNumber() {
		return mNumber;
	}
}
