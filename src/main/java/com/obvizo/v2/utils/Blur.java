package com.obvizo.v2.utils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs bitmaps in plain Java (no RenderScript), so any radius works on every device.
 * Each axis gets two passes of a running-average (box) filter of half the radius, which
 * together make a tent filter of the full radius, close to a Gaussian blur.
 */
public final class Blur {
	private static final String TAG = Blur.class.getSimpleName();

	private Blur() {
	}

	/**
	 * @param context unused, kept for callers that pass one
	 * @param sentBitmap the image, left untouched
	 * @param radius blur radius in pixels; below 1 the image is only copied
	 * @return a new ARGB_8888 bitmap, or null when sentBitmap is null or memory runs out
	 */
	public static Bitmap fastblur(Context context, Bitmap sentBitmap, int radius) {
		if (sentBitmap == null) {
			return null;
		}
		return fastblur(context, sentBitmap, radius, 0, 0, sentBitmap.getWidth(), sentBitmap.getHeight());
	}

	/**
	 * Blurs only the rectangle (x, y, width, height) of the image, clipped to its bounds; the
	 * rest of the returned copy is unchanged.
	 */
	public static Bitmap fastblur(Context context, Bitmap sentBitmap, int radius, int x, int y, int width, int height) {
		if (sentBitmap == null) {
			return null;
		}
		Bitmap bitmap = null;
		try {
			// Works on a mutable ARGB_8888 copy, so the caller's bitmap stays as it is and every
			// pixel is a 32-bit ARGB int.
			bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
			if (bitmap == null) {
				return null;
			}

			int left = Math.max(0, x);
			int top = Math.max(0, y);
			// Clips the rectangle to the image. A rectangle that is empty or lies fully outside
			// gives w or h of 0 or less, and the copy is then returned unblurred.
			int right = Math.min(bitmap.getWidth(), x + width);
			int bottom = Math.min(bitmap.getHeight(), y + height);
			int w = right - left;
			int h = bottom - top;

			if (radius >= 1 && w > 0 && h > 0) {
				int[] pixels = new int[w * h];
				bitmap.getPixels(pixels, 0, w, left, top, w, h);
				int[] buffer = new int[w * h];
				// Rounded up so radius 1 keeps a box radius of 1. Example: radius 5 gives box
				// radius 3, and two passes reach 6 pixels on each side.
				int boxRadius = (radius + 1) / 2;
				for (int pass = 0; pass < 2; pass++) {
					// The horizontal pass writes into buffer and the vertical pass writes back
					// into pixels, so after each round the result is in pixels again.
					boxBlur(pixels, buffer, w, h, boxRadius, true);
					boxBlur(buffer, pixels, w, h, boxRadius, false);
				}
				bitmap.setPixels(pixels, 0, w, left, top, w, h);
			}
		}
		catch (OutOfMemoryError e) {
			GBLog.e(TAG, "Not enough memory to blur a " + sentBitmap.getWidth() + "x" + sentBitmap.getHeight() + " image");
			bitmap = null;
		}
		return bitmap;
	}

	/**
	 * One running-average pass along rows (horizontal) or columns, edges repeated.
	 */
	private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
		int lines = horizontal ? h : w;
		int length = horizontal ? w : h;
		int step = horizontal ? 1 : w;
		// The window width; for example r = 3 averages 7 pixels.
		int div = 2 * r + 1;

		for (int line = 0; line < lines; line++) {
			int start = horizontal ? line * w : line;
			int sa = 0, sr = 0, sg = 0, sb = 0;
			// Window centred on the first pixel, edge pixels repeated
			for (int i = -r; i <= r; i++) {
				int p = in[start + clamp(i, length) * step];
				// >>> reads the alpha byte unsigned; >> would make it negative for alpha above
				// 127.
				sa += p >>> 24;
				sr += (p >> 16) & 0xFF;
				sg += (p >> 8) & 0xFF;
				sb += p & 0xFF;
			}
			for (int i = 0; i < length; i++) {
				// Each sum holds div values of at most 255, so every average stays within 0..255
				// and the channels never spill into each other.
				out[start + i * step] = ((sa / div) << 24) | ((sr / div) << 16) | ((sg / div) << 8) | (sb / div);
				// Slides the window one step: the pixel at i + r + 1 comes in and the one at i - r
				// goes out, both clamped so the edge pixels repeat.
				int pIn = in[start + clamp(i + r + 1, length) * step];
				int pOut = in[start + clamp(i - r, length) * step];
				sa += (pIn >>> 24) - (pOut >>> 24);
				sr += ((pIn >> 16) & 0xFF) - ((pOut >> 16) & 0xFF);
				sg += ((pIn >> 8) & 0xFF) - ((pOut >> 8) & 0xFF);
				sb += (pIn & 0xFF) - (pOut & 0xFF);
			}
		}
	}

	private static int clamp(int i, int length) {
		return i < 0 ? 0 : (i >= length ? length - 1 : i);
	}
}
