/*
 * A compound view that shows play, pause, seek and skip controls for one GBSoundCloud item against
 * the shared SoundManager singleton. initUI must run first: it inflates the layout, tints the
 * controls and wires the buttons. songChanged then sets the sound on display. refreshUI compares
 * that sound's stream URL with the manager's data source. On a match it mirrors play, pause and
 * loading state and starts a Handler task that polls the position every 100 ms. Otherwise it
 * resets to an idle look. The listener gets next and previous clicks, and also start and stop
 * notices derived from playback state.
 */
package com.obvizo.v2.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.models.GBSoundCloud;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.utils.media.SoundManager;

public class SoundCloudNewPlayer extends RelativeLayout implements SeekBar.OnSeekBarChangeListener,
        SoundManager.MediaPlayerListener {

    private static final String TAG = SoundCloudNewPlayer.class.getSimpleName();

    private SoundManager mp;
    private SeekBar songProgressBar;
    private TextView mTotalDuration, mCurrentDuration;
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the view, and the update task runs on that thread.
     */
    private Handler mHandler = new Handler();
    private ImageButton btnPlay, btnForward, btnBackward;
    private SoundCloudNewPlayerListener listener;
    private ProgressBar loadingIndicator;

    /**
     * The item whose controls are shown, which may differ from what the manager is playing. It
     * stays null until songChanged is called.
     */
    private GBSoundCloud currentlyShownSound;

    public SoundCloudNewPlayer(Context context) {
        super(context);

        // Every player view shares this manager, so isPlaying, getDuration and similar reads
        // reflect whichever sound was last prepared, not necessarily this view's.
        mp = SoundManager.instance();
    }

    public SoundCloudNewPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);

        mp = SoundManager.instance();
    }

    public SoundCloudNewPlayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mp = SoundManager.instance();
    }

    /**
     * Returning true keeps touches on empty areas of the player from falling through to views
     * behind it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consume every touch event on the player
        return true;
    }

    /**
     * clickOnStart and clickOnStop are also called from refreshUI, pause and onCompletion as
     * playback notices, not only after button presses.
     */
    public interface SoundCloudNewPlayerListener {
        public void clickOnPrevious();

        public void clickOnNext();

        public void clickOnStart();

        public void clickOnStop();
    }

    public void setListener(SoundCloudNewPlayerListener listener) {
        this.listener = listener;
    }

    /**
     * Function to update seekbar
     * */
    private Runnable mUpdateTimeTask = new Runnable() {
        @Override
        public void run() {
            // Runs only while the manager's data source contains the shown stream URL; otherwise
            // it returns without rescheduling, which ends the polling chain. It reads
            // currentlyShownSound without a null check, relying on refreshUI posting it only after
            // isCurrentSongTheSongDisplayed has confirmed the sound is set.
            if (null != mp.getDataSource() && mp.getDataSource().contains(currentlyShownSound.getStreamUrl())) {
                long totalDuration = mp.getDuration();
                long currentDuration = mp.getCurrentPosition();

                // Displaying Total Duration time
                mTotalDuration.setText("" + Utils.milliSecondsToTimer(totalDuration));
                // Displaying time completed playing
                mCurrentDuration.setText("" + Utils.milliSecondsToTimer(currentDuration));

                // Updating progress bar
                int progress = Utils.getProgressPercentage(currentDuration, totalDuration);
                songProgressBar.setProgress(progress);

                // Reschedules itself only while playing, so after a pause it runs once more, shows
                // the final position and stops.
                if (mp.isPlaying()) {
                    mHandler.postDelayed(this, 100);
                }
            }
        }
    };

    /**
     * btnPlay is null until initUI has run, and then there is nothing to refresh. Removing pending
     * callbacks first keeps refreshUI's new post from starting a second polling chain next to an
     * existing one.
     */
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
        // Stops polling so the task no longer touches views that are off screen.
        mHandler.removeCallbacks(mUpdateTimeTask);
        super.onDetachedFromWindow();
    }

    @SuppressLint("NewApi")
    public void initUI(Context c, int mainColor) {
        LayoutInflater.from(c).inflate(R.layout.sound_cloud_new_player, this, true);

        btnPlay = (ImageButton) findViewById(R.id.player_play_btn);
        btnForward = (ImageButton) findViewById(R.id.player_forward_btn);
        btnBackward = (ImageButton) findViewById(R.id.player_rewind_btn);
        songProgressBar = (SeekBar) findViewById(R.id.player_seekbar);
        loadingIndicator = (ProgressBar) findViewById(R.id.player_loading_indicator);

        mCurrentDuration = (TextView) findViewById(R.id.player_left_duration);
        mTotalDuration = (TextView) findViewById(R.id.player_right_duration);

        mCurrentDuration.setTextColor(mainColor);
        mTotalDuration.setTextColor(mainColor);

        // Setting Progress listener
        songProgressBar.setOnSeekBarChangeListener(this);

        manageButtonsColor(c, mainColor);

        loadingIndicator.getIndeterminateDrawable().setColorFilter(mainColor, PorterDuff.Mode.MULTIPLY);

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
                // Toggles playback: if the manager is playing this view's URL, pause; else play.
                // It requires currentlyShownSound to be set when the button is clicked.
                if (mp.isPlaying(currentlyShownSound.getStreamUrl())) {
                    pause();
                } else {
                    play();
                }
            }
        });

        // Brings the new controls into line with whatever the shared manager is already doing.
        refreshUI();
    }

    public void setRewindEnabled(boolean enabled) {
        btnBackward.setEnabled(enabled);
    }

    public void setForwardEnabled(boolean enabled) {
        btnForward.setEnabled(enabled);
    }

    /**
     * True only when both URLs are non-null and exactly equal. This exact-equality check decides
     * which branch refreshUI takes.
     */
    public boolean isCurrentSongTheSongDisplayed() {
        return (currentlyShownSound != null) && (null != currentlyShownSound.getStreamUrl()) && (null != mp.dataSource)
                && (currentlyShownSound.getStreamUrl().equals(mp.dataSource));
    }

    /**
     * Matching branch: the button's selected state follows isPlaying. While loading, the button is
     * disabled and the spinner shown. Once loaded, the update task is posted and seeking is
     * enabled. Non-matching branch: the view is reset to an idle look.
     */
    public void refreshUI() {
        if (isCurrentSongTheSongDisplayed()) {
            // Change button image to pause button
            if (mp.isPlaying()) {
                btnPlay.setSelected(true);
            } else {
                // Change button image to play button
                btnPlay.setSelected(false);
            }

            if (mp.isLoading()) {
                btnPlay.setEnabled(false);
                GBLog.e("PAULO", "VISIBLE");
                loadingIndicator.setVisibility(View.VISIBLE);

                // While the manager prepares, the listener is told playback is stopped.
                listener.clickOnStop();
            } else {
                // Update timer
                mHandler.post(mUpdateTimeTask);

                btnPlay.setEnabled(true);
                loadingIndicator.setVisibility(View.INVISIBLE);
                songProgressBar.setEnabled(true);

                if (mp.isPlaying()) {
                    // Start is reported only once loading is over and the manager is actually
                    // playing.
                    listener.clickOnStart();
                }
            }
        } else {
            // Another sound owns the manager, or none is set: polling stops and the bar is reset
            // to 0 of 100. The total shows the item's own duration metadata, the elapsed time
            // shows 00:00, and seeking is disabled so a drag cannot move another track.
            mHandler.removeCallbacks(mUpdateTimeTask);
            songProgressBar.setMax(100);
            songProgressBar.setProgress(0);

            if (null != currentlyShownSound) {
                mTotalDuration.setText("" + Utils.milliSecondsToTimer(currentlyShownSound.getDuration()));
            }

            mCurrentDuration.setText("00:00");

            btnPlay.setSelected(false);
            btnPlay.setEnabled(true);
            loadingIndicator.setVisibility(View.INVISIBLE);
            songProgressBar.setEnabled(false);
            listener.clickOnStop();
        }
    }

    /**
     * Function to play a sound
     */
    public void play() {

        // Registered before the null check. Since the manager is shared, the view that called play
        // last receives onReadyToPlay, onCompletion and onError.
        mp.setMediaPlayerListener(this);

        if (currentlyShownSound == null) {
            GBLog.w(TAG, "No sound to play");
            // TODO: Handle the error
        } else {
            // If not playing (paused or at the beginning of the track)
            if (!mp.isPlaying() && mp.isPrepared(currentlyShownSound.getStreamUrl())) {
                // Cases: the shown URL is paused and still prepared, so it resumes in place.
                // Something is playing, so it is paused and the shown URL is prepared. Otherwise
                // the shown URL is prepared from scratch. Preparing is asynchronous, and playback
                // begins in onReadyToPlay.
                mp.start();
            }
            // If playing, pause and then prepare the shown sound
            else if (mp.isPlaying()) {
                mp.pause();
                mp.prepareAsync(currentlyShownSound.getStreamUrl());
            }
            // If not playing but we need to prepare
            else {
                mp.prepareAsync(currentlyShownSound.getStreamUrl());
            }

            // Updates the controls straight away, so loading or playing state shows without
            // waiting for a callback.
            refreshUI();
        }
    }

    public void pause() {
        mp.pause();
        refreshUI();
        // Stop is reported explicitly because refreshUI does not call clickOnStop when the shown
        // sound is loaded and merely paused.
        listener.clickOnStop();
    }

    /**
     * Left empty: the drag position is applied only on release in onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    /**
     * When user starts moving the progress handler
     * */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // remove message Handler from updating progress bar
        mHandler.removeCallbacks(mUpdateTimeTask);
    }

    /**
     * When user stops moving the progress handler
     * */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Polling is cancelled again in case refreshUI posted it during the drag. The bar value is
        // turned back into milliseconds against the current duration before seeking. refreshUI
        // then restarts polling.
        mHandler.removeCallbacks(mUpdateTimeTask);
        int totalDuration = mp.getDuration();
        int currentPosition = Utils.progressToTimer(songProgressBar.getProgress(), totalDuration);

        // forward or backward to certain seconds
        mp.seekTo(currentPosition);

        // update timer progress again
        refreshUI();
    }

    /**
     * Autoplay starts the new item only when the manager is idle. Example: A is playing and
     * songChanged(B, true) arrives. play is skipped, A keeps playing, and refreshUI shows B idle
     * at 00:00 with seeking disabled.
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

    /**
     * Only re-enables the button and hides the spinner. The selected state and polling are left as
     * they were.
     */
    @Override
    public void onError(String errorMessage) {
        btnPlay.setEnabled(true);
        loadingIndicator.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onReadyToPlay() {
        // Starts as soon as preparation ends. The refresh then leaves the loading state and begins
        // polling.
        mp.start();
        refreshUI();
    }

    @Override
    public void onCompletion() {
        mp.stop();
        refreshUI();
        // Called explicitly because refreshUI reports stop only when loading or when another sound
        // owns the manager.
        listener.clickOnStop();
    }

    @Override
    public void onBufferingStart() {
        // Do nothing
    }

    @Override
    public void onBufferingEnd() {
        // Do nothing
    }

    @SuppressWarnings("deprecation")
    private void manageButtonsColor(Context c, int mainColor) {

        Resources res = c.getResources();
        Drawable d = res.getDrawable(R.drawable.player_pause_button_retina);
        BitmapDrawable bd = new BitmapDrawable(res, ((BitmapDrawable) d).getBitmap().copy(Bitmap.Config.ARGB_8888, true));

        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[] { android.R.attr.state_selected }, d);
        stateListDrawable.addState(new int[] { android.R.attr.state_selected, android.R.attr.state_pressed },
                UiUtils.addOpacity(bd, 0.5f));

        d = res.getDrawable(R.drawable.player_play_button);
        bd = new BitmapDrawable(res, ((BitmapDrawable) d).getBitmap().copy(Bitmap.Config.ARGB_8888, true));

        stateListDrawable.addState(new int[] { android.R.attr.state_pressed }, UiUtils.addOpacity(bd, 0.5f));
        // When disabled, which refreshUI does during loading, the play icon is a transparent
        // ColorDrawable, so the spinner shows in its place.
        stateListDrawable.addState(new int[] { -android.R.attr.state_enabled }, new ColorDrawable(0));
        stateListDrawable.addState(new int[] {}, d);
        btnPlay.setImageDrawable(stateListDrawable);

        btnPlay.setColorFilter(mainColor, PorterDuff.Mode.MULTIPLY);

        stateListDrawable = new StateListDrawable();

        d = res.getDrawable(R.drawable.player_right_button_retina);
        bd = new BitmapDrawable(res, ((BitmapDrawable) d).getBitmap().copy(Bitmap.Config.ARGB_8888, true));
        stateListDrawable.addState(new int[] { android.R.attr.state_pressed }, UiUtils.addOpacity(bd, 0.5f));
        // Skip buttons stay visible when disabled, drawn at half opacity, the same as when
        // pressed.
        stateListDrawable.addState(new int[] { -android.R.attr.state_enabled }, UiUtils.addOpacity(bd, 0.5f));
        stateListDrawable.addState(new int[] {}, d);
        btnForward.setImageDrawable(stateListDrawable);
        btnForward.setColorFilter(mainColor, PorterDuff.Mode.MULTIPLY);

        stateListDrawable = new StateListDrawable();

        d = res.getDrawable(R.drawable.player_left_button_retina);
        bd = new BitmapDrawable(res, ((BitmapDrawable) d).getBitmap().copy(Bitmap.Config.ARGB_8888, true));
        stateListDrawable.addState(new int[] { android.R.attr.state_pressed }, UiUtils.addOpacity(bd, 0.5f));
        stateListDrawable.addState(new int[] { -android.R.attr.state_enabled }, UiUtils.addOpacity(bd, 0.5f));
        stateListDrawable.addState(new int[] {}, d);
        btnBackward.setImageDrawable(stateListDrawable);
        btnBackward.setColorFilter(mainColor, PorterDuff.Mode.MULTIPLY);

        d = res.getDrawable(R.drawable.sound_podcast_player_thumb);

        d.setColorFilter(mainColor, PorterDuff.Mode.MULTIPLY);
        songProgressBar.setThumb(d);

        // Assumes the layout's progress drawable is a LayerDrawable; any other type makes this
        // cast throw ClassCastException.
        LayerDrawable ld = (LayerDrawable) songProgressBar.getProgressDrawable();

        ld.setColorFilter(mainColor, PorterDuff.Mode.MULTIPLY);
    }
}
