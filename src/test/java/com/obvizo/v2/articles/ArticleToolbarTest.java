/*
 * Tests of the article detail toolbar, built on ArticlesTest's helpers: they open list "1" and one
 * of its articles, tap toolbar items by ItemType, and follow the activity each tap starts.
 * Comments are loaded from the server, and a posted comment is reloaded into the list. Font size
 * steps are checked against their upper bound and kept for the next article. Favourites appear in
 * the bookmark section, and share opens the sharing screen. Some checks read private fields by
 * reflection.
 */
package com.obvizo.v2.articles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.AppTest;
import com.obvizo.v2.TestServer;
import com.obvizo.v2.activities.ArticleDetailActivity;
import com.obvizo.v2.activities.CommentListActivity;
import com.obvizo.v2.activities.CommentPostActivity;
import com.obvizo.v2.activities.HomeRootActivity;
import com.obvizo.v2.activities.SharingManagerActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.views.CommonToolbarItem.ItemType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.ContentServer;

/** The detail toolbar's actions: comments, posting one, font size, favourite, share. */
@RunWith(RobolectricTestRunner.class)
public class ArticleToolbarTest extends ArticlesTest {

	/**
	 * The first article of section 1's list.
	 */
	private static ArticleDetailActivity detail() {
		return openDetail(openList("1"), 0);
	}

	/**
	 * Returns only once the list has been filled from the server, so callers can count rows right
	 * away.
	 */
	private static CommentListActivity comments(ArticleDetailActivity d) {
		tap(d, ItemType.COMMENT);
		CommentListActivity c = follow(d, CommentListActivity.class);
		TestServer.await(() -> !c.getmListComments().isEmpty());
		return c;
	}

	@Test
	public void commentsComeFromTheServer() {
		CommentListActivity c = comments(detail());
		// The server serves three comments before any is posted.
		assertEquals(3, c.getmListComments().size());
		String text = text(c);
		assertTrue(text, text.contains("Very useful, thank you!") && text.contains("Priya"));
	}

	/** The post button stays off for an empty comment; a posted one is in the list afterwards. */
	@Test
	public void postedCommentAppearsInTheList() throws Exception {
		ContentServer server = TestServer.get();
		// server.comments holds only posted comments; it is cleared here and at the end, so index
		// 0 is this test's post.
		server.comments.clear();
		CommentListActivity list = comments(detail());
		assertTrue(list.findViewById(R.id.comments_postbar).performClick());
		CommentPostActivity post = follow(list, CommentPostActivity.class);
		((EditText) post.findViewById(R.id.comments_post_username)).setText("Zoe");
		((EditText) post.findViewById(R.id.comments_post_mail)).setText("zoe@example.com");
		View postButton = postButton(post);
		// A username and mail alone leave the button disabled; the body text is what enables it.
		assertFalse(postButton.isEnabled());
		((EditText) post.findViewById(R.id.comments_post_body)).setText("Thanks for the tips");
		assertTrue(postButton.isEnabled());
		assertTrue(postButton.performClick());
		TestServer.await(post::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(post).getResultCode());
		assertEquals("Thanks for the tips", server.comments.get(0).get("content"));

		// Hands the post screen's result back to the list as Android does for
		// startActivityForResult; the list then reloads, and 4 is the three served comments plus
		// the new one.
		shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		TestServer.await(() -> list.getmListComments().size() == 4);
		assertTrue(text(list).contains("Thanks for the tips"));
		server.comments.clear();
	}

	private static View postButton(CommentPostActivity post) throws Exception {
		java.lang.reflect.Field f = CommentPostActivity.class.getDeclaredField("postButton");
		f.setAccessible(true);
		// get(null) reads a static field, so this is the button stored by the most recently
		// created post screen.
		return (View) f.get(null);
	}

	/** Plus goes up by 3 up to 25, where it turns off; the size is kept for the next article screens. */
	@Test
	public void fontSizeChangesAndIsKept() {
		ArticleDetailActivity d = detail();
		// The starting size is read rather than assumed; each plus tap adds 3.
		int size = d.getmArticleTextSize();
		tap(d, ItemType.FONT_PLUS);
		assertEquals(size + 3, d.getmArticleTextSize());
		// Tapping until plus turns off must stop at exactly 25, whatever the starting size.
		while (item(d, ItemType.FONT_PLUS).isEnabled()) {
			tap(d, ItemType.FONT_PLUS);
		}
		assertEquals(25, d.getmArticleTextSize());
		tap(d, ItemType.FONT_MINUS);
		assertTrue(item(d, ItemType.FONT_PLUS).isEnabled());
		// 22 is 25 minus one step of 3, and the next article opened must start at that size.
		assertEquals(22, openDetail(openList("1"), 1).getmArticleTextSize());
	}

	/** Two favourites are listed by the BOOKMARK section, a row each, and deleting one there removes it. */
	@Test
	public void favouriteIsListedAndRemoved() {
		ArticleDetailActivity d = detail();
		tap(d, ItemType.FAVORITE);
		assertTrue(item(d, ItemType.FAVORITE).isSelected());
		tap(openDetail(openList("1"), 1), ItemType.FAVORITE);

		// Counts the threads named "progress" before the bookmark section opens, so only the
		// threads it adds are compared.
		long timers = progressTimers();
		HomeRootActivity bookmarks = AppTest.openSection("26");
		layout(bookmarks);
		assertTrue(text(bookmarks).contains(FIRST_TITLE));
		// the rows' download progress polls share one timer thread
		assertTrue(progressTimers() - timers <= 1);
		ListView list = (ListView) bookmarks.findViewById(R.id.bookmark_list);
		// the first cell and both rows on screen, each title beside its delete button
		assertTrue(list.getChildAt(2).getBottom() <= list.getHeight());
		assertTrue(list.getChildAt(1).findViewById(R.id.bookmark_title).getWidth() > 0);
		// the delete button of the favourite's row
		GBItem favourite = (GBItem) list.getAdapter().getItem(1);
		list.getChildAt(1).findViewById(R.id.bookmark_delete_button).performClick();
		// Idling runs the delete and the list refresh before the checks.
		ShadowLooper.idleMainLooper();
		assertFalse(DataManager.instance().isFavorite(favourite));
		assertFalse(text(bookmarks).contains(FIRST_TITLE));
	}

	private static long progressTimers() {
		// Counts every live thread in the JVM whose name is exactly "progress".
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("progress")).count();
	}

	@Test
	public void shareOpensTheSharingScreen() {
		ArticleDetailActivity d = detail();
		tap(d, ItemType.SHARE);
		// follow fails unless the share tap started SharingManagerActivity.
		follow(d, SharingManagerActivity.class);
	}
}
