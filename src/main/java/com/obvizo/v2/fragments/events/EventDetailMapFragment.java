package com.obvizo.v2.fragments.events;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.models.GBEvent;

/**
 * Page of EventDetailMapActivity (AGENDA_DETAIL_BANNER): the event as EventDetailFragment shows
 * it, with its map as a banner over the whole width at the top instead of after the description.
 * The activity's navbar does not hide on scroll.
 */
public class EventDetailMapFragment extends EventDetailFragment {

	public EventDetailMapFragment() {
		super();
	}

	@SuppressLint("ValidFragment")
	public EventDetailMapFragment(String sectionId, GBEvent event, boolean hasAdView) {
		super(sectionId, event, hasAdView);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// The map's container, shown for an event with a position, has this page's hash code as id
		View map = v.findViewById(hashCode());
		// An event without a position has no map container, so the page stays as
		// EventDetailFragment lays it out.
		if (map != null) {
			LinearLayout root = (LinearLayout) v.findViewById(R.id.event_detail_root);
			// The map's title goes with it. The map goes back in at index 0, at full width and at
			// the banner's height.
			root.removeView(map);
			root.removeView(v.findViewById(R.id.event_map_title));
			root.addView(map, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					getResources().getDimensionPixelSize(R.dimen.event_detail_map_banner_height)));
		}
		return v;
	}

	/**
	 * The navbar of EventDetailMapActivity stays.
	 */
	@Override
	public void onScroll(int oldY, int newY) {
	}
}
