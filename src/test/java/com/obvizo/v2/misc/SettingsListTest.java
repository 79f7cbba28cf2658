/*
 * Drives the settings section through Robolectric. The test rewrites the stub settings so the
 * section gains distance switches, starts the content server, opens the section and taps rows by
 * their visible label. Each tap is checked against what it leaves behind: the stats shared
 * preferences, the server's recorded stats, the DataManager settings timestamp, or the next
 * started activity and the page its web view loaded. The find and tap helpers walk the decor view
 * depth first, so they act on the first matching label in child order. tearDown puts back the
 * settings that useSettings replaced.
 */
package com.obvizo.v2.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.AppTest;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.TestServer;
import com.obvizo.v2.activities.HomeRootActivity;
import com.obvizo.v2.activities.SettingsDetailClassicActivity;
import com.obvizo.v2.activities.TermsDetailClassicActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.social.GBApiUserManager;
import com.obvizo.v2.data.social.GBAppApiUser;
import com.obvizo.v2.fragments.settings.SettingsListClassic;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.ContentServer;

/** The settings section: its switches store the user's choice; its entries open their pages. */
@RunWith(RobolectricTestRunner.class)
public class SettingsListTest {

	@After
	public void tearDown() throws Exception {
		// Runs after each test, whatever its outcome, so the rewritten settings text does not leak
		// into the next test.
		AppTest.restoreSettings();
	}

	/**
	 * Depth-first search for a TextView whose text equals the string exactly; a node is checked
	 * before its children, and the first match in child order wins. Returns null when nothing
	 * matches, which tap turns into a failure that names the text.
	 */
	static View find(View v, String text) {
		// contentEquals compares characters only, so styled text still matches; a label with extra
		// or partial text does not.
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Taps the row that holds the text. */
	static View tap(View root, String text) {
		View v = find(root, text);
		assertNotNull(text, v);
		// The label itself usually has no listener, so the walk climbs to the nearest ancestor
		// that has one, which is the row; that row is returned so callers can look for its
		// checkbox inside it.
		while (!v.hasOnClickListeners())
			v = (View) v.getParent();
		v.performClick();
		return v;
	}

	private static SharedPreferences stats() {
		// Re-read on every call so the awaits below see values the app writes later.
		return RuntimeEnvironment.getApplication().getSharedPreferences(CommonConstants.STAT_SHARED_PREFERENCES, Context.MODE_PRIVATE);
	}

	@Test
	public void theSwitchesStoreTheChoiceAndTheEntriesOpenTheirPages() throws Exception {
		// a section of distant places brings the distance switches
		AppTest.useSettings(s -> s.replaceFirst("\"type\": \"MAP\",", "\"type\": \"MAPS_DISTANT\","));
		// init must come after useSettings so the server serves the rewritten text; replaceFirst
		// changes only the first MAP type, so settings without that exact substring would get no
		// distance rows.
		ContentServer server = AppTest.init();
		HomeRootActivity a = AppTest.openSection("29");
		assertTrue(AppTest.shownFragment(a) instanceof SettingsListClassic);
		View root = a.getWindow().getDecorView();

		// notifications: on registers with the push service and the server gets the token; off clears it
		View push = tap(root, "Allow notifications");
		// Registration runs in a started service, which Robolectric does not run on its own, so it
		// is run here before waiting for the token.
		GcmTest.runStartedServices();
		// With an empty default, the wait ends once any non-empty token is stored.
		TestServer.await(() -> !stats().getString("deviceToken", "").isEmpty());
		String token = stats().getString("deviceToken", "");
		// The token is read once into a local, so the server check compares against the value the
		// app stored at that point.
		TestServer.await(() -> server.stats.stream().anyMatch(f -> token.equals(f.get("pushToken"))));
		assertTrue(((CheckBox) push.findViewById(R.id.settings_checkbox_cell_checkbox)).isChecked());
		tap(root, "Allow notifications");
		GcmTest.runStartedServices();
		// The default is non-empty here, so the wait passes only when the key holds an empty
		// string; a removed key would return "x" and keep waiting.
		TestServer.await(() -> stats().getString("deviceToken", "x").isEmpty());

		// distances: one unit at a time
		tap(root, "In miles");
		// The default is the opposite of the expected value here and below, so a missing key fails
		// both checks instead of passing by default.
		assertTrue(stats().getBoolean("favorite_distance_unit_is_miles", false));
		// tap returns the clicked row, so the checkbox is looked up inside that row rather than in
		// the first row on screen.
		CheckBox km = (CheckBox) tap(root, "In kilometres").findViewById(R.id.settings_checkbox_cell_checkbox);
		assertFalse(stats().getBoolean("favorite_distance_unit_is_miles", true));
		assertTrue(km.isChecked());

		// force update: the next start downloads the settings again
		tap(root, "Force update");
		assertEquals(-1L, DataManager.instance().getSettingsTimestamp());

		// credits: the section's credits as a page
		tap(root, "Credits");
		// getNextStartedActivity pops the recorded intent, so each started activity can be
		// followed only once.
		SettingsDetailClassicActivity credits = AppTest.follow(shadowOf(a).getNextStartedActivity(), SettingsDetailClassicActivity.class);
		WebView web = credits.findViewById(R.id.settings_detail_classic_webview);
		// The shadow records the last loadDataWithBaseURL call; the check is a substring of the
		// loaded HTML.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Content server stand-in."));

		// terms of service: the login view's link opens them (no one logged in)
		TestServer.reset(GBApiUserManager.class, "mInstance");
		GBAppApiUser.instance().resetUser();
		HomeRootActivity profile = AppTest.openSection("28");
		profile.findViewById(R.id.login_terms_of_service).performClick();
		TermsDetailClassicActivity terms = AppTest.follow(shadowOf(profile).getNextStartedActivity(), TermsDetailClassicActivity.class);
		web = terms.findViewById(R.id.settings_detail_classic_webview);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Be kind to others."));
	}
}
