/*
 * A compound view that controls playback of one GBSoundCloud item through the shared SoundManager
 * singleton. It is themed by choosing a light or dark layout instead of tinting. initUI inflates
 * the layout and wires the controls, and songChanged sets the sound on display. refreshUI compares
 * the shown stream URL with the manager's data source. On a match it reflects play, pause and
 * loading state and polls the position into the seek bar every 100 ms; otherwise it resets to
 * idle. The listener gets only next and previous clicks.
 */
package com.obvizo.v2.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBSoundCloud;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.utils.media.SoundManager;

public class SoundCloudPlayer extends RelativeLayout implements SeekBar.OnSeekBarChangeListener,
        SoundManager.MediaPlayerListener {

    private static final String TAG = SoundCloudPlayer.class.getSimpleName();

    private SoundManager mp;
    private SeekBar songProgressBar;
    /**
     * Bound to the constructing thread's looper, so the update task runs on that thread.
     */
    private Handler mHandler = new Handler();
    private ImageButton btnPlay, btnForward, btnBackward;
    private SoundCloudPlayerListener listener;
    private ProgressBar loadingIndicator;

    /**
     * Null until songChanged. play logs a warning and does nothing while it is null.
     */
    private GBSoundCloud currentlyShownSound;

    public SoundCloudPlayer(Context context) {
        super(context);

        // The manager is shared by all player views, so its playback state may belong to another
        // view's sound.
        mp = SoundManager.instance();
    }

    public SoundCloudPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);

        mp = SoundManager.instance();
    }

    public SoundCloudPlayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mp = SoundManager.instance();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consume every touch event on the player
        return true;
    }

    public interface SoundCloudPlayerListener {
        public void clickOnPrevious();

        public void clickOnNext();
    }

    public void setListener(SoundCloudPlayerListener listener) {
        this.listener = listener;
    }

    /**
     * Function to update seekbar
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        @Override
        public void run() {
            // Reads the manager without checking which sound is loaded. It is posted only from
            // refreshUI's matching branch and reschedules itself every 100 ms only while the
            // manager is playing.
            long totalDuration = mp.getDuration();
            long currentDuration = mp.getCurrentPosition();

            // Updating progress bar
            int progress = Utils.getProgressPercentage(currentDuration, totalDuration);
            songProgressBar.setProgress(progress);

            if (mp.isPlaying()) {
                mHandler.postDelayed(this, 100);
            }
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (btnPlay != null) {
            mHandler.removeCallbacks(mUpdateTimeTask);
            refreshUI();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Polling stops while the view is off screen.
        mHandler.removeCallbacks(mUpdateTimeTask);
        super.onDetachedFromWindow();
    }

    /**
     * Must run once before the other public methods, since the child views are null until it
     * inflates them. LIGHT selects the light layout, and any other value selects the dark one.
     */
    public void initUI(Context c, SettingsConstants.PlayerColor mainColor) {
        LayoutInflater.from(c)
                .inflate(
                        mainColor == SettingsConstants.PlayerColor.LIGHT ? R.layout.sound_cloud_player_light : R.layout.sound_cloud_player_dark,
                        this, true);

        btnPlay = (ImageButton) findViewById(R.id.player_play_btn);
        btnForward = (ImageButton) findViewById(R.id.player_forward_btn);
        btnBackward = (ImageButton) findViewById(R.id.player_rewind_btn);
        songProgressBar = (SeekBar) findViewById(R.id.player_seekbar);
        loadingIndicator = (ProgressBar) findViewById(R.id.player_loading_indicator);

        // Setting Progress listener
        songProgressBar.setOnSeekBarChangeListener(this);

        // Here the shared listener slot is claimed at init and again in play(). The last view
        // that started playback gets the callbacks.
        mp.setMediaPlayerListener(this);

        // Setting forward and backward button listeners
        btnForward.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (listener != null)
                    listener.clickOnNext();
            }
        });

        btnBackward.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (listener != null)
                    listener.clickOnPrevious();
            }
        });

        btnPlay.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Pauses if the manager is playing this view's URL, otherwise calls play. It
                // requires a sound to be set before the first click.
                if (mp.isPlaying(currentlyShownSound.getStreamUrl())) {
                    pause();
                } else {
                    play();
                }
            }
        });

        refreshUI();
    }

    public void setRewindEnabled(boolean enabled) {
        btnBackward.setEnabled(enabled);
    }

    public void setForwardEnabled(boolean enabled) {
        btnForward.setEnabled(enabled);
    }

    public boolean isCurrentSongTheSongDisplayed() {
        // True only when the shown URL and the manager's data source are both non-null and exactly
        // equal.
        return (currentlyShownSound != null) && (null != currentlyShownSound.getStreamUrl()) && (null != mp.dataSource)
                && (currentlyShownSound.getStreamUrl().equals(mp.dataSource));
    }

    public void refreshUI() {
        if (isCurrentSongTheSongDisplayed()) {
            // Change button image to pause button
            if (mp.isPlaying()) {
                btnPlay.setSelected(true);
            } else {
                // Change button image to play button
                btnPlay.setSelected(false);
            }

            // While the manager prepares, the button is disabled and the spinner shown. Once
            // loaded, the update task is posted and seeking is enabled.
            if (mp.isLoading()) {
                btnPlay.setEnabled(false);
                loadingIndicator.setVisibility(View.VISIBLE);
            } else {
                // Update timer
                mHandler.post(mUpdateTimeTask);

                btnPlay.setEnabled(true);
                loadingIndicator.setVisibility(View.INVISIBLE);
                songProgressBar.setEnabled(true);
            }
        } else {
            // The shown sound is not the loaded one: polling stops, the bar resets to 0 of 100,
            // and seeking is disabled so a drag cannot move another track.
            mHandler.removeCallbacks(mUpdateTimeTask);
            songProgressBar.setMax(100);
            songProgressBar.setProgress(0);

            btnPlay.setSelected(false);
            btnPlay.setEnabled(true);
            loadingIndicator.setVisibility(View.INVISIBLE);
            songProgressBar.setEnabled(false);
        }
    }

    /**
     * Function to play a sound
     */
    public void play() {

        if (currentlyShownSound == null) {
            GBLog.w(TAG, "No sound to play");
            // TODO: Handle the error
        } else {
            mp.setMediaPlayerListener(this);
            // If not playing (paused or at the beginning of the track)
            if (!mp.isPlaying() && mp.isPrepared(currentlyShownSound.getStreamUrl())) {
                mp.start();
            }
            // Otherwise we need to prepare
            else {
                mp.prepareAsync(currentlyShownSound.getStreamUrl());
            }

            refreshUI();
        }
    }

    /**
     * Pauses whatever the manager is playing, then shows this view's paused state.
     */
    public void pause() {
        mp.pause();
        refreshUI();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    /**
     * When user starts moving the progress handler
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // remove message Handler from updating progress bar
        mHandler.removeCallbacks(mUpdateTimeTask);
    }

    /**
     * When user stops moving the progress handler
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Cancels any poll posted mid-drag. It converts the bar value to milliseconds against the
        // current duration, seeks, and lets refreshUI resume polling.
        mHandler.removeCallbacks(mUpdateTimeTask);
        int totalDuration = mp.getDuration();
        int currentPosition = Utils.progressToTimer(songProgressBar.getProgress(), totalDuration);

        // forward or backward to certain seconds
        mp.seekTo(currentPosition);

        // update timer progress again
        refreshUI();
    }

    /**
     * Autoplay begins only when the manager is idle. If another sound is playing, it keeps playing
     * and the new item is shown idle.
     */
    public void songChanged(GBSoundCloud pSoundCloud, boolean autoPlay) {
        currentlyShownSound = pSoundCloud;

        if (autoPlay) {
            // Only start the new song if nothing is playing
            if (!mp.isPlaying()) {
                play();
            }
        }

        refreshUI();
    }

    @Override
    public void onError(String errorMessage) {
        btnPlay.setEnabled(true);
        loadingIndicator.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onReadyToPlay() {
        // Playback starts as soon as preparation completes, and the refresh switches to playing
        // state and begins polling.
        mp.start();
        refreshUI();
    }

    @Override
    public void onCompletion() {
        // Stops the manager at the end of the track, then refreshes to show the stopped state.
        mp.stop();
        refreshUI();
    }

    @Override
    public void onBufferingStart() {
        // Do nothing
    }

    @Override
    public void onBufferingEnd() {
        // Do nothing
    }
}
