package com.obvizo.v2.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.utils.GBLog;

/**
 * The app's own video player: plays the video file of the extra "player_url" full screen, with
 * the platform's controls, and closes at its end or on back. A video it cannot play is given back
 * to the screen that started it (RESULT_OK with the same "player_url"), which then opens it outside
 * the app.
 */
public class VideoPlayerActivity extends Activity implements MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

	private static final String TAG = VideoPlayerActivity.class.getSimpleName();

	private VideoView mVideoView;
	private String mUrl;
	/** Where the video was when the screen was left, to go on from there. */
	private int mPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Callers use the same key for the URL and for the result sent back on error.
		mUrl = getIntent().getStringExtra("player_url");
		// The screen closes with no result set, so the caller gets RESULT_CANCELED.
		if (mUrl == null || mUrl.length() == 0) {
			GBLog.w(TAG, "No video to play");
			finish();
			return;
		}
		// After a recreation, playback goes on from the saved position.
		mPosition = (savedInstanceState != null) ? savedInstanceState.getInt("position") : 0;

		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);
		mVideoView = new VideoView(this);
		root.addView(mVideoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		setContentView(root);

		MediaController controller = new MediaController(this);
		controller.setAnchorView(mVideoView);
		mVideoView.setMediaController(controller);
		mVideoView.setOnErrorListener(this);
		mVideoView.setOnCompletionListener(this);
		mVideoView.setVideoURI(Uri.parse(mUrl));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// mVideoView stays null when onCreate stopped early because there was no URL.
		if (mVideoView != null) {
			// On the first resume mPosition is 0, and on later ones it is the place where onPause
			// stopped.
			mVideoView.seekTo(mPosition);
			mVideoView.start();
		}
	}

	@Override
	protected void onPause() {
		if (mVideoView != null) {
			// The position is taken before pausing, and it is the value onSaveInstanceState
			// stores.
			mPosition = mVideoView.getCurrentPosition();
			mVideoView.pause();
		}
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("position", mPosition);
	}

	@Override
	protected void onDestroy() {
		if (mVideoView != null) {
			mVideoView.stopPlayback();
		}
		super.onDestroy();
	}

	/**
	 * The video cannot be played here: the starting screen gets it back to open it outside.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		GBLog.w(TAG, "Cannot play " + mUrl + " (" + what + ", " + extra + ")");
		setResult(RESULT_OK, new Intent().putExtra("player_url", mUrl));
		finish();
		// Returning true marks the error as handled, so VideoView shows no error dialog of its own
		// and onCompletion is not called.
		return true;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		// Every close, whether at the end, on back or on error, leaves with the same slide.
		overridePendingTransition(R.anim.swipe_in_left_to_right, R.anim.swipe_out_left_to_right);
	}
}
