/*
 * Robolectric tests of the SOUND_LIST_CLASSIC template for a podcast section and a SoundCloud
 * section. Each opens the list through the `SoundsTest` helpers and waits until the list holds
 * items. It then checks the item count and the text shown.
 */
package com.obvizo.v2.sound;

import static com.obvizo.v2.AppTest.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.obvizo.v2.fragments.sound.SoundCloudListClassic;
import com.obvizo.v2.fragments.sound.SoundPodcastListClassic;
import com.obvizo.v2.views.cells.SoundCloudListClassicCell1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** SOUND_LIST_CLASSIC of a podcast section and of a SoundCloud section. */
@RunWith(RobolectricTestRunner.class)
public class SoundListTest extends SoundsTest {

	@Test
	public void podcastListShowsTheEpisodes() {
		SoundPodcastListClassic page = openList(PODCASTS, SoundPodcastListClassic.class, p -> !p.getmItemsList().isEmpty());
		// The feed yields three items; the first two episode titles must appear in the list's
		// text.
		assertEquals(3, page.getmItemsList().size());
		String text = text(page.getView());
		assertTrue(text, text.contains(FIRST_EPISODE) && text.contains(SECOND_EPISODE));
	}

	/** The artist of the feed's page infos comes first, then the tracks. */
	@Test
	public void soundCloudListShowsTheArtistAndTheTracks() {
		SoundCloudListClassic page = openList(SOUNDCLOUD, SoundCloudListClassic.class, p -> !p.getmListItems().isEmpty());
		assertEquals(3, page.getmListItems().size());
		ListView list = list(page);
		// Row 1 is the artist, taken from the feed's page infos, and is drawn as
		// `SoundCloudListClassicCell1`; the tracks follow it.
		assertTrue(list.getAdapter().getView(1, null, list) instanceof SoundCloudListClassicCell1);
		String text = text(page.getView());
		// The artist's name and place come from the page infos, next to the first track's title.
		assertTrue(text, text.contains("UK Sounds") && text.contains("Bristol") && text.contains(FIRST_TRACK));
	}
}
