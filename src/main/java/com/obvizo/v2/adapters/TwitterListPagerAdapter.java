package com.obvizo.v2.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.View;

import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SoonAvailableFragment;
import com.obvizo.v2.fragments.twitter.TwitterListNewPhoto;
import com.obvizo.v2.utils.GBLog;

import java.lang.ref.WeakReference;

/**
 * Pages of a Twitter section: one tweet list per enabled subsection, or a single one (subsection
 * -1) when subsections are off. Every Twitter list template is shown by TwitterListNewPhoto (the
 * account's cover over the tweets); its adapter picks the rows of the template.
 */
public class TwitterListPagerAdapter extends FragmentStatePagerAdapter {

	private static final String TAG = TwitterListPagerAdapter.class.getSimpleName();

	/** Pages by subsection index, rebuilt when collected. */
	private final SparseArray<WeakReference<Fragment>> mFragList = new SparseArray<WeakReference<Fragment>>();
	private final String mSectionId;
	private final SettingsConstants.TemplateType mTemplateType;
	private final boolean mHasSubsections;
	private final int mCount;

	public TwitterListPagerAdapter(FragmentManager fm, String pSectionId, View firstCell, View underNavbar, SettingsConstants.TemplateType pTemplate) {
		super(fm);
		mSectionId = pSectionId;
		// Made again by the system the pager fragment has no template: it comes from the settings.
		mTemplateType = pTemplate != null ? pTemplate : Settings.getGbsettingsSectionsTemplate(pSectionId);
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
		case TWITTER_LIST_CLASSIC:
		case TWITTER_LIST_PROFILE:
		case TWITTER_LIST_BANNER:
			return new TwitterListNewPhoto(mSectionId, pSubsectionIndex);
		default:
			GBLog.w(TAG, "No Twitter list for template " + mTemplateType + " of section " + mSectionId);
			return new SoonAvailableFragment(mSectionId);
		}
	}
}
