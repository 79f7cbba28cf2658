package com.obvizo.v2.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SoonAvailableFragment;
import com.obvizo.v2.fragments.photos.PhotoListClassic;
import com.obvizo.v2.fragments.photos.PhotoListInstagram;
import com.obvizo.v2.fragments.photos.PhotoListPinterest;
import com.obvizo.v2.utils.GBLog;

/**
 * Pages of a photo section: one photo list of the section's list template per enabled
 * subsection, or a single one (subsection -1) when subsections are off.
 */
public class PhotoListPagerAdapter extends SubsectionsPagerAdapter {

	private static final String TAG = PhotoListPagerAdapter.class.getSimpleName();

	/**
	 * @param pFirstCell the pager's first cell and pUnderNavbar its mask under the navbar: the
	 * pages size their own from the pager (PullToRefreshLayout), so they are not kept
	 * @param pTemplate list template, null to read it from the settings (pager made again by the
	 * system)
	 */
	public PhotoListPagerAdapter(FragmentManager fm, String pSectionId, ImageView pFirstCell, ImageView pUnderNavbar,
			SettingsConstants.TemplateType pTemplate) {
		super(fm, pSectionId, pTemplate);
	}

	@Override
	protected Fragment createList(int pSubsectionIndex) {
		// mTemplateType comes from the base class: the given template, or the section's setting
		// when null.
		switch (mTemplateType) {
		case PHOTO_LIST_INSTAGRAM:
			return new PhotoListInstagram(mSectionId, pSubsectionIndex);
		case PHOTO_LIST_CLASSIC:
			return new PhotoListClassic(mSectionId, pSubsectionIndex);
		case PHOTO_LIST_PINTEREST:
			return new PhotoListPinterest(mSectionId, pSubsectionIndex);
		// Any other template still gets a page, a SoonAvailableFragment, so the pager never lacks
		// a fragment.
		default:
			GBLog.w(TAG, "No photo list for template " + mTemplateType + " of section " + mSectionId);
			return new SoonAvailableFragment(mSectionId);
		}
	}
}
