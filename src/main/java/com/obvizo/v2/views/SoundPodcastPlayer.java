/*
 * Control bar for one podcast sound with extra share and favorite buttons, backed by the shared
 * SoundManager player. initUI must run first: it inflates a light or dark layout, binds the views,
 * registers this view for media callbacks and wires the clicks. songChanged, play and pause change
 * state, and the media and seekbar callbacks all end in refreshUI. refreshUI decides from the
 * data-source match between this sound and the player, and also reflects the favorite flag from
 * DataManager. PodcastPlayerListener, declared here, is the click contract used by this view and
 * by SoundPodcastNewPlayer.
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
import android.widget.TextView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.downloads.GBDownloadManager;
import com.obvizo.v2.models.GBSound;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.utils.media.SoundManager;

public class SoundPodcastPlayer extends RelativeLayout 
									implements SeekBar.OnSeekBarChangeListener, SoundManager.MediaPlayerListener
{
	private SoundManager mp = SoundManager.instance();
	private Handler mHandler = new Handler();  
	private SeekBar songProgressBar;  
	private ImageButton btnPlay;  
	private ImageButton btnForward;  
	private ImageButton btnBackward;  
	private TextView songCurrentDurationLabel;  
	private TextView songTotalDurationLabel;  
	private ImageButton btnShare;  
	private ImageButton btnFavorite;
	private PodcastPlayerListener listener;
	private GBSound currentlyShownSound;
	private ProgressBar loadingIndicator;

	private static final String TAG = SoundPodcastPlayer.class.getSimpleName();
	
	
	
	public SoundPodcastPlayer(Context context){
		super(context);
		
		// Only the layout-editor preview inflates here. At runtime the layout is inflated by
		// initUI, which picks the colour variant.
		if(isInEditMode())
			LayoutInflater.from(context).inflate(R.layout.sound_podcast_player_light, this, true);
	}
	
	public SoundPodcastPlayer(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		
		if(isInEditMode())
			LayoutInflater.from(context).inflate(R.layout.sound_podcast_player_light, this, true);
	}
	
	public SoundPodcastPlayer(Context context, AttributeSet attributeSet, int defStyle) {
		super(context, attributeSet, defStyle);
		
		if(isInEditMode())
			LayoutInflater.from(context).inflate(R.layout.sound_podcast_player_light, this, true);
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return true;
	}
	
	
	
	public void setListener(PodcastPlayerListener pListener)
	{
		this.listener = pListener;
	}
	
	
	
	
	
	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		if(btnPlay != null){
			mHandler.removeCallbacks(mUpdateTimeTask);
			this.refreshUI();
		}
	}
	
	
	@Override
	protected void onDetachedFromWindow()
	{
		mHandler.removeCallbacks(mUpdateTimeTask);
		super.onDetachedFromWindow();
	}
	
	
	public void initUI(Context pContext, SettingsConstants.PlayerColor pColor)
	{
		// LIGHT selects the light layout; any other value, null included, selects the dark one.
		LayoutInflater.from(pContext).inflate(pColor==SettingsConstants.PlayerColor.LIGHT?R.layout.sound_podcast_player_light:R.layout.sound_podcast_player_dark, this, true);
		
		
		btnPlay = (ImageButton)findViewById(R.id.player_play_btn);  
		btnForward = (ImageButton)findViewById(R.id.player_forward_btn);  
		btnBackward = (ImageButton)findViewById(R.id.player_rewind_btn);  
		btnShare = (ImageButton)findViewById(R.id.player_share_btn);  
		btnFavorite = (ImageButton)findViewById(R.id.player_favorite_btn);  
		
		songProgressBar = (SeekBar)findViewById(R.id.player_seekbar);  
		songCurrentDurationLabel = (TextView)findViewById(R.id.player_curent_time);  
		songTotalDurationLabel = (TextView)findViewById(R.id.player_total_time);
		
		loadingIndicator = (ProgressBar) findViewById(R.id.player_loading_indicator);
		
          
        // Listeners  
        songProgressBar.setOnSeekBarChangeListener(this); // Important
        
        // Registered at init and again in play(); if another player registers later, this view
        // stops getting callbacks until it plays again.
        mp.setMediaPlayerListener(this);
  
        
        //clicks
		btnForward.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(SoundPodcastPlayer.this.listener != null){
					SoundPodcastPlayer.this.listener.clickOnNext();
				}
			}
		});
		
		btnBackward.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(SoundPodcastPlayer.this.listener != null){
					SoundPodcastPlayer.this.listener.clickOnPrevious();
				}
			}
		});
  
        btnPlay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// If a different sound is playing, the tap calls play(), which switches the player
				// to this sound.
				if(mp.isPlaying(GBDownloadManager.instance().getDataSource(currentlyShownSound)))
					pause();
				else
					play();
			}
		});
        
		// The tapped button is passed on so the listener can change its look.
		btnFavorite.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(SoundPodcastPlayer.this.listener != null){
					SoundPodcastPlayer.this.listener.clickOnFavorite(btnFavorite);
				}
			}
		});
		
		btnShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(SoundPodcastPlayer.this.listener != null){
					SoundPodcastPlayer.this.listener.clickOnShare();
				}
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
	
	
	public boolean isCurrentSongTheSongDisplayed()
	{
		// The empty default only remains when the sound is null, and then the first check already
		// returns false.
		String currentDataSource = "";
		if(currentlyShownSound != null)
			currentDataSource = GBDownloadManager.instance().getDataSource(currentlyShownSound);
			
		return currentlyShownSound != null 
				&& currentDataSource != null
				&& mp.dataSource != null
				&& currentDataSource.equals(mp.dataSource);
	}
	
	
	
	
	/**
	 * Same three states as in the other player view, with no equalizer. The reset branch also sets
	 * both labels to "00:00", and the favorite flag is refreshed on every call.
	 */
	public void refreshUI()
	{
		if(isCurrentSongTheSongDisplayed())
		{
			if(mp.isPlaying())
				btnPlay.setSelected(true);
			else
				btnPlay.setSelected(false);
			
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
			songTotalDurationLabel.setText("00:00");
			songCurrentDurationLabel.setText("00:00");
			
			btnPlay.setSelected(false);
			btnPlay.setEnabled(true);
			loadingIndicator.setVisibility(View.INVISIBLE);
			songProgressBar.setEnabled(false);
		}
		
		
		// With no sound displayed, the favorite button is shown unselected.
		btnFavorite.setSelected(currentlyShownSound != null ? DataManager.instance().isFavorite(currentlyShownSound) : false);
	}
	
	
	
	/**
	 * Registers as listener only after the null check. If the player is prepared on this source
	 * and not playing, it resumes; in every other case, including while another sound plays, it
	 * calls prepareAsync with no explicit pause first.
	 */
	public void play()
	{
		if(currentlyShownSound == null){
			GBLog.w(TAG, "No sound to play");
			return;
		}
		
		mp.setMediaPlayerListener(this);
		String dataSource = GBDownloadManager.instance().getDataSource(currentlyShownSound);
		
		if(!mp.isPlaying() && mp.isPrepared(dataSource))
			mp.start();
		else
			mp.prepareAsync(dataSource);
		
		
		this.refreshUI();
	}
	
	
	
	
	public void pause()
	{
		mp.pause();
		this.refreshUI();
	}
	
	
	
	

	
	/**
	 * Updates the seekbar and time labels while playing
	 * */  
	private Runnable mUpdateTimeTask = new Runnable() {  
	   // Reads whatever source the shared player holds, with no check against this view's sound,
	   // so it relies on refreshUI posting it only when this sound is current.
	   public void run() {  
		   long totalDuration = mp.getDuration();  
		   long currentDuration = mp.getCurrentPosition();  
  
		   // Updating time labels  
		   songTotalDurationLabel.setText("" + Utils.milliSecondsToTimer(totalDuration));  
		   songCurrentDurationLabel.setText("" + Utils.milliSecondsToTimer(currentDuration));  
  
		   // Updating progress bar  
		   int progress = Utils.getProgressPercentage(currentDuration, totalDuration);  
		   songProgressBar.setProgress(progress);  
  
		   // Running this again after 100 milliseconds  
		   if(mp.isPlaying()){
			   mHandler.postDelayed(this, 100);  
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
            // The seekbar is enabled only while this sound is current, so the seek applies to this
            // sound. The refresh then reposts the loop.
            mHandler.removeCallbacks(mUpdateTimeTask);  
            int totalDuration = mp.getDuration();  
            int currentPosition = Utils.progressToTimer(songProgressBar.getProgress(), totalDuration);  
  
            // forward or backward to certain seconds  
            mp.seekTo(currentPosition);  
  
            // update timer progress again  
            this.refreshUI();  
    } 
    
    
    
    /**
     * Autoplay starts the sound only when nothing is playing; otherwise it is displayed as not
     * current.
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
	 * Restores the play button without a full refresh, leaving the seekbar and labels unchanged.
	 */
	@Override
	public void onError(String message) {
		btnPlay.setEnabled(true);
		loadingIndicator.setVisibility(View.INVISIBLE);
	}

	/**
	 * Called once asynchronous preparation ends; playback starts here, not in play().
	 */
	@Override
	public void onReadyToPlay() {
		mp.start();
		this.refreshUI();
	}

	/**
	 * Stops at track end; the refresh then updates the controls from the player's new state.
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
	 * Callbacks for the bar's buttons. Both player views send next and previous; only
	 * SoundPodcastPlayer sends favorite, with the tapped button, and share.
	 */
	public static interface PodcastPlayerListener{
		public void clickOnNext();
		public void clickOnPrevious();
		public void clickOnFavorite(View v);
		public void clickOnShare();
	}
}
