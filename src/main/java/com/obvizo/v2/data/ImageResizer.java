package com.obvizo.v2.data;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obvizo.v2.utils.GBLog;

/**
 * Decodes images scaled down by a power of two close to a requested size, to save memory.
 * A requested width or height of -1 (or 0) puts no limit on that side; both at -1 decode the
 * image at full size.
 */
public final class ImageResizer {
	private static final String TAG = ImageResizer.class.getSimpleName();

	private ImageResizer() {
	}

	/**
	 * @return the decoded bitmap, at least reqWidth x reqHeight when the image is that large,
	 * or null when the file is missing or not an image
	 */
	public static Bitmap decodeSampledBitmapFromFile(String filename, int reqWidth, int reqHeight) {
		Bitmap result = null;
		if (filename != null) {
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The first pass reads only the size into outWidth and outHeight and allocates no
				// pixels.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(filename, options);
				options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
				// This must be reset, or the second decode would again return no bitmap.
				options.inJustDecodeBounds = false;
				result = BitmapFactory.decodeFile(filename, options);
			}
			catch (OutOfMemoryError e) {
				GBLog.e(TAG, "Not enough memory to decode " + filename);
			}
		}
		return result;
	}

	/**
	 * Same as decodeSampledBitmapFromFile for a drawable resource (nine-patch chunks are kept).
	 */
	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
		Bitmap result = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(res, resId, options);
			options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
			options.inJustDecodeBounds = false;
			result = BitmapFactory.decodeResource(res, resId, options);
		}
		catch (OutOfMemoryError e) {
			GBLog.e(TAG, "Not enough memory to decode resource " + resId);
		}
		return result;
	}

	/**
	 * The largest power of two that keeps both decoded sides at least as large as requested.
	 * For example a 2000x1000 image asked at 400x300 is decoded at 1/2 (1000x500): 1/4 would give
	 * 250 rows, fewer than 300.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		int width = options.outWidth;
		int height = options.outHeight;
		boolean limitWidth = reqWidth > 0;
		boolean limitHeight = reqHeight > 0;

		// When the size could not be read (a missing file or not an image), the sample size stays
		// 1 and the real decode returns null.
		if ((limitWidth || limitHeight) && width > 0 && height > 0) {
			// A side with no limit does not stop the loop. For example, 2000x1000 asked at 400 x
			// -1 gives 4 (500x250), because 1/8 would leave 250 columns.
			while ((!limitWidth || (width / (inSampleSize * 2)) >= reqWidth)
					&& (!limitHeight || (height / (inSampleSize * 2)) >= reqHeight)) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}
}
