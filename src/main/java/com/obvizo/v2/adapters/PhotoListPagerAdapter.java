package com.obvizo.v2.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.widget.ImageView;

import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SoonAvailableFragment;
import com.obvizo.v2.fragments.photos.PhotoListClassic;
import com.obvizo.v2.fragments.photos.PhotoListInstagram;
import com.obvizo.v2.fragments.photos.PhotoListPinterest;
import com.obvizo.v2.utils.GBLog;

import java.lang.ref.WeakReference;

/**
 * Pages of a photo section: one photo list of the section's list template per enabled
 * subsection, or a single one (subsection -1) when subsections are off.
 */
public class PhotoListPagerAdapter extends FragmentStatePagerAdapter {

	private static final String TAG = PhotoListPagerAdapter.class.getSimpleName();

	/** Pages by subsection index, made again when collected. */
	private final SparseArray<WeakReference<Fragment>> mFragList = new SparseArray<WeakReference<Fragment>>();
	private final String mSectionId;
	private final SettingsConstants.TemplateType mTemplateType;
	private final boolean mHasSubsections;
	private final int mCount;

	/**
	 * @param pFirstCell the pager's first cell and pUnderNavbar its mask under the navbar: the
	 * pages size their own from the pager (PullToRefreshLayout), so they are not kept
	 * @param pTemplate list template, null to read it from the settings (pager made again by the
	 * system)
	 */
	public PhotoListPagerAdapter(FragmentManager fm, String pSectionId, ImageView pFirstCell, ImageView pUnderNavbar,
			SettingsConstants.TemplateType pTemplate) {
		super(fm);
		mSectionId = pSectionId;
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
		case PHOTO_LIST_INSTAGRAM:
			return new PhotoListInstagram(mSectionId, pSubsectionIndex);
		case PHOTO_LIST_CLASSIC:
			return new PhotoListClassic(mSectionId, pSubsectionIndex);
		case PHOTO_LIST_PINTEREST:
			return new PhotoListPinterest(mSectionId, pSubsectionIndex);
		default:
			GBLog.w(TAG, "No photo list for template " + mTemplateType + " of section " + mSectionId);
			return new SoonAvailableFragment(mSectionId);
		}
	}
}
