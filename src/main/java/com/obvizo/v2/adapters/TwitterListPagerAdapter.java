package com.obvizo.v2.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SoonAvailableFragment;
import com.obvizo.v2.fragments.twitter.TwitterListNewPhoto;
import com.obvizo.v2.utils.GBLog;

/**
 * Pages of a Twitter section: one tweet list per enabled subsection, or a single one (subsection
 * -1) when subsections are off. Every Twitter list template is shown by TwitterListNewPhoto (the
 * account's cover over the tweets); its adapter picks the rows of the template.
 */
public class TwitterListPagerAdapter extends SubsectionsPagerAdapter {

	private static final String TAG = TwitterListPagerAdapter.class.getSimpleName();

	public TwitterListPagerAdapter(FragmentManager fm, String pSectionId, View firstCell, View underNavbar, SettingsConstants.TemplateType pTemplate) {
		super(fm, pSectionId, pTemplate);
	}

	@Override
	protected Fragment createList(int pSubsectionIndex) {
		// All three templates use the same fragment. Any other template is logged and gets a
		// SoonAvailableFragment instead of failing.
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
