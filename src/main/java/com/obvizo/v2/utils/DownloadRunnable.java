package com.obvizo.v2.utils;

import java.util.Comparator;

/**
 * A download task with a priority (its weight) and the url it fetches. Executors queue their
 * tasks in a PriorityBlockingQueue ordered by COMPARATOR.
 */
public abstract class DownloadRunnable implements Runnable {

	/**
	 * Orders any Runnable of the queue: higher weights run first. Other runnables, such as the
	 * FutureTask wrappers an executor may be given, count as weight 0.
	 */
	public static final Comparator<Runnable> COMPARATOR = new Comparator<Runnable>() {
		@Override
		public int compare(Runnable lhs, Runnable rhs) {
			// Arguments are swapped so higher weights come first: with weights 5 and 2, 5 is at
			// the head. Integer.compare avoids the overflow a subtraction could give for far-apart
			// weights.
			return Integer.compare(weightOf(rhs), weightOf(lhs));
		}
	};

	protected int mWeight;
	protected String mUrl;

	public DownloadRunnable(int weight, String url) {
		mWeight = weight;
		mUrl = url;
	}

	public String getUrl() {
		return mUrl;
	}

	private static int weightOf(Runnable r) {
		return (r instanceof DownloadRunnable) ? ((DownloadRunnable) r).mWeight : 0;
	}
}
