package com.obvizo.v2.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;

import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SoonAvailableFragment;
import com.obvizo.v2.fragments.video.VideoListFragment;
import com.obvizo.v2.utils.GBLog;

import java.lang.ref.WeakReference;

/**
 * Pages of a video section: one video list of the section's list template per enabled
 * subsection, or a single one (subsection -1) when subsections are off. The MINIMAL templates
 * have no list in this build and get a SoonAvailableFragment.
 */
public class VideosListPagerAdapter extends FragmentStatePagerAdapter {

	private static final String TAG = VideosListPagerAdapter.class.getSimpleName();

	/** Pages by subsection index, rebuilt when collected. */
	private final SparseArray<WeakReference<Fragment>> mFragList = new SparseArray<WeakReference<Fragment>>();
	private final String mSectionId;
	private final SettingsConstants.TemplateType mTemplateType;
	private final boolean mHasSubsections;
	private final int mCount;

	public VideosListPagerAdapter(FragmentManager fm, String pSectionId, SettingsConstants.TemplateType pTemplate) {
		super(fm);
		mSectionId = pSectionId;
		// A pager made again by the system has lost its template: the settings give it.
		mTemplateType = (pTemplate != null) ? pTemplate : Settings.getGbsettingsSectionsTemplate(pSectionId);
		int subsections = Settings.getGbsettingsSectionsSubsectionsCount(pSectionId);
		mHasSubsections = Settings.getGbsettingsSectionsSubsectionsEnabled(pSectionId) && subsections != 0;
		mCount = mHasSubsections ? subsections : 1;
	}

	@Override
	public int getCount() {
		return mCount;
	}

	@Override
	public Fragment getItem(int position) {
		int subsection = mHasSubsections ? position : -1;
		WeakReference<Fragment> ref = mFragList.get(subsection);
		if (ref != null && ref.get() != null) {
			return ref.get();
		}
		Fragment f = createList(subsection);
		mFragList.put(subsection, new WeakReference<Fragment>(f));
		return f;
	}

	private Fragment createList(int pSubsectionIndex) {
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
