package com.obvizo.v2.videos;

import static com.obvizo.v2.AppTest.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.VideoView;

import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.obvizo.v2.AppTest;
import com.obvizo.v2.activities.VideoDetailActivity;
import com.obvizo.v2.activities.VideoPlayerActivity;
import com.obvizo.v2.fragments.SimpleNavbarListFragment;
import com.obvizo.v2.views.cells.VideoListGridCell2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The rules the video jobs rest on: the player's way out, the YouTube player's errors, the grid's taps, the duration. */
@RunWith(RobolectricTestRunner.class)
public class VideoRulesTest extends VideosTest {

	/** A file the app's player cannot play goes back to the page, which opens it outside the app. */
	@Test
	public void aFileThePlayerCannotPlayOpensOutside() throws Exception {
		// The same file as VideoJobsTest's MP4.
		String mp4 = "http://localhost:18080/content/files/clip.mp4";
		VideoDetailActivity d = openDetail(openList(), 0);
		callPage(webView(shownDetailPage(d)), "Android", "openVideo", mp4, true);
		VideoPlayerActivity player = AppTest.follow(shadowOf(d).getNextStartedActivity(), VideoPlayerActivity.class);
		// The VideoView is the first child of the first child of the content view.
		VideoView v = (VideoView) ((ViewGroup) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		// What 1 is MediaPlayer.MEDIA_ERROR_UNKNOWN, with no extra. No MediaPlayer is passed.
		shadowOf(v).getOnErrorListener().onError(null, 1, 0);
		assertTrue(player.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
		// The player was built apart from the page, so its result is handed over by hand, with
		// request code 1.
		d.onActivityResult(1, Activity.RESULT_OK, shadowOf(player).getResultIntent());
		assertViewed(d, mp4);
	}

	/** With the YouTube app, its player is started; its "not initialized" answer shows the error dialog and opens the video outside. */
	@Test
	public void aYoutubePlayerErrorOpensTheVideoOutside() throws Exception {
		VideoDetailActivity d = openDetail(openList(), YOUTUBE_INDEX);
		// Built as the app builds its YouTube intent, so the resolve info below matches it. "key"
		// only fills the developer key.
		Intent player = YouTubeStandalonePlayer.createVideoIntent(d, "key", "YT7bq2xLr4k");
		ResolveInfo youtube = new ResolveInfo();
		youtube.activityInfo = new ActivityInfo();
		youtube.activityInfo.packageName = "com.google.android.youtube";
		youtube.activityInfo.name = "StandalonePlayerActivity";
		// Makes the YouTube app appear installed, so the app starts its player instead of showing
		// the dialog at once.
		shadowOf(d.getPackageManager()).addResolveInfoForIntent(player, youtube);

		callPage(webView(shownDetailPage(d)), "Android", "openVideo", "https://www.youtube.com/embed/YT7bq2xLr4k", false);
		Intent started = shadowOf(d).getNextStartedActivity();
		assertEquals(player.getAction(), started.getAction());
		assertEquals("YT7bq2xLr4k", started.getStringExtra("video_id"));
		// Request code 101 with RESULT_CANCELED and no data stands for the player's "not
		// initialized" answer.
		d.onActivityResult(101, Activity.RESULT_CANCELED, null);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// The outside view uses the watch address of the same video id, not the embed one.
		assertViewed(d, "https://www.youtube.com/watch?v=YT7bq2xLr4k");
	}

	/** A grid row holds two videos: each cell opens its own (the right one of the first row is the third video). */
	@Test
	public void aGridCellOpensItsVideo() throws Exception {
		useSection6("\"template\": \"VIDEO_LIST_CLASSIC\",", "\"template\": \"VIDEO_LIST_UNEGRID\",");
		SimpleNavbarListFragment page = openList();
		ListView list = list(page);
		// first cell, lead video, then the first row of two
		VideoListGridCell2 row = (VideoListGridCell2) list.getAdapter().getView(2, null, list);
		// performClick is true only when the cell has a click listener.
		assertTrue(row.getChildAt(2).performClick());
		VideoDetailActivity d = startDetail(page.getActivity());
		// Zero-based: 2 is the third video.
		assertEquals(2, d.getIntent().getIntExtra("selectedItem", -1));
		assertTextShown("grid", html(shownDetailPage(d)), "Edinburgh in winter");
	}

	/** The detail's duration counts the hours, as the list does: 3725 s is 1 hour 2 mins 5 secs. */
	@Test
	public void theDetailDurationCountsTheHours() throws Exception {
		assertTextShown("duration", html(shownDetailPage(openDetail(openList(), 1))), "1 hour 2 mins 5 secs");
	}
}
