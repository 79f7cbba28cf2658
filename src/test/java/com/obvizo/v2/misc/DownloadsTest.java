/*
 * Tests GBDownloadManager against Robolectric's DownloadManager shadow, which records requests but
 * never fetches them. completeDownload plays the system service's part: it copies the file from
 * the test server, marks the request successful and broadcasts the completion. sounds() loads the
 * media items from downloads.json through DataManager. Resetting the manager's instance field
 * makes GBDownloadManager.instance() build a new manager, which is how a fresh state and an app
 * restart are both simulated.
 */
package com.obvizo.v2.misc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;

import com.obvizo.v2.AppTest;
import com.obvizo.v2.TestServer;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.downloads.GBDownloadManager;
import com.obvizo.v2.data.downloads.IDownloadManager;
import com.obvizo.v2.models.GBItem;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import stubs.server.ContentServer;

/** A media's download: queued in GBDownloadManager, fetched from the server, listed, deleted. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

	/** The system's download service: fetches the queued file to the request's destination and says it is done. */
	private static File completeDownload(long reference) throws Exception {
		// The request is looked up by the reference GBDownloadManager received when it queued it.
		Context app = RuntimeEnvironment.getApplication();
		DownloadManager.Request r = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(reference);
		ShadowDownloadManager.ShadowRequest request = shadowOf(r);
		File dest = new File(request.getDestination().getPath());
		// The URI points at the test server, so the real bytes are written where the app expects
		// the file.
		try (InputStream in = new URL(request.getUri().toString()).openStream()) {
			Files.write(dest.toPath(), in.readAllBytes());
		}
		request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		// The status must be set before the broadcast, so the receiver finds the download finished
		// when it checks.
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, reference));
		// Delivers the broadcast, so the manager has settled the download before the caller
		// asserts.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return dest;
	}

	@Test
	public void aQueuedPodcastIsFetchedListedAndDeleted() throws Exception {
		ContentServer server = AppTest.init();
		// Clears any manager left by an earlier test, so the queue starts empty.
		TestServer.reset(GBDownloadManager.class, "instance");
		GBItem[] sound = sounds(server);

		IDownloadManager downloads = GBDownloadManager.instance();
		// The second argument is what getMediasDownloaded later returns as the item's value.
		assertTrue(downloads.beginDownload(sound[0], "9"));
		long reference = downloads.getReferenceOfItemIfInQueue(sound[0]);
		assertTrue(downloads.isItemDownloadedOrDownloading(sound[0]));
		assertTrue(downloads.getMediasDownloaded().isEmpty());

		File file = completeDownload(reference);
		// The stored file must hold exactly the bytes of the server's sample file.
		assertArrayEquals(Files.readAllBytes(new File(server.contentDir, "files/download-sample.mp3").toPath()), Files.readAllBytes(file.toPath()));
		// Once completed, the item is no longer in the queue, so its reference is -1.
		assertEquals(-1, downloads.getReferenceOfItemIfInQueue(sound[0]));
		Map<GBItem, String> listed = downloads.getMediasDownloaded();
		assertEquals(1, listed.size());
		assertEquals("sound391", listed.keySet().iterator().next().getId());
		assertEquals("9", listed.values().iterator().next());
		// For a downloaded sound, the data source is the local file's absolute path.
		assertEquals(file.getAbsolutePath(), downloads.getDataSource((com.obvizo.v2.models.GBSound) sound[0]));

		downloads.deleteItemFromDownloadsDirectory(sound[0]);
		assertFalse(file.exists());
		assertTrue(downloads.getMediasDownloaded().isEmpty());
	}

	/** Downloads that ended while the app was closed are settled at its next start: a finished one is listed, a failed one dropped. */
	@Test
	public void downloadsEndedWhileClosedAreSettledAtTheNextStart() throws Exception {
		ContentServer server = AppTest.init();
		TestServer.reset(GBDownloadManager.class, "instance");
		GBItem[] sounds = sounds(server);
		IDownloadManager downloads = GBDownloadManager.instance();
		assertTrue(downloads.beginDownload(sounds[0], "9"));
		assertTrue(downloads.beginDownload(sounds[1], "9"));
		DownloadManager dm = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
		ShadowDownloadManager.ShadowRequest done = shadowOf(shadowOf(dm).getRequest(downloads.getReferenceOfItemIfInQueue(sounds[0])));
		// One byte written straight to the destination marks the download finished without any
		// completion broadcast.
		Files.write(new File(done.getDestination().getPath()).toPath(), new byte[] { 1 });
		done.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		shadowOf(shadowOf(dm).getRequest(downloads.getReferenceOfItemIfInQueue(sounds[1]))).setStatus(DownloadManager.STATUS_FAILED);

		// the app closed without hearing of them, then starts again
		TestServer.reset(GBDownloadManager.class, "instance");
		downloads = GBDownloadManager.instance();
		// The failed download is forgotten, while the finished one is listed; this assertion and
		// the next two check both.
		assertEquals(-1, downloads.getReferenceOfItemIfInQueue(sounds[1]));
		assertFalse(downloads.isItemDownloadedOrDownloading(sounds[1]));
		assertEquals("[" + sounds[0].getId() + "]", downloads.getMediasDownloaded().keySet().stream().map(GBItem::getId).toList().toString());
	}

	/**
	 * Fetches the items synchronously for the tests: the anonymous listener fills the array
	 * holder, and a failed fetch throws from the callback.
	 */
	private static GBItem[] sounds(ContentServer server) {
		final GBItem[][] got = new GBItem[1][];
		DataManager.instance().getItems(new IDataManager.ItemsListener() {
			public void itemsNotRetrieved() {
				throw new AssertionError("no items");
			}

			public void itemsRetrieved(IDataManager.ItemsContainer c) {
				got[0] = c.items.toArray(new GBItem[0]);
			}
		}, server.baseUrl + "/content/items/downloads.json", "9", -1, false, false, false, false);
		// getItems answers through the listener, so the holder is polled until it is filled.
		TestServer.await(() -> got[0] != null);
		return got[0];
	}
}
