/*
 * Tests the event detail screens. openEvent opens section 11, waits for its classic event list,
 * taps a row and follows the started activity, choosing the map activity class when the intent
 * names it. shownMap waits until the visible EventDetailFragment's map fragment, found by a tag
 * built from the fragment's hash code, has a view. Tests swap the detail template in the settings
 * and check the screen class, text, single marker and map position. Further tests recreate the
 * screen and check the directions intent built from the user's position.
 */
package com.obvizo.v2.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.AppTest;
import com.obvizo.v2.TestServer;
import com.obvizo.v2.activities.EventDetailActivity;
import com.obvizo.v2.activities.EventDetailMapActivity;
import com.obvizo.v2.activities.HomeRootActivity;
import com.obvizo.v2.activities.SharingManagerActivity;
import com.obvizo.v2.fragments.events.EventDetailFragment;
import com.obvizo.v2.fragments.events.EventListClassic;
import com.obvizo.v2.views.CommonToolbarItem;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The event detail templates: the event with its map, the directions from the user's position. */
@RunWith(RobolectricTestRunner.class)
public class EventDetailTest extends EventsTest {

	/** Taps the event at index of the Events section's list and starts the screen it asks for. */
	static Activity openEvent(int index) {
		HomeRootActivity a = AppTest.openSection("11");
		EventListClassic list = EventListTest.page(a, EventListClassic.class);
		TestServer.await(() -> !list.getmListItems().isEmpty());
		layout(a);
		// Drops intents started earlier, so the next one read is the tap's.
		clearStarted(a);
		ListView lv = EventListTest.findList(list);
		// Row index + 1 is tapped because the list's first child precedes the events; the same
		// number is passed as position and id.
		lv.performItemClick(lv.getChildAt(index + 1), index + 1, index + 1);
		Intent started = shadowOf(a).getNextStartedActivity();
		Class<? extends Activity> c = started.getComponent().getClassName().equals(EventDetailMapActivity.class.getName())
				? EventDetailMapActivity.class : EventDetailActivity.class;
		Activity d = AppTest.follow(started, c);
		// Waiting for the map ensures the page has built it before layout and before the caller's
		// checks.
		shownMap(d);
		layout(d);
		return d;
	}

	/** The map of the page on screen. */
	static EventDetailFragment.EventMapFragment shownMap(Activity d) {
		Object[] map = new Object[1];
		TestServer.await(() -> {
			for (Fragment f : ((FragmentActivity) d).getSupportFragmentManager().getFragments()) {
				if (f instanceof EventDetailFragment && f.getUserVisibleHint() && f.getView() != null) {
					// The map is looked up in the detail fragment's manager by the tag map
					// followed by that fragment's hash code; a later qualifying fragment
					// overwrites an earlier match.
					map[0] = f.getFragmentManager().findFragmentByTag("map" + f.hashCode());
				}
			}
			// A map fragment found without a view keeps the wait going.
			return map[0] != null && ((Fragment) map[0]).getView() != null;
		});
		return (EventDetailFragment.EventMapFragment) map[0];
	}

	/** CLASSIC and TOOLBARUP open EventDetailActivity, BANNER EventDetailMapActivity with the map on top; each shows the event and its marker; BANNER's toolbar shares it. */
	@Test
	public void eachTemplateShowsTheEventWithItsMap() throws Exception {
		String[][] cases = { { "AGENDA_DETAIL_CLASSIC", "EventDetailActivity" }, { "AGENDA_DETAIL_TOOLBARUP", "EventDetailActivity" },
				{ "AGENDA_DETAIL_BANNER", "EventDetailMapActivity" } };
		for (String[] c : cases) {
			// replaceFirst swaps only the first AGENDA_DETAIL_CLASSIC entry in the settings.
			AppTest.useSettings(s -> s.replaceFirst("\"AGENDA_DETAIL_CLASSIC\"", "\"" + c[0] + "\""));
			AppTest.init();
			Activity d = openEvent(1);
			assertEquals(c[0], c[1], d.getClass().getSimpleName());
			assertTrue(text(d).contains("Christmas market evening"));
			EventDetailFragment.EventMapFragment map = shownMap(d);
			// Markers appear only once the map is ready, hence the wait for exactly one.
			TestServer.await(() -> markers(map).size() == 1);
			assertEquals("Christmas market evening", markers(map).get(0).getContentDescription());
			// The map's view sits in a container whose parent is the page's LinearLayout, and the
			// map is on top when that container is its first child.
			LinearLayout root = (LinearLayout) ((ViewGroup) map.getView().getParent()).getParent();
			boolean mapOnTop = root.getChildAt(0) == map.getView().getParent();
			// Only the BANNER template must put the map first; the template name is the failure
			// message.
			assertEquals(c[0], c[0].endsWith("BANNER"), mapOnTop);
			if (d instanceof EventDetailMapActivity) {
				MapsTest.tapToolbar(d, CommonToolbarItem.ItemType.SHARE);
				assertEquals(SharingManagerActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
			}
		}
	}

	/** The event screen recreated, as on a rotation, shows the event's map again. */
	@Test
	public void theEventScreenIsRecreatedWithItsMap() {
		Activity d = openEvent(0);
		// A new controller on the same intent lets Robolectric drive recreate; the map must be
		// found both before and after it.
		org.robolectric.android.controller.ActivityController<? extends Activity> c = org.robolectric.Robolectric.buildActivity(d.getClass(), d.getIntent()).setup();
		shownMap(c.get());
		c.recreate();
		shownMap(c.get());
	}

	/** The directions button goes from the user's position (the map's) to the event. */
	@Test
	public void routeStartsFromTheUsersPosition() {
		// Sets the position that the map reports for the user.
		userAt(51.5, -0.12);
		Activity d = openEvent(1);
		Intent[] route = new Intent[1];
		// The click is repeated on each poll until an activity start is recorded.
		TestServer.await(() -> {
			d.findViewById(R.id.event_trip).performClick();
			return (route[0] = shadowOf(d).getNextStartedActivity()) != null;
		});
		assertEquals(Intent.ACTION_VIEW, route[0].getAction());
		// saddr is the user's position set above, and daddr is the event's coordinates with four
		// decimals.
		assertEquals("https://maps.google.com/maps?saddr=51.5,-0.12&daddr=51.5055,-0.1160", route[0].getDataString());
	}
}
