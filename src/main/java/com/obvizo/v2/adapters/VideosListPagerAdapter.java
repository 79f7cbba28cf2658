package com.obvizo.v2.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SoonAvailableFragment;
import com.obvizo.v2.fragments.video.VideoListFragment;
import com.obvizo.v2.utils.GBLog;

/**
 * Pages of a video section: one video list of the section's list template per enabled
 * subsection, or a single one (subsection -1) when subsections are off. The MINIMAL templates
 * have no list in this build and get a SoonAvailableFragment.
 */
public class VideosListPagerAdapter extends SubsectionsPagerAdapter {

	private static final String TAG = VideosListPagerAdapter.class.getSimpleName();

	public VideosListPagerAdapter(FragmentManager fm, String pSectionId, SettingsConstants.TemplateType pTemplate) {
		super(fm, pSectionId, pTemplate);
	}

	@Override
	protected Fragment createList(int pSubsectionIndex) {
		// These six templates share VideoListFragment. Any other template, the MINIMAL ones
		// included, is logged and gets a SoonAvailableFragment.
		switch (mTemplateType) {
		case VIDEO_LIST_CLASSIC:
		case VIDEO_LIST_CLASSIC_UNE:
		case VIDEO_LIST_UNEGRID:
		case VIDEO_LIST_GRID_CLASSIC:
		case VIDEO_LIST_SLIDESHOW:
		case VIDEO_LIST_VISUELS:
			return new VideoListFragment(mSectionId, pSubsectionIndex);
		default:
			GBLog.w(TAG, "No video list for template " + mTemplateType + " of section " + mSectionId);
			return new SoonAvailableFragment(mSectionId);
		}
	}
}
