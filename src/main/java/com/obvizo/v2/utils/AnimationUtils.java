package com.obvizo.v2.utils;

import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * Small view animations shared by the forms.
 */
public final class AnimationUtils {

	private AnimationUtils() {
	}

	/** Shakes the view sideways (8 dp, four times in half a second) to show a wrong field. */
	public static void processErrorTranslateAnimationWithView(View view) {
		// CycleInterpolator(4) swings the offset four times between -8 and +8 dp over the 500 ms,
		// and the view ends back at 0.
		TranslateAnimation shake = new TranslateAnimation(0, UiUtils.convertDpToPixel(8, view.getContext()), 0, 0);
		shake.setDuration(500);
		shake.setInterpolator(new CycleInterpolator(4));
		view.startAnimation(shake);
	}
}
