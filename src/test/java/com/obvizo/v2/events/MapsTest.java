/*
 * Robolectric tests of the places sections: section 14 (classic list, sorted by distance when the
 * user's position is known) and section 15 (grid in feed order). They also cover the search
 * results screen with its map, and a place's detail screen. The tests reuse EventsTest's position,
 * layout, map and marker helpers, and EventListTest.page and findList to reach each list. titles()
 * turns place lists into one comparable string. tapToolbar and collect walk the whole view tree to
 * click a toolbar item by its type.
 */
package com.obvizo.v2.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.AppTest;
import com.obvizo.v2.TestServer;
import com.obvizo.v2.activities.CommentListActivity;
import com.obvizo.v2.activities.HomeRootActivity;
import com.obvizo.v2.activities.MapsDetailClassicActivity;
import com.obvizo.v2.activities.SharingManagerActivity;
import com.obvizo.v2.fragments.SearchMulticatListFragment;
import com.obvizo.v2.fragments.map.MapsDetailFragment;
import com.obvizo.v2.fragments.map.MapsListClassic;
import com.obvizo.v2.fragments.map.MapsListGrid;
import com.obvizo.v2.fragments.map.PlacesMapFragment;
import com.obvizo.v2.fragments.search.ResultSearchListWithMap;
import com.obvizo.v2.models.GBMaps;
import com.obvizo.v2.views.CommonToolbarItem;
import com.obvizo.v2.views.cells.MapsListGridLeftCell;
import com.obvizo.v2.views.cells.MapsListGridRightCell;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The places sections: their lists and map, the search with map, a place's screen. */
@RunWith(RobolectricTestRunner.class)
public class MapsTest extends EventsTest {

	/**
	 * List.toString gives the "[a, b]" form that the expected strings are written in.
	 */
	static String titles(List<GBMaps> places) {
		List<String> t = new ArrayList<String>();
		for (GBMaps p : places) {
			t.add(p.getTitle());
		}
		return t.toString();
	}

	/** MAP_LIST_CLASSIC asks with the user's position: nearest place first, its distance shown; the map has their markers. */
	@Test
	public void classicListsPlacesByDistance() {
		// The position is simulated before the section opens, so the list request carries it, and
		// Hyde Park comes out nearest at 0.0 mi.
		userAt(51.5073, -0.1657);
		HomeRootActivity a = AppTest.openSection("14");
		MapsListClassic list = EventListTest.page(a, MapsListClassic.class);
		TestServer.await(() -> list.getmListItems().size() == 4);
		assertEquals("[Hyde Park, Dishoom Covent Garden, The Old Crown, British Museum]", titles(list.getmListItems()));
		String text = text(a);
		// screenText joins the views' texts with newlines, so a row reads title, distance,
		// address, then category.
		assertTrue(text, text.contains("Hyde Park\n0.0 mi\nLondon W2 2UH\nPARK"));
		PlacesMapFragment map = map(a, PlacesMapFragment.class);
		// One marker for each of the four places.
		TestServer.await(() -> markers(map).size() == 4);
		clearStarted(a);
		Intent started = tapInfoWindow(a, map, "British Museum");
		assertEquals(MapsDetailClassicActivity.class.getName(), started.getComponent().getClassName());
		// British Museum is fourth in the order asserted above, so selectedItem is its zero-based
		// index 3.
		assertEquals(3, started.getIntExtra("selectedItem", -1));
	}

	/** MAP_LIST_GRID: the places in the feed's order, pictures left and right by turns. */
	@Test
	public void gridListsPlacesLeftAndRight() {
		HomeRootActivity a = AppTest.openSection("15");
		MapsListGrid list = EventListTest.page(a, MapsListGrid.class);
		TestServer.await(() -> list.getmListItems().size() == 4);
		layout(a);
		// With no simulated position, the grid keeps the feed's order, unlike the classic list's
		// distance order.
		assertEquals("[The Old Crown, Dishoom Covent Garden, British Museum, Hyde Park]", titles(list.getmListItems()));
		ListView rows = EventListTest.findList(list);
		// Consecutive rows use the left cell class and then the right one, which is the
		// alternation the title describes.
		assertTrue(rows.getChildAt(1) instanceof MapsListGridLeftCell);
		assertTrue(rows.getChildAt(2) instanceof MapsListGridRightCell);
	}

	/** A search shows the places found on a map and in a list; a tap opens the place. */
	@Test
	public void searchShowsResultsWithMap() {
		HomeRootActivity a = AppTest.openSection("14");
		MapsListClassic list = EventListTest.page(a, MapsListClassic.class);
		TestServer.await(() -> list.getmListItems().size() == 4);
		EditText field = (EditText) list.mSearchLL.findViewById(R.id.search_edit);
		field.setText("museum");
		// Sending IME_ACTION_SEARCH to the field runs the search as the keyboard's search key
		// would.
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		TestServer.await(() -> AppTest.shownFragment(a) instanceof ResultSearchListWithMap);
		ListView rows = (ListView) AppTest.shownFragment(a).getView().findViewById(R.id.search_results);
		TestServer.await(() -> rows.getAdapter().getCount() == 1);
		assertTrue(text(a).contains("British Museum\nGreat Russell St"));
		// The results map is found by its tag in the results fragment's child manager, not through
		// the recursive map() helper.
		PlacesMapFragment map = (PlacesMapFragment) AppTest.shownFragment(a).getChildFragmentManager().findFragmentByTag("map");
		TestServer.await(() -> markers(map).size() == 1);
		clearStarted(a);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		Intent started = shadowOf(a).getNextStartedActivity();
		// The results screen passes the places under items_parcel, not under items as the event
		// map does.
		ArrayList<GBMaps> places = started.getParcelableArrayListExtra("items_parcel");
		assertEquals("[British Museum]", titles(places));
	}

	/** A place's screen: its texts and map; comments and share from the toolbar; directions from the user's position. */
	@Test
	public void placeScreenShowsMapAndToolbar() {
		// This position becomes the start of the directions URL asserted at the end.
		userAt(51.5, -0.12);
		HomeRootActivity a = AppTest.openSection("14");
		MapsListClassic list = EventListTest.page(a, MapsListClassic.class);
		TestServer.await(() -> list.getmListItems().size() == 4);
		layout(a);
		clearStarted(a);
		ListView rows = EventListTest.findList(list);
		// The detail then shows the first item's title, so row 2 maps to item 0 in this list.
		rows.performItemClick(rows.getChildAt(2), 2, 2);
		MapsDetailClassicActivity d = AppTest.follow(shadowOf(a).getNextStartedActivity(), MapsDetailClassicActivity.class);
		MapsDetailFragment.PlaceMapFragment map = map(d, MapsDetailFragment.PlaceMapFragment.class);
		String title = list.getmListItems().get(0).getTitle();
		assertEquals(title, markers(map).get(0).getContentDescription());
		assertTrue(text(d).contains(title));

		// Each started intent is taken off the queue before the next tap, so each assertion sees
		// its own screen.
		tapToolbar(d, CommonToolbarItem.ItemType.COMMENT);
		assertEquals(CommentListActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
		tapToolbar(d, CommonToolbarItem.ItemType.SHARE);
		assertEquals(SharingManagerActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());

		// The directions button lives in the map's parent fragment view, not in the map fragment
		// itself.
		View route = map.getParentFragment().getView().findViewById(R.id.event_trip);
		route.performClick();
		String url = shadowOf(d).getNextStartedActivity().getDataString();
		GBMaps place = list.getmListItems().get(0);
		// The source is the simulated position as given, and the destination is the place's
		// latitude and longitude joined by a comma.
		assertEquals("https://maps.google.com/maps?saddr=51.5,-0.12&daddr=" + place.getLatitude() + "," + place.getLongitude(), url);
	}

	/** Both lists send the keywords whole: "London & chai" finds the one place that serves chai, not all of London. */
	@Test
	public void searchSendsTheKeywordsWhole() throws Exception {
		// Adds a search URL with a [KEYWORDS] placeholder to the grid section's settings, so both
		// sections search through one URL form.
		AppTest.useSettings(s -> s.replace("\"template\": \"MAP_LIST_GRID\"",
				"\"template\": \"MAP_LIST_GRID\", \"search\": {\"url\": \"{BASE}/content/items/maps.json?q=[KEYWORDS]\"}"));
		AppTest.init();
		for (String section : new String[] { "14", "15" }) {
			HomeRootActivity a = AppTest.openSection(section);
			Class<? extends SearchMulticatListFragment> c = section.equals("14") ? MapsListClassic.class : MapsListGrid.class;
			SearchMulticatListFragment list = EventListTest.page(a, c);
			EditText field = (EditText) list.mSearchLL.findViewById(R.id.search_edit);
			// The ampersand checks that the keywords are encoded whole. If it split the query, the
			// search would fall back to London and return every place rather than the one match.
			field.setText("London & chai");
			field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
			TestServer.await(() -> AppTest.shownFragment(a) instanceof ResultSearchListWithMap);
			ListView rows = (ListView) AppTest.shownFragment(a).getView().findViewById(R.id.search_results);
			TestServer.await(() -> rows.getAdapter().getCount() > 0);
			// The section id is the assertion message, so a failure names the list that split the
			// keywords.
			assertEquals(section, 1, rows.getAdapter().getCount());
			assertTrue(text(a).contains("Dishoom Covent Garden"));
		}
	}

	/**
	 * Clicks the first item of the given type in depth-first order. It asserts that performClick
	 * reported a listener ran, and throws if no item of that type exists.
	 */
	static void tapToolbar(Activity d, CommonToolbarItem.ItemType type) {
		List<CommonToolbarItem> items = new ArrayList<CommonToolbarItem>();
		collect(d.getWindow().getDecorView(), items);
		for (CommonToolbarItem i : items) {
			if (i.getType() == type) {
				assertTrue(i.findViewById(R.id.toolbar_item).performClick());
				return;
			}
		}
		throw new AssertionError("no " + type);
	}

	/**
	 * Pre-order walk of the view tree, adding every CommonToolbarItem found, including any nested
	 * inside one.
	 */
	private static void collect(View v, List<CommonToolbarItem> out) {
		if (v instanceof CommonToolbarItem) {
			out.add((CommonToolbarItem) v);
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				collect(((android.view.ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
