package com.obvizo.v2.videos;

import static com.obvizo.v2.AppTest.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.AppTest;
import com.obvizo.v2.StartApp;
import com.obvizo.v2.TestServer;
import com.obvizo.v2.activities.HomeRootActivity;
import com.obvizo.v2.activities.VideoDetailActivity;
import com.obvizo.v2.fragments.SimpleNavbarListFragment;
import com.obvizo.v2.fragments.video.VideoListPagerFragment;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** Helpers of the video jobs' tests: the video section (6) as the menus open it, its detail screens and their pages. */
public abstract class VideosTest {
	/**
	 * Titles of the first two served videos. A swipe on the detail screen goes from the first to
	 * the second.
	 */
	static final String FIRST_TITLE = "A walk along the Thames";
	static final String SECOND_TITLE = "Cooking a Sunday roast";
	/**
	 * Zero-based: the fourth of the 4 served videos, the YouTube one.
	 */
	static final int YOUTUBE_INDEX = 3;

	@Before
	public void setUp() throws Exception {
		AppTest.init();
	}

	@After
	public void tearDown() throws Exception {
		AppTest.restoreSettings();
	}

	/** Serves section 6 with its settings edited (replacing what by with), the app started again on them. */
	static void useSection6(String what, String with) throws Exception {
		AppTest.useSettings(s -> {
			// A missing text fails at once, so a changed settings file cannot leave the section
			// unedited while the test still passes.
			if (!s.contains(what)) {
				throw new AssertionError("no " + what);
			}
			return s.replace(what, with);
		});
		// Started again so that the app reads the edited settings.
		AppTest.init();
	}

	/** The list page shown by the video section's pager once its videos are there. */
	static SimpleNavbarListFragment openList() {
		HomeRootActivity a = AppTest.openSection("6");
		VideoListPagerFragment pager = (VideoListPagerFragment) AppTest.shownFragment(a);
		SimpleNavbarListFragment[] page = new SimpleNavbarListFragment[1];
		TestServer.await(() -> {
			page[0] = shownPage(pager);
			// Also waits for the videos, since a shown page may still be empty.
			return page[0] != null && !page[0].getmItemsList().isEmpty();
		});
		layout(a);
		return page[0];
	}

	static SimpleNavbarListFragment shownPage(Fragment pager) {
		for (Fragment f : pager.getChildFragmentManager().getFragments()) {
			if (f instanceof SimpleNavbarListFragment && f.isVisible() && f.getUserVisibleHint()) {
				return (SimpleNavbarListFragment) f;
			}
		}
		// With no page shown yet, await polls again.
		return null;
	}

	static void layout(Activity a) {
		View root = a.getWindow().getDecorView();
		// A fixed 480 x 800 screen for every run.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		ShadowLooper.idleMainLooper();
	}

	static String text(Activity a) {
		// Laid out first, so views added since the last layout are in place.
		layout(a);
		return StartApp.screenText(a.getWindow().getDecorView());
	}

	/** Taps the row of the video at index of a classic list and starts the detail screen it asks for. */
	static VideoDetailActivity openDetail(SimpleNavbarListFragment page, int index) throws ClassNotFoundException {
		ListView list = list(page);
		// Rows above the videos shift the positions: with 6 rows for 4 videos, index 0 is at
		// position 2.
		int position = list.getAdapter().getCount() - page.getmItemsList().size() + index;
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return startDetail(page.getActivity());
	}

	/** Starts the detail screen that the activity asked for. */
	static VideoDetailActivity startDetail(Activity from) throws ClassNotFoundException {
		Intent started = shadowOf(from).getNextStartedActivity();
		// The class comes from the intent, and asSubclass throws ClassCastException if it is not a
		// VideoDetailActivity. setup() takes the screen through create, start and resume.
		VideoDetailActivity d = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(VideoDetailActivity.class), started).setup().get();
		layout(d);
		return d;
	}

	/** The detail page on screen. */
	static Fragment shownDetailPage(FragmentActivity d) {
		for (Fragment f : d.getSupportFragmentManager().getFragments()) {
			// The list may hold null for removed fragments. The visible hint marks the pager's
			// current page.
			if (f != null && f.isVisible() && f.getUserVisibleHint()) {
				return f;
			}
		}
		throw new AssertionError("no page shown");
	}

	static WebView webView(Fragment page) {
		return (WebView) page.getView().findViewById(R.id.article_webview);
	}

	/** The html that the page shows. */
	static String html(Fragment page) {
		// Only the last loadDataWithBaseURL counts. Html loaded by URL is not seen here.
		return shadowOf(webView(page)).getLastLoadDataWithBaseURL().data;
	}

	/** Calls, as the page's JavaScript does, method of its interface name. */
	static void callPage(WebView w, String name, String method, Object... args) throws Exception {
		Object js = shadowOf(w).getJavascriptInterface(name);
		// Every public method of that name is called with args. If no method has that name,
		// nothing is called and nothing fails.
		for (Method m : js.getClass().getMethods()) {
			if (m.getName().equals(method)) {
				// Called on the test's thread, not on a JavaScript thread.
				m.invoke(js, args);
			}
		}
		// Runs what the interface posted to the main thread.
		ShadowLooper.idleMainLooper();
	}

	/** The next intent the activity started views url (outside the app). */
	static void assertViewed(Activity a, String url) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals(url, i.getDataString());
	}

	static void assertTextShown(String where, String text, String expected) {
		// The whole text goes into the failure message.
		assertTrue(where + ": " + text, text.contains(expected));
	}
}
