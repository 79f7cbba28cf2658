/*
 * Robolectric tests of how the app starts and routes the user: the manifest's activities and
 * permissions, every root layout opening a picked section, the from-scratch page's call and SMS
 * links, the splash screen's success and failure paths, notification and deep-link entry, and a
 * menu entry that opens the in-app browser. Most tests rewrite the settings text through
 * AppTest.useSettings, launch with StartApp.launch, and then follow the started intents by hand.
 * tearDown restores the settings after every test, so one test's rewrite does not reach the next.
 * The static find and pick helpers walk the decor view to locate a label by its text and tap it.
 */
package com.obvizo.v2.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.obvizo.v2.AppTest;
import com.obvizo.v2.StartApp;
import com.obvizo.v2.TestServer;
import com.obvizo.v2.fragments.SimpleNavbarFragment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * Each entry takes the place of the first `"type": "SWIPE"` in the settings; if the settings
	 * lack that exact text, the root stays SWIPE and the iteration tests nothing new.
	 */
	private static final String[] ROOT_TYPES = { "SWIPE", "LITTLE_SWIPE", "TABBAR", "TABBAR_CLASSIC", "SLATE", "TYPO",
			"LARGE_TYPO", "GRID", "MINI_GRID", "FROM_SCRATCH" };

	/**
	 * Runs after failing tests too, so settings rewritten by useSettings never carry into the next
	 * test.
	 */
	@After
	public void tearDown() throws Exception {
		AppTest.restoreSettings();
	}

	/** The manifest declares each activity once, and the permissions of the calls: dialling, the call state, the submit picture. */
	@Test
	public void theManifestDeclaresEachActivityOnceAndThePermissionsThatTheCallsNeed() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		// Both flags are needed: without GET_ACTIVITIES and GET_PERMISSIONS, activities and
		// requestedPermissions come back unfilled.
		PackageInfo p = c.getPackageManager().getPackageInfo(c.getPackageName(), PackageManager.GET_ACTIVITIES | PackageManager.GET_PERMISSIONS);
		Set<String> names = new HashSet<String>();
		for (ActivityInfo a : p.activities) {
			// HashSet.add returns false for a name already seen, so a duplicate declaration fails
			// with that activity's name as the message.
			assertTrue(a.name, names.add(a.name));
		}
		// containsAll only requires these three permissions; the manifest may request others.
		assertTrue(Arrays.asList(p.requestedPermissions).containsAll(Arrays.asList(Manifest.permission.CALL_PHONE,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)));
	}

	/**
	 * For each root type: launch, open the menu where there is one, tap "Headlines", then wait
	 * until a SimpleNavbarFragment for section 2 is shown.
	 */
	@Test
	public void eachRootTypeListsTheSectionsAndOpensThePickedOne() throws Exception {
		for (String type : ROOT_TYPES) {
			AppTest.useSettings(s -> s.replaceFirst("\"type\": \"SWIPE\"", "\"type\": \"" + type + "\""));
			Activity root = StartApp.launch(null, null);
			// The two swipe roots are toggled first, so their menu is open before find searches
			// the view tree.
			if (root instanceof NewSwipeActivity) {
				((NewSwipeActivity) root).toggleMenu();
			} else if (root instanceof LittleSwipeActivity) {
				((LittleSwipeActivity) root).toggleMenu();
			}
			// Idling runs the work posted by the launch and the toggle before the view tree is
			// searched.
			shadowOf(android.os.Looper.getMainLooper()).idle();
			// This root draws its sections as HTML in a WebView, with no TextView to tap; the test
			// checks the HTML and hands the web client the section link a tap on "Headlines" would
			// follow.
			if (root instanceof FromScratchHomeActivity) {
				android.webkit.WebView web = root.findViewById(com.obvizo.lifeinsideuk2.R.id.from_scratch_webview);
				assertTrue(type, shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Headlines"));
				shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "obvizo://gotosection?id=2");
			} else {
				pick(find(root.getWindow().getDecorView(), "Headlines"), type);
			}
			Intent next = shadowOf(root).getNextStartedActivity();
			// Some roots start a new activity for the section and others show it in place; a
			// started intent is followed into HomeRootActivity, otherwise the root itself is
			// checked.
			FragmentActivity shown = (FragmentActivity) (next != null ? AppTest.follow(next, HomeRootActivity.class) : root);
			// The sectionId argument must be "2", the section tapped above.
			TestServer.await(() -> AppTest.shownFragment(shown) instanceof SimpleNavbarFragment
					&& "2".equals(AppTest.shownFragment(shown).getArguments().getString("sectionId")));
		}
	}

	/** The from-scratch page's call and SMS links keep the international '+' of their number. */
	@Test
	public void theFromScratchCallAndSmsLinksKeepTheInternationalNumber() throws Exception {
		AppTest.useSettings(s -> s.replaceFirst("\"type\": \"SWIPE\"", "\"type\": \"FROM_SCRATCH\""));
		Activity root = StartApp.launch(null, null);
		android.webkit.WebView web = root.findViewById(com.obvizo.lifeinsideuk2.R.id.from_scratch_webview);
		// Both links first ask for confirmation in an AlertDialog; this taps its positive button
		// and idles so the intent is started before it is read.
		Runnable ok = () -> {
			((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(android.os.Looper.getMainLooper()).idle();
		};
		// The link goes straight to the WebViewClient, just as the WebView passes on a tapped
		// link.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:+441603212212");
		ok.run();
		// getNextStartedActivity removes the intent it returns, so the SMS check below reads only
		// the intent the SMS link started.
		assertEquals("tel:+441603212212", shadowOf(root).getNextStartedActivity().getDataString());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "sms:+447700900212?body=Tip%20for%20the%20desk");
		ok.run();
		// The number before '?' becomes the address extra, and the body parameter is decoded into
		// sms_body: "Tip%20for%20the%20desk" becomes "Tip for the desk".
		Intent sms = shadowOf(root).getNextStartedActivity();
		assertEquals("+447700900212", sms.getStringExtra("address"));
		assertEquals("Tip for the desk", sms.getStringExtra("sms_body"));
	}

	/** The splash closes once it has started the root, so that back from the root leaves the app. */
	@Test
	public void theSplashClosesOnceItStartsTheRoot() throws Exception {
		// Unlike the failing start further down, init runs first here, so the splash can reach the
		// root.
		AppTest.init();
		Activity splash = Robolectric.buildActivity(SplashscreenActivity.class).setup().get();
		// peekNextStartedActivity leaves the intent in place and only signals that the root was
		// started.
		TestServer.await(() -> shadowOf(splash).peekNextStartedActivity() != null);
		assertTrue(splash.isFinishing());
	}

	/** A little menu of a configured width opens to that width. */
	@Test
	public void theLittleMenuTakesItsConfiguredWidth() throws Exception {
		// The second replacement changes the little menu's width from -1 to 120; `\\{\\s*` allows
		// a space or a line break between the brace and "width".
		AppTest.useSettings(s -> s.replaceFirst("\"type\": \"SWIPE\"", "\"type\": \"LITTLE_SWIPE\"")
				.replaceFirst("\"littlemenu\": \\{\\s*\"width\": -1", "\"littlemenu\": { \"width\": 120"));
		LittleSwipeActivity root = (LittleSwipeActivity) StartApp.launch(null, null);
		root.toggleMenu();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		View menu = find(root.getWindow().getDecorView(), "Headlines");
		// Climbs from the "Headlines" label to the ListView that holds it, which is the menu whose
		// width is checked.
		while (!(menu instanceof android.widget.ListView)) {
			menu = (View) menu.getParent();
		}
		// The width is configured in dp, so the expected pixel width is 120 dp converted with the
		// activity's density.
		assertEquals(com.obvizo.v2.utils.UiUtils.convertDpToPixel(120, root), menu.getWidth());
	}

	/**
	 * With the server stopped and the DataManager field reset, the splash's first-launch init
	 * cannot load: it must show the error toast and finish.
	 */
	@Test
	public void aStartWhoseInitFailsSaysSoAndFinishes() throws Exception {
		TestServer.stop();
		// Resets DataManager's field named instance, so the splash cannot reuse a manager filled
		// by an earlier test.
		TestServer.reset(com.obvizo.v2.data.DataManager.class, "instance");
		Activity splash = Robolectric.buildActivity(SplashscreenActivity.class).setup().get();
		TestServer.await(splash::isFinishing);
		// Only the start of the toast is compared, spelled as the app spells it.
		assertTrue(ShadowToast.getTextOfLatestToast().toString().startsWith("A problem occured on the first launch"));
	}

	/**
	 * Launches with notification extras (id 77, the twitter item's URL, section 16), then checks
	 * the screens opened and the push link sent to the server.
	 */
	@Test
	public void aNotificationOpensItsUrlAndSectionAndPostsThePushLink() throws Exception {
		ContentServer server = TestServer.get();
		Intent extras = new Intent().putExtra("notif_id", "77").putExtra("url", server.baseUrl + "/content/items/twitter.json")
				.putExtra("sectionId", "16");
		// the push link goes over HTTPS: here plain HTTP to other hosts has no way out
		String httpProxy = System.clearProperty("http.proxyHost");
		try {
			StartApp.launch(extras, null);
			// StartApp.started records the launch's intents in order; index 1 must be the
			// NotificationActivity carrying the section.
			assertEquals(NotificationActivity.class.getName(), StartApp.started.get(1).getComponent().getClassName());
			assertEquals("16", StartApp.started.get(1).getStringExtra("sectionId"));
			// the notified item's screen, or the section when it has none, is opened on that section
			assertEquals("16", StartApp.started.get(2).getStringExtra("sectionId"));
			// Polls until the server has recorded at least one push link.
			TestServer.await(() -> !server.pushLinks.isEmpty());
		} finally {
			System.setProperty("http.proxyHost", httpProxy);
		}
		// The last recorded push link comes from this launch, and its id_notif must echo notif_id
		// 77.
		Map<String, String> push = server.pushLinks.get(server.pushLinks.size() - 1);
		assertEquals("77", push.get("id_notif"));
	}

	@Test
	public void aDeepLinkOpensTheLinkedSection() throws Exception {
		// A URI in the app's own scheme whose section query names section 16.
		Intent extras = new Intent().setData(Uri.parse("lifeinsideuk2://?section=16"));
		Activity last = StartApp.launch(extras, null);
		assertEquals(DeepLinkActivity.class.getName(), StartApp.started.get(1).getComponent().getClassName());
		assertTrue(last instanceof HomeRootActivity);
		assertEquals("16", AppTest.shownFragment((FragmentActivity) last).getArguments().getString("sectionId"));
	}

	@Test
	public void aClickToEntryOpensItsLinkInTheBrowser() throws Exception {
		ContentServer server = AppTest.init();
		Activity root = StartApp.launch(null, null);
		((NewSwipeActivity) root).switchMenuEntry("30");
		Intent browser = shadowOf(root).getNextStartedActivity();
		assertEquals(CustomBrowserActivity.class.getName(), browser.getComponent().getClassName());
		assertEquals(server.baseUrl + "/", browser.getStringExtra("url"));
	}

	/** The shown view whose text is the given one. */
	static View find(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps the view as a finger would: the first view holding it that listens to taps, or its row in a list. */
	static void pick(View v, String what) {
		// A null view means find found no label, and the test fails with the given label as the
		// message.
		assertNotNull(what, v);
		for (View row = v; row != null; row = (View) row.getParent()) {
			// The view's own listener is checked before any list row, so a clickable view inside a
			// row gets the tap instead of the row.
			if (row.hasOnClickListeners()) {
				row.performClick();
				return;
			}
			if (row.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) row.getParent();
				// The position comes from the adapter and counts header rows, and the item id is
				// read at that same position.
				int position = list.getPositionForView(row);
				list.performItemClick(row, position, list.getItemIdAtPosition(position));
				return;
			}
			// Above the decor view the parent is not a View, so the walk stops before the cast on
			// the next step would fail.
			if (!(row.getParent() instanceof View)) {
				break;
			}
		}
		throw new AssertionError(what + ": nothing to tap");
	}
}
