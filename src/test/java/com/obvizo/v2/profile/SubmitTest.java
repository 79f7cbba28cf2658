/*
 * Robolectric tests of the submit section, driven against the `ContentServer` that `AppTest.init`
 * returns, checked through the posts that server records. The photo test copies an image into the
 * static `picture` file and registers `Gallery`, whose methods all read that file, so it must be
 * set before the picker result is handled. The test then opens a service and feeds the picker a
 * content URI from `Gallery`. It checks that a bad author sends nothing and that a valid send
 * records an add post and an upload post. The form test runs `FormSendAsyncTask` directly and
 * checks the data post and then the file post.
 */
package com.obvizo.v2.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.AppTest;
import com.obvizo.v2.TestServer;
import com.obvizo.v2.activities.HomeRootActivity;
import com.obvizo.v2.activities.SubmitDetailClassicActivity;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.fragments.forms.FormSendAsyncTask;
import com.obvizo.v2.fragments.submit.SubmitListClassic;
import com.obvizo.v2.views.CommonNavbar;
import com.obvizo.v2.views.CommonNavbarButton;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.ContentServer;

/** The submit section's services, a photo sent with its author and text, and a form with a file. */
@RunWith(RobolectricTestRunner.class)
public class SubmitTest {

	/**
	 * Shared between the first test and `Gallery`: it is null until that test creates it, so
	 * `Gallery` can only answer queries made after that point.
	 */
	static File picture;

	/** The gallery that the media picker returns from: one picture, with its file path. */
	public static class Gallery extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		/**
		 * Returns one row whatever the uri or selection, with one value per requested column. The
		 * `MediaStore` DATA column gets the absolute path, so a reader that opens the file by path
		 * finds the copied image, and every other column gets the file name.
		 */
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(columns);
			Object[] row = new Object[columns.length];
			for (int i = 0; i < columns.length; i++)
				row[i] = columns[i].equals(MediaStore.Images.Media.DATA) ? picture.getAbsolutePath() : picture.getName();
			c.addRow(row);
			return c;
		}

		/**
		 * Opens the same file read-only for any uri and any mode asked.
		 */
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
			return ParcelFileDescriptor.open(picture, ParcelFileDescriptor.MODE_READ_ONLY);
		}

		public String getType(Uri uri) {
			return "image/png";
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Returns the first recorded post whose "method" field equals the argument or whose path
	 * starts with it. For example, "post.upload" matches an API call by its method field, and
	 * "/apiv3/submitForm/21/" matches by path. It returns null when nothing matches, which the
	 * await conditions rely on.
	 */
	static ContentServer.Post post(ContentServer server, String method) {
		for (ContentServer.Post p : server.posts)
			if (method.equals(p.fields.get("method")) || p.path.startsWith(method))
				return p;
		return null;
	}

	@Test
	public void submitListOpensAPhotoFormThatChecksTheAuthorAndSendsMultipartWithProgress() throws Exception {
		ContentServer server = AppTest.init();
		picture = File.createTempFile("picked", ".png");
		// REPLACE_EXISTING is needed because `createTempFile` has already created the empty target
		// file.
		Files.copy(new File(server.contentDir, "files/blue.png").toPath(), picture.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		// The authority must match the one in the content URI handed back as the picker's result
		// below.
		Robolectric.setupContentProvider(Gallery.class, "test.gallery");

		HomeRootActivity a = AppTest.openSection("20");
		assertTrue(AppTest.shownFragment(a) instanceof SubmitListClassic);
		LinearLayout services = (LinearLayout) a.findViewById(R.id.submit_list_classic_container);
		assertEquals(3, services.getChildCount());
		assertEquals("Send a text", ((TextView) services.getChildAt(0).findViewById(R.id.submit_action_title)).getText().toString());

		// The second service opens the detail screen, which starts the media picker for a result;
		// `receiveResult` plays back the gallery's answer.
		services.getChildAt(1).performClick();
		SubmitDetailClassicActivity d = AppTest.follow(shadowOf(a).getNextStartedActivity(), SubmitDetailClassicActivity.class);
		Intent picker = shadowOf(d).getNextStartedActivityForResult().intent;
		shadowOf(d).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://test.gallery/picked.png")));

		// the author must be an e-mail (the section's emailregex), whatever its case: nothing is sent
		EditText author = (EditText) d.findViewById(R.id.submit_detail_classic_email_edittext);
		author.setText("not an email");
		View send = sendButton(d);
		send.performClick();
		// Only posts to "/api/" count here, so a rejected author leaves that count at zero.
		assertEquals(0, server.posts.stream().filter(p -> p.path.equals("/api/")).count());

		author.setText("zoe.price@example.co.uk");
		((EditText) d.findViewById(R.id.submit_detail_classic_text_edittext)).setText("Rain in Leeds");
		send.performClick();
		// "Big": the picked file goes as it is
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Waits until the upload is recorded and the progress dialog has been replaced as the
		// latest dialog by the result alert.
		TestServer.await(() -> post(server, "post.upload") != null && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		assertEquals(Languages.getSuccessfulSend(), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		ContentServer.Post add = post(server, "post.add");
		assertEquals("zoe.price@example.co.uk", add.fields.get("author"));
		assertEquals("Rain in Leeds", add.fields.get("first_paragraph"));
		ContentServer.Post upload = post(server, "post.upload");
		// The same api_key on both posts ties the upload to the article created by the add call.
		assertEquals(add.fields.get("api_key"), upload.fields.get("api_key"));
		// The parts map holds each multipart part's length, so equality with the picked file's
		// length shows it was sent unresized.
		assertEquals(Integer.valueOf((int) picture.length()), upload.parts.get("file"));
		ProgressDialog progress = null;
		// Keeps the last `ProgressDialog` among all dialogs shown; its progress must have reached
		// 100 by the end of the upload.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog instanceof ProgressDialog)
				progress = (ProgressDialog) dialog;
		assertEquals(100, progress.getProgress());
	}

	@Test
	public void formTaskSendsTheDataThenEachFileUnderTheAnswerId() throws Exception {
		ContentServer server = AppTest.init();
		HomeRootActivity a = AppTest.openSection("20");
		File file = File.createTempFile("form-cv", ".txt");
		Files.write(file.toPath(), new byte[1500]);
		// A one-element array so the callback lambda can set it; it stays null until the task
		// reports, which is what the await waits on.
		final Boolean[] sent = new Boolean[1];
		new FormSendAsyncTask(a, "21", Collections.singletonMap("cv", file.getAbsolutePath()), status -> sent[0] = status).execute("{\"name\":\"Ann\"}");
		TestServer.await(() -> sent[0] != null);
		assertTrue(sent[0]);
		ContentServer.Post form = post(server, "/apiv3/submitForm/21/"), item = post(server, "/apiv3/submitItemForm/21/");
		assertEquals("{\"name\":\"Ann\"}", form.fields.get("datas"));
		assertEquals("cv", item.fields.get("id_field"));
		// The answer id comes from the form post's reply and must be positive for the file post.
		assertTrue(Integer.parseInt(item.fields.get("id_reponse")) > 0);
		assertEquals(Integer.valueOf(1500), item.parts.get("file"));
	}

	/** The navbar's right button (send). */
	static View sendButton(Activity d) {
		// Send is taken to be the last `CommonNavbarButton` in the order `AccountsTest.all`
		// returns the navbar's buttons.
		CommonNavbar navbar = (CommonNavbar) d.findViewById(R.id.navbar);
		List<CommonNavbarButton> buttons = AccountsTest.all(navbar, CommonNavbarButton.class);
		return buttons.get(buttons.size() - 1);
	}
}
