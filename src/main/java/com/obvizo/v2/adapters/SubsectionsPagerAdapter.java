package com.obvizo.v2.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;

import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

import java.lang.ref.WeakReference;

/**
 * Pages of a section: one list of the section's list template per enabled subsection, or a single
 * one (subsection -1) when subsections are off. Pages are kept by subsection index and made again
 * when collected.
 */
public abstract class SubsectionsPagerAdapter extends FragmentStatePagerAdapter {

	/**
	 * Weak references let a page be collected once the pager drops it. getItem then makes it
	 * again.
	 */
	private final SparseArray<WeakReference<Fragment>> mFragList = new SparseArray<WeakReference<Fragment>>();
	protected final String mSectionId;
	protected final SettingsConstants.TemplateType mTemplateType;
	private final boolean mHasSubsections;
	private final int mCount;

	/** @param pTemplate list template, null to read it from the settings (pager made again by the system) */
	protected SubsectionsPagerAdapter(FragmentManager fm, String pSectionId, SettingsConstants.TemplateType pTemplate) {
		super(fm);
		mSectionId = pSectionId;
		mTemplateType = (pTemplate != null) ? pTemplate : Settings.getGbsettingsSectionsTemplate(pSectionId);
		int subsections = Settings.getGbsettingsSectionsSubsectionsCount(pSectionId);
		// Subsections are used only when enabled and with a count other than 0. Otherwise there is
		// one page.
		mHasSubsections = Settings.getGbsettingsSectionsSubsectionsEnabled(pSectionId) && subsections != 0;
		mCount = mHasSubsections ? subsections : 1;
	}

	/** The list page of the subsection (-1: the whole section). */
	protected abstract Fragment createList(int pSubsectionIndex);

	@Override
	public int getCount() {
		return mCount;
	}

	@Override
	public Fragment getItem(int position) {
		// Without subsections, the single page is stored under -1, which SparseArray takes as an
		// ordinary key.
		int subsection = mHasSubsections ? position : -1;
		WeakReference<Fragment> ref = mFragList.get(subsection);
		// ref.get() is read twice. A page collected between the two reads would give null.
		if (ref != null && ref.get() != null) {
			return ref.get();
		}
		Fragment f = createList(subsection);
		mFragList.put(subsection, new WeakReference<Fragment>(f));
		return f;
	}
}
