/*
 * Tests sign up, log in and log out in the profile section against the content server, which
 * records every post and keeps accounts that the tests read back. setUp starts the server, then
 * clears the user manager's instance and the current user, so each test begins logged out.
 * sendForm opens the login form from a button, fills it and waits until it finishes or a toast
 * shows. signUp goes straight through GBApiUserManager. logOut goes through the account settings
 * screen and waits until the server has one more logout post than before. Login view variants are
 * picked by rewriting the settings' template and calling init again; tearDown restores the
 * settings.
 */
package com.obvizo.v2.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.AppTest;
import com.obvizo.v2.TestServer;
import com.obvizo.v2.activities.HomeRootActivity;
import com.obvizo.v2.activities.LoginOrSignupActivity;
import com.obvizo.v2.activities.ProfileListEditActivity;
import com.obvizo.v2.activities.ProfileListSettingsClassicActivity;
import com.obvizo.v2.data.sharing.FacebookSharer;
import com.obvizo.v2.data.social.GBApiUserManager;
import com.obvizo.v2.data.social.GBAppApiUser;
import com.obvizo.v2.fragments.profile.ProfileListClassic;
import com.obvizo.v2.sharing.SharingTest;
import com.obvizo.v2.views.login.GBLoginViewShort;
import com.obvizo.v2.views.login.GBLoginViewSocial;
import com.obvizo.v2.views.profile.GBProfileFieldCommon;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ContentServer;

/** Sign up, log in and log out from the profile section; the profile and the account settings. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
	/**
	 * Section id used by every test here; it is also passed to the account settings screen.
	 */
	static final String PROFILE = "28";
	/**
	 * Set by setUp; tests read its posts and accounts to see what the app sent.
	 */
	private ContentServer server;

	@Before
	public void setUp() throws Exception {
		server = AppTest.init();
		// Clearing the instance and the current user keeps a login from an earlier test from
		// carrying over.
		TestServer.reset(GBApiUserManager.class, "mInstance");
		GBAppApiUser.instance().resetUser();
	}

	@After
	public void tearDown() throws Exception {
		AppTest.restoreSettings();
	}

	/**
	 * Fails with a ClassCastException if the id is not an EditText, and with a
	 * NullPointerException if the id is not found.
	 */
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The login form that the view's button opens, filled and sent; returns it once the request is answered. */
	static LoginOrSignupActivity sendForm(HomeRootActivity a, int button, String name, String login, String password) {
		// The button starts the form activity; follow builds it from the recorded intent.
		a.findViewById(button).performClick();
		LoginOrSignupActivity form = AppTest.follow(shadowOf(a).getNextStartedActivity(), LoginOrSignupActivity.class);
		// Login forms have no name field, so callers pass null to skip it.
		if (name != null)
			type(form, R.id.login_or_signup_name, name);
		type(form, R.id.login_or_signup_login, login);
		type(form, R.id.login_or_signup_password, password);
		// Clearing toasts first means the wait below only sees a toast raised by this send.
		ShadowToast.reset();
		form.findViewById(R.id.login_or_signup_validate).performClick();
		// The form either finishes on success or stays open with a toast when refused; callers
		// tell the two apart with isFinishing.
		TestServer.await(() -> form.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
		return form;
	}

	/** Signs a user up through the app's own manager, as the forms do. */
	static void signUp(Activity a, String name, String login, String password) {
		// An array lets the anonymous listener set the flag that the wait polls.
		final boolean[] done = new boolean[1];
		GBApiUserManager.instance().doInternCreate(a, name, login, password, new GBApiUserManager.GBApiUserListener() {
			public void onRequestSuccess() {
				done[0] = true;
			}

			public void onRequestFailed() {
				throw new AssertionError("sign up failed");
			}
		});
		TestServer.await(() -> done[0]);
	}

	/** Logs out from the account settings; the server is told. */
	private void logOut(HomeRootActivity a) {
		ProfileListSettingsClassicActivity.startActivity(a, PROFILE);
		ProfileListSettingsClassicActivity s = AppTest.follow(shadowOf(a).getNextStartedActivity(), ProfileListSettingsClassicActivity.class);
		// Counted before the tap, so the wait needs a new logout post rather than one from an
		// earlier logout in the same test.
		int before = logouts();
		s.findViewById(R.id.profile_settings_logout_button).performClick();
		// The logged-out state is checked right after the click, before the server has answered.
		assertFalse(GBApiUserManager.instance().isLoggedIn());
		TestServer.await(() -> logouts() > before);
	}

	private int logouts() {
		// Counts every logout post so far; the server keeps posts across logins within a test.
		int n = 0;
		for (ContentServer.Post p : server.posts)
			if (p.path.equals("/userapi/user/logout"))
				n++;
		return n;
	}

	@Test
	public void signUpThenLogInWithEachLoginViewAndLogOut() throws Exception {
		// LONG (the stub settings): sign up from the profile's login view
		HomeRootActivity a = AppTest.openSection(PROFILE);
		assertTrue(AppTest.shownFragment(a) instanceof ProfileListClassic);
		// The form finishing means the sign up succeeded.
		assertTrue(sendForm(a, R.id.login_signup_button, "Ann", "ann@example.com", "secret1").isFinishing());
		assertTrue(GBApiUserManager.instance().isLoggedIn());
		// The display name typed into the form is stored on the server account.
		assertEquals("Ann", server.accountWithLogin("ann@example.com").attrib("displayName"));
		logOut(a);

		// SHORT: a wrong password is refused with the server's message, the right one logs in
		AppTest.useSettings(s -> s.replace("\"template\": \"LONG\"", "\"template\": \"SHORT\""));
		// init after useSettings loads the changed template, and the section is opened again so
		// the new login view is built.
		AppTest.init();
		a = AppTest.openSection(PROFILE);
		// find fails unless a GBLoginViewShort is in the view, which proves the template took
		// effect.
		find(a.getWindow().getDecorView(), GBLoginViewShort.class);
		LoginOrSignupActivity form = sendForm(a, R.id.login_login_button, null, "ann@example.com", "wrong");
		assertFalse(form.isFinishing());
		// The toast shows the server's refusal message as is.
		assertEquals("Wrong password.", ShadowToast.getTextOfLatestToast());
		assertFalse(GBApiUserManager.instance().isLoggedIn());
		assertTrue(sendForm(a, R.id.login_login_button, null, "ann@example.com", "secret1").isFinishing());
		assertTrue(GBApiUserManager.instance().isLoggedIn());
		logOut(a);

		// SOCIAL: its own login and password fields
		AppTest.useSettings(s -> s.replace("\"template\": \"LONG\"", "\"template\": \"SOCIAL\""));
		AppTest.init();
		a = AppTest.openSection(PROFILE);
		GBLoginViewSocial view = find(a.getWindow().getDecorView(), GBLoginViewSocial.class);
		// SOCIAL has its fields inside the profile view, so they are typed into the activity
		// rather than into a form.
		type(a, R.id.login_username_edit, "ann@example.com");
		type(a, R.id.login_password_edit, "secret1");
		view.findViewById(R.id.login_login_button).performClick();
		TestServer.await(() -> GBApiUserManager.instance().isLoggedIn());
		// Being logged in is not enough: the login view must also be hidden and the header must
		// show the account's name.
		TestServer.await(() -> view.getVisibility() == View.GONE);
		assertEquals("Ann", ((TextView) a.findViewById(R.id.profile_name)).getText().toString());
	}

	/** SOCIAL's Facebook button: signs in on the Facebook stand-in, then in the app's account with that profile. */
	@Test
	public void facebookSignsInToTheAccount() throws Exception {
		// The template and the Facebook flag are rewritten in the same settings text.
		AppTest.useSettings(s -> s.replace("\"template\": \"LONG\"", "\"template\": \"SOCIAL\"").replace("\"facebookenabled\": false", "\"facebookenabled\": true"));
		AppTest.init();
		HomeRootActivity a = AppTest.openSection(PROFILE);
		a.findViewById(R.id.login_facebook_button).performClick();
		// SharingTest.facebookLogin completes the Facebook sign in started by the button.
		SharingTest.facebookLogin(a);
		TestServer.await(() -> GBApiUserManager.instance().isLoggedIn());
		// findFirst().get() throws if no social login post was sent.
		ContentServer.Post p = server.posts.stream().filter(q -> q.path.equals("/userapi/user/socialLogin")).findFirst().get();
		assertEquals("facebook", p.fields.get("type"));
		// The header name comes from the Facebook profile, so the wait is for the header to show
		// it.
		TestServer.await(() -> "Stand In".equals(((TextView) a.findViewById(R.id.profile_name)).getText().toString()));
		// Logging out of Facebook keeps its session from reaching later tests.
		FacebookSharer.getInstance().doLogoutFacebook(a);
	}

	@Test
	public void profileShowsFieldsAndEditAndSettingsSaveThemOnTheServer() throws Exception {
		HomeRootActivity a = AppTest.openSection(PROFILE);
		signUp(a, "Bob", "bob@example.com", "pw1");
		// Opened again after the sign up so the profile view is built for the logged-in user.
		a = AppTest.openSection(PROFILE);
		assertEquals("Bob", ((TextView) a.findViewById(R.id.profile_name)).getText().toString());
		List<GBProfileFieldCommon> shown = all(a.findViewById(R.id.profile_infos_container), GBProfileFieldCommon.class);
		// only the fields with a value: the name is the header, the mail is the login
		assertEquals(1, shown.size());
		assertEquals("bob@example.com", shown.get(0).getValue());

		a.findViewById(R.id.profile_picture_change_button).performClick();
		ProfileListEditActivity edit = AppTest.follow(shadowOf(a).getNextStartedActivity(), ProfileListEditActivity.class);
		List<GBProfileFieldCommon> fields = all(edit.findViewById(R.id.profile_edit_fields_container), GBProfileFieldCommon.class);
		// The edit screen shows four fields; by the server checks below, fields 0, 2 and 3 hold
		// display name, location and phone.
		assertEquals(4, fields.size());
		((EditText) ((ViewGroup) fields.get(0)).getChildAt(1)).setText("Bobby");
		((EditText) ((ViewGroup) fields.get(2)).getChildAt(1)).setText("Leeds");
		((EditText) ((ViewGroup) fields.get(3)).getChildAt(1)).setText("0123");
		// Child 1 of each field is its text input, set on the lines above before saving.
		edit.findViewById(R.id.profile_edit_save_button).performClick();
		// Server values are read only after the edit screen finishes.
		TestServer.await(edit::isFinishing);
		ContentServer.Account account = server.accountWithLogin("bob@example.com");
		assertEquals("Bobby", account.attrib("displayName"));
		assertEquals("Leeds", account.attrib("location"));
		// The phone is stored among the account's intern values, not its attributes.
		assertEquals("0123", account.intern().get("phone"));
		a = AppTest.openSection(PROFILE);
		// With location and phone now set, three fields show on the profile.
		assertEquals(3, all(a.findViewById(R.id.profile_infos_container), GBProfileFieldCommon.class).size());

		// account settings: the password needs the current one, then the login changes
		ProfileListSettingsClassicActivity.startActivity(a, PROFILE);
		ProfileListSettingsClassicActivity s = AppTest.follow(shadowOf(a).getNextStartedActivity(), ProfileListSettingsClassicActivity.class);
		// A wrong current password must leave the stored one unchanged; the toast marks that the
		// answer came back.
		type(s, R.id.profile_settings_old_password_field, "bad");
		type(s, R.id.profile_settings_new_password_field, "pw2");
		ShadowToast.reset();
		s.findViewById(R.id.profile_settings_password_button).performClick();
		TestServer.await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("pw1", account.password);
		type(s, R.id.profile_settings_old_password_field, "pw1");
		s.findViewById(R.id.profile_settings_password_button).performClick();
		TestServer.await(() -> "pw2".equals(account.password));
		type(s, R.id.profile_settings_login_field, "robert@example.com");
		s.findViewById(R.id.profile_settings_login_button).performClick();
		TestServer.await(() -> "robert@example.com".equals(account.login));
	}

	/**
	 * Returns the first match in depth-first order, or fails with the type's simple name when
	 * there is none.
	 */
	static <T extends View> T find(View root, Class<T> type) {
		List<T> found = all(root, type);
		assertFalse("no " + type.getSimpleName(), found.isEmpty());
		return found.get(0);
	}

	static <T extends View> List<T> all(View root, Class<T> type) {
		List<T> out = new ArrayList<T>();
		collect(root, type, out);
		return out;
	}

	private static <T extends View> void collect(View v, Class<T> type, List<T> out) {
		// Only GONE views are skipped; INVISIBLE views and views under hidden parents are still
		// collected, unlike the isShown searches in PhotosTest.
		if (type.isInstance(v) && v.getVisibility() != View.GONE)
			out.add(type.cast(v));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), type, out);
	}
}
