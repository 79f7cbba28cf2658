package com.obvizo.v2;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.activities.HomeRootActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.views.PullToRefreshLayout;

import java.io.File;
import java.nio.file.Files;
import java.util.function.UnaryOperator;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.server.ContentServer;

/** Brings the app to where a job starts: settings downloaded as the splash does, a section opened as a menu does. */
public final class AppTest {
	private AppTest() {
	}

	/** DataManager.init against the content server with fresh caches, as SplashscreenActivity runs it. */
	public static ContentServer init() throws Exception {
		ContentServer server = TestServer.get();
		// Dropping the singleton and the cached settings and languages makes init download again
		// from this server, instead of keeping what an earlier test loaded.
		TestServer.reset(DataManager.class, "instance");
		Settings.invalidateSettings();
		Languages.invalidateLanguage();
		// A Boolean array so the listener can write to it. null means not done yet, which a
		// boolean starting at false could not tell apart from a failure.
		final Boolean[] done = new Boolean[1];
		IDataManager.InitListener l = new IDataManager.InitListener() {
			public void onInitDone(boolean ok) {
				done[0] = ok;
			}

			public void onInitProgress(int p) {
			}
		};
		DataManager.instance().init(l);
		// await idles the main looper while waiting, so work posted to it runs. It fails after 20
		// s.
		TestServer.await(() -> done[0] != null);
		if (!done[0]) {
			throw new AssertionError("init failed");
		}
		return server;
	}

	/** Serves the stub settings changed by edit (on their JSON text) from now on; undone by {@link #restoreSettings}. */
	public static void useSettings(UnaryOperator<String> edit) throws Exception {
		ContentServer server = TestServer.get();
		// A temporary copy, so the settings.json in the content directory stays as it is for the
		// other tests. The copy is deleted when the JVM exits.
		File f = File.createTempFile("settings", ".json");
		f.deleteOnExit();
		// edit works on the raw JSON text, so its pattern must match the file's spacing, as in
		// "type": "SWIPE".
		Files.writeString(f.toPath(), edit.apply(Files.readString(new File(server.contentDir, "settings.json").toPath())));
		server.setSettingsFile(f);
		server.touchSettings();
	}

	public static void restoreSettings() throws Exception {
		ContentServer server = TestServer.get();
		server.setSettingsFile(new File(server.contentDir, "settings.json"));
		server.touchSettings();
	}

	/** The section's screen as the home menus open it (HomeRootActivity with the "sectionId" extra). */
	public static HomeRootActivity openSection(String sectionId) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), HomeRootActivity.class).putExtra("sectionId", sectionId);
		HomeRootActivity a = Robolectric.buildActivity(HomeRootActivity.class, i).setup().get();
		// setup() may return before a fragment is shown; await runs the looper until one is
		// visible.
		TestServer.await(() -> shownFragment(a) != null);
		return a;
	}

	/** The fragment that the activity shows in its content. */
	public static Fragment shownFragment(FragmentActivity a) {
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			// null entries of the fragment list are skipped; the first visible fragment is
			// returned.
			if (f != null && f.isVisible()) {
				return f;
			}
		}
		return null;
	}

	/** The list of a list page, in its pull-to-refresh layout. */
	public static ListView list(Fragment page) {
		// Only the direct children of the pull-to-refresh layout are searched.
		PullToRefreshLayout pull = (PullToRefreshLayout) page.getView().findViewById(R.id.items_list);
		for (int i = 0; i < pull.getChildCount(); i++) {
			if (pull.getChildAt(i) instanceof ListView) {
				return (ListView) pull.getChildAt(i);
			}
		}
		throw new AssertionError("no list");
	}

	/** Starts the activity of an intent that the app started, as Android would. */
	public static <T extends Activity> T follow(Intent started, Class<T> expected) {
		// Fails on a null intent, or on one naming another class. A non-null intent must name its
		// component.
		if (started == null || !expected.getName().equals(started.getComponent().getClassName())) {
			throw new AssertionError("expected " + expected.getSimpleName() + ", got " + started);
		}
		return Robolectric.buildActivity(expected, started).setup().get();
	}
}
