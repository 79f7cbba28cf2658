/*
 * Submits the form section through its UI against the content server, with a content provider
 * registered to serve a picture the test copies into a temp file. The filled-form test types the
 * answers, answers the picker intent with the provider's URI, taps send, waits until the latest
 * dialog is no longer a progress dialog, then reads the server's posts. The answers arrive as JSON
 * in one post and the picture as a file part in a second. The empty-field test checks that no
 * dialog appears and no submit post reaches the server.
 */
package com.obvizo.v2.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.AppTest;
import com.obvizo.v2.TestServer;
import com.obvizo.v2.activities.HomeRootActivity;
import com.obvizo.v2.data.Languages;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.ContentServer;

/** The forms section: a filled form reaches the server with its answers and picked photo; an empty required field sends nothing. */
@RunWith(RobolectricTestRunner.class)
public class FormsTest {

	@Test
	public void aFilledFormSendsItsAnswersThenThePickedPhoto() throws Exception {
		ContentServer server = AppTest.init();
		// Clears earlier posts so the lookups below only find this test's submissions.
		server.posts.clear();
		// The copied picture is set up before the provider is registered and the picker is
		// answered.
		SubmitTest.picture = File.createTempFile("picked", ".png");
		Files.copy(new File(server.contentDir, "files/blue.png").toPath(), SubmitTest.picture.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		// Registers the Gallery provider under the authority that the content URI below uses.
		Robolectric.setupContentProvider(SubmitTest.Gallery.class, "test.gallery");

		HomeRootActivity a = AppTest.openSection("21");
		LinearLayout fields = (LinearLayout) a.findViewById(R.id.form_list_classic_container);
		((EditText) fields.getChildAt(0)).setText("Ann");
		((EditText) fields.getChildAt(1)).setText("Rain in Leeds");
		// The third child is the photo field; clicking it starts the picker for a result.
		fields.getChildAt(2).performClick();
		Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
		// Robolectric delivers this result to the activity as if the picker had returned the URI.
		shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://test.gallery/picked.png")));
		SubmitTest.sendButton(a).performClick();

		// The send runs behind a progress dialog; the wait ends once the latest dialog is
		// something else, such as the result alert.
		TestServer.await(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		assertEquals(Languages.getSuccessfulSend(), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		JSONObject datas = new JSONObject(SubmitTest.post(server, "/apiv3/submitForm/21/").fields.get("datas"));
		assertEquals("Ann", datas.getString("name"));
		assertEquals("Rain in Leeds", datas.getString("message"));
		ContentServer.Post item = SubmitTest.post(server, "/apiv3/submitItemForm/21/");
		assertEquals("cv", item.fields.get("id_field"));
		// The server records the file part by its size in bytes, which must equal the copied
		// picture's length.
		assertEquals(Integer.valueOf((int) SubmitTest.picture.length()), item.parts.get("file"));
	}

	@Test
	public void anEmptyRequiredFieldSendsNothing() throws Exception {
		ContentServer server = AppTest.init();
		server.posts.clear();
		HomeRootActivity a = AppTest.openSection("21");
		// Only the second field is filled, so the first, a required one, stays empty.
		LinearLayout fields = (LinearLayout) a.findViewById(R.id.form_list_classic_container);
		((EditText) fields.getChildAt(1)).setText("Rain in Leeds");
		SubmitTest.sendButton(a).performClick();
		// the task shows its progress dialog as soon as it starts
		assertNull(ShadowDialog.getLatestDialog());
		// No dialog means the send task never started; startsWith covers both submit paths.
		assertTrue(server.posts.stream().noneMatch(p -> p.path.startsWith("/apiv3/submit")));
	}
}
