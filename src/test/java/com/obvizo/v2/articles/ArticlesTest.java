package com.obvizo.v2.articles;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.AppTest;
import com.obvizo.v2.StartApp;
import com.obvizo.v2.TestServer;
import com.obvizo.v2.activities.ArticleDetailActivity;
import com.obvizo.v2.activities.HomeRootActivity;
import com.obvizo.v2.adapters.ArticlesListAdapter;
import com.obvizo.v2.fragments.SimpleNavbarListFragment;
import com.obvizo.v2.fragments.articles.ArticleListPagerFragment;
import com.obvizo.v2.views.CommonToolbarItem;
import com.obvizo.v2.views.PullToRefreshLayout;
import com.obvizo.v2.views.cells.ArticleListSlideshowCell1;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** Helpers of the article jobs' tests: a section's list as the menus open it, its rows, the detail screens' toolbars. */
public abstract class ArticlesTest {
	static final String FIRST_TITLE = "Living in London: a first month";
	static final String SECOND_TITLE = "Opening a bank account in the UK";

	@Before
	public void setUp() throws Exception {
		// Each test starts from freshly loaded settings. tearDown undoes any edits.
		AppTest.init();
	}

	@After
	public void tearDown() throws Exception {
		AppTest.restoreSettings();
	}

	/** The list page shown by the section's pager once its items are there. */
	public static SimpleNavbarListFragment openList(String sectionId) {
		HomeRootActivity a = AppTest.openSection(sectionId);
		ArticleListPagerFragment pager = (ArticleListPagerFragment) AppTest.shownFragment(a);
		// A one-slot array, since the lambda can only assign to effectively final locals.
		SimpleNavbarListFragment[] page = new SimpleNavbarListFragment[1];
		TestServer.await(() -> {
			page[0] = shownPage(pager);
			return page[0] != null && !page[0].getmItemsList().isEmpty();
		});
		// Lays out so the list has row views for later lookups.
		layout(a);
		return page[0];
	}

	static SimpleNavbarListFragment shownPage(Fragment pager) {
		for (Fragment f : pager.getChildFragmentManager().getFragments()) {
			// The pager keeps off-screen pages too. Only the visible one with the user hint
			// counts.
			if (f instanceof SimpleNavbarListFragment && f.isVisible() && f.getUserVisibleHint()) {
				return (SimpleNavbarListFragment) f;
			}
		}
		return null;
	}

	static PullToRefreshLayout pullLayout(Fragment page) {
		return (PullToRefreshLayout) page.getView().findViewById(R.id.items_list);
	}

	static ListView list(Fragment page) {
		PullToRefreshLayout pull = pullLayout(page);
		for (int i = 0; i < pull.getChildCount(); i++) {
			if (pull.getChildAt(i) instanceof ListView) {
				return (ListView) pull.getChildAt(i);
			}
		}
		throw new AssertionError("no list");
	}

	static void layout(Activity a) {
		View root = a.getWindow().getDecorView();
		// Measures and lays out at 480 by 800 so views get sizes and child rows. Idling then runs
		// work posted by the layout.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		ShadowLooper.idleMainLooper();
	}

	static String text(Activity a) {
		layout(a);
		return StartApp.screenText(a.getWindow().getDecorView());
	}

	/** Taps the item at index of the list (after its first cell) and starts the detail screen it asks for. */
	@SuppressWarnings("unchecked")
	public static ArticleDetailActivity openDetail(SimpleNavbarListFragment page, int index) {
		ListView list = list(page);
		// screens started before the tap (the sections' interstitial ad)
		while (shadowOf(page.getActivity()).getNextStartedActivity() != null) {
		}
		// index 0 is on the first row after the first cell (and search bar) in every template
		int position = ((ArticlesListAdapter) list.getAdapter()).getHeaderCount() + index;
		// the row on screen
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		if (row instanceof ArticleListSlideshowCell1) {
			// the first articles are the pages of the slideshow
			ViewPager slides = (ViewPager) row.findViewById(R.id.slideshow_pager);
			// index picks the slideshow pager's child, so it must be one of the pages already
			// created.
			assertTrue(slides.getChildAt(index).performClick());
		} else if (row.hasOnClickListeners()) {
			// grid rows take their taps themselves
			assertTrue(row.performClick());
		} else {
			// Passes the position as the id too.
			list.performItemClick(row, position, position);
		}
		Intent started = shadowOf(page.getActivity()).getNextStartedActivity();
		assertNotNull(page.getClass().getSimpleName() + " row " + row.getClass().getSimpleName(), started);
		Class<? extends ArticleDetailActivity> c;
		try {
			// The unchecked cast is not checked here. A class that is no ArticleDetailActivity
			// fails when the built activity is assigned below.
			c = (Class<? extends ArticleDetailActivity>) Class.forName(started.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		// Built from the started intent so the screen gets its extras.
		ArticleDetailActivity d = Robolectric.buildActivity(c, started).setup().get();
		layout(d);
		return d;
	}

	/** The toolbar buttons of the detail screen (in its layout or in its sliding panel). */
	static List<CommonToolbarItem> toolbarItems(View root) {
		List<CommonToolbarItem> items = new ArrayList<CommonToolbarItem>();
		collect(root, items);
		return items;
	}

	/**
	 * Depth first in child order, so item returns the first button of a type.
	 */
	private static void collect(View v, List<CommonToolbarItem> out) {
		if (v instanceof CommonToolbarItem) {
			out.add((CommonToolbarItem) v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	public static CommonToolbarItem item(Activity a, CommonToolbarItem.ItemType type) {
		for (CommonToolbarItem i : toolbarItems(a.getWindow().getDecorView())) {
			if (i.getType() == type) {
				return i;
			}
		}
		throw new AssertionError("no " + type + " button");
	}

	/** Taps a toolbar button as the user does (its icon button). */
	public static void tap(Activity a, CommonToolbarItem.ItemType type) {
		CommonToolbarItem i = item(a, type);
		// The tap goes to the inner toolbar_item view, not the item itself.
		assertTrue(i.findViewById(R.id.toolbar_item).performClick());
		ShadowLooper.idleMainLooper();
	}

	static <T extends Activity> T follow(Activity from, Class<T> expected) {
		return AppTest.follow(shadowOf(from).getNextStartedActivity(), expected);
	}

}
