/*
 * Supplies a view pager with one page fragment per subsection of an event section, or a single
 * page when subsections are disabled or their count is zero. createEventFragment builds each
 * page's fragment according to the section's template. Fragments are cached in a SparseArray of
 * weak references keyed by subsection index, so getItem reuses a fragment while it is still alive
 * and rebuilds it otherwise. Without subsections the single page is keyed and built with the index
 * -1.
 */
package com.obvizo.v2.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.View;

import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SoonAvailableFragment;
import com.obvizo.v2.fragments.events.EventListClassic;
import com.obvizo.v2.fragments.events.EventListExpandable;
import com.obvizo.v2.utils.GBLog;

import java.lang.ref.WeakReference;

public class EventListPagerAdapter extends FragmentStatePagerAdapter {
	
	private static final String TAG = EventListPagerAdapter.class.getSimpleName();
	
	/**
	 * Weak references let fragments the pager has released be garbage-collected, and a cleared
	 * entry is simply rebuilt on the next getItem.
	 */
	protected SparseArray<WeakReference<Fragment>> mFragList;
	
	private int mSubsectionsCount;
	
	private boolean hasSubsections = false;
	
	private SettingsConstants.TemplateType mTemplateType;
	
	private String mSectionId;

	public EventListPagerAdapter(FragmentManager fm, String pSectionId, View firstCell, View underNavbar, SettingsConstants.TemplateType template) {
		super(fm);
		
		mFragList = new SparseArray<WeakReference<Fragment>>();
		
		mTemplateType = template;
		mSectionId = pSectionId;
		
		// Example: subsections enabled with a count of 3 gives three pages. Subsections disabled,
		// or enabled with a count of 0, gives one page.
		mSubsectionsCount = Settings.getGbsettingsSectionsSubsectionsCount(pSectionId) != 0 && Settings.getGbsettingsSectionsSubsectionsEnabled(pSectionId)?Settings.getGbsettingsSectionsSubsectionsCount(pSectionId):1;
		// Uses the same condition as the page count, so this is true exactly when the page count
		// comes from the settings.
		hasSubsections = Settings.getGbsettingsSectionsSubsectionsEnabled(pSectionId) && Settings.getGbsettingsSectionsSubsectionsCount(pSectionId)!= 0;
	}

	@Override
	public int getCount() {
		return mSubsectionsCount;
	}

	@Override
	public Fragment getItem(int position) {
		int subsectionsLinkedValue = position;
		// With no subsections the count is 1, so only position 0 arrives here, and it maps to the
		// key and index -1.
		if(!hasSubsections)
			subsectionsLinkedValue = -1;

		Fragment f;
		// Both checks are needed: the key may be absent, or it may be present while its fragment
		// has already been collected.
		if(mFragList.get(subsectionsLinkedValue) != null && mFragList.get(subsectionsLinkedValue).get() != null)
		{
			f = mFragList.get(subsectionsLinkedValue).get();
		}
		else
		{
			f = createEventFragment(mSectionId, subsectionsLinkedValue, mTemplateType);
			
			mFragList.put(subsectionsLinkedValue, new WeakReference<Fragment>(f));
		}
		
		return f;
	}
	
	//FRAGMENT FACTORY
	private Fragment createEventFragment(String sectionId, int pSubsectionIndex, SettingsConstants.TemplateType template) {
		Fragment t;
		
		switch (template)
		{
		case AGENDA_LIST_EXPANDABLE:
			t = new EventListExpandable(sectionId, pSubsectionIndex);
			break;				
		case AGENDA_LIST_CLASSIC:
			t = new EventListClassic(sectionId, pSubsectionIndex);
			break;
		// Any template other than the two agenda lists gets a placeholder fragment and a warning,
		// and the subsection index is dropped.
		default:
			GBLog.w(TAG, "Cannot instanciate list template for section" + sectionId);
			t = new SoonAvailableFragment(sectionId);
			break;
		}
			
		
		return t;
	}
}
