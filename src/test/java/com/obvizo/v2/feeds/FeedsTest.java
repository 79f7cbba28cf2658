/*
 * Robolectric tests of the Twitter and Facebook feed sections served by the test server. Each test
 * opens a section with AppTest.openSection, waits for the fragment's items, and checks the rows
 * its adapter builds. Tweet tests go on into TweetDetailActivity and TweetReplyActivity, sign in
 * through LoginTwitterActivity with SharingTest.signInIn, and then read what the server recorded
 * (shares, follows). setUp initialises the app before each test, and tearDown logs out of Twitter
 * and restores the settings so no sign-in carries over. The helpers at the end find the visible
 * Twitter page, open a tweet by its index, pick the detail page shown, and lay an activity out at
 * 480 by 800 so sizes and text can be read.
 */
package com.obvizo.v2.feeds;

import static com.obvizo.v2.AppTest.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.AppTest;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.StartApp;
import com.obvizo.v2.TestServer;
import com.obvizo.v2.activities.HomeRootActivity;
import com.obvizo.v2.activities.LoginTwitterActivity;
import com.obvizo.v2.activities.TweetDetailActivity;
import com.obvizo.v2.activities.TweetReplyActivity;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.sharing.TwitterSharer;
import com.obvizo.v2.fragments.facebook.FacebookListClassic;
import com.obvizo.v2.fragments.facebook.FacebookListCover;
import com.obvizo.v2.fragments.twitter.TwitterListNewPhoto;
import com.obvizo.v2.models.GBTwitter;
import com.obvizo.v2.sharing.SharingTest;
import com.obvizo.v2.views.CommonNavbarButton;
import com.obvizo.v2.views.cells.FacebookListClassicLinkCell;
import com.obvizo.v2.views.cells.FacebookListClassicPageinfosCell;
import com.obvizo.v2.views.cells.FacebookListClassicPhotoCell;
import com.obvizo.v2.views.cells.FacebookListClassicStatusCell;
import com.obvizo.v2.views.cells.FacebookListClassicVideoCell;
import com.obvizo.v2.views.cells.FacebookListCoverPageInfosCell2;
import com.obvizo.v2.views.cells.TwitterListNewClassicCell;
import com.obvizo.v2.views.cells.TwitterListNewPhotoCell;

import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ContentServer;

/** Twitter (sections 16, 17) and Facebook (18, 19) feeds: lists, tweet detail and reply. */
@RunWith(RobolectricTestRunner.class)
public class FeedsTest {
	/**
	 * Text of the first tweet served, looked for on screen.
	 */
	static final String FIRST_TWEET = "Our guide to renting is out";

	@Before
	public void setUp() throws Exception {
		AppTest.init();
	}

	@After
	public void tearDown() throws Exception {
		// Logging out lets the next test start signed out; the reply, follow and retweet tests
		// rely on that to reach the sign-in screen.
		TwitterSharer.getInstance().doLogoutFromTwitter(GBApplication.getAppContext());
		AppTest.restoreSettings();
	}

	/** Both Twitter templates: the account's cover, then the tweets in the template's cells, the account shown once. */
	@Test
	public void twitterListsShowTweetsAndPageInfos() {
		// Both sections show TwitterListNewPhoto fragments but build different cells.
		for (String section : new String[] { "16", "17" }) {
			TwitterListNewPhoto page = twitterPage(section);
			// The server serves four tweets.
			assertEquals(4, page.getmListTweets().size());
			String text = text(page.getActivity());
			assertTrue(section + ": " + text, text.contains("Life Inside UK") && text.contains("12,345") && text.contains(FIRST_TWEET));
			ListView list = list(page);
			Class<?> cell = section.equals("16") ? TwitterListNewClassicCell.class : TwitterListNewPhotoCell.class;
			// Row 1 is the first tweet, after the single row before the tweets.
			assertTrue(section, cell.isInstance(row(list, 1)));
			assertTrue(StartApp.screenText(row(list, 1)).contains("@lifeinsideuk"));
			// indexOf equal to lastIndexOf means "12,345" appears once, so the account's figures
			// are not repeated in a row.
			assertEquals(text, text.indexOf("12,345"), text.lastIndexOf("12,345"));
		}
	}

	/** A tapped tweet opens the detail screen on that tweet (with page infos or without), its text as a page with links. */
	@Test
	public void tweetTapOpensItsDetail() {
		TwitterListNewPhoto page = twitterPage("17");
		// Dropping the page infos and notifying the adapter removes the row before the tweets, so
		// openTweet's offset is also checked with no such row.
		page.setmPageInfos(null);
		((BaseAdapter) list(page).getAdapter()).notifyDataSetChanged();
		// selectedItem is the tweet index, 2, whatever rows come before it.
		assertEquals(2, openTweet(page, 2).getIntent().getIntExtra("selectedItem", -1));
		TweetDetailActivity d = openTweet(twitterPage("16"), 1);
		assertEquals(1, d.getIntent().getIntExtra("selectedItem", -1));
		WebView web = (WebView) shownTweet(d).findViewById(R.id.tweet_webview);
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		// Mentions become twitter.com/#!/ profile links, and hashtags become search links with '#'
		// encoded as %23.
		assertTrue(html, html.contains("Thanks <a href=\"https://twitter.com/#!/visitbritain\">@visitbritain</a>"));
		assertTrue(html, html.contains("<a href=\"https://twitter.com/#!/search/%23UK\">#UK</a>"));
		// a link's own '#' and '@' stay in it
		assertTrue(html, html.contains("(<a href=\"example.com/walks#north\">example.com/walks#north</a>, <a href=\"walks@example.com\">walks@example.com</a>)"));
	}

	/** Reply: the Twitter sign-in opens and signs in on the stand-in, then the reply reaches statuses/update; an empty reply is not sent. */
	@Test
	public void replyIsPostedAfterSignIn() throws Exception {
		ContentServer server = TestServer.get();
		TweetDetailActivity d = openTweet(twitterPage("16"), 0);
		assertTrue(shownTweet(d).findViewById(R.id.tweet_detail_reply_button).performClick());
		Intent started = shadowOf(d).getNextStartedActivity();
		assertEquals("@lifeinsideuk", started.getStringExtra("destinataire"));
		// Built from the intent the detail screen started, so the reply screen gets the same
		// extras as in the app.
		ActivityController<TweetReplyActivity> c = Robolectric.buildActivity(TweetReplyActivity.class, started).setup();
		TweetReplyActivity r = c.get();
		EditText message = (EditText) r.findViewById(R.id.edittext_sharing_message);
		assertEquals("@lifeinsideuk ", message.getText().toString());
		// The field is prefilled with "@lifeinsideuk " (14 characters), leaving 140 - 14 = 126.
		assertEquals("126", ((TextView) r.findViewById(R.id.sharing_char_counter)).getText().toString());
		// not signed in: the Twitter sign-in opens and signs in on the stand-in
		LoginTwitterActivity l = AppTest.follow(shadowOf(r).getNextStartedActivity(), LoginTwitterActivity.class);
		SharingTest.signInIn(l.getWindow().getDecorView());
		TestServer.await(() -> l.isFinishing() && TwitterSharer.getInstance().isLoggedOnTwitter());
		assertTrue(r.getSharedPreferences(GBApplication.getSandboxDirPrefix() + CommonConstants.SOCIAL_NETWORK_SHARED_PREFERENCES, Context.MODE_PRIVATE)
				.getBoolean(CommonConstants.TWITTER_SHARED_PREFERENCES, false));
		// Takes the reply screen through pause, stop, restart and resume, as returning from the
		// sign-in does; no dialog may appear.
		c.pause().stop().restart().start().resume();
		assertNull(ShadowDialog.getLatestDialog());

		int before = server.shares.size();
		message.setText("");
		// performClick returns true because the button has a listener; the click is handled even
		// though nothing is sent.
		assertTrue(shareButton(r).performClick());
		ShadowLooper.idleMainLooper();
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(before, server.shares.size());

		message.setText("@lifeinsideuk Thanks!");
		assertTrue(shareButton(r).performClick());
		// Polls until the result dialog is up, so the share has finished before the server's
		// records are read.
		TestServer.await(() -> ShadowDialog.getLatestDialog() != null);
		assertEquals(Languages.getSuccessTitle(), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// shared looks up the post recorded for the statuses/update endpoint; its status field is
		// the text sent.
		ContentServer.Post p = SharingTest.shared(server, "api.twitter.com/1.1/statuses/update.json");
		assertNotNull(server.shares.toString(), p);
		assertEquals("@lifeinsideuk Thanks!", p.fields.get("status"));
	}

	/** The counter: a link counts 24 characters whatever its length; over 140 a toast refuses the reply and nothing is sent. */
	@Test
	public void replyCounterAndTooLongReply() throws Exception {
		// Created straight from the extras, with no list or sign-in before it.
		TweetReplyActivity r = Robolectric.buildActivity(TweetReplyActivity.class,
				new Intent().putExtra("sectionId", "16").putExtra("destinataire", "@lifeinsideuk")).setup().get();
		EditText message = (EditText) r.findViewById(R.id.edittext_sharing_message);
		TextView counter = (TextView) r.findViewById(R.id.sharing_char_counter);
		message.setText("see www.example.com/a/very/long/path/to/a/page/on/the/site");
		// "see " counts 4 and the link counts 24, leaving 140 - 4 - 24 = 112.
		assertEquals(String.valueOf(140 - 4 - 24), counter.getText().toString());
		StringBuilder s = new StringBuilder();
		// 141 characters is one over the limit, so the counter reads -1.
		for (int i = 0; i < 141; i++) {
			s.append('a');
		}
		message.setText(s);
		assertEquals("-1", counter.getText().toString());
		int before = TestServer.get().shares.size();
		// The click is still handled, but only the toast follows and no share is recorded.
		assertTrue(shareButton(r).performClick());
		assertEquals("Your text is too long (140 characters max)", ShadowToast.getTextOfLatestToast());
		assertEquals(before, TestServer.get().shares.size());
	}

	/** FOLLOW on the cover, whole above the first tweet: signs in, then follows on the stand-in; a second tap unfollows. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // real text heights
	public void followThenUnfollowFromTheCover() throws Exception {
		TwitterListNewPhoto page = twitterPage("16");
		View cover = page.getView().findViewById(R.id.firstCell);
		TextView follow = (TextView) cover.findViewById(R.id.follow_button);
		layout(page.getActivity());
		int[] at = new int[2];
		follow.getLocationInWindow(at);
		// getLocationInWindow gives the button's top in window coordinates; its bottom must not
		// pass the cover's bottom.
		assertTrue(at[1] + follow.getHeight() + " > " + cover.getBottom(), at[1] + follow.getHeight() <= cover.getBottom());
		assertTrue(follow.performClick());
		LoginTwitterActivity l = AppTest.follow(shadowOf(page.getActivity()).getNextStartedActivity(), LoginTwitterActivity.class);
		SharingTest.signInIn(l.getWindow().getDecorView());
		// Polls until the button is selected, which happens after sign-in and the follow request.
		TestServer.await(follow::isSelected);
		assertEquals("FOLLOWING", follow.getText().toString());
		assertTrue(TestServer.get().follows.contains("lifeinsideuk"));
		assertTrue(follow.performClick());
		// The second tap unfollows: the button is deselected, reads FOLLOW again, and the server's
		// follows are empty.
		TestServer.await(() -> !follow.isSelected());
		assertEquals("FOLLOW", follow.getText().toString());
		assertTrue(TestServer.get().follows.isEmpty());
	}

	/** Retweet: the first tap signs in, the second retweets that tweet on the stand-in and says so. */
	@Test
	public void retweetAfterSignIn() throws Exception {
		TweetDetailActivity d = openTweet(twitterPage("16"), 0);
		View retweet = shownTweet(d).findViewById(R.id.tweet_detail_retweet_button);
		// Signed out, this first tap starts the sign-in instead of retweeting.
		assertTrue(retweet.performClick());
		LoginTwitterActivity l = AppTest.follow(shadowOf(d).getNextStartedActivity(), LoginTwitterActivity.class);
		SharingTest.signInIn(l.getWindow().getDecorView());
		TestServer.await(() -> l.isFinishing() && TwitterSharer.getInstance().isLoggedOnTwitter());
		assertTrue(retweet.performClick());
		TestServer.await(() -> ShadowDialog.getLatestDialog() != null);
		assertEquals(Languages.getSuccessTitle(), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// The endpoint path carries the id of tweet 0.
		assertNotNull(SharingTest.shared(TestServer.get(), "api.twitter.com/1.1/statuses/retweet/1867000000000000801.json"));
		// a retweet whose screen is left before the answer comes shows nothing
		ShadowDialog.reset();
		ContentServer server = TestServer.get();
		int shares = server.shares.size();
		assertTrue(retweet.performClick());
		for (Fragment f : d.getSupportFragmentManager().getFragments()) {
			// commitNow removes each fragment at once, so the page is gone before the retweet's
			// answer arrives.
			d.getSupportFragmentManager().beginTransaction().remove(f).commitNow();
		}
		// Waits for the server to record the share and for the AsyncTask pool to have no running
		// task, so the result has been delivered before the check.
		TestServer.await(() -> server.shares.size() > shares && ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
		ShadowLooper.idleMainLooper();
		assertNull(ShadowDialog.getLatestDialog());
	}

	/** FACEBOOK_LIST_CLASSIC: the page infos row, then a cell per post kind; a link opens its address. */
	@Test
	public void facebookClassicShowsPostsAndOpensLinks() {
		HomeRootActivity a = AppTest.openSection("18");
		FacebookListClassic page = (FacebookListClassic) AppTest.shownFragment(a);
		TestServer.await(() -> !page.getmListItems().isEmpty());
		ListView list = list(page);
		// Six rows: one leading row, the page infos at 1, then one post of each kind at 2 to 5.
		assertEquals(6, list.getAdapter().getCount());
		View infos = row(list, 1);
		assertTrue(infos instanceof FacebookListClassicPageinfosCell);
		assertTrue(StartApp.screenText(infos).contains("8420"));
		assertTrue(row(list, 2) instanceof FacebookListClassicPhotoCell);
		View link = row(list, 3);
		assertTrue(link instanceof FacebookListClassicLinkCell);
		assertTrue(row(list, 4) instanceof FacebookListClassicStatusCell);
		assertTrue(StartApp.screenText(row(list, 4)).contains("What surprised you most"));
		View video = row(list, 5);
		assertTrue(video instanceof FacebookListClassicVideoCell);
		assertTrue(StartApp.screenText(video).contains("How we record the podcast."));

		assertTrue(link.performClick());
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		// Tapping the link cell starts ACTION_VIEW on the post's link, served under the server's
		// base URL.
		assertEquals(TestServer_base() + "/web/articles/102", open.getDataString());
	}

	/** FACEBOOK_LIST_COVER: the page's cover over the list, the page infos row under it, then the posts. */
	@Test
	public void facebookCoverShowsPageInfosAndPosts() {
		HomeRootActivity a = AppTest.openSection("19");
		FacebookListCover page = (FacebookListCover) AppTest.shownFragment(a);
		TestServer.await(() -> !page.getmListItems().isEmpty());
		View cover = page.getView().findViewById(R.id.firstCell);
		// The cover sits outside the list and must be visible above it.
		assertEquals(View.VISIBLE, cover.getVisibility());
		assertTrue(StartApp.screenText(cover).contains("Media/News Company"));
		ListView list = list(page);
		assertTrue(row(list, 1) instanceof FacebookListCoverPageInfosCell2);
		assertTrue(StartApp.screenText(row(list, 1)).contains("Everyday life in the United Kingdom"));
		assertTrue(row(list, 2) instanceof FacebookListClassicPhotoCell);
		assertTrue(row(list, 5) instanceof FacebookListClassicVideoCell);
	}

	// ---- helpers

	static String TestServer_base() {
		// Wraps the checked exception from TestServer.get in an AssertionError, so the call fits
		// inside an expression with no throws clause.
		try {
			return TestServer.get().baseUrl;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static CommonNavbarButton shareButton(TweetReplyActivity r) throws Exception {
		java.lang.reflect.Field f = TweetReplyActivity.class.getDeclaredField("shareButton");
		f.setAccessible(true);
		// Reads the instance field from the given activity, unlike the static postButton field in
		// the article tests.
		return (CommonNavbarButton) f.get(r);
	}

	/**
	 * The section shows a pager whose child fragments can include pages that are not on screen;
	 * this polls until a visible TwitterListNewPhoto has tweets.
	 */
	static TwitterListNewPhoto twitterPage(String sectionId) {
		HomeRootActivity a = AppTest.openSection(sectionId);
		Fragment pager = AppTest.shownFragment(a);
		// A one-slot array, because the lambda cannot assign a local variable; when several pages
		// qualify, the last one found is kept.
		TwitterListNewPhoto[] page = new TwitterListNewPhoto[1];
		TestServer.await(() -> {
			for (Fragment f : pager.getChildFragmentManager().getFragments()) {
				if (f instanceof TwitterListNewPhoto && f.isVisible() && !((TwitterListNewPhoto) f).getmListTweets().isEmpty()) {
					page[0] = (TwitterListNewPhoto) f;
				}
			}
			return page[0] != null;
		});
		return page[0];
	}

	/** Taps the tweet at index and starts the detail screen it asks for. */
	static TweetDetailActivity openTweet(TwitterListNewPhoto page, int index) {
		ListView list = list(page);
		// Rows before the tweets shift them down: with 5 rows and 4 tweets, index 2 is position 5
		// - 4 + 2 = 3.
		int position = list.getAdapter().getCount() - page.getmListTweets().size() + index;
		// The row is built fresh by row, and the position is passed as both position and id.
		list.performItemClick(row(list, position), position, position);
		Intent started = shadowOf(page.getActivity()).getNextStartedActivity();
		assertNotNull(started);
		List<GBTwitter> items = started.getParcelableArrayListExtra("items");
		// The detail screen receives all four tweets and picks one with selectedItem.
		assertEquals(4, items.size());
		TweetDetailActivity d = AppTest.follow(started, TweetDetailActivity.class);
		// Layout lets the detail pager create its pages, so shownTweet finds one.
		layout(d);
		return d;
	}

	/** The view of the detail page shown. */
	static View shownTweet(TweetDetailActivity d) {
		for (Fragment f : d.getSupportFragmentManager().getFragments()) {
			// Null entries from getFragments are skipped, and the first page that is user-visible
			// and has a view is returned.
			if (f != null && f.getUserVisibleHint() && f.getView() != null) {
				return f.getView();
			}
		}
		throw new AssertionError("no page");
	}

	static View row(ListView list, int position) {
		// A null convertView makes the adapter build a new row on each call, detached from the
		// ListView's own children.
		return list.getAdapter().getView(position, null, list);
	}

	static void layout(Activity a) {
		View root = a.getWindow().getDecorView();
		// An exact 480 by 800 measure gives every view a non-zero size that is the same from run
		// to run.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		// Idling runs work posted during layout before sizes or text are read.
		ShadowLooper.idleMainLooper();
	}

	static String text(Activity a) {
		// Lays out first so the collected text reflects a measured screen.
		layout(a);
		return StartApp.screenText(a.getWindow().getDecorView());
	}
}
