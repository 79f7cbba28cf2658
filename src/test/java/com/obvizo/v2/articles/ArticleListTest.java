/*
 * Exercises the article list screens through the ArticlesTest helpers. Each section is opened and
 * awaited until its visible list page holds items. Then its rows, its pull-to-refresh gesture or
 * its category dropdown are driven, and the page's item list is checked. The dropdown test
 * rewrites the settings and re-initialises the app before opening the list.
 */
package com.obvizo.v2.articles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.obvizo.v2.fragments.SimpleNavbarListFragment;
import com.obvizo.v2.fragments.SimpleNavbarPagerFragment;
import com.obvizo.v2.AppTest;
import com.obvizo.v2.TestServer;
import com.obvizo.v2.views.PullToRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The article list templates, their pull to refresh and their categories. */
@RunWith(RobolectricTestRunner.class)
public class ArticleListTest extends ArticlesTest {

	/** CLASSIC, CLASSIC_UNE, UNEGRID, SLIDESHOW and VISUELS (sections 1 to 5) show the feed's articles. */
	@Test
	public void eachTemplateShowsTheArticles() {
		for (String section : new String[] { "1", "2", "3", "4", "5" }) {
			SimpleNavbarListFragment page = openList(section);
			// The section id is the failure message; every template must hold all four items of
			// the same feed.
			assertEquals(section, 4, page.getmItemsList().size());
			String text = text(page.getActivity());
			assertTrue(section + ": " + text, text.contains(FIRST_TITLE));
		}
	}

	@Test
	public void pullToRefreshReloadsTheList() {
		SimpleNavbarListFragment page = openList("1");
		PullToRefreshLayout pull = pullLayout(page);
		long t = SystemClock.uptimeMillis();
		// A synthetic gesture: down at y 200, moves every 40 pixels from 220 to 700, then up at
		// 700, so the pull travels 500 pixels downward; event times follow y only so that they
		// increase.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
		for (int y = 220; y <= 700; y += 40) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, 100, 700, 0));
		// Checked right after release while the refresh is still running; the wait that follows
		// holds until the layout reports it finished.
		assertTrue(pull.isPtrRefreshed());
		TestServer.await(() -> !pull.isPtrRefreshed());
		// the first page again, not added to the one shown
		assertEquals(4, page.getmItemsList().size());
	}

	/** A category picked in the dropdown shows the list of that subsection (Culture: only the bank article). */
	@Test
	public void categoriesSwitchTheList() throws Exception {
		useDropdown();
		SimpleNavbarListFragment first = openList("1");
		SimpleNavbarPagerFragment pager = (SimpleNavbarPagerFragment) first.getParentFragment();
		assertTrue(pager.mCategorieDropdown.isShown());
		// Index 1 picks the second subsection, whose feed useDropdown filtered on bank.
		pager.notifyChangeSubsection(1);
		TestServer.await(() -> {
			SimpleNavbarListFragment p = shownPage(pager);
			// A different page with items is required, since the first page still exists and is
			// not empty.
			return p != null && p != first && !p.getmItemsList().isEmpty();
		});
		assertFalse(shownPage(pager) == first);
		assertEquals(SECOND_TITLE, shownPage(pager).getmItemsList().get(0).getTitle());
		assertEquals(1, shownPage(pager).getmItemsList().size());
	}

	private static void useDropdown() throws Exception {
		// The regex captures the Culture entry up to the end of its content url and writes it back
		// with ?q=bank before the closing quote; replaceFirst changes only the first match.
		AppTest.useSettings(s -> s.replace("\"template\": \"EXPANDABLE\"", "\"template\": \"DROPDOWN\"")
				.replaceFirst("(\"Culture\",\\s*\"content\": \\{\\s*\"url\": \"[^\"]*)\"", "$1?q=bank\""));
		AppTest.init();
	}
}
