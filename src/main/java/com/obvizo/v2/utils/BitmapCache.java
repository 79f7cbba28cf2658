package com.obvizo.v2.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Memory cache of decoded bitmaps, least recently used first out. The same image decoded at
 * two sizes is kept as two entries: keys are made of the name and the requested size.
 */
public class BitmapCache {
	private static final String TAG = BitmapCache.class.getSimpleName();

	private final LruCache<String, Bitmap> mMemoryCache;

	public BitmapCache(ImageCacheParams cacheParams) {
		int sizeInKb = cacheParams.getMemCacheSizeInKb();
		GBLog.d(TAG, "Memory cache size " + sizeInKb + " KB");
		// LruCache counts in the units sizeOf returns, so the maximum and sizeOf must both be in
		// kilobytes; mixing bytes and KB would put the limit off by a factor of 1024.
		mMemoryCache = new LruCache<String, Bitmap>(sizeInKb) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Size in kilobytes, at least 1 so that every entry counts
				return Math.max(1, bitmap.getByteCount() / 1024);
			}
		};
	}

	/**
	 * Keeps bitmap under name for the given requested size (-1 for none). Null names or bitmaps
	 * are ignored.
	 */
	public void addBitmapToCache(String name, Bitmap bitmap, int width, int height) {
		// A recycled bitmap can no longer be drawn, so one is never stored.
		if (name != null && bitmap != null && !bitmap.isRecycled()) {
			mMemoryCache.put(key(name, width, height), bitmap);
		}
	}

	/**
	 * @return the bitmap kept for name at that requested size, null if none
	 */
	public Bitmap getBitmapFromMemCache(String name, int width, int height) {
		Bitmap result = null;
		if (name != null) {
			result = mMemoryCache.get(key(name, width, height));
			// A bitmap recycled elsewhere after it was cached is dropped here rather than handed
			// out.
			if (result != null && result.isRecycled()) {
				mMemoryCache.remove(key(name, width, height));
				result = null;
			}
		}
		return result;
	}

	public void clearCache() {
		mMemoryCache.evictAll();
		GBLog.d(TAG, "Memory cache cleared");
	}

	private static String key(String name, int width, int height) {
		// Example: "a.png" asked at 100x80 gives "a.png#100x80", and with no size it gives
		// "a.png#-1x-1".
		return name + "#" + width + "x" + height;
	}

	/**
	 * Sizing of a BitmapCache.
	 */
	public static class ImageCacheParams {
		private static final float DEFAULT_PERCENT = 0.1f;

		private float mMemCacheSizePercent = DEFAULT_PERCENT;

		/**
		 * Sets the cache size as a share of the memory the app may use (Runtime.maxMemory()).
		 *
		 * @param percent between 0.01 and 0.8, for example 0.2f for a fifth
		 */
		public void setMemCacheSizePercent(float percent) {
			if (percent < 0.01f || percent > 0.8f) {
				throw new IllegalArgumentException("setMemCacheSizePercent - percent must be between 0.01 and 0.8 (inclusive)");
			}
			mMemCacheSizePercent = percent;
		}

		int getMemCacheSizeInKb() {
			// Example: 0.1 of a 256 MB heap gives 26214 KB. At least 1, because LruCache refuses a
			// maximum of 0 or less.
			return Math.max(1, Math.round(mMemCacheSizePercent * Runtime.getRuntime().maxMemory() / 1024));
		}
	}
}
