package com.obvizo.v2.videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.AppTest;
import com.obvizo.v2.TestServer;
import com.obvizo.v2.activities.HTML5VideoFullScreenActivity;
import com.obvizo.v2.activities.VideoDetailActivity;
import com.obvizo.v2.activities.VideoPlayerActivity;
import com.obvizo.v2.fragments.SimpleNavbarListFragment;
import com.obvizo.v2.fragments.video.VideoListPagerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The video jobs, from the app's start against the content server. */
@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest extends VideosTest {

	/**
	 * Must match the address that the served page passes to openVideo, as
	 * aVideoFilePlaysInTheAppsPlayer checks.
	 */
	private static final String MP4 = "http://localhost:18080/content/files/clip.mp4";
	private static final String YOUTUBE_EMBED = "https://www.youtube.com/embed/YT7bq2xLr4k";

	/** CLASSIC, CLASSIC_UNE, UNEGRID, SLIDESHOW and VISUELS show the section's videos. */
	@Test
	public void eachListTemplateShowsTheVideos() throws Exception {
		// Each pass must edit the served settings anew. From CLASSIC_UNE on, the CLASSIC text is
		// replaced, so a pass that edited the last pass's result would find no CLASSIC text and
		// useSection6 would throw.
		for (String template : new String[] { "CLASSIC", "CLASSIC_UNE", "UNEGRID", "SLIDESHOW", "VISUELS" }) {
			useSection6("\"template\": \"VIDEO_LIST_CLASSIC\",", "\"template\": \"VIDEO_LIST_" + template + "\",");
			SimpleNavbarListFragment page = openList();
			// The served list holds 4 videos. The template names the failing case.
			assertEquals(template, 4, page.getmItemsList().size());
			assertTextShown(template, text(page.getActivity()), FIRST_TITLE);
		}
	}

	/** With subsections, the section's pager has a list of videos per subsection. */
	@Test
	public void thePagerHasAListPerSubsection() throws Exception {
		// Both subsections load the same items file, so each page holds the same 4 videos.
		String sub = "{\"title\": \"%s\", \"content\": {\"url\": \"{BASE}/content/items/videos.json\"}}";
		useSection6("\"videoitem\": \"DURATION\",", "\"videoitem\": \"DURATION\", \"subsections\": [" + String.format(sub, "Latest") + ", "
				+ String.format(sub, "Travel") + "],");
		SimpleNavbarListFragment first = openList();
		VideoListPagerFragment pager = (VideoListPagerFragment) first.getParentFragment();
		ViewPager p = (ViewPager) pager.getView().findViewById(R.id.multicat_pager);
		// One page per subsection, so 2.
		assertEquals(2, p.getAdapter().getCount());
		p.setCurrentItem(1);
		// The second page is a new fragment, ready once its 4 videos have loaded.
		TestServer.await(() -> {
			SimpleNavbarListFragment s = shownPage(pager);
			return s != null && s != first && s.getmItemsList().size() == 4;
		});
	}

	/** Each detail template shows the tapped video's page (CLASSIC content, BANNER where set); swiping shows the next one. */
	@Test
	public void eachDetailTemplateShowsTheVideoAndSwipes() throws Exception {
		// Columns are the template suffix, the expected screen class, the expected page class, and
		// the settings text added after the template (BANNER only for CLASSIC).
		String[][] cases = { { "CLASSIC", "VideoDetailClassicActivity", "VideoDetailBannerFragment", ", \"contenttemplate\": \"BANNER\"" },
				{ "TOOLBARUP", "VideoDetailToolbarUpActivity", "VideoDetailClassicFragment", "" },
				{ "TOOLBAR_SWIPE", "VideoDetailToolbarSwipeActivity", "VideoDetailClassicFragment", "" },
				{ "TOOLBAR_ANDROID", "VideoDetailToolbarAndroidActivity", "VideoDetailClassicFragment", "" } };
		for (String[] c : cases) {
			// c[3] goes between the template and its comma, so the JSON stays valid.
			useSection6("\"template\": \"VIDEO_DETAIL_CLASSIC\",", "\"template\": \"VIDEO_DETAIL_" + c[0] + "\"" + c[3] + ",");
			VideoDetailActivity d = openDetail(openList(), 0);
			assertEquals(c[1], d.getClass().getSimpleName());
			Fragment shown = shownDetailPage(d);
			assertEquals(c[0], c[2], shown.getClass().getSimpleName());
			assertTextShown(c[0], html(shown), FIRST_TITLE);
			((ViewPager) d.findViewById(R.id.viewpager)).setCurrentItem(1);
			// Laid out again so that the swiped-to page is the one shown when its html is read.
			layout(d);
			assertTextShown(c[0], html(shownDetailPage(d)), SECOND_TITLE);
		}
	}

	/** The play button of a video file opens the app's player on the file. */
	@Test
	public void aVideoFilePlaysInTheAppsPlayer() throws Exception {
		VideoDetailActivity d = openDetail(openList(), 0);
		WebView w = webView(shownDetailPage(d));
		assertTrue(html(shownDetailPage(d)).contains("Android.openVideo('" + MP4 + "',true)"));
		// true asks for the app's own player, as the served page's call does.
		callPage(w, "Android", "openVideo", MP4, true);
		Intent started = shadowOf(d).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(MP4, started.getStringExtra("player_url"));
		// The player is still open, so it took the file.
		assertTrue(!AppTest.follow(started, VideoPlayerActivity.class).isFinishing());
	}

	/** A YouTube video without the YouTube app: the stand-in's "get the app" dialog, and the video outside the app. */
	@Test
	public void aYoutubeVideoWithoutTheYoutubeApp() throws Exception {
		VideoDetailActivity d = openDetail(openList(), YOUTUBE_INDEX);
		// false, as the served page passes for this video. Without the YouTube app this brings up
		// the dialog.
		callPage(webView(shownDetailPage(d)), "Android", "openVideo", YOUTUBE_EMBED, false);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// The video is then viewed outside the app at its embed address.
		assertViewed(d, YOUTUBE_EMBED);
	}

	/** An HTML5 video of a video's text (the banner page holds the HTML5 bridge) goes to the full screen player. */
	@Test
	public void anHtml5VideoGoesFullScreen() throws Exception {
		useSection6("\"template\": \"VIDEO_DETAIL_CLASSIC\",", "\"template\": \"VIDEO_DETAIL_CLASSIC\", \"contenttemplate\": \"BANNER\",");
		VideoDetailActivity art = openDetail(openList(), 0);
		// The HTML5 bridge is the banner page's VideoHTML5 interface.
		callPage(webView(shownDetailPage(art)), "VideoHTML5", "viewVideo", MP4);
		Intent started = shadowOf(art).getNextStartedActivity();
		HTML5VideoFullScreenActivity full = AppTest.follow(started, HTML5VideoFullScreenActivity.class);
		assertEquals(MP4, started.getStringExtra("player_url"));
		// The full screen player's WebView is the first child of the content view.
		WebView player = (WebView) ((android.view.ViewGroup) full.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(MP4, shadowOf(player).getLastLoadedUrl());
	}
}
