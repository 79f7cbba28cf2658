package com.obvizo.v2.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.activities.SoundPodcastNewDetailActivity;
import com.obvizo.v2.data.downloads.GBDownloadManager;
import com.obvizo.v2.models.GBSound;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.utils.media.SoundManager;

/**
 * Small player bar of the podcast detail screens, shown under the navbar once the page's own player
 * (SoundPodcastNewPlayer) has scrolled away. Like that player it drives the shared SoundManager for
 * the episode shown (songChanged) and only reflects playback when the manager holds that episode's
 * source; refreshUI reads the manager's state again, so the bar follows a sound started or paused
 * elsewhere (the page's player, another screen). Rewind and forward go to the host screen when it
 * is a SoundPodcastPlayer.PodcastPlayerListener.
 */
public class SoundPodcastMiniPlayer extends RelativeLayout implements SoundManager.MediaPlayerListener {

	private static final String TAG = SoundPodcastMiniPlayer.class.getSimpleName();

	/**
	 * This is the app-wide player, so other players share its state and its single listener.
	 */
	private SoundManager mp = SoundManager.instance();
	private Handler mHandler = new Handler();
	private ImageButton btnPlay;
	private ImageButton btnForward;
	private ImageButton btnBackward;
	private ProgressBar loadingIndicator;
	private ProgressBar mProgress;
	private TextView mTitle;
	private TextView mTime;
	private SoundPodcastPlayer.PodcastPlayerListener listener;
	private GBSound currentlyShownSound;

	public SoundPodcastMiniPlayer(Context context) {
		super(context);
	}

	public SoundPodcastMiniPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SoundPodcastMiniPlayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Touches on the bar never reach the page under it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// btnPlay stays null until initUI. Attaching earlier skips the refresh, which would touch
		// views that don't exist yet.
		if (btnPlay != null) {
			refreshUI();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Ends the 100 ms update loop so it doesn't keep running once the bar leaves the window.
		mHandler.removeCallbacks(mUpdateTimeTask);
		super.onDetachedFromWindow();
	}

	/**
	 * Must run before the other methods: it inflates the bar.
	 * @param pContext the host screen; its previous/next callbacks are used when it is a
	 * SoundPodcastPlayer.PodcastPlayerListener
	 * @param pTintColor colour of the buttons, texts and progress
	 * @param pBackgroundColor colour of the bar
	 */
	public void initUI(Context pContext, int pTintColor, int pBackgroundColor) {
		LayoutInflater.from(pContext).inflate(R.layout.sound_podcast_mini_player, this, true);
		if (pContext instanceof SoundPodcastPlayer.PodcastPlayerListener) {
			listener = (SoundPodcastPlayer.PodcastPlayerListener) pContext;
		}
		setBackgroundColor(pBackgroundColor);

		btnPlay = (ImageButton) findViewById(R.id.miniplayer_play_btn);
		btnForward = (ImageButton) findViewById(R.id.miniplayer_forward_btn);
		btnBackward = (ImageButton) findViewById(R.id.miniplayer_rewind_btn);
		loadingIndicator = (ProgressBar) findViewById(R.id.miniplayer_loading_indicator);
		mProgress = (ProgressBar) findViewById(R.id.miniplayer_progress);
		mTitle = (TextView) findViewById(R.id.miniplayer_title);
		mTime = (TextView) findViewById(R.id.miniplayer_time);

		// a colour of 0 (none in the settings) keeps the drawables and the default text colour
		if (pTintColor != 0) {
			btnPlay.setColorFilter(pTintColor, PorterDuff.Mode.MULTIPLY);
			btnForward.setColorFilter(pTintColor, PorterDuff.Mode.MULTIPLY);
			btnBackward.setColorFilter(pTintColor, PorterDuff.Mode.MULTIPLY);
			mProgress.getProgressDrawable().mutate().setColorFilter(pTintColor, PorterDuff.Mode.MULTIPLY);
			mTitle.setTextColor(pTintColor);
			mTime.setTextColor(pTintColor);
		}

		btnForward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.clickOnNext();
				}
			}
		});
		btnBackward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.clickOnPrevious();
				}
			}
		});
		btnPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pauses only when this episode's source is playing. Any other state, including
				// another episode playing, goes to play(), which pauses that one.
				if (currentlyShownSound != null && mp.isPlaying(GBDownloadManager.instance().getDataSource(currentlyShownSound))) {
					pause();
				} else {
					play();
				}
			}
		});

		refreshUI();
	}

	public void setRewindEnabled(boolean pValue) {
		// Needs initUI first; btnBackward is null before it.
		btnBackward.setEnabled(pValue);
	}

	public void setForwardEnabled(boolean pValue) {
		btnForward.setEnabled(pValue);
	}

	/**
	 * Shows pSound; with autoplay it starts it, unless a sound already plays.
	 */
	public void songChanged(GBSound pSound, boolean autoplay) {
		currentlyShownSound = pSound;
		// A null sound blanks the title, and refreshUI then resets the bar, since nothing is
		// shown.
		mTitle.setText(pSound != null ? pSound.getTitle() : "");
		// Autoplay never interrupts a sound that is playing, even another episode.
		if (autoplay && !mp.isPlaying()) {
			play();
		}
		refreshUI();
	}

	/**
	 * True when the shared player holds the source of the episode shown.
	 */
	public boolean isCurrentSongTheSongDisplayed() {
		if (currentlyShownSound == null) {
			return false;
		}
		String dataSource = GBDownloadManager.instance().getDataSource(currentlyShownSound);
		return dataSource != null && dataSource.equals(mp.getDataSource());
	}

	/**
	 * Reads the shared player's state: play or pause button, loading sign, progress and time of the
	 * episode shown (all reset when the player holds another source).
	 */
	public void refreshUI() {
		// Removing first keeps a single update loop, however often refreshUI is called.
		mHandler.removeCallbacks(mUpdateTimeTask);
		if (isCurrentSongTheSongDisplayed()) {
			btnPlay.setSelected(mp.isPlaying());
			if (mp.isLoading()) {
				// Play stays disabled while the source loads. onReadyToPlay, the buffering
				// callbacks or onError turn it back on.
				btnPlay.setEnabled(false);
				loadingIndicator.setVisibility(View.VISIBLE);
			} else {
				btnPlay.setEnabled(true);
				loadingIndicator.setVisibility(View.INVISIBLE);
				// One pass also runs when paused, so the stopped position is shown. The task
				// reposts itself only while playing.
				mHandler.post(mUpdateTimeTask);
			}
		} else {
			btnPlay.setSelected(false);
			btnPlay.setEnabled(true);
			loadingIndicator.setVisibility(View.INVISIBLE);
			mProgress.setProgress(0);
			// Another source, or none, owns the player, so the bar shows an empty episode.
			mTime.setText("00:00");
		}
	}

	public void play() {
		if (currentlyShownSound == null) {
			GBLog.w(TAG, "No sound to play");
			return;
		}
		// callbacks of the shared player now come here
		mp.setMediaPlayerListener(this);
		String dataSource = GBDownloadManager.instance().getDataSource(currentlyShownSound);
		// a prepared, paused source resumes where it was; any other is prepared (onReadyToPlay
		// starts it), pausing what plays meanwhile
		if (!mp.isPlaying() && mp.isPrepared(dataSource)) {
			mp.start();
		} else {
			if (mp.isPlaying()) {
				mp.pause();
			}
			mp.prepareAsync(dataSource);
		}
		// Shows the loading state right away, since prepareAsync finishes later.
		refreshUI();
	}

	public void pause() {
		// Pauses whatever the shared player holds. The play button calls this only when that is
		// the shown episode.
		mp.pause();
		refreshUI();
	}

	/**
	 * While the episode shown plays: its progress and time every 100 ms, and the play button's
	 * state (playback may be paused by the page's player or a call).
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			// Ends the loop once another source takes over the player.
			if (!isCurrentSongTheSongDisplayed()) {
				return;
			}
			long totalDuration = mp.getDuration();
			long currentDuration = mp.getCurrentPosition();
			mProgress.setProgress(Utils.getProgressPercentage(currentDuration, totalDuration));
			mTime.setText(Utils.milliSecondsToTimer(currentDuration));
			btnPlay.setSelected(mp.isPlaying());
			if (mp.isPlaying()) {
				// After a pause the loop stops; the next refreshUI restarts it.
				mHandler.postDelayed(this, 100);
			}
		}
	};

	@Override
	public void onReadyToPlay() {
		// play() only prepares a new source, so it is started here.
		mp.start();
		refreshUI();
		// the shown page's own player follows what the bar started (autoplay on next/previous)
		if (listener instanceof SoundPodcastNewDetailActivity) {
			((SoundPodcastNewDetailActivity) listener).refreshShownPagePlayer();
		}
	}

	@Override
	public void onError(String error) {
		// After a failed load, play is enabled again so it can be retried. Progress and time stay
		// as they were.
		btnPlay.setEnabled(true);
		loadingIndicator.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onCompletion() {
		// stopped, the next play prepares the source again
		mp.stop();
		// Resets the bar to the other-source state and stops the update loop.
		refreshUI();
	}

	@Override
	public void onBufferingStart() {
		refreshUI();
	}

	@Override
	public void onBufferingEnd() {
		refreshUI();
	}
}
