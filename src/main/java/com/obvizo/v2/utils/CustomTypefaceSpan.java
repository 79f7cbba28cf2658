package com.obvizo.v2.utils;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * Span drawing its text with a Typeface object (a font downloaded with the settings), where
 * TypefaceSpan only takes a family name. A null typeface leaves the text's own font.
 */
public class CustomTypefaceSpan extends TypefaceSpan {

	private final Typeface mTypeface;

	/**
	 * @param family family name kept for TypefaceSpan, not used to draw
	 */
	public CustomTypefaceSpan(String family, Typeface pTypeface) {
		super(family);
		mTypeface = pTypeface;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		apply(ds);
	}

	@Override
	public void updateMeasureState(TextPaint paint) {
		apply(paint);
	}

	private void apply(Paint paint) {
		if (mTypeface == null) {
			return;
		}
		Typeface old = paint.getTypeface();
		// A paint without a typeface counts as normal style (0).
		int oldStyle = (old == null) ? 0 : old.getStyle();
		// Keeps bold or italic asked by the text when the new font has no such style.
		int fake = oldStyle & ~mTypeface.getStyle();
		if ((fake & Typeface.BOLD) != 0) {
			paint.setFakeBoldText(true);
		}
		if ((fake & Typeface.ITALIC) != 0) {
			// A negative skew leans the glyphs to the right.
			paint.setTextSkewX(-0.25f);
		}
		paint.setTypeface(mTypeface);
	}
}
