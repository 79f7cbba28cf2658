/*
 * Checks the tab bar's "More" tab against seven sections. setUp rewrites the settings that the
 * stub server serves, and tearDown puts back the stub file. Each test starts the app from its
 * launcher activity through StartApp and reads the screen with AppTest.shownFragment. The others
 * helper waits for the More list fragment and then returns its titles.
 */
package com.obvizo.v2.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.AppTest;
import com.obvizo.v2.StartApp;
import com.obvizo.v2.TestServer;
import com.obvizo.v2.fragments.TabbarRootOthersList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A tab bar of seven sections: its "More" tab lists the sections from the fifth on and shows them. */
@RunWith(RobolectricTestRunner.class)
public class TabbarOthersTest {

	@Before
	public void setUp() throws Exception {
		// The first "type": "SWIPE" together with its targets array (anything up to the first ']')
		// becomes a TABBAR over sections 1 to 7. This has to happen before launch, which drops the
		// cached settings and downloads them again.
		AppTest.useSettings(s -> s.replaceFirst("\"type\": \"SWIPE\",\\s*\"targets\": \\[[^\\]]*\\]",
				"\"type\": \"TABBAR\", \"targets\": [\"1\", \"2\", \"3\", \"4\", \"5\", \"6\", \"7\"]"));
	}

	@After
	public void tearDown() throws Exception {
		// The stub settings are served again, so later tests see the SWIPE root.
		AppTest.restoreSettings();
	}

	/** The titles that the "More" list shows, once it is shown. */
	private static String others(FragmentActivity root) {
		// The fragment appears only after the main looper has run; await fails after 20 seconds.
		TestServer.await(() -> AppTest.shownFragment(root) instanceof TabbarRootOthersList);
		// Only the texts under node_list are read, one title per line, so the expected value is
		// each title followed by "\n".
		return StartApp.screenText(AppTest.shownFragment(root).getView().findViewById(R.id.node_list));
	}

	@Test
	public void moreListsTheSectionsFromTheFifthAndShowsTheTappedOne() throws Exception {
		FragmentActivity root = (FragmentActivity) StartApp.launch(null, null);
		StartTest.pick(StartTest.find(root.getWindow().getDecorView(), "More"), "More");
		assertEquals("Visuals\nVideos\nPhotos\n", others(root));
		StartTest.pick(StartTest.find(AppTest.shownFragment(root).getView(), "Videos"), "Videos");
		// The Videos section counts as shown once one of its item titles is on the screen.
		TestServer.await(() -> StartApp.screenText(root.getWindow().getDecorView()).contains("A walk along the Thames"));
		root.onBackPressed();
		assertFalse(root.isFinishing());
		// Going back from a section opened from the list shows the list again and does not finish
		// the activity.
		assertEquals("Visuals\nVideos\nPhotos\n", others(root));
		// the fifth section, the first under "More", goes back to it too
		StartTest.pick(StartTest.find(AppTest.shownFragment(root).getView(), "Visuals"), "Visuals");
		// No known text is awaited here, only that the list fragment has been replaced.
		TestServer.await(() -> !(AppTest.shownFragment(root) instanceof TabbarRootOthersList));
		root.onBackPressed();
		assertFalse(root.isFinishing());
		assertEquals("Visuals\nVideos\nPhotos\n", others(root));
	}

	@Test
	public void aStartWithTheSixthSectionOpensItUnderMore() throws Exception {
		// The extras are put on the launcher intent, as a start from a notification would carry
		// them.
		Intent start = new Intent().putExtra("notif_id", "77").putExtra("sectionId", "6");
		FragmentActivity root = (FragmentActivity) StartApp.launch(start, null);
		Fragment shown = AppTest.shownFragment(root);
		assertEquals("6", shown.getArguments().getString("sectionId"));
		((ViewGroup) shown.getView().findViewById(R.id.navbar_left_buttons)).getChildAt(0).performClick();
		// The first left button of the sixth section's nav bar, clicked just above, leads back to
		// the More list.
		assertEquals("Visuals\nVideos\nPhotos\n", others(root));
	}
}
