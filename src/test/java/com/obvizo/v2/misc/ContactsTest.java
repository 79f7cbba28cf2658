/*
 * Checks the contact intents: section 23 shows contacts as buttons, section 22 as rows. tap()
 * clicks the view showing a text through SettingsListTest.tap and returns the activity started
 * next. A call is started only after the confirm dialog's positive button is pressed and the main
 * looper runs.
 */
package com.obvizo.v2.misc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.obvizo.v2.AppTest;
import com.obvizo.v2.activities.HomeRootActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.ContentServer;

/** The contact sections: a tapped contact is called, mailed or opened with its own link. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

	private static Intent tap(HomeRootActivity a, String contact) {
		SettingsListTest.tap(a.getWindow().getDecorView(), contact);
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void eachKindOfContactStartsItsIntent() throws Exception {
		// The server's base URL is kept to build the website link that is expected.
		ContentServer server = AppTest.init();
		HomeRootActivity buttons = AppTest.openSection("23");
		tap(buttons, "Call the office");
		// the call waits for the user's OK
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The call starts from work posted by the dialog's button, so the looper must run before
		// the intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("tel:+441632960456", shadowOf(buttons).getNextStartedActivity().getDataString());
		HomeRootActivity rows = AppTest.openSection("22");
		Intent mail = tap(rows, "Write to us");
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:hello@lifeinsideuk.example", mail.getDataString());
		Intent web = tap(rows, "Our website");
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(server.baseUrl + "/web/contact", web.getDataString());
	}
}
