package com.obvizo.v2.adapters;

import android.content.Context;

import com.obvizo.v2.fragments.events.EventListMapExpandable;

/**
 * Groups of AGENDA_LIST_MAP_EXPANDABLE, the list beside the events' map: the same day groups as
 * the expandable list (see EventsListExpandableAdapter), of the map list's events.
 */
public class EventsListMapExpandableAdapter extends EventsListExpandableAdapter {

	public EventsListMapExpandableAdapter(EventListMapExpandable pFragment, Context pContext, String pSectionId) {
		// The fragment's item list and first cell are read once, here, when the adapter is built.
		super(pContext, pSectionId, pFragment.getmListItems(), pFragment.mFirstCell);
	}
}
