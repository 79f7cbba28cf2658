package com.obvizo.v2.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;

import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SoonAvailableFragment;
import com.obvizo.v2.fragments.events.EventListMapExpandable;
import com.obvizo.v2.fragments.events.EventListMapPagerFragment;
import com.obvizo.v2.utils.GBLog;

import java.lang.ref.WeakReference;

/**
 * Pages of an event section shown beside a map: one list per enabled subsection, or a single one
 * (subsection -1) when subsections are off. Each list gives its events to the listener, which
 * puts them on the map.
 */
public class EventListMapPagerAdapter extends FragmentStatePagerAdapter {

	private static final String TAG = EventListMapPagerAdapter.class.getSimpleName();

	/** Pages by subsection index, rebuilt when collected. */
	private final SparseArray<WeakReference<Fragment>> mFragList = new SparseArray<WeakReference<Fragment>>();
	private final String mSectionId;
	private final SettingsConstants.TemplateType mTemplateType;
	private final EventListMapPagerFragment.MapsListListener mListener;
	private final boolean mHasSubsections;
	private final int mCount;

	public EventListMapPagerAdapter(FragmentManager fm, String pSectionId, SettingsConstants.TemplateType pTemplate,
			EventListMapPagerFragment.MapsListListener pListener) {
		super(fm);
		mSectionId = pSectionId;
		mTemplateType = pTemplate;
		mListener = pListener;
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
		Fragment f;
		if (mTemplateType == SettingsConstants.TemplateType.AGENDA_LIST_MAP_EXPANDABLE) {
			f = new EventListMapExpandable(mSectionId, subsection, mListener);
		} else {
			GBLog.w(TAG, "No event list with map for template " + mTemplateType + " of section " + mSectionId);
			f = new SoonAvailableFragment(mSectionId);
		}
		mFragList.put(subsection, new WeakReference<Fragment>(f));
		return f;
	}
}
