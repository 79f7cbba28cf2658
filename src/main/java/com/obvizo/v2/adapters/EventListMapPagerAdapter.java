package com.obvizo.v2.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SoonAvailableFragment;
import com.obvizo.v2.fragments.events.EventListMapExpandable;
import com.obvizo.v2.fragments.events.EventListMapPagerFragment;
import com.obvizo.v2.utils.GBLog;

/**
 * Pages of an event section shown beside a map: one list per enabled subsection, or a single one
 * (subsection -1) when subsections are off. Each list gives its events to the listener, which
 * puts them on the map.
 */
public class EventListMapPagerAdapter extends SubsectionsPagerAdapter {

	private static final String TAG = EventListMapPagerAdapter.class.getSimpleName();

	private final EventListMapPagerFragment.MapsListListener mListener;

	public EventListMapPagerAdapter(FragmentManager fm, String pSectionId, SettingsConstants.TemplateType pTemplate,
			EventListMapPagerFragment.MapsListListener pListener) {
		super(fm, pSectionId, pTemplate);
		// Given to each list this adapter creates.
		mListener = pListener;
	}

	@Override
	protected Fragment createList(int pSubsectionIndex) {
		// Only this template has a list beside a map. Any other template gets a placeholder page
		// after a warning in the log.
		if (mTemplateType == SettingsConstants.TemplateType.AGENDA_LIST_MAP_EXPANDABLE) {
			return new EventListMapExpandable(mSectionId, pSubsectionIndex, mListener);
		}
		GBLog.w(TAG, "No event list with map for template " + mTemplateType + " of section " + mSectionId);
		return new SoonAvailableFragment(mSectionId);
	}
}
