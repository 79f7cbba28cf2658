/*
 * Tests push handling. Each test broadcasts a c2dm intent addressed to the app's package and
 * category, then GcmTest.runStartedServices delivers it and runs GCMIntentService. The tests check
 * the shadow notification manager, the sound chosen and the tap's PendingIntent. They also launch
 * the app from that intent and check the server's record of the opened push. The second test
 * covers empty messages, the default sound and clearing the device token after a registration
 * error.
 */
package com.obvizo.v2.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.StartApp;
import com.obvizo.v2.TestServer;
import com.obvizo.v2.activities.NotificationActivity;
import com.obvizo.v2.activities.SplashscreenActivity;
import com.obvizo.v2.data.stats.StatsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import stubs.server.ContentServer;

/** A push message delivered to the app's GCM receiver: its notification, and the start its tap makes. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	@Test
	public void aPushShowsANotificationWhoseTapStartsTheAppWithIt() throws Exception {
		ContentServer server = TestServer.get();
		Context app = RuntimeEnvironment.getApplication();
		// The extras carry the text shown, the notification id, a two-digit sound code, and the
		// URL and section that the tap opens.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName()).addCategory(app.getPackageName())
				.putExtra("body", "New episode out").putExtra("id_notif", "42").putExtra("sound", "03")
				.putExtra("url", server.baseUrl + "/content/items/sounds.json").putExtra("id_section", "9");
		app.sendBroadcast(push);
		GcmTest.runStartedServices();

		ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		// The notification may be posted after the service returns, so the count is polled.
		TestServer.await(() -> nm.size() == 1);
		Notification n = nm.getAllNotifications().get(0);
		assertEquals("New episode out", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Sound code 03 selects the raw resource track03, whose id ends the sound URI.
		assertTrue(n.sound.toString().endsWith("/" + com.obvizo.lifeinsideuk2.R.raw.track03));
		// The saved intent is what the PendingIntent will start when tapped.
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(SplashscreenActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("42", tap.getStringExtra("notif_id"));

		// the tap: the app starts, opens the url with the section and tells the server which push was opened
		Activity last = StartApp.launch(tap, null);
		// The second activity started after the splash is NotificationActivity, carrying the
		// section from the push.
		assertEquals(NotificationActivity.class.getName(), StartApp.started.get(1).getComponent().getClassName());
		assertEquals("9", StartApp.started.get(1).getStringExtra("sectionId"));
		// The server is told asynchronously, so the test waits until it has recorded a link.
		TestServer.await(() -> !server.pushLinks.isEmpty());
		assertEquals("42", server.pushLinks.get(server.pushLinks.size() - 1).get("id_notif"));
		assertTrue(last != null);
	}

	@Test
	public void pushRules() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		// a message without extras shows nothing; a sound code that is not two digits plays the default sound
		app.sendBroadcast(receive(app));
		app.sendBroadcast(receive(app).putExtra("body", "Hello").putExtra("id_notif", "1").putExtra("sound", "1"));
		GcmTest.runStartedServices();
		TestServer.await(() -> nm.size() == 1);
		assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), nm.getAllNotifications().get(0).sound);

		// a registration error clears the stored token
		SharedPreferences stats = app.getSharedPreferences(CommonConstants.STAT_SHARED_PREFERENCES, Context.MODE_PRIVATE);
		StatsManager.getInstance().setDeviceToken("old-token");
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").setPackage(app.getPackageName())
				.addCategory(app.getPackageName()).putExtra("error", "SERVICE_NOT_AVAILABLE"));
		GcmTest.runStartedServices();
		// The fallback "x" keeps a missing key from passing; only a stored empty string ends the
		// wait.
		TestServer.await(() -> stats.getString("deviceToken", "x").isEmpty());
	}

	private static Intent receive(Context app) {
		return new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName()).addCategory(app.getPackageName());
	}
}
