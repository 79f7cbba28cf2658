/*
 * Control bar for one podcast sound, driving the shared SoundManager player. initUI must run
 * first, because it inflates the layout and looks up the views that every other method uses.
 * songChanged sets which sound is displayed. play and pause drive the shared player, while the
 * media callbacks and seekbar handlers react to what it reports. Each path ends in refreshUI,
 * which compares the displayed sound's data source with the player's to choose between a live,
 * loading or reset state, and starts or stops the optional equalizer. While playing,
 * mUpdateTimeTask re-posts itself on mHandler every 100 ms to move the seekbar and time labels.
 */
package com.obvizo.v2.views;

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
import com.obvizo.v2.data.downloads.GBDownloadManager;
import com.obvizo.v2.models.GBSound;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.utils.media.SoundManager;

public class SoundPodcastNewPlayer extends RelativeLayout 
									implements SeekBar.OnSeekBarChangeListener, SoundManager.MediaPlayerListener
{
	/**
	 * One player instance shared by every player view, so comparing its dataSource with this
	 * view's sound is how a view tells whether the current playback belongs to it.
	 */
	private SoundManager mp = SoundManager.instance();
	/**
	 * Created with no Looper argument, so it posts to the constructing thread's queue, which for a
	 * view is the UI thread where mUpdateTimeTask touches widgets.
	 */
	private Handler mHandler = new Handler();  
	private SeekBar songProgressBar;  
	private ImageButton btnPlay;  
	private ImageButton btnForward;  
	private ImageButton btnBackward;  
	private TextView mTotalDuration;  
	private TextView mCurrentDuration;  
	/**
	 * Receives next/previous taps; each click handler checks it for null, so leaving it unset just
	 * makes those buttons do nothing.
	 */
	private SoundPodcastPlayer.PodcastPlayerListener listener;
	/**
	 * Null until songChanged is called; play returns early and isCurrentSongTheSongDisplayed
	 * returns false while it is null.
	 */
	private GBSound currentlyShownSound;
	private ProgressBar loadingIndicator;
	/**
	 * Optional; every use is null-checked, so a null equalizer only skips the animation.
	 */
	private EqualizatorLayout equalizatorLayout;

	private static final String TAG = SoundPodcastNewPlayer.class.getSimpleName();
	
	
	
	public SoundPodcastNewPlayer(Context context){
		super(context);
	}
	
	public SoundPodcastNewPlayer(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}
	
	public SoundPodcastNewPlayer(Context context, AttributeSet attributeSet, int defStyle) {
		super(context, attributeSet, defStyle);
	}
	
	
	/**
	 * Consumes every touch that reaches the layout itself, so taps on its background do not fall
	 * through to views behind it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return true;
	}
	
	
	
	public void setListener(SoundPodcastPlayer.PodcastPlayerListener pListener)
	{
		this.listener = pListener;
	}
	
	
	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// btnPlay is null until initUI has run, and refreshUI would dereference unset views.
		// Callbacks are removed first because refreshUI may post the runnable again.
		if(btnPlay != null){
			mHandler.removeCallbacks(mUpdateTimeTask);
			this.refreshUI();
		}
	}
	
	
	@Override
	protected void onDetachedFromWindow()
	{
		// Stops the progress loop so the runnable no longer updates a view that is off screen.
		mHandler.removeCallbacks(mUpdateTimeTask);
		super.onDetachedFromWindow();
	}
	
	
	
	
	
	/**
	 * Inflates the layout into this view, binds the children, tints everything with pMainColor and
	 * wires the clicks. The equalizer may be null. It ends with a refresh so the initial state
	 * matches the shared player.
	 */
	public void initUI(Context pContext, int pMainColor, EqualizatorLayout equalizator)
	{
		this.equalizatorLayout = equalizator;
		
		LayoutInflater.from(pContext).inflate(R.layout.sound_podcast_new_player, this, true);
		
		
		btnPlay = (ImageButton)findViewById(R.id.player_play_btn);  
		btnForward = (ImageButton)findViewById(R.id.player_forward_btn);  
		btnBackward = (ImageButton)findViewById(R.id.player_rewind_btn);  
		
		songProgressBar = (SeekBar)findViewById(R.id.player_seekbar);  
		
		loadingIndicator = (ProgressBar) findViewById(R.id.player_loading_indicator);
		
		mTotalDuration = (TextView)findViewById(R.id.player_right_duration);  
		mCurrentDuration = (TextView)findViewById(R.id.player_left_duration);
		
		mTotalDuration.setTextColor(pMainColor);
		mCurrentDuration.setTextColor(pMainColor);
		
        // Listeners  
        songProgressBar.setOnSeekBarChangeListener(this); // Important
        
        // Appearance
        this.manageButtonsColor(pContext, pMainColor);
		
		// mutate() gives this indicator its own drawable state, so the colour filter does not tint
		// other progress bars that share the same resource.
		loadingIndicator.getIndeterminateDrawable().mutate().setColorFilter(pMainColor, android.graphics.PorterDuff.Mode.MULTIPLY);
  
        
        //clicks
		btnForward.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(SoundPodcastNewPlayer.this.listener != null){
					SoundPodcastNewPlayer.this.listener.clickOnNext();
				}
			}
		});
		
		btnBackward.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(SoundPodcastNewPlayer.this.listener != null){
					SoundPodcastNewPlayer.this.listener.clickOnPrevious();
				}
			}
		});
  
        btnPlay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				GBLog.i(TAG, "SoundPodcastNewPlayer onClick Play");
				
				// Decides by whether the player is playing this sound's source specifically. If a
				// different sound is playing, the tap goes to play(), which switches to this one.
				if(mp.isPlaying(GBDownloadManager.instance().getDataSource(currentlyShownSound)))
					pause();
				else
					play();
			}
		});
        
        this.refreshUI();
	}
	
	
	public void setRewindEnabled(boolean pValue)
	{
		btnBackward.setEnabled(pValue);
	}
	
	
	public void setForwardEnabled(boolean pValue)
	{
		btnForward.setEnabled(pValue);
	}
	
	
	/**
	 * True only when the displayed sound exists and its data source equals the player's. For
	 * example, with no sound set, or with nothing loaded in the player, it is false.
	 */
	public boolean isCurrentSongTheSongDisplayed()
	{
		return currentlyShownSound != null
				&& GBDownloadManager.instance().getDataSource(currentlyShownSound) != null 
				&& mp.dataSource != null
				&& GBDownloadManager.instance().getDataSource(currentlyShownSound).equals(mp.dataSource);
	}
	
	
	
	
	/**
	 * Three outcomes: this sound is current and loading (spinner shown, play disabled); current
	 * and ready (progress loop posted, controls enabled); or not current (loop stopped, seekbar
	 * reset to 0 of 100 and disabled, play enabled and unselected). The play button's selected
	 * state mirrors isPlaying and picks the pause icon.
	 */
	public void refreshUI()
	{
		if(isCurrentSongTheSongDisplayed())
		{
			if(mp.isPlaying()){
				btnPlay.setSelected(true);
				if(equalizatorLayout != null)
					equalizatorLayout.start();
			}				
			else{
				btnPlay.setSelected(false);
				if(equalizatorLayout != null)
					equalizatorLayout.stop();
			}
			
			// While preparing, the seekbar's enabled state is left as it was, and the loop is not
			// posted until a later refresh after onReadyToPlay.
			if(mp.isLoading()){
				btnPlay.setEnabled(false);
				loadingIndicator.setVisibility(View.VISIBLE);
			}				
			else{
				// setup the runnable for the seekbar
				mHandler.post(mUpdateTimeTask);
				btnPlay.setEnabled(true);
				loadingIndicator.setVisibility(View.INVISIBLE);
				songProgressBar.setEnabled(true);
			}
		}
		else{
			// turn off the runnable, this sound is not being played
			mHandler.removeCallbacks(mUpdateTimeTask);
			
			// reset the seekbar to 0
			songProgressBar.setMax(100);
			songProgressBar.setProgress(0);
			
			
			btnPlay.setSelected(false);
			btnPlay.setEnabled(true);
			loadingIndicator.setVisibility(View.INVISIBLE);
			songProgressBar.setEnabled(false);
			
			if(equalizatorLayout != null)
				equalizatorLayout.stop();
		}
	}
	
	/**
	 * Same decisions as refreshUI, but the current-sound branch never posts mUpdateTimeTask, so
	 * the seekbar and time labels keep their last values until something else restarts the loop.
	 */
	public void refreshUIWithoutPostingRunnable()
	{
		if(isCurrentSongTheSongDisplayed())
		{
			if(mp.isPlaying()){
				btnPlay.setSelected(true);
				if(equalizatorLayout != null)
					equalizatorLayout.start();
			}				
			else{
				btnPlay.setSelected(false);
				if(equalizatorLayout != null)
					equalizatorLayout.stop();
			}
				
			
			if(mp.isLoading()){
				btnPlay.setEnabled(false);
				GBLog.e(TAG, "VISIBLE");
				loadingIndicator.setVisibility(View.VISIBLE);
			}				
			else{
				btnPlay.setEnabled(true);
				loadingIndicator.setVisibility(View.INVISIBLE);
				songProgressBar.setEnabled(true);
				
				if(mp.isPlaying())
				{
					GBLog.i(TAG, "SoundPodcastNewPlayer refreshUI onClick Play");
					
					if(equalizatorLayout != null)
						equalizatorLayout.start();
				}				
				else{
					if(equalizatorLayout != null)
						equalizatorLayout.stop();
				}
			}
		}
		else{
			// turn off the runnable, this sound is not being played
			mHandler.removeCallbacks(mUpdateTimeTask);
			
			// reset the seekbar to 0
			songProgressBar.setMax(100);
			songProgressBar.setProgress(0);
			
			btnPlay.setSelected(false);
			btnPlay.setEnabled(true);
			loadingIndicator.setVisibility(View.INVISIBLE);
			songProgressBar.setEnabled(false);
			
			if(equalizatorLayout != null)
				equalizatorLayout.stop();
		}
	}
	
	
	
	/**
	 * This view becomes the player's listener before the null check, so it takes the callbacks
	 * even when it has no sound. Three cases: if the player is paused but already prepared on this
	 * source, it resumes. If anything is playing, it pauses and prepares this source. Otherwise it
	 * prepares. Prepared sources start in onReadyToPlay.
	 */
	public void play()
	{
		// LISTENER
		mp.setMediaPlayerListener(this);
		
		if(currentlyShownSound == null){
			GBLog.w(TAG, "No sound to play");
			return;
		}
		
		
		if(!mp.isPlaying() && mp.isPrepared(GBDownloadManager.instance().getDataSource(currentlyShownSound)))
			mp.start();
		else if(mp.isPlaying()){
			mp.pause();
			mp.prepareAsync(GBDownloadManager.instance().getDataSource(currentlyShownSound));
		}
		else
			mp.prepareAsync(GBDownloadManager.instance().getDataSource(currentlyShownSound));
		
		
		this.refreshUI();
	}
	
	
	
	
	/**
	 * Pauses whatever the shared player holds, not only this view's sound, then refreshes.
	 */
	public void pause()
	{
		mp.pause();
		this.refreshUI();
		
		if(equalizatorLayout != null)
			equalizatorLayout.stop();
	}
	
	
	
	

	
	/**
	 * Updates the seekbar and time labels while the displayed sound plays
	 * */  
	private Runnable mUpdateTimeTask = new Runnable() {  
	   public void run() {  
		   // Updates only when the player's source contains this sound's source as a substring, so
		   // an equal source or a longer one that embeds it passes. It re-posts only while
		   // playing, so after a pause it makes one final update and then stops.
		   if(mp.getDataSource()!=null && mp.getDataSource().contains(GBDownloadManager.instance().getDataSource(currentlyShownSound))){
			   long totalDuration = mp.getDuration();  
			   long currentDuration = mp.getCurrentPosition();  
	
			   // Updating progress bar  
			   int progress = Utils.getProgressPercentage(currentDuration, totalDuration);  
	   
			   songProgressBar.setProgress(progress);  
	   
			   mTotalDuration.setText("" + Utils.milliSecondsToTimer(totalDuration));  
			   mCurrentDuration.setText("" +  Utils.milliSecondsToTimer(currentDuration));  
			   // Running this again after 100 milliseconds  
			   if(mp.isPlaying()){
				   // A 100 ms delay gives about ten label and seekbar updates per second.
				   mHandler.postDelayed(this, 100);  
			   }
		   }
	   }  
	};  

	
	
	
	
	
	// SEEKBAR
	
	@Override  
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {  
        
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
     * When user stops moving the progress hanlder 
     * */  
    @Override  
    public void onStopTrackingTouch(SeekBar seekBar) {  
            // Converts the dragged position back to milliseconds using the player's duration,
            // seeks, and refreshes. The refresh posts the loop again only if this sound is current
            // and not loading.
            mHandler.removeCallbacks(mUpdateTimeTask);  
            int totalDuration = mp.getDuration();  
            int currentPosition = Utils.progressToTimer(songProgressBar.getProgress(), totalDuration);  
  
            // forward or backward to certain seconds  
            mp.seekTo(currentPosition);  
   
            // update timer progress again  
            this.refreshUI();  
    } 
    
    
    
    /**
     * With autoplay, the new sound starts only when nothing is playing. If another sound is
     * playing, it is shown but not started, and refreshUI displays it as not current.
     */
    public void songChanged(GBSound pSound, boolean autoplay)
    {
    	currentlyShownSound = pSound;
    	
    	if(autoplay)
    	{
    		if(!mp.isPlaying())
    			this.play();
    	}
    	
    	this.refreshUI();
    }
	

	/**
	 * Restores the play button and hides the spinner directly, without refreshUI, so the selected
	 * state and seekbar keep their values.
	 */
	@Override
	public void onError(String message) {
		btnPlay.setEnabled(true);
		loadingIndicator.setVisibility(View.INVISIBLE);
	}

	/**
	 * Reached after prepareAsync finishes. Starting here, then refreshing, hides the spinner and
	 * restarts the progress loop.
	 */
	@Override
	public void onReadyToPlay() {
		mp.start();
		this.refreshUI();
	}

	/**
	 * Stops the player at the end of the track and lets refreshUI reset the controls to match.
	 */
	@Override
	public void onCompletion() {
		mp.stop();
		this.refreshUI();
	}

	@Override
	public void onBufferingStart() {


	}

	@Override
	public void onBufferingEnd() {


	}
	
	
	
	
	
	
	
	
	/**
	 * Builds tinted state lists for the three buttons and the seekbar. A StateListDrawable uses
	 * the first entry whose states match, so each empty-state default is added last. Bitmaps are
	 * copied into new mutable ARGB_8888 bitmaps before fading, so the half-opacity copies work on
	 * separate bitmaps from the resources they came from.
	 */
	private void manageButtonsColor(Context c, int pMainColor){
		Resources res = c.getResources();
		
		StateListDrawable stateListDrawable;
		Drawable d;
		BitmapDrawable bd;
		
		
		
		//play button
		stateListDrawable = new StateListDrawable();
		
		d = res.getDrawable(R.drawable.player_pause_button_retina);
		bd = new BitmapDrawable(res, ((BitmapDrawable)d).getBitmap().copy(Bitmap.Config.ARGB_8888, true));
		
		// Selected means playing, so the play button shows the pause icon.
		stateListDrawable.addState(new int[]{android.R.attr.state_selected}, d);
		stateListDrawable.addState(new int[]{android.R.attr.state_selected, android.R.attr.state_pressed}, UiUtils.addOpacity(bd, 0.5f));
		
		
		d = res.getDrawable(R.drawable.player_play_button);
		bd = new BitmapDrawable(res, ((BitmapDrawable)d).getBitmap().copy(Bitmap.Config.ARGB_8888, true));
		
		stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, UiUtils.addOpacity(bd, 0.5f));
		
		// A fully transparent drawable while disabled hides the play button during loading, when
		// refreshUI shows the spinner in its place.
		stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, new ColorDrawable(0));
		
		stateListDrawable.addState(new int[]{}, d);
		
		btnPlay.setImageDrawable(stateListDrawable);
		btnPlay.setColorFilter(pMainColor, PorterDuff.Mode.MULTIPLY);
		
		
		
		
		//forward button
		stateListDrawable = new StateListDrawable();
		
		d = res.getDrawable(R.drawable.player_right_button_retina);
		bd = new BitmapDrawable(res, ((BitmapDrawable)d).getBitmap().copy(Bitmap.Config.ARGB_8888, true));
		
		stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, UiUtils.addOpacity(bd, 0.5f));
		
		// Unlike play, disabled forward and back buttons stay visible, at half opacity.
		stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, UiUtils.addOpacity(bd, 0.5f));
		
		stateListDrawable.addState(new int[]{}, d);
		
		btnForward.setImageDrawable(stateListDrawable);
		btnForward.setColorFilter(pMainColor, PorterDuff.Mode.MULTIPLY);
		
		
		
		
		//backward button
		stateListDrawable = new StateListDrawable();
		
		d = res.getDrawable(R.drawable.player_left_button_retina);
		bd = new BitmapDrawable(res, ((BitmapDrawable)d).getBitmap().copy(Bitmap.Config.ARGB_8888, true));
		
		stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, UiUtils.addOpacity(bd, 0.5f));
		
		stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, UiUtils.addOpacity(bd, 0.5f));
		
		stateListDrawable.addState(new int[]{}, d);
		
		btnBackward.setImageDrawable(stateListDrawable);
		btnBackward.setColorFilter(pMainColor, PorterDuff.Mode.MULTIPLY);
		
		
		
		
		Drawable thumb = res.getDrawable(R.drawable.sound_podcast_player_thumb);
		thumb.setColorFilter(pMainColor, PorterDuff.Mode.MULTIPLY);
		songProgressBar.setThumb(thumb);
		
		// Casts to LayerDrawable, so the seekbar's progress drawable in the layout must be a layer
		// list.
		LayerDrawable ld = (LayerDrawable) songProgressBar.getProgressDrawable();
		ld.setColorFilter(pMainColor, PorterDuff.Mode.MULTIPLY);
	}
}
