package com.obvizo.v2.sound;

import static com.obvizo.v2.AppTest.list;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.AppTest;
import com.obvizo.v2.StartApp;
import com.obvizo.v2.TestServer;
import com.obvizo.v2.activities.HomeRootActivity;
import com.obvizo.v2.fragments.SimpleNavbarListFragment;
import com.obvizo.v2.utils.media.SoundManager;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Helpers of the sound jobs' tests: the sections' lists as the menus open them, their detail screens, the players. */
public abstract class SoundsTest {
	/**
	 * Section ids, in the form openList takes as sectionId.
	 */
	static final String PODCASTS = "9", SOUNDCLOUD = "10";
	static final String FIRST_EPISODE = "Podcast #12: finding a flat", SECOND_EPISODE = "Podcast #11: British small talk";
	static final String FIRST_TRACK = "Morning in Camden";
	/** The feeds' sound, served by the content server; the episodes' and tracks' sources. */
	static String TONE, EPISODE_1, EPISODE_2, TRACK_1;
	/** Its length in ms, read from the served file. */
	static int toneMs;

	@Before
	public void setUp() throws Exception {
		AppTest.init();
		// a new process: no sound playing yet
		TestServer.reset(SoundManager.class, "instance");
		// Built on each run from TestServer's base address, after AppTest.init.
		TONE = TestServer.get().baseUrl + "/content/files/tone.wav";
		EPISODE_1 = TONE + "?ep=301";
		EPISODE_2 = TONE + "?ep=302";
		TRACK_1 = TONE + "?track=501";
		// Robolectric's player plays what it is told the source holds: the served file's length
		try (InputStream in = new URL(TONE).openStream();
				AudioInputStream audio = AudioSystem.getAudioInputStream(new ByteArrayInputStream(in.readAllBytes()))) {
			// Frames over frames per second, in ms: 88200 frames at 44100 Hz give 88200 * 1000 /
			// 44100 = 2000 ms. The cast drops any fraction of a ms.
			toneMs = (int) (audio.getFrameLength() * 1000 / audio.getFormat().getFrameRate());
		}
		// (the feeds' sources are all this file, told apart by their query)
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(toneMs, 50));
	}

	/** Starts again with the stub settings changed by edit (frames run freely again, once the pending one has run). */
	static void useSettings(java.util.function.UnaryOperator<String> edit) throws Exception {
		// openList leaves frames paused, so they must run again before the app starts over.
		ShadowChoreographer.setPaused(false);
		ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
		AppTest.useSettings(edit);
		AppTest.init();
	}

	@After
	public void tearDown() throws Exception {
		AppTest.restoreSettings();
	}

	/**
	 * The list page shown by the section's pager once loaded (ready tells when). From then on, screen frames come with
	 * the clock only: a looping animation (the equalizer) would else run the clock, and the sound, to its end.
	 */
	static <T extends SimpleNavbarListFragment> T openList(String sectionId, Class<T> type, java.util.function.Predicate<T> ready) {
		// An earlier openList may have paused frames, and the section must draw freely while it
		// opens and loads.
		ShadowChoreographer.setPaused(false);
		HomeRootActivity a = AppTest.openSection(sectionId);
		Fragment pager = AppTest.shownFragment(a);
		Object[] page = new Object[1];
		// Polls until a visible page of the type is ready. The one-slot array carries the page out
		// of the lambda.
		TestServer.await(() -> {
			for (Fragment f : pager.getChildFragmentManager().getFragments()) {
				if (type.isInstance(f) && f.isVisible() && ready.test(type.cast(f))) {
					page[0] = f;
					return true;
				}
			}
			return false;
		});
		layout(a);
		// Paused only after layout, so the page's first frame has run.
		ShadowChoreographer.setPaused(true);
		return type.cast(page[0]);
	}

	/** Taps the row at position of the list and starts the screen it asks for, of the expected class. */
	static <T extends Activity> T tapRow(Fragment page, int position, Class<T> expected) {
		ListView list = list(page);
		// The row's view comes straight from the adapter, and its id is taken to be its position.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		Intent started = shadowOf(page.getActivity()).getNextStartedActivity();
		// Fails when the tapped row started no screen.
		assertNotNull(started);
		return start(started, expected);
	}

	/** Starts the screen of an intent that the app made, which must be of the expected class. */
	static <T extends Activity> T start(Intent started, Class<T> expected) {
		T d = AppTest.follow(started, expected);
		layout(d);
		return d;
	}

	static void layout(Activity a) {
		// a frame: the window's first traversal
		ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
		View root = a.getWindow().getDecorView();
		// A fixed 480 x 800 screen, so the same rows are laid out on every run.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		// Runs what measuring and layout posted.
		ShadowLooper.idleMainLooper();
	}

	static String text(View v) {
		return StartApp.screenText(v);
	}

	/** The page that the detail screen's pager shows. */
	static Fragment shownPage(FragmentActivity a) {
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			// The manager's list may hold null for removed fragments, and a page without a view is
			// not on screen.
			if (f != null && f.getUserVisibleHint() && f.getView() != null) {
				return f;
			}
		}
		throw new AssertionError("no page shown");
	}

	/** Taps a player's button and lets the player answer (its preparation takes 50 ms). */
	static void tap(View player, int buttonId) {
		player.findViewById(buttonId).performClick();
		// 60 ms outlasts the 50 ms preparation set in setUp.
		ShadowLooper.idleMainLooper(60, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	/** Drags the player's seek bar to percent, as the user's finger leaves it. */
	static void seek(View player, int percent) {
		SeekBar bar = (SeekBar) player.findViewById(R.id.player_seekbar);
		((SeekBar.OnSeekBarChangeListener) player).onStartTrackingTouch(bar);
		// Progress is set between the start and the stop of tracking, the order in which a drag
		// reports them.
		bar.setProgress(percent);
		((SeekBar.OnSeekBarChangeListener) player).onStopTrackingTouch(bar);
		// Lets the player act on the seek.
		ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
	}
}
