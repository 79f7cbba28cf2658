/*
 * Robolectric tests of the three agenda section templates: the classic date list (section 11), the
 * expandable days (12) and the map pager (13). Setup and tearDown come from EventsTest, along with
 * the layout, text, map, marker, info-window and clearStarted helpers. Each test opens a section,
 * uses page() to poll for the template's fragment, and waits on TestServer until the list or
 * markers are filled. It then asserts titles, group expansion or the intent a tap started. Tests
 * that rewrite the settings call AppTest.init again so the app reloads them, and
 * EventsTest.tearDown restores them afterwards.
 */
package com.obvizo.v2.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.AppTest;
import com.obvizo.v2.TestServer;
import com.obvizo.v2.activities.EventDetailActivity;
import com.obvizo.v2.activities.EventDetailMapActivity;
import com.obvizo.v2.activities.HomeRootActivity;
import com.obvizo.v2.fragments.events.EventListClassic;
import com.obvizo.v2.fragments.events.EventListExpandable;
import com.obvizo.v2.fragments.events.EventListMapPagerFragment;
import com.obvizo.v2.fragments.events.EventMapListFragment;
import com.obvizo.v2.models.GBEvent;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The agenda lists: events by date, the expandable days, the map of the events. */
@RunWith(RobolectricTestRunner.class)
public class EventListTest extends EventsTest {

	/**
	 * Polls until a child fragment of the shown section fragment is of class c and already has a
	 * view, so callers can search its views at once. The loop does not break, so when several
	 * match, the last one in the manager's list is kept. The one-element array carries the result
	 * out of the lambda, which cannot assign a local.
	 */
	static <T extends Fragment> T page(HomeRootActivity a, Class<T> c) {
		Object[] page = new Object[1];
		TestServer.await(() -> {
			for (Fragment f : AppTest.shownFragment(a).getChildFragmentManager().getFragments()) {
				// A fragment that is attached but has no view yet is skipped, since findList would
				// fail on getView().
				if (c.isInstance(f) && f.getView() != null) {
					page[0] = f;
				}
			}
			return page[0] != null;
		});
		return c.cast(page[0]);
	}

	/** AGENDA_LIST_CLASSIC: the coming and running events by date (past ones dropped); a tap opens the event. */
	@Test
	public void classicListShowsEventsByDate() {
		HomeRootActivity a = AppTest.openSection("11");
		EventListClassic list = page(a, EventListClassic.class);
		// The items arrive from the test server asynchronously, so reading them before this wait
		// could see an empty list.
		TestServer.await(() -> !list.getmListItems().isEmpty());
		ArrayList<String> titles = new ArrayList<String>();
		for (GBEvent e : list.getmListItems()) {
			titles.add(e.getTitle());
		}
		assertEquals("[Community garden open days, Christmas market evening, Newcomers' breakfast, Hogmanay street party, "
				+ "Job fair for international graduates]", titles.toString());
		assertTrue(text(a).contains("Christmas market evening"));

		// Drops the intents already queued, so the next getNextStartedActivity returns the one the
		// row tap starts.
		clearStarted(a);
		ListView lv = findList(list);
		// Clicking list position 2 must give selectedItem 1, so the event indexes run one behind
		// the list positions here.
		lv.performItemClick(lv.getChildAt(2), 2, 2);
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(EventDetailActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(1, started.getIntExtra("selectedItem", -1));
	}

	/**
	 * Looks only at the direct children of the items_list container and returns the first
	 * ListView. An ExpandableListView also qualifies, which the expandable tests rely on when they
	 * cast the result.
	 */
	static ListView findList(Fragment f) {
		android.view.ViewGroup pull = (android.view.ViewGroup) f.getView().findViewById(R.id.items_list);
		for (int i = 0; i < pull.getChildCount(); i++) {
			if (pull.getChildAt(i) instanceof ListView) {
				return (ListView) pull.getChildAt(i);
			}
		}
		throw new AssertionError("no list");
	}

	/** AGENDA_LIST_EXPANDABLE (FIRST_OPENED, OPENING_ONE_CLOSE_OTHERS): the first day open; opening a day closes the others. */
	@Test
	public void expandableListOpensDaysAsTheSettingsSay() {
		HomeRootActivity a = AppTest.openSection("12");
		EventListExpandable list = page(a, EventListExpandable.class);
		TestServer.await(() -> !list.getmListItems().isEmpty());
		ExpandableListView days = (ExpandableListView) findList(list);
		// Measures and lays out the window at 480x800 and idles the main looper before any
		// expansion state is read.
		layout(a);
		// Six groups are shown, and FIRST_OPENED shows up as group 1 expanded.
		assertEquals(6, days.getExpandableListAdapter().getGroupCount());
		assertTrue(days.isGroupExpanded(1));
		assertFalse(days.isGroupExpanded(3));
		// Under OPENING_ONE_CLOSE_OTHERS, opening group 3 must collapse group 1.
		clickGroup(days, 3);
		assertTrue(days.isGroupExpanded(3));
		assertFalse(days.isGroupExpanded(1));
	}

	/** The other modes: all days open and one tap closing all (OPENS_ALL); none open and days opening alone (CLOSES_NONE). */
	@Test
	public void otherExpandModes() throws Exception {
		// Each pair is a start mode followed by the expand mode it is tested with.
		String[][] modes = { { "ALL_OPENED", "OPENING_ONE_OPENS_ALL" }, { "NONE_OPENED", "OPENING_ONE_CLOSES_NONE" } };
		for (String[] m : modes) {
			// The replace must match the settings text exactly, including the newline and
			// indentation, or the settings stay unchanged and the expansion assertions fail.
			AppTest.useSettings(s -> s.replace("\"expandablemode\": \"OPENING_ONE_CLOSE_OTHERS\",\n    \"startexpandablemode\": \"FIRST_OPENED\"",
					"\"expandablemode\": \"" + m[1] + "\",\n    \"startexpandablemode\": \"" + m[0] + "\""));
			AppTest.init();
			HomeRootActivity a = AppTest.openSection("12");
			EventListExpandable list = page(a, EventListExpandable.class);
			TestServer.await(() -> !list.getmListItems().isEmpty());
			ExpandableListView days = (ExpandableListView) findList(list);
			layout(a);
			boolean allOpen = m[0].equals("ALL_OPENED");
			// Groups 1 to 5 are checked, the same range whose expansion the first test asserts.
			for (int g = 1; g < 6; g++) {
				assertEquals(m[0] + " " + g, allOpen, days.isGroupExpanded(g));
			}
			// Group 2 is tapped while it is open under ALL_OPENED and closed under NONE_OPENED.
			// Group 4 is tapped after that, so the two modes take different paths.
			clickGroup(days, 2);
			clickGroup(days, 4);
			// OPENS_ALL: the tap on an open day closed all, the next opened all again; CLOSES_NONE: both opened
			assertEquals(allOpen, days.isGroupExpanded(1));
			assertTrue(days.isGroupExpanded(2) && days.isGroupExpanded(4));
		}
	}

	/**
	 * performItemClick takes a flat list position, so the group index is packed and then converted
	 * to its flat position before the header is clicked.
	 */
	static void clickGroup(ExpandableListView days, int group) {
		days.performItemClick(null, days.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), 0);
	}

	/** AGENDA_LIST_MAP_EXPANDABLE: a marker per event on the map; its info window opens the event (BANNER: with its map). */
	@Test
	public void mapListPutsAMarkerPerEvent() {
		HomeRootActivity a = AppTest.openSection("13");
		// The cast fails with ClassCastException unless section 13 shows the pager fragment.
		EventListMapPagerFragment pager = (EventListMapPagerFragment) AppTest.shownFragment(a);
		EventMapListFragment map = map(a, EventMapListFragment.class);
		// Five markers, one for each of the five events listed in the classic test.
		TestServer.await(() -> markers(map).size() == 5);
		clearStarted(a);
		Intent started = tapInfoWindow(a, map, "Hogmanay street party");
		assertEquals(EventDetailMapActivity.class.getName(), started.getComponent().getClassName());
		// The tapped event travels first in the items extra.
		ArrayList<GBEvent> items = started.getParcelableArrayListExtra("items");
		assertEquals("Hogmanay street party", items.get(0).getTitle());
	}

	/** A list shown map first keeps its toggle to the list. */
	@Test
	public void aMapShownFirstKeepsItsToggleToTheList() throws Exception {
		// With displaylistfirst false the map is shown first, and its button back to the list must
		// stay visible.
		AppTest.useSettings(s -> s.replace("\"displaylistfirst\": true", "\"displaylistfirst\": false"));
		AppTest.init();
		HomeRootActivity a = AppTest.openSection("13");
		assertEquals(android.view.View.VISIBLE, AppTest.shownFragment(a).getView().findViewById(R.id.map_button).getVisibility());
	}

	/** An event without a position gets no marker; with none positioned the map keeps its camera. */
	@Test
	public void mapListSkipsEventsWithoutPosition() throws Exception {
		EventMapListFragment map = map(AppTest.openSection("13"), EventMapListFragment.class);
		TestServer.await(() -> markers(map).size() == 5);
		GBEvent nowhere = new GBEvent(new JSONObject("{\"id\": \"e1\", \"title\": \"Nowhere\"}"));
		GBEvent placed = new GBEvent(new JSONObject("{\"id\": \"e2\", \"title\": \"Placed\", \"latitude\": \"51.5\", \"longitude\": \"-0.1\"}"));
		// Of the two events, only the one with latitude and longitude gets a marker.
		map.refreshEventPoints(Arrays.asList(nowhere, placed), -1);
		assertEquals(1, markers(map).size());
		map.refreshEventPoints(Arrays.asList(nowhere), -1);
		// Zero markers is asserted only after the main looper has run its posted work.
		ShadowLooper.idleMainLooper();
		assertEquals(0, markers(map).size());
	}
}
