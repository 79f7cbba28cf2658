package com.obvizo.v2.adapters;

import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SearchMulticatListFragment;

/**
 * Base of the video list adapters: the article lists' rows (first cell, search bar, then the
 * items' rows, with the section's list look) plus the overlay that the section puts on the
 * videos' thumbnails (play button, camera or duration).
 */
public abstract class VideosListAdapter extends ArticlesListAdapter {

	protected final SettingsConstants.VideoItem mVideoItem;

	public VideosListAdapter(SearchMulticatListFragment pFragment, String pSectionId) {
		super(pFragment, pSectionId);
		// This is read once and handed to every cell's initUI, so it is fixed for the adapter.
		mVideoItem = Settings.getGbsettingsSectionsVideoitem(pSectionId);
	}

	/**
	 * @param pRow row among the item rows
	 * @return the index of the video that a tap on the row opens, -1 for a row whose cells take
	 * their own taps (slideshow, grid)
	 */
	public int getItemIndexOfRow(int pRow) {
		// By default each row holds one video, so the row index is the item index. Adapters whose
		// rows are offset or hold several items override this.
		return pRow;
	}
}
