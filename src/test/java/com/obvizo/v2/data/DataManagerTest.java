/*
 * Tests the data layer against the stub content server. setUp takes the shared server, clears the
 * DataManager instance field and the cached settings and languages, so each test starts from
 * nothing. The Init and Items listeners record asynchronous callbacks. The init and items helpers
 * start a request and block in TestServer.await until a callback fills them. Tests cover stored
 * settings, token renewal after a 401, failure with the server stopped, settings refresh by
 * modification time, feed parsing with offline cache, favourites, and image loading.
 */
package com.obvizo.v2.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

import com.obvizo.v2.TestServer;
import com.obvizo.v2.data.SettingsConstants.RootType;
import com.obvizo.v2.models.GBArticle;
import com.obvizo.v2.models.GBItem;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubs.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {
	private ContentServer server;

	static class Init implements IDataManager.InitListener {
		/**
		 * Null until onInitDone runs, so the wait can tell no answer from a false one.
		 */
		Boolean done;
		final List<Integer> progress = new ArrayList<Integer>();

		public void onInitDone(boolean ok) {
			done = ok;
		}

		public void onInitProgress(int p) {
			progress.add(p);
		}
	}

	static class Items implements IDataManager.ItemsListener {
		List<GBItem> items;
		boolean failed;

		public void itemsRetrieved(IDataManager.ItemsContainer c) {
			// Only the first delivery is kept; a later one, such as a network answer after a
			// cached list, does not replace it.
			if (items == null) {
				items = c.items;
			}
		}

		public void itemsNotRetrieved() {
			failed = true;
		}
	}

	@Before
	public void setUp() throws Exception {
		server = TestServer.get();
		// Resets DataManager's static instance field so manager state does not carry over between
		// tests.
		TestServer.reset(DataManager.class, "instance");
		Settings.invalidateSettings();
		Languages.invalidateLanguage();
	}

	private Init init() {
		Init l = new Init();
		DataManager.instance().init(l);
		TestServer.await(() -> l.done != null);
		return l;
	}

	private Items items(String sectionId, boolean useCache) {
		Items l = new Items();
		DataManager.instance().getItems(l, sectionId, -1, useCache);
		// Either callback ends the wait; callers read items or failed to tell which came.
		TestServer.await(() -> l.items != null || l.failed);
		return l;
	}

	@Test
	public void initStoresSettingsAndLanguagesFromTheServer() {
		Init l = init();
		assertTrue(l.done);
		// The last progress report must be 100, the end of the range.
		assertEquals(100, (int) l.progress.get(l.progress.size() - 1));
		assertEquals(RootType.SWIPE, Settings.getGbsettingsRootType());
		assertEquals(SettingsConstants.TemplateType.ARTICLE_LIST_CLASSIC, Settings.getGbsettingsSectionsTemplate("1"));
		assertEquals("Today", Languages.getAgoToday());
	}

	@Test
	public void initTakesANewTokenWhenTheServerAnswers401() {
		int tokens = server.credentials.size();
		server.failAuth(1);
		assertTrue(init().done);
		// A successful init after a refused authentication has added two credentials: the token
		// that got 401 and its replacement.
		assertEquals(tokens + 2, server.credentials.size());
	}

	@Test
	public void initFailsWhenTheServerIsDown() {
		TestServer.stop();
		assertFalse(init().done);
	}

	@Test
	public void initKeepsStoredSettingsUntilTheServerHasNewerOnes() throws Exception {
		File original = new File(server.contentDir, "settings.json");
		File tabbar = File.createTempFile("settings", ".json");
		// The copy differs from the served settings only in root type and gets the original's
		// modification time, so it is not newer than what init stored.
		Files.writeString(tabbar.toPath(), Files.readString(original.toPath()).replace("\"SWIPE\"", "\"TABBAR\""));
		tabbar.setLastModified(original.lastModified());
		try {
			assertTrue(init().done);
			server.setSettingsFile(tabbar);
			Settings.invalidateSettings();
			// With the same timestamp as the stored settings, init must keep SWIPE.
			assertTrue(init().done);
			assertEquals(RootType.SWIPE, Settings.getGbsettingsRootType());

			// Touching the settings makes them newer, and the next init must pick up TABBAR.
			server.touchSettings();
			assertTrue(init().done);
			assertEquals(RootType.TABBAR, Settings.getGbsettingsRootType());
		} finally {
			// Puts the original file back on the shared server whatever the outcome.
			server.setSettingsFile(original);
		}
	}

	@Test
	public void getItemsParsesTheSectionFeedAndServesItFromCacheWhenOffline() {
		init();
		Items online = items("1", false);
		assertEquals(4, online.items.size());
		assertTrue(online.items.get(0) instanceof GBArticle);
		assertEquals("Living in London: a first month", online.items.get(0).getTitle());

		TestServer.stop();
		// With the server stopped and useCache true, the four items come from the cache filled by
		// the online call; items are matched by id.
		Items offline = items("1", true);
		assertEquals(4, offline.items.size());
		assertEquals(online.items.get(0).getId(), offline.items.get(0).getId());
		// The network attempt after the cached answer must still report failure.
		TestServer.await(() -> offline.failed);
	}

	@Test
	public void favoritesAreAddedListedAndDeleted() {
		init();
		GBItem item = items("1", false).items.get(1);
		IDataManager dm = DataManager.instance();
		assertTrue(dm.addFavorite(item, "1"));
		// A second add of the same item returns false.
		assertFalse(dm.addFavorite(item, "1"));
		assertTrue(dm.isFavorite(item));
		// The favourites map pairs the item with the section id it was added from.
		Map.Entry<GBItem, String> favorite = dm.getFavorites().entrySet().iterator().next();
		assertEquals(item.getId(), favorite.getKey().getId());
		assertEquals("1", favorite.getValue());

		assertTrue(dm.deleteFavorite(item));
		assertFalse(dm.isFavorite(item));
		// Deleting an item that is no longer a favourite returns false.
		assertFalse(dm.deleteFavorite(item));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void loadItemImagePutsTheDownloadedImageInTheView() {
		ImageView iv = new ImageView(RuntimeEnvironment.getApplication());
		DataManager.instance().loadItemImage(server.baseUrl + "/content/files/red.png", iv, null);
		// The loader shows the image through a TransitionDrawable whose layer 1 holds the
		// downloaded bitmap.
		TestServer.await(() -> iv.getDrawable() instanceof TransitionDrawable);
		Bitmap b = ((BitmapDrawable) ((TransitionDrawable) iv.getDrawable()).getDrawable(1)).getBitmap();
		assertNotNull(b);
		assertEquals(64, b.getWidth());
		// The width and colour are those of the served red.png.
		assertEquals(Color.rgb(0xdc, 0x28, 0x28), b.getPixel(10, 10));
	}
}
