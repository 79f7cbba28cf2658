package com.obvizo.v2.views.login;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;

/**
 * Backgrounds and the error animation of the login screens' buttons and fields, drawn from the
 * colours the settings give (no image resources).
 */
public final class LoginUtils {

	/** Corner radius of rounded backgrounds, in dp. */
	private static final float CORNER_RADIUS_DP = 4f;
	/** Border width of field backgrounds, in dp. */
	private static final float BORDER_WIDTH_DP = 1f;
	/** How long a field keeps its error look. */
	private static final long ERROR_DURATION_MS = 2500;
	private static final int ERROR_FILL_COLOR = Color.parseColor("#FDECEA");
	private static final int ERROR_BORDER_COLOR = Color.RED;

	private LoginUtils() {
	}

	/**
	 * Button background of the given colour (alpha included), darker while pressed.
	 *
	 * @param isRounded whether the corners are rounded
	 */
	public static Drawable createButtonBackgroundWithPressedState(Context context, int color, boolean isRounded) {
		StateListDrawable states = new StateListDrawable();
		// The pressed entry must come before the empty state set: StateListDrawable takes the
		// first entry that matches, and {} matches every state. Swapped, the pressed look would
		// never show.
		states.addState(new int[] { android.R.attr.state_pressed }, createShape(context, darken(color), Color.TRANSPARENT, isRounded));
		states.addState(new int[] {}, createShape(context, color, Color.TRANSPARENT, isRounded));
		return states;
	}

	/**
	 * Plain background: fillColor inside a one dp border of borderColor (used by the text fields).
	 */
	public static Drawable createButtonBackground(Context context, int fillColor, int borderColor, boolean isRounded) {
		return createShape(context, fillColor, borderColor, isRounded);
	}

	/**
	 * Shows that a field is wrong: it turns red and shakes, then gets back its normal background
	 * (fillColor, borderColor) after 2.5 seconds.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@SuppressWarnings("deprecation")
	public static void animateFieldError(final View field, final int fillColor, final int borderColor, final boolean isRounded) {
		final Context context = field.getContext();
		setBackground(field, createShape(context, ERROR_FILL_COLOR, ERROR_BORDER_COLOR, isRounded));

		// CycleInterpolator(4) turns the 0 to 8 dp move into a swing between -8 and +8 dp, four
		// times in 500 ms (one every 125 ms), ending back at 0.
		TranslateAnimation shake = new TranslateAnimation(0, UiUtils.convertDpToPixel(8, context), 0, 0);
		shake.setDuration(500);
		shake.setInterpolator(new CycleInterpolator(4));
		field.startAnimation(shake);

		// Posted on the main looper, so the background is restored on the UI thread. Nothing
		// cancels it: after a second error within 2.5 s, the first call's restore still runs at
		// its own time.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				setBackground(field, createShape(context, fillColor, borderColor, isRounded));
			}
		}, ERROR_DURATION_MS);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@SuppressWarnings("deprecation")
	private static void setBackground(View view, Drawable background) {
		// setBackground exists from API 16; older systems take setBackgroundDrawable, which is why
		// the deprecation warning is suppressed.
		if (Utils.hasJellyBean_API16()) {
			view.setBackground(background);
		} else {
			view.setBackgroundDrawable(background);
		}
	}

	/**
	 * A rectangle of fillColor; borderColor draws a border unless it is fully transparent.
	 */
	private static GradientDrawable createShape(Context context, int fillColor, int borderColor, boolean isRounded) {
		GradientDrawable shape = new GradientDrawable();
		shape.setShape(GradientDrawable.RECTANGLE);
		shape.setColor(fillColor);
		// A fully transparent border colour means no stroke at all; the pressed-state button
		// backgrounds pass Color.TRANSPARENT for this.
		if (Color.alpha(borderColor) != 0) {
			// At least one pixel, so the border still shows where 1 dp converts to 0 px.
			shape.setStroke(Math.max(1, UiUtils.convertDpToPixel(BORDER_WIDTH_DP, context)), borderColor);
		}
		if (isRounded) {
			shape.setCornerRadius(UiUtils.convertDpToPixel(CORNER_RADIUS_DP, context));
		}
		return shape;
	}

	/** The colour at 80% of its brightness, same alpha. */
	private static int darken(int color) {
		// Each colour channel is scaled and truncated, for example 200 becomes 160 and 255 becomes
		// 204. Alpha is kept as it is.
		return Color.argb(Color.alpha(color), (int) (Color.red(color) * 0.8f), (int) (Color.green(color) * 0.8f), (int) (Color.blue(color) * 0.8f));
	}
}
