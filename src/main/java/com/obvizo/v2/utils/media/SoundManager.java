/*
 * Wraps one shared MediaPlayer as a lazily created singleton that streams one source at a time and
 * passes its lifecycle on to a single MediaPlayerListener. A caller sets the listener, calls
 * prepareAsync with a source, waits for onReadyToPlay, then calls start; pause, seekTo and stop
 * act on the same player. The isLoading and isPrepared flags are set by prepareAsync and the
 * player callbacks, and let callers ask whether a given source is ready or playing. A call-state
 * listener registered at construction pauses playback while a call rings and resumes it once the
 * phone is idle again.
 */
package com.obvizo.v2.utils.media;

import android.media.MediaPlayer;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.utils.GBLog;

public class SoundManager implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener {

    private static final String TAG = SoundManager.class.getSimpleName();

    /**
     * Callbacks raised from this class's own player handlers: onReadyToPlay from onPrepared,
     * onError from onError or a failed prepareAsync, onCompletion at the track's end, and the
     * buffering pair when the player reports a stall starting and ending.
     */
    public interface MediaPlayerListener {
        void onReadyToPlay();

        void onError(String error);

        void onCompletion();

        void onBufferingStart();

        void onBufferingEnd();
    }

    /**
     * Set only when a ringing call paused a track that was really playing, so going idle resumes
     * playback only in that case and not after a pause by the user.
     */
    private boolean pausedByCall = false;
	private MediaPlayer mp;
	/**
	 * Last source given to prepareAsync, kept even after an error; isPlaying(String) and
	 * isPrepared(String) compare against it ignoring case.
	 */
	public String dataSource;
	
	private MediaPlayerListener listener;
	/**
	 * True from onPrepared until stop, the next prepareAsync or an error.
	 */
	private boolean isPrepared;
	/**
	 * True while preparing or while the player reports buffering; isPlaying answers false during
	 * that time.
	 */
	private boolean isLoading;
	
	public void setMediaPlayerListener(MediaPlayerListener listener) {
		this.listener = listener;
	}

	/*Singleton accessor*/
    private static SoundManager instance;
    /**
     * Synchronized so two threads calling at once cannot build two players.
     */
    public static synchronized SoundManager instance(){
        if ( instance == null )
            instance = new SoundManager();
        return instance;
    }

    private SoundManager() {
        mp = new MediaPlayer();
        // This object handles every player callback, which keeps the flags below in step with the
        // player.
        mp.setOnErrorListener(this);
        mp.setOnInfoListener(this);
        mp.setOnPreparedListener(this);
        mp.setOnBufferingUpdateListener(this);
        mp.setOnCompletionListener(this);

        PhoneStateListener phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    GBLog.i(TAG, "CALL_STATE_RINGING");
                    // A track the user had already paused is not marked, so it stays paused after
                    // the call.
                    if ( mp.isPlaying() ) {
                        pausedByCall = true;
                        mp.pause();
                    }
                }
                else if(state == TelephonyManager.CALL_STATE_IDLE){
                    GBLog.i(TAG, "CALL_STATE_IDLE");

                    if ( pausedByCall ) {
                        pausedByCall = false;
                        mp.start();
                    }
                }
                else if(state == TelephonyManager.CALL_STATE_OFFHOOK){
                    GBLog.i(TAG, "CALL_STATE_IDLE");
                }

                super.onCallStateChanged(state, incomingNumber);
            }
        };

        TelephonyManager mgr = (TelephonyManager) GBApplication.getAppContext().getSystemService(GBApplication.TELEPHONY_SERVICE);
        // With no telephony service no listener is registered, and calls then have no effect on
        // playback.
        if(mgr != null) {
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    /**
     * Resets first, so any current track is dropped and the player is back in the idle state that
     * setDataSource requires. A source that cannot be set or prepared ends the loading and is
     * reported to the listener as an error.
     */
    public void prepareAsync(String datasrc) {
		mp.reset();
		// Cleared at once, so isPrepared answers false until onPrepared fires for the new source.
		isPrepared = false;
		try {
			dataSource = datasrc;
			mp.setDataSource(dataSource);
			mp.prepareAsync();
			// Set only once prepareAsync returned without throwing; the catch below clears it.
			isLoading = true;
		} catch (Exception e) {
			GBLog.e(TAG, "Error while preparing sound at url " + datasrc, e);
			isLoading = false;
			if(listener != null)
				listener.onError(e.toString());
		}
	}
	
	public String getDataSource(){
		return dataSource;
	}

    public void pause(){
    	mp.pause();
    	GBLog.v(TAG, "pause");
    }

    public void stop(){
    	// Cleared because a stopped MediaPlayer must be prepared again before it can start.
    	isPrepared = false;
        mp.stop();
        GBLog.v(TAG, "stop");
    }

    public boolean isPlaying(){
        boolean res = mp.isPlaying() && !isLoading;//not reported as playing while buffering
    	GBLog.v(TAG, "isPlaying? " + res);
    	return res;
    }

	public boolean isPlaying(String pDatasource) {
		// Example: with Track.MP3 prepared and started, isPlaying("track.mp3") is true since case
		// is ignored, but false while buffering.
		boolean res = isPlaying() && dataSource != null && dataSource.equalsIgnoreCase(pDatasource);
		GBLog.v(TAG, "isPlaying " + pDatasource + "? " + res);
		return res;
	}
	
	public boolean isLoading(){
		return isLoading;
	}
	
	public boolean isPrepared(String pDatasource){
		// Ignores whether audio is playing: it stays true through pause and start.
		return isPrepared && dataSource != null && dataSource.equalsIgnoreCase(pDatasource);
	}
	
	public void start(){
    	mp.start();
    }

	public void seekTo(int msec){
		mp.seekTo(msec);
	}
	
	public long getCurrentPosition(){
		return mp.getCurrentPosition();
	}
	
	public int getDuration(){
		return mp.getDuration();
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		String infoKey = "Unknown";
		// Only the buffering start and end codes change state and reach the listener; the other
		// codes are just named for the log.
		switch (what) {
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			isLoading = true;
			listener.onBufferingStart();
			infoKey = "Buffering start";
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			isLoading = false;
			listener.onBufferingEnd();
			infoKey = "Buffering end";
			break;
		case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
			infoKey = "Bad interleaving";
			break;
		case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
			infoKey = "Not seekable";
			break;
		case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
			infoKey = "Metadata update";
			break;
		case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
			infoKey = "Video rendering start";
			break;
		case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
			infoKey = "Video track lagging";
			break;
		}
		
		GBLog.i(TAG, "[Player info] " + infoKey);
		return true;
	}
	
	@Override
	public boolean onError(MediaPlayer player, int what, int extra) {
		// Both flags are cleared first, so a caller polling them sees the failure even before the
		// listener runs.
		isLoading = false;
		isPrepared = false;
		
		String whatKey = "Unknown";
		// Unmatched codes keep the label Unknown; for example server died with timed out logs
		// "[Player error] Server died [Extra] Timed out".
		switch (what) {
		case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
			whatKey = "Server died";
			break;
		}
		String extraKey = "Unknown";
		switch (extra) {
		case MediaPlayer.MEDIA_ERROR_IO:
			extraKey = "Error IO";
			break;
		case MediaPlayer.MEDIA_ERROR_MALFORMED:
			extraKey = "Malformed";
			break;
		case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
			extraKey = "Timed out";
			break;
		case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
			extraKey = "Unsupported";
			break;
		}

		String errorStr = "[Player error] " + whatKey + " [Extra] " + extraKey;

		// The callback is only registered on this player, so resetting the field resets the failed
		// player and returns it to idle for the next prepareAsync.
		mp.reset();
		
		if(listener != null)
			listener.onError(errorStr);

		GBLog.e(TAG, errorStr);
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		GBLog.v(TAG, "Buffering update " + percent);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Flags change before the listener is told, so onReadyToPlay can call start and see a
		// prepared, non-loading player.
		isLoading = false;
		isPrepared = true;
		
		if(listener != null)
			listener.onReadyToPlay();

		GBLog.v(TAG, "On prepared");
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Flags are left unchanged: the track stays prepared, and start plays it again.
		listener.onCompletion();

		GBLog.v(TAG, "On completion");
	}
}
