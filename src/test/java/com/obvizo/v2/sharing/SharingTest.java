/*
 * Robolectric tests of an article's share screen. Helpers start the screen with an article's
 * extras and tell a button's state by comparing its background with a drawable. They read sign-in
 * flags from shared preferences and walk view trees. They finish a web sign-in by fetching the
 * loaded page without following its 302 and giving the Location to the web view's client.
 * `oauthNetwork` runs the whole cycle for the three OAuth 1.0a networks: sign-in, stored flag,
 * icon, post and sign-out. `facebookLogin` drives the SDK login screen and is called twice per
 * sign-in. Each test ends by restoring settings, since some tests rewrite them.
 */
package com.obvizo.v2.sharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.facebook.LoginActivity;
import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.AppTest;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.TestServer;
import com.obvizo.v2.activities.ArticleDetailActivity;
import com.obvizo.v2.activities.LoginLinkedinActivity;
import com.obvizo.v2.activities.LoginPocketActivity;
import com.obvizo.v2.activities.LoginTumblrActivity;
import com.obvizo.v2.activities.LoginTwitterActivity;
import com.obvizo.v2.activities.SharingManagerActivity;
import com.obvizo.v2.articles.ArticlesTest;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.sharing.FacebookSharer;
import com.obvizo.v2.data.sharing.LinkedinSharer;
import com.obvizo.v2.data.sharing.PocketSharer;
import com.obvizo.v2.data.sharing.TumblrSharer;
import com.obvizo.v2.data.sharing.TwitterSharer;
import com.obvizo.v2.views.CommonNavbarButton;
import com.obvizo.v2.views.CommonToolbarItem.ItemType;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.ContentServer;

/** The share screen of an article: the networks it lists, and signing in, sharing and signing out on each. */
@RunWith(RobolectricTestRunner.class)
public class SharingTest {

	/**
	 * Used both as the article title extra and as the message typed before sending, so share posts
	 * can be compared with it.
	 */
	static final String TITLE = "Living in London: a first month";

	@After
	public void tearDown() throws Exception {
		// `useSettings` rewrites the settings JSON in some tests, so restoring it keeps tests
		// independent.
		AppTest.restoreSettings();
	}

	/** The share screen as an article's share action starts it (SharingManagerActivity.startActivity's extras). */
	static ActivityController<SharingManagerActivity> share(ContentServer server) {
		// The article URL is built on the server's base URL, so shared posts can be checked
		// against `server.baseUrl + "/web/articles/101"`.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SharingManagerActivity.class).putExtra("sectionIndex", "1")
				.putExtra("articleTitle", TITLE).putExtra("articleURL", server.baseUrl + "/web/articles/101").putExtra("articleId", "article101");
		return Robolectric.buildActivity(SharingManagerActivity.class, i).setup();
	}

	static boolean shows(Activity a, int button, int drawable) {
		// Drawables loaded from the same resource share one `ConstantState`, so an identity check
		// tells which icon the button shows without comparing pixels.
		return a.findViewById(button).getBackground().getConstantState() == a.getDrawable(drawable).getConstantState();
	}

	static boolean stored(String flag) {
		// The preferences file name carries the sandbox prefix; a missing flag reads as false, the
		// same as signed out.
		return RuntimeEnvironment.getApplication().getSharedPreferences(GBApplication.getSandboxDirPrefix() + CommonConstants.SOCIAL_NETWORK_SHARED_PREFERENCES,
				Context.MODE_PRIVATE).getBoolean(flag, false);
	}

	/** Where the sign-in page sends the browser back to (the stand-in's redirect). */
	static String signInPage(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Redirects are not followed, so the 302's Location, the URL the sign-in page sends the
		// browser to, can be read and handed on.
		c.setInstanceFollowRedirects(false);
		assertEquals(302, c.getResponseCode());
		return c.getHeaderField("Location");
	}

	/**
	 * Depth-first, parent before children. The loop's instanceof test runs before each cast, so a
	 * plain view adds itself at most and has no children to visit.
	 */
	static <T extends View> List<T> all(View v, Class<T> type, List<T> found) {
		if (type.isInstance(v))
			found.add(type.cast(v));
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			all(((ViewGroup) v).getChildAt(i), type, found);
		return found;
	}

	static WebView webView(View root) {
		List<WebView> w = all(root, WebView.class, new ArrayList<WebView>());
		return w.isEmpty() ? null : w.get(0);
	}

	/** Signs in on the page that the web view shows, then hands the redirect to the web view's client. */
	public static void signInIn(View root) throws Exception {
		// Both conditions are needed because the sign-in screen may create its web view and load
		// the page after it starts.
		TestServer.await(() -> webView(root) != null && shadowOf(webView(root)).getLastLoadedUrl() != null);
		WebView w = webView(root);
		// Hands the redirect target to the client as a real web view would when following it,
		// which completes the sign-in.
		shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, signInPage(shadowOf(w).getLastLoadedUrl()));
	}

	/** Sends what the message box holds to the selected networks, as the navbar's share button does. */
	static void send(SharingManagerActivity a) {
		((EditText) a.findViewById(R.id.edittext_sharing_message)).setText(TITLE);
		List<CommonNavbarButton> buttons = all(a.findViewById(R.id.navbar), CommonNavbarButton.class, new ArrayList<CommonNavbarButton>());
		buttons.get(buttons.size() - 1).performClick();
		// The screen finishes itself after sending, so finishing marks the share as done.
		TestServer.await(a::isFinishing);
	}

	public static ContentServer.Post shared(ContentServer server, String path) {
		// `reduce((x, y) -> y)` keeps the last matching share, so the newest post wins when
		// several match; null when none do.
		return server.shares.stream().filter(p -> p.path.equals(path)).reduce((x, y) -> y).orElse(null);
	}

	@Test
	public void listsTheNetworksTheSettingsEnable() throws Exception {
		ContentServer server = AppTest.init();
		SharingManagerActivity a = share(server).get();
		assertEquals(TITLE, ((android.widget.TextView) a.findViewById(R.id.sharing_link_title)).getText().toString());
		for (int b : new int[] { R.id.facebook_state_for_sharing, R.id.twitter_state_for_sharing, R.id.tumblr_state_for_sharing, R.id.linkedin_state_for_sharing })
			assertEquals(View.VISIBLE, a.findViewById(b).getVisibility());
		assertTrue(shows(a, R.id.twitter_state_for_sharing, R.drawable.sharer_icon_twitter_off));
		assertTrue(shows(a, R.id.facebook_state_for_sharing, R.drawable.sharer_icon_facebook_off));

		// 140 characters less 25 kept for the link; a link typed in the text does not count
		EditText text = (EditText) a.findViewById(R.id.edittext_sharing_message);
		// Worked count: 140 minus 25 leaves 115, and 100 x's plus the space make 101, giving 14.
		// The typed link adds nothing.
		text.setText("x".repeat(100) + " https://example.com/a-typed-link-here");
		assertEquals("14", ((android.widget.TextView) a.findViewById(R.id.sharing_char_counter)).getText().toString());
		text.setText("x".repeat(120));
		// 120 characters against 115 gives -5, so the send below is refused.
		assertEquals("-5", ((android.widget.TextView) a.findViewById(R.id.sharing_char_counter)).getText().toString());
		List<CommonNavbarButton> navbar = all(a.findViewById(R.id.navbar), CommonNavbarButton.class, new ArrayList<CommonNavbarButton>());
		navbar.get(navbar.size() - 1).performClick();
		// Over the limit, the share button only shows a toast naming the 140 limit, and the screen
		// stays open.
		assertTrue(ShadowToast.getTextOfLatestToast().contains("140"));
		assertFalse(a.isFinishing());

		// compilation.sharing.authdisabled: no network, only the e-mail
		AppTest.useSettings(s -> s.replaceFirst("\"gbsettings\"\\s*:\\s*\\{", "\"gbsettings\": {\"compilation\": {\"sharing\": {\"authdisabled\": true}},"));
		AppTest.init();
		a = share(server).get();
		for (int b : new int[] { R.id.facebook_state_for_sharing, R.id.twitter_state_for_sharing, R.id.tumblr_state_for_sharing, R.id.linkedin_state_for_sharing })
			assertEquals(View.GONE, a.findViewById(b).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.email_for_sharing).getVisibility());
	}

	/** One OAuth 1.0a network: the share asks for sign-in, the account is stored and shown, the post reaches the stand-in, sign-out clears it. */
	static void oauthNetwork(int button, Class<? extends Activity> login, int on, int off, String flag, String path, String field,
			Consumer<Context> signOut) throws Exception {
		ContentServer server = AppTest.init();
		ActivityController<SharingManagerActivity> c = share(server);
		SharingManagerActivity a = c.get();
		a.findViewById(button).performClick();
		Activity l = AppTest.follow(shadowOf(a).getNextStartedActivity(), login);
		signInIn(l.getWindow().getDecorView());
		// The login screen finishing is not enough on its own; the flag in preferences must also
		// be stored.
		TestServer.await(() -> l.isFinishing() && stored(flag));
		// Waits until no dialog is showing, either because none exists or because the latest one
		// is hidden.
		TestServer.await(() -> !(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));

		// back on the share screen, and on a new one
		c.pause().stop().restart().start().resume();
		assertTrue(shows(a, button, on));
		SharingManagerActivity again = share(server).get();
		assertTrue(shows(again, button, on));
		send(again);
		ContentServer.Post p = shared(server, path);
		assertNotNull(server.shares.toString(), p);
		// These networks get one text field: the message, a space, then the article URL.
		assertEquals(TITLE + " " + server.baseUrl + "/web/articles/101", p.fields.get(field));

		// Signs out with the first screen as the context; the flag must clear and a new screen
		// must show the off icon.
		signOut.accept(a);
		assertFalse(stored(flag));
		assertTrue(shows(share(server).get(), button, off));
	}

	@Test
	public void twitter() throws Exception {
		oauthNetwork(R.id.twitter_state_for_sharing, LoginTwitterActivity.class, R.drawable.sharer_icon_twitter_on, R.drawable.sharer_icon_twitter_off,
				CommonConstants.TWITTER_SHARED_PREFERENCES, "api.twitter.com/1.1/statuses/update.json", "status", TwitterSharer.getInstance()::doLogoutFromTwitter);
	}

	@Test
	public void tumblr() throws Exception {
		oauthNetwork(R.id.tumblr_state_for_sharing, LoginTumblrActivity.class, R.drawable.sharer_icon_tumblr_on, R.drawable.sharer_icon_tumblr_off,
				CommonConstants.TUMBLR_SHARED_PREFERENCES, "api.tumblr.com/v2/blog/standin.tumblr.com/post", "body", TumblrSharer.getInstance()::doLogoutFromTumblr);
	}

	@Test
	public void linkedin() throws Exception {
		oauthNetwork(R.id.linkedin_state_for_sharing, LoginLinkedinActivity.class, R.drawable.sharer_icon_linkedin_on, R.drawable.sharer_icon_linkedin_off,
				CommonConstants.LINKEDIN_SHARED_PREFERENCES, "api.linkedin.com/v1/people/~/shares", "comment", LinkedinSharer.getInstance()::doLogoutFromLinkedin);
	}

	/** The SDK's login screen: its web dialog signs in on the stand-in; its result goes back to the screen that asked. */
	public static void facebookLogin(Activity from) throws Exception {
		ShadowActivity.IntentForResult asked = shadowOf(from).getNextStartedActivityForResult();
		// The network button starts an activity for result, and it must be the SDK's login
		// activity.
		assertEquals(LoginActivity.class.getName(), asked.intent.getComponent().getClassName());
		// the manifest's INTERNET permission, granted as on a device
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
		ActivityController<LoginActivity> lc = Robolectric.buildActivity(LoginActivity.class, asked.intent);
		// The calling package is set before `setup` runs the activity's lifecycle, so it is
		// already in place when the screen starts.
		shadowOf(lc.get()).setCallingPackage(from.getPackageName());
		LoginActivity l = lc.setup().get();
		TestServer.await(() -> ShadowDialog.getLatestDialog() != null);
		Dialog d = ShadowDialog.getLatestDialog();
		signInIn(d.getWindow().getDecorView());
		TestServer.await(l::isFinishing);
		// Replays the login screen's result code and data into the screen that asked, as the
		// system would on return.
		shadowOf(from).receiveResult(asked.intent, shadowOf(l).getResultCode(), shadowOf(l).getResultIntent());
	}

	@Test
	public void facebook() throws Exception {
		ContentServer server = AppTest.init();
		ActivityController<SharingManagerActivity> c = share(server);
		SharingManagerActivity a = c.get();
		a.findViewById(R.id.facebook_state_for_sharing).performClick();
		facebookLogin(a);
		// the publish permission that sharing needs is asked next
		facebookLogin(a);
		// Waits for both the stored flag and the on icon, which come after the second login
		// returns.
		TestServer.await(() -> stored(CommonConstants.FACEBOOK_SHARED_PREFERENCES) && shows(a, R.id.facebook_state_for_sharing, R.drawable.sharer_icon_facebook_on));

		SharingManagerActivity again = share(server).get();
		assertTrue(shows(again, R.id.facebook_state_for_sharing, R.drawable.sharer_icon_facebook_on));
		send(again);
		ContentServer.Post p = shared(server, "graph.facebook.com/me/feed");
		assertNotNull(server.shares.toString(), p);
		// Unlike the OAuth networks, the message and the link arrive as separate fields.
		assertEquals(TITLE, p.fields.get("message"));
		assertEquals(server.baseUrl + "/web/articles/101", p.fields.get("link"));

		FacebookSharer.getInstance().doLogoutFacebook(a);
		assertFalse(stored(CommonConstants.FACEBOOK_SHARED_PREFERENCES));
		assertTrue(shows(share(server).get(), R.id.facebook_state_for_sharing, R.drawable.sharer_icon_facebook_off));
	}

	/** The message of the last alert shown. */
	static String alert() {
		// Returns null when no alert has been shown yet, so the await conditions below just keep
		// polling.
		return ShadowAlertDialog.getLatestAlertDialog() == null ? null : String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/** LIKE in an article's toolbar: asks to sign in on Facebook, then likes the page there; a second tap unlikes it. */
	@Test
	public void likeThenUnlikeFromTheArticleToolbar() throws Exception {
		// Turns the article toolbar's COMMENT item into LIKE for this test.
		AppTest.useSettings(s -> s.replaceFirst("\"type\": \"COMMENT\"", "\"type\": \"LIKE\""));
		ContentServer server = AppTest.init();
		ArticleDetailActivity d = ArticlesTest.openDetail(ArticlesTest.openList("1"), 0);
		ArticlesTest.tap(d, ItemType.LIKE);
		facebookLogin(d);
		// the publish permission, then the pages' LIKE states read from the account's likes
		facebookLogin(d);
		// Read by reflection: the list of liked articles fills only after the second login, and
		// the first LIKE tap must wait for it.
		TestServer.await(() -> !ReflectionHelpers.<List<?>>getField(d, "mArticlesLikedByUser").isEmpty());
		ArticlesTest.tap(d, ItemType.LIKE);
		TestServer.await(() -> Languages.getLikeSuccess().equals(alert()));
		assertTrue(ArticlesTest.item(d, ItemType.LIKE).isSelected());
		// Exactly one like is recorded, holding the article's URL.
		assertEquals(List.of(server.baseUrl + "/web/articles/101"), List.copyOf(server.facebookLikes.values()));

		ArticlesTest.tap(d, ItemType.LIKE);
		TestServer.await(() -> Languages.getUnlikeSuccess().equals(alert()));
		assertFalse(ArticlesTest.item(d, ItemType.LIKE).isSelected());
		assertTrue(server.facebookLikes.isEmpty());
		// Signs out so the Facebook session does not carry into other tests.
		FacebookSharer.getInstance().doLogoutFacebook(d);
	}

	@Test
	public void pocket() throws Exception {
		ContentServer server = AppTest.init();
		SharingManagerActivity a = share(server).get();
		String link = server.baseUrl + "/web/articles/101";
		// the article's Pocket action: without an account it signs in first
		PocketSharer pocket = PocketSharer.getInstance();
		assertFalse(pocket.isLoggedWithPocket());
		pocket.loginWithPocket(a);
		LoginPocketActivity l = AppTest.follow(shadowOf(a).getNextStartedActivity(), LoginPocketActivity.class);
		ShadowActivity.IntentForResult[] opened = new ShadowActivity.IntentForResult[1];
		// Polls the login screen's started activities until one is a VIEW intent, which opens the
		// sign-in page in a browser, skipping any others.
		TestServer.await(() -> {
			ShadowActivity.IntentForResult r = shadowOf(l).getNextStartedActivityForResult();
			if (r != null && Intent.ACTION_VIEW.equals(r.intent.getAction()))
				opened[0] = r;
			return opened[0] != null;
		});
		ShadowActivity.IntentForResult browser = opened[0];
		// The sign-in page must redirect to the app's `redirect_uri` string followed by ":".
		assertEquals(a.getString(R.string.redirect_uri) + ":", signInPage(browser.intent.getDataString()));
		// Stands for the browser returning with RESULT_OK and no data, after which the login
		// screen finishes signed in.
		shadowOf(l).receiveResult(browser.intent, Activity.RESULT_OK, null);
		TestServer.await(() -> l.isFinishing());
		assertTrue(pocket.isLoggedWithPocket());

		pocket.addItemToPocket(link, a);
		TestServer.await(() -> shared(server, "getpocket.com/v3/add") != null);
		assertEquals(link, shared(server, "getpocket.com/v3/add").fields.get("url"));
		// Clears the token so the signed-in state does not reach later tests.
		pocket.setAccessToken(null);
	}
}
