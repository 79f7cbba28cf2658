/*
 * Tests the node sections: section 24 as a classic list and section 25 as a grid, both in a
 * node_list ListView. populateItems makes the shadow create the rows, so SettingsListTest.find and
 * tap can search their texts. assertOpens follows the started intent into a new HomeRootActivity
 * and checks the sectionId argument of its shown fragment.
 */
package com.obvizo.v2.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.AppTest;
import com.obvizo.v2.activities.HomeRootActivity;
import com.obvizo.v2.fragments.node.NodeListClassic;
import com.obvizo.v2.fragments.node.NodeListGrid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The node sections list their target sections; a tapped one opens on its own page. */
@RunWith(RobolectricTestRunner.class)
public class NodeListTest {

	private static void assertOpens(HomeRootActivity a, String sectionId) {
		Intent next = shadowOf(a).getNextStartedActivity();
		// follow launches the intent's activity, so the opened section can be read from its shown
		// fragment.
		HomeRootActivity opened = AppTest.follow(next, HomeRootActivity.class);
		assertEquals(sectionId, AppTest.shownFragment(opened).getArguments().getString("sectionId"));
	}

	@Test
	public void theClassicListShowsTheTargetsAndOpensOne() throws Exception {
		AppTest.init();
		HomeRootActivity a = AppTest.openSection("24");
		assertTrue(AppTest.shownFragment(a) instanceof NodeListClassic);
		ListView list = a.findViewById(R.id.node_list);
		// Without populating, the ListView has no child rows to search or click.
		shadowOf(list).populateItems();
		// the first cell under the navbar, then Articles, Videos, Podcasts
		assertEquals(4, list.getAdapter().getCount());
		View podcasts = SettingsListTest.find(list, "Podcasts");
		assertNotNull(podcasts);
		assertNotNull(SettingsListTest.find(list, "News"));
		// The row's list position is used for both the view and the click position, as a real tap
		// would pass them.
		int position = list.getPositionForView(podcasts);
		list.performItemClick(list.getChildAt(position), position, position);
		assertOpens(a, "9");
	}

	@Test
	public void theGridShowsTheTargetsInPairsAndOpensOne() throws Exception {
		AppTest.init();
		HomeRootActivity a = AppTest.openSection("25");
		assertTrue(AppTest.shownFragment(a) instanceof NodeListGrid);
		ListView list = a.findViewById(R.id.node_list);
		shadowOf(list).populateItems();
		// Two rows in the grid, each holding a pair of targets.
		assertEquals(2, list.getAdapter().getCount());
		assertNotNull(SettingsListTest.find(list, "Events"));
		SettingsListTest.tap(list, "Places");
		assertOpens(a, "14");
	}
}
