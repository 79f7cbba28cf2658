package com.obvizo.v2.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ListView;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.SettingsConstants;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;

/**
 * Helpers for colours, bitmaps, drawables and screen units.
 */
public final class UiUtils {

	private UiUtils() {
	}

	// ---- colours

	/**
	 * @param color an RGB colour; its own alpha is replaced
	 * @param opacity from 0 (transparent) to 1 (opaque); values above 1 are read as percentages
	 * (80 is 0.8)
	 * @return color with that alpha
	 */
	public static int addOpacity(int color, double opacity) {
		return (toAlpha(opacity) << 24) | (color & 0x00FFFFFF);
	}

	/**
	 * @return a copy of drawable drawn at that opacity (0 to 1), e.g. the pressed state of a
	 * button; drawable itself is left as it is
	 */
	public static Drawable addOpacity(Drawable drawable, double opacity) {
		if (drawable == null) {
			return null;
		}
		Drawable result;
		if (drawable instanceof BitmapDrawable) {
			// A new BitmapDrawable shares the bitmap's pixels but has its own alpha.
			result = new BitmapDrawable(GBApplication.getAppResources(), ((BitmapDrawable) drawable).getBitmap());
		}
		else if (drawable.getConstantState() != null) {
			// newDrawable gives a separate drawable and mutate() keeps setAlpha from reaching the
			// other drawables built from the same constant state.
			result = drawable.getConstantState().newDrawable().mutate();
		}
		else {
			result = drawable.mutate();
		}
		result.setAlpha(toAlpha(opacity));
		return result;
	}

	/**
	 * @param alpha from 0 (transparent) to 255 (unchanged)
	 * @return a copy of bitmap whose pixels' opacity is multiplied by alpha / 255
	 */
	public static Bitmap adjustOpacity(Bitmap bitmap, int alpha) {
		if (bitmap == null) {
			return null;
		}
		int a = Math.max(0, Math.min(255, alpha));
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			// Unsigned shift: with >> an alpha of 128 or more would come out negative. Integer
			// division truncates, e.g. alpha 200 with a = 128 gives 200 * 128 / 255 = 100.
			pixels[i] = ((((p >>> 24) * a) / 255) << 24) | (p & 0x00FFFFFF);
		}
		return newBitmap(pixels, w, h, bitmap);
	}

	/**
	 * @return the colour as a CSS value, e.g. "rgba(255, 0, 0, 0.5)"
	 */
	public static String colorForCss(int color) {
		// Alpha 128 gives 128 / 255 = 0.502.
		return String.format(Locale.US, "rgba(%d, %d, %d, %s)", Color.red(color), Color.green(color), Color.blue(color),
				formatAlpha(Color.alpha(color) / 255f));
	}

	/**
	 * @return the CSS border style of a separator type: "solid", "dashed" or "dotted"
	 */
	public static String borderTypeForCss(SettingsConstants.SeparatorType type) {
		if (type == SettingsConstants.SeparatorType.DASHED) {
			return "dashed";
		}
		if (type == SettingsConstants.SeparatorType.POINT) {
			return "dotted";
		}
		return "solid";
	}

	// ---- bitmaps

	/**
	 * @return a copy of the mask whose visible pixels are painted with color (the mask's alpha
	 * is kept, multiplied by the colour's)
	 */
	public static Bitmap createColoredBitmap(Bitmap mask, int color) {
		if (mask == null) {
			return null;
		}
		int w = mask.getWidth();
		int h = mask.getHeight();
		int[] pixels = new int[w * h];
		mask.getPixels(pixels, 0, w, 0, 0, w, h);
		// Unsigned shift, so colours with an alpha of 128 or more do not turn negative.
		int colorAlpha = color >>> 24;
		int rgb = color & 0x00FFFFFF;
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = ((((pixels[i] >>> 24) * colorAlpha) / 255) << 24) | rgb;
		}
		return newBitmap(pixels, w, h, mask);
	}

	/**
	 * @param texture image repeated over the shape of the mask; when null the mask is painted
	 * with color instead
	 * @return the textured or coloured copy of mask, null without a mask
	 */
	public static Bitmap createTexturedOrColoredBitmap(Bitmap mask, Bitmap texture, int color) {
		if (mask == null) {
			return null;
		}
		if (texture == null || texture.getWidth() == 0 || texture.getHeight() == 0) {
			return createColoredBitmap(mask, color);
		}
		int w = mask.getWidth();
		int h = mask.getHeight();
		int tw = texture.getWidth();
		int th = texture.getHeight();
		int[] pixels = new int[w * h];
		mask.getPixels(pixels, 0, w, 0, 0, w, h);
		int[] tex = new int[tw * th];
		texture.getPixels(tex, 0, tw, 0, 0, tw, th);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int i = y * w + x;
				// The texture is tiled with modulo, which is why zero-sized textures are sent to
				// createColoredBitmap above. The texture's colour replaces the mask's, and the two
				// alphas are multiplied.
				int t = tex[(y % th) * tw + (x % tw)];
				pixels[i] = ((((pixels[i] >>> 24) * (t >>> 24)) / 255) << 24) | (t & 0x00FFFFFF);
			}
		}
		return newBitmap(pixels, w, h, mask);
	}

	/**
	 * @param patch a nine-patch bitmap (decoded from a .9.png resource)
	 * @return the nine-patch painted with color, still stretchable; a plain bitmap drawable if
	 * patch carries no nine-patch data
	 */
	public static Drawable getNinePatchColored(Bitmap patch, int color) {
		if (patch == null) {
			return new ColorDrawable(color);
		}
		Resources res = GBApplication.getAppResources();
		Bitmap colored = createColoredBitmap(patch, color);
		byte[] chunk = patch.getNinePatchChunk();
		// A bitmap not decoded from a .9.png has no chunk. The coloured copy has the same size, so
		// the source's chunk still describes it.
		if (chunk != null && NinePatch.isNinePatchChunk(chunk)) {
			return new NinePatchDrawable(res, colored, chunk, ninePatchPadding(chunk), null);
		}
		return new BitmapDrawable(res, colored);
	}

	// ---- lists

	/**
	 * A line across the width of its bounds, plain, dashed or dotted, for list separators.
	 * Dashes need a software layer on the view that draws it.
	 */
	public static Drawable getListSeparator(Context context, SettingsConstants.SeparatorType type, int color) {
		// Without a context, the application's resources give the density.
		float density = ((context != null) ? context.getResources() : GBApplication.getAppResources()).getDisplayMetrics().density;
		return new SeparatorDrawable(type, color, density);
	}

	/**
	 * Puts a list view back to a neutral look before it is set up: no divider, selector,
	 * background or cache colour, and rows scrolling under its padding.
	 */
	public static void reinitListView(ListView listView) {
		if (listView == null) {
			return;
		}
		listView.setDivider(null);
		listView.setDividerHeight(0);
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setBackgroundColor(Color.TRANSPARENT);
		listView.setVerticalFadingEdgeEnabled(false);
		listView.setClipToPadding(false);
		listView.setPadding(0, 0, 0, 0);
	}

	// ---- screen

	/**
	 * @return the display size in pixels: x is the width, y the height
	 */
	public static Point getScreenDimensions(Context context) {
		Point size = new Point();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = (wm != null) ? wm.getDefaultDisplay() : null;
		if (display != null) {
			display.getSize(size);
		}
		// When the display gives no usable size, the metrics of the context's resources are used
		// instead.
		if (size.x <= 0 || size.y <= 0) {
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			size.set(metrics.widthPixels, metrics.heightPixels);
		}
		return size;
	}

	/**
	 * @return dp converted to whole pixels for the screen of context
	 */
	public static int convertDpToPixel(float dp, Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		// At density 1.5, 10 dp gives 15 px; 3 dp gives 4.5, rounded to 5.
		return Math.round(dp * density);
	}

	/**
	 * @return px converted to dp for the screen of context
	 */
	public static float convertPixelsToDp(float px, Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		return px / density;
	}

	// ---- helpers

	/**
	 * A mutable ARGB_8888 bitmap of those pixels, at the density of model.
	 */
	private static Bitmap newBitmap(int[] pixels, int w, int h, Bitmap model) {
		Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		result.setPixels(pixels, 0, w, 0, 0, w, h);
		// Keeping the source's density makes the copy be scaled on screen like the source.
		result.setDensity(model.getDensity());
		return result;
	}

	/**
	 * The content padding written in a compiled nine-patch chunk: after 4 count bytes and 2
	 * offsets come left, right, top and bottom as little-endian 32-bit integers.
	 */
	private static Rect ninePatchPadding(byte[] chunk) {
		Rect padding = new Rect();
		// 28 bytes is the 12-byte header plus four 4-byte integers; a shorter chunk leaves the
		// padding at zero.
		if (chunk.length >= 28) {
			ByteBuffer buffer = ByteBuffer.wrap(chunk).order(ByteOrder.LITTLE_ENDIAN);
			padding.left = buffer.getInt(12);
			padding.right = buffer.getInt(16);
			padding.top = buffer.getInt(20);
			padding.bottom = buffer.getInt(24);
		}
		return padding;
	}

	private static int toAlpha(double opacity) {
		// Anything above 1 is taken as a percentage, e.g. 80 gives 0.8, that is alpha 204; 1.5
		// gives 0.015, that is alpha 4. Exactly 1 stays opaque.
		double o = (opacity > 1d) ? opacity / 100d : opacity;
		o = Math.max(0d, Math.min(1d, o));
		return (int) Math.round(o * 255d);
	}

	private static String formatAlpha(float alpha) {
		String s = String.format(Locale.US, "%.3f", alpha);
		// "0.500" -> "0.5", "1.000" -> "1"
		s = s.replaceAll("0+$", "");
		// A transparent colour gives "0.000", then "0.", then "0".
		return s.endsWith(".") ? s.substring(0, s.length() - 1) : s;
	}

	/**
	 * Draws the separator line centred vertically in its bounds, as thick as the bounds (at
	 * least one pixel).
	 */
	private static class SeparatorDrawable extends Drawable {
		private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final SettingsConstants.SeparatorType mType;
		private final float mDensity;

		SeparatorDrawable(SettingsConstants.SeparatorType type, int color, float density) {
			mType = (type == null) ? SettingsConstants.SeparatorType.PLAIN : type;
			mDensity = density;
			mPaint.setColor(color);
			mPaint.setStyle(Paint.Style.STROKE);
		}

		@Override
		public void draw(Canvas canvas) {
			Rect b = getBounds();
			if (b.isEmpty()) {
				return;
			}
			// The stroke is as thick as the bounds are high, so a 2 px high drawable draws a 2 px
			// line.
			float thickness = Math.max(1f, b.height());
			mPaint.setStrokeWidth(thickness);
			if (mType == SettingsConstants.SeparatorType.DASHED) {
				// Dashes of 4 dp are followed by gaps of 3 dp. For POINT, the dots are as long as
				// the line is thick, with equal gaps.
				mPaint.setPathEffect(new DashPathEffect(new float[] { 4 * mDensity, 3 * mDensity }, 0));
			}
			else if (mType == SettingsConstants.SeparatorType.POINT) {
				mPaint.setPathEffect(new DashPathEffect(new float[] { thickness, thickness }, 0));
			}
			else {
				mPaint.setPathEffect(null);
			}
			// A stroke is centred on its path, so the line is drawn through the middle of the
			// bounds to fill them.
			float y = b.top + b.height() / 2f;
			canvas.drawLine(b.left, y, b.right, y, mPaint);
		}

		@Override
		public void setAlpha(int alpha) {
			mPaint.setAlpha(alpha);
			invalidateSelf();
		}

		@Override
		public void setColorFilter(ColorFilter colorFilter) {
			mPaint.setColorFilter(colorFilter);
			invalidateSelf();
		}

		@Override
		public int getOpacity() {
			// Only the line is painted; the rest of the bounds stays transparent.
			return PixelFormat.TRANSLUCENT;
		}
	}
}
