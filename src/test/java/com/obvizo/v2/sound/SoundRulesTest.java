package com.obvizo.v2.sound;

import static com.obvizo.v2.AppTest.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import com.obvizo.v2.AppTest;
import com.obvizo.v2.activities.SoundPodcastDetailToolbarUpActivity;
import com.obvizo.v2.fragments.sound.SoundPodcastListClassic;
import com.obvizo.v2.models.GBSound;
import com.obvizo.v2.utils.media.SoundManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The rules the players rest on: SoundManager's calls and buffering, the list rows before the episodes. */
@RunWith(RobolectricTestRunner.class)
public class SoundRulesTest extends SoundsTest {

	private static void call(int state) {
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setCallState(state);
		ShadowLooper.idleMainLooper();
	}

	private static void playTo(SoundManager sm, String source) {
		sm.setMediaPlayerListener(new SoundManager.MediaPlayerListener() {
			public void onReadyToPlay() { sm.start(); }
			public void onError(String error) { }
			public void onCompletion() { }
			public void onBufferingStart() { }
			public void onBufferingEnd() { }
		});
		sm.prepareAsync(source);
		assertFalse("not playing while it loads", sm.isPlaying());
		ShadowLooper.idleMainLooper(60, TimeUnit.MILLISECONDS);
		assertTrue(sm.isPlaying(source.toUpperCase()));
	}

	/** A ringing call pauses the sound and the end of the call resumes it; a sound the user paused stays paused. */
	@Test
	public void callsPauseOnlyWhatTheyResume() {
		SoundManager sm = SoundManager.instance();
		playTo(sm, EPISODE_1);
		call(TelephonyManager.CALL_STATE_RINGING);
		assertFalse(sm.isPlaying());
		call(TelephonyManager.CALL_STATE_OFFHOOK);
		assertFalse(sm.isPlaying());
		call(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(sm.isPlaying(EPISODE_1));

		sm.pause();
		call(TelephonyManager.CALL_STATE_RINGING);
		call(TelephonyManager.CALL_STATE_IDLE);
		assertFalse(sm.isPlaying());
		assertTrue(sm.isPrepared(EPISODE_1));
	}

	/** A source that cannot be opened, asked for while another one loads, ends the loading and is told to the listener. */
	@Test
	public void aSourceThatCannotBeOpenedIsReported() throws Exception {
		SoundManager sm = SoundManager.instance();
		List<String> errors = new ArrayList<String>();
		sm.setMediaPlayerListener(new SoundManager.MediaPlayerListener() {
			public void onReadyToPlay() { }
			public void onError(String error) { errors.add(error); }
			public void onCompletion() { }
			public void onBufferingStart() { }
			public void onBufferingEnd() { }
		});
		ShadowMediaPlayer.addException(DataSource.toDataSource(EPISODE_2), new IOException("unreachable"));
		sm.prepareAsync(EPISODE_1);
		sm.prepareAsync(EPISODE_2);
		assertFalse(sm.isLoading());
		assertEquals(1, errors.size());
	}

	/** With a search bar (row 1), the episodes start one row lower: a tap still opens the episode tapped. */
	@Test
	public void theSearchRowShiftsTheEpisodes() throws Exception {
		useSettings(s -> s.replace("\"name\": \"podcast\"\n    },", "\"name\": \"podcast\"\n    },\n    \"search\": {\n     \"url\": \"{BASE}/content/items/sounds.json?q=[KEYWORDS]\"\n    },"));
		SoundPodcastListClassic page = openList(PODCASTS, SoundPodcastListClassic.class, p -> !p.getmItemsList().isEmpty());
		assertTrue(page.mSearchEnabled);
		ListView list = list(page);
		assertTrue(list.getAdapter().getView(1, null, list) == page.mSearchLL);
		SoundPodcastDetailToolbarUpActivity d = tapRow(page, 3, SoundPodcastDetailToolbarUpActivity.class);
		GBSound shown = (GBSound) d.getIntent().getParcelableArrayListExtra("items").get(d.getIntent().getIntExtra("selectedItem", -1));
		assertTrue(shown.getTitle(), shown.getTitle().equals(SECOND_EPISODE));
	}

	/** A feed that no longer lists some episodes: they leave the cache and the list shows the feed as it is now. */
	@Test
	public void aRefreshedFeedDropsTheEpisodesItNoLongerLists() throws Exception {
		openList(PODCASTS, SoundPodcastListClassic.class, p -> p.getmItemsList().size() == 3);
		useSettings(s -> s.replaceFirst("/content/items/sounds.json\"", "/content/items/sounds.json?q=small talk\""));
		SoundPodcastListClassic page = openList(PODCASTS, SoundPodcastListClassic.class, p -> p.getmItemsList().size() == 1);
		assertTrue(page.getmItemsList().get(0).getTitle().equals(SECOND_EPISODE));
	}
}
