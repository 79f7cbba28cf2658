package com.obvizo.v2.sound;

import static com.obvizo.v2.AppTest.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.AppTest;
import com.obvizo.v2.NavigationAndDetailsFactory;
import com.obvizo.v2.activities.SoundCloudDetailActivity;
import com.obvizo.v2.activities.SoundCloudNewDetailActivity;
import com.obvizo.v2.activities.SoundPodcastDetailActivity;
import com.obvizo.v2.activities.SoundPodcastDetailToolbarAndroidActivity;
import com.obvizo.v2.activities.SoundPodcastDetailToolbarSwipeActivity;
import com.obvizo.v2.activities.SoundPodcastDetailToolbarUpActivity;
import com.obvizo.v2.fragments.sound.SoundCloudListClassic;
import com.obvizo.v2.fragments.sound.SoundPodcastListClassic;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.utils.media.SoundManager;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The podcast and SoundCloud detail screens: the sound shown, its player driving SoundManager, the mini player. */
@RunWith(RobolectricTestRunner.class)
public class SoundDetailTest extends SoundsTest {

	/** Play, seek and pause of a player on the sound it shows. */
	static void playSeekPause(View player, String source) {
		// Expects the player's sound not to be playing yet; toneMs is the length of the test
		// sound.
		SoundManager sm = SoundManager.instance();
		tap(player, R.id.player_play_btn);
		assertTrue(sm.isPlaying(source));
		assertTrue(player.findViewById(R.id.player_play_btn).isSelected());
		// 50 is half the bar, so the position should be toneMs / 2, within 25 ms.
		seek(player, 50);
		assertEquals(toneMs / 2, sm.getCurrentPosition(), 25);
		// A second tap pauses; the sound stays prepared, not released.
		tap(player, R.id.player_play_btn);
		assertFalse(sm.isPlaying());
		assertTrue(sm.isPrepared(source));
	}

	/** The list opens TOOLBARUP (also for CLASSIC), TOOLBAR_SWIPE and TOOLBAR_ANDROID; a notification opens CLASSIC. */
	@Test
	public void eachPodcastDetailPlaysTheEpisode() throws Exception {
		// templates and screens run in parallel: the template at i opens the screen at i.
		String[] templates = { "SOUND_DETAIL_TOOLBARUP", "SOUND_DETAIL_TOOLBAR_SWIPE", "SOUND_DETAIL_TOOLBAR_ANDROID" };
		Class<?>[] screens = { SoundPodcastDetailToolbarUpActivity.class, SoundPodcastDetailToolbarSwipeActivity.class,
				SoundPodcastDetailToolbarAndroidActivity.class };
		for (int i = 0; i < templates.length; i++) {
			String template = templates[i];
			// template is copied into a local so the lambda can capture it.
			useSettings(s -> s.replaceFirst("\"template\": \"SOUND_DETAIL_CLASSIC\"", "\"template\": \"" + template + "\""));
			SoundPodcastListClassic page = openList(PODCASTS, SoundPodcastListClassic.class, p -> !p.getmItemsList().isEmpty());
			// Row 1 is the first episode; row 0 comes before the episodes.
			FragmentActivity d = (FragmentActivity) tapRow(page, 1, (Class<? extends Activity>) screens[i]);
			View shown = shownPage(d).getView();
			assertTrue(template, text(shown).contains(FIRST_EPISODE));
			playSeekPause(shown.findViewById(R.id.sound_player), EPISODE_1);
		}
		// the classic detail, as a notification of the section opens it
		useSettings(s -> s);
		SoundPodcastListClassic page = openList(PODCASTS, SoundPodcastListClassic.class, p -> !p.getmItemsList().isEmpty());
		// Index 1 here counts items, not rows, so it is the second episode.
		Intent i = NavigationAndDetailsFactory.createDetailActivityIntentToDisplayItem(page.getActivity(), PODCASTS, page.getmItemsList(), 1);
		SoundPodcastDetailActivity d = start(i, SoundPodcastDetailActivity.class);
		WebView page2 = (WebView) shownPage(d).getView().findViewById(R.id.sound_webview);
		// The classic detail shows the episode in a web view through loadDataWithBaseURL.
		assertTrue(shadowOf(page2).getLastLoadDataWithBaseURL().data.contains(SECOND_EPISODE));
		playSeekPause(d.findViewById(R.id.sound_player), EPISODE_2);
	}

	/**
	 * The mini player shows what the page's player plays and the next episode it goes to; the list and a new detail
	 * screen show the episode still playing.
	 */
	@Test
	public void theMiniPlayerFollowsThePlayingEpisode() {
		SoundPodcastListClassic page = openList(PODCASTS, SoundPodcastListClassic.class, p -> !p.getmItemsList().isEmpty());
		SoundPodcastDetailToolbarUpActivity d = tapRow(page, 1, SoundPodcastDetailToolbarUpActivity.class);
		View mini = d.findViewById(R.id.sound_miniplayer);
		tap(shownPage(d).getView().findViewById(R.id.sound_player), R.id.player_play_btn);
		assertTrue(SoundManager.instance().isPlaying(EPISODE_1));
		// the page's player scrolled away: the mini player shows, playing
		d.onScroll(0, 1000, -10);
		assertEquals(View.VISIBLE, mini.getVisibility());
		assertTrue(mini.findViewById(R.id.miniplayer_play_btn).isSelected());
		// its forward button: the next episode, not playing (the first one goes on)
		tap(mini, R.id.miniplayer_forward_btn);
		assertEquals(SECOND_EPISODE, ((TextView) mini.findViewById(R.id.miniplayer_title)).getText().toString());
		assertFalse(mini.findViewById(R.id.miniplayer_play_btn).isSelected());
		assertTrue(SoundManager.instance().isPlaying(EPISODE_1));
		// back to the list: the first episode's row shows it plays
		d.finish();
		ListView list = list(page);
		// Row 1, the playing episode, shows the icon; the other rows keep it invisible.
		assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.sound_is_playing_icon).getVisibility());
		assertEquals(View.INVISIBLE, list.getAdapter().getView(2, null, list).findViewById(R.id.sound_is_playing_icon).getVisibility());
		// its detail again: the page's player shows it playing, and pauses it
		SoundPodcastDetailToolbarUpActivity again = tapRow(page, 1, SoundPodcastDetailToolbarUpActivity.class);
		View player = shownPage(again).getView().findViewById(R.id.sound_player);
		assertTrue(player.findViewById(R.id.player_play_btn).isSelected());
		tap(player, R.id.player_play_btn);
		assertFalse(SoundManager.instance().isPlaying());
	}

	/** Next on the page's player, nothing playing: the next episode plays and its page's player shows it. */
	@Test
	public void thePagePlayerShowsTheEpisodeThatNextPlays() {
		SoundPodcastListClassic page = openList(PODCASTS, SoundPodcastListClassic.class, p -> !p.getmItemsList().isEmpty());
		SoundPodcastDetailToolbarUpActivity d = tapRow(page, 1, SoundPodcastDetailToolbarUpActivity.class);
		tap(shownPage(d).getView().findViewById(R.id.sound_player), R.id.player_forward_btn);
		// Lays out the screen so the shown page is the one for the episode that now plays.
		layout(d);
		assertTrue(SoundManager.instance().isPlaying(EPISODE_2));
		assertTrue(shownPage(d).getView().findViewById(R.id.sound_player).findViewById(R.id.player_play_btn).isSelected());
	}

	/** The list opens the new detail; a notification of the section opens the classic one. Both play the track. */
	@Test
	public void soundCloudDetailsPlayTheTrack() {
		SoundCloudListClassic page = openList(SOUNDCLOUD, SoundCloudListClassic.class, p -> !p.getmListItems().isEmpty());
		// rows: first cell, artist, tracks
		SoundCloudNewDetailActivity d = tapRow(page, 2, SoundCloudNewDetailActivity.class);
		assertTrue(text(shownPage(d).getView()).contains(FIRST_TRACK));
		playSeekPause(d.findViewById(R.id.souncloud_player), TRACK_1);

		// Index 0 counts items, so it is the first track, though the list shows it in row 2.
		Intent i = NavigationAndDetailsFactory.createDetailActivityIntentToDisplayItem(page.getActivity(), SOUNDCLOUD, new ArrayList<GBItem>(page.getmListItems()), 0);
		SoundCloudDetailActivity c = start(i, SoundCloudDetailActivity.class);
		assertTrue(text(shownPage(c).getView()).contains(FIRST_TRACK));
		playSeekPause(c.findViewById(R.id.souncloud_player), TRACK_1);
	}
}
