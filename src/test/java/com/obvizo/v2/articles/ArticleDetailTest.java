/*
 * Drives the article detail screens under Robolectric. Each case opens a section's list through
 * the ArticlesTest helpers, taps the first article, and reads the HTML that the visible pager page
 * loaded into its web view. The first test walks sections 1 to 4. It checks which detail activity
 * the tap starts, and that moving the ViewPager to index 1 and back swaps the HTML between the
 * first and second articles. The second test adds a content template to the settings and
 * re-initialises the app. It then checks the class of the visible page and whether the banner
 * markup appears.
 */
package com.obvizo.v2.articles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.AppTest;
import com.obvizo.v2.activities.ArticleDetailActivity;
import com.obvizo.v2.activities.ArticleDetailClassicActivity;
import com.obvizo.v2.activities.ArticleDetailToolbarAndroidActivity;
import com.obvizo.v2.activities.ArticleDetailToolbarSwipeActivity;
import com.obvizo.v2.activities.ArticleDetailToolbarUpActivity;
import com.obvizo.v2.fragments.articles.ArticleDetailBannerFragment;
import com.obvizo.v2.fragments.articles.ArticleDetailBannerInfosFragment;
import com.obvizo.v2.fragments.articles.ArticleDetailBannerNoNavbarFragment;
import com.obvizo.v2.fragments.articles.ArticleDetailClassicFragment;

import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Tapping an article opens the section's detail template with its HTML; swiping pages through the list. */
@RunWith(RobolectricTestRunner.class)
public class ArticleDetailTest extends ArticlesTest {

	/** The page on screen and the HTML its web view shows. */
	private static String shownHtml(ArticleDetailActivity d) {
		ViewPager pager = (ViewPager) d.findViewById(R.id.viewpager);
		// The page is the first fragment of the activity that is marked user-visible and already
		// has a view.
		Fragment f = currentPage(d, pager);
		WebView wv = (WebView) f.getView().findViewById(R.id.article_webview);
		// Robolectric's WebView shadow records the last loadDataWithBaseURL call, so this is the
		// markup the page passed in, not anything rendered.
		return shadowOf(wv).getLastLoadDataWithBaseURL().data;
	}

	private static Fragment currentPage(ArticleDetailActivity d, ViewPager pager) {
		for (Fragment f : d.getSupportFragmentManager().getFragments()) {
			// A fragment without a view is skipped, because the web view lookup on the next lines
			// needs one.
			if (f.getUserVisibleHint() && f.getView() != null) {
				return f;
			}
		}
		// Reached when no fragment qualifies, for instance before the pager has built its pages,
		// so the test fails here rather than on a null view.
		throw new AssertionError("no page");
	}

	@Test
	public void eachDetailTemplateShowsTheArticleAndSwipes() {
		// Section ids 1 to 4 are paired with the detail activity each section should start, and
		// the class is compared with the started activity's runtime class.
		Object[][] cases = { { "1", ArticleDetailClassicActivity.class }, { "2", ArticleDetailToolbarUpActivity.class },
				{ "3", ArticleDetailToolbarSwipeActivity.class }, { "4", ArticleDetailToolbarAndroidActivity.class } };
		for (Object[] c : cases) {
			// Index 0 is the first article row after the list's header cells, so the detail opens
			// on FIRST_TITLE.
			ArticleDetailActivity d = openDetail(openList((String) c[0]), 0);
			assertEquals(c[1], d.getClass());
			String html = shownHtml(d);
			// The whole HTML is the failure message, so a miss shows the page; both the title and
			// the phrase must be in the same markup.
			assertTrue(html, html.contains(FIRST_TITLE) && html.contains("the essentials"));
			ViewPager pager = (ViewPager) d.findViewById(R.id.viewpager);
			pager.setCurrentItem(1);
			// Changing the item alone does not build the new page's view; layout measures the
			// window and idles the main looper so the page for index 1 exists and has loaded its
			// HTML.
			layout(d);
			assertTrue(shownHtml(d).contains(SECOND_TITLE));
			// Moving back checks that the first page still shows its article after the pager has
			// left it and returned.
			pager.setCurrentItem(0);
			layout(d);
			assertTrue(shownHtml(d).contains(FIRST_TITLE));
		}
	}

	/** The section's content template picks the page: BANNER, BANNER_INFOS, BANNER_NO_NAVBAR, and CLASSIC. */
	@Test
	public void contentTemplatesPickThePage() throws Exception {
		Object[][] cases = { { "BANNER", ArticleDetailBannerFragment.class }, { "BANNER_INFOS", ArticleDetailBannerInfosFragment.class },
				{ "BANNER_NO_NAVBAR", ArticleDetailBannerNoNavbarFragment.class }, { "CLASSIC", ArticleDetailClassicFragment.class } };
		for (Object[] c : cases) {
			// The rewrite takes effect only if the settings contain this exact template entry with
			// its trailing comma; the contenttemplate key is inserted right after it.
			AppTest.useSettings(s -> s.replace("\"template\": \"ARTICLE_DETAIL_CLASSIC\",",
					"\"template\": \"ARTICLE_DETAIL_CLASSIC\", \"contenttemplate\": \"" + c[0] + "\","));
			// Re-initialising makes the app read the rewritten settings; without it the settings
			// loaded in setUp would stay in force.
			AppTest.init();
			ArticleDetailActivity d = openDetail(openList("1"), 0);
			ViewPager pager = (ViewPager) d.findViewById(R.id.viewpager);
			// Content templates differ in the page fragment rather than the activity, so the check
			// is on the visible page's class.
			assertEquals(c[1], currentPage(d, pager).getClass());
			String html = shownHtml(d);
			assertTrue(html.contains(FIRST_TITLE));
			// the banners show the article's large picture above its title
			assertEquals(c[0].toString(), !"CLASSIC".equals(c[0]), html.contains("class=\"banner\""));
		}
	}
}
