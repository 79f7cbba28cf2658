/*
 * Checks the usage statistics post end to end. The test mimics a new process: it resets the data
 * and stats singletons, the cached settings and languages, and the application's background
 * counter. It then runs the splash screen until it starts the root activity and switches to
 * section 2. Pausing and stopping the root makes the app send the visit, and the test reads the
 * newest form the stub server recorded.
 */
package com.obvizo.v2.data.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.TestServer;
import com.obvizo.v2.activities.NewSwipeActivity;
import com.obvizo.v2.activities.SplashscreenActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;

import java.lang.reflect.Field;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class StatsTest {

	@Test
	public void aStartAndASectionViewAreSentWhenTheAppGoesToTheBackground() throws Exception {
		// a new process
		ContentServer server = TestServer.get();
		TestServer.reset(DataManager.class, "instance");
		TestServer.reset(StatsManager.class, "mInstance");
		Settings.invalidateSettings();
		Languages.invalidateLanguage();
		Field counter = GBApplication.class.getDeclaredField("mCounterForBackground");
		counter.setAccessible(true);
		counter.setInt(null, 0);

		Activity splash = Robolectric.buildActivity(SplashscreenActivity.class).setup().get();
		// The splash starts the root only after its asynchronous work; peek leaves the intent for
		// the next line to take.
		TestServer.await(() -> shadowOf(splash).peekNextStartedActivity() != null);
		ActivityController<NewSwipeActivity> root = Robolectric.buildActivity(NewSwipeActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
		root.get().switchMenuEntry("2");
		int before = server.stats.size();
		// Pausing then stopping the only activity triggers the post; the size read just before
		// separates new posts from earlier ones.
		root.pause().stop();
		TestServer.await(() -> server.stats.size() > before);

		// one post for the visit: the start's first section (News), then the section viewed (Headlines)
		Map<String, String> sent = server.stats.get(server.stats.size() - 1);
		assertEquals(Settings.getWebzineid(), sent.get("appId"));
		// timeSpent must parse as a non-negative number and udid must be non-empty.
		assertTrue(Long.parseLong(sent.get("timeSpent")) >= 0 && !sent.get("udid").isEmpty());
		// At least two section views: the first section shown at start and section 2.
		assertTrue(new JSONObject(sent.get("pageViews")).getInt("Section") >= 2);
		JSONArray events = new JSONArray(sent.get("events"));
		assertEquals("Section Did Appear News", event(events.getJSONObject(0)));
		assertEquals("Section Did Appear Headlines", event(events.getJSONObject(events.length() - 1)));
	}

	/**
	 * Joins category, action and label with single spaces to match the expected strings.
	 */
	private static String event(JSONObject e) throws Exception {
		return e.getString("category") + " " + e.getString("action") + " " + e.getString("label");
	}
}
