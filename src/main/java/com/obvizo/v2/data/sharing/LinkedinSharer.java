/*
 * Keeps the LinkedIn OAuth state for the app and posts shares to LinkedIn's share endpoint through
 * the Scribe library. doLoginToLinkedin loads the consumer key and secret from resources and
 * starts LoginLinkedinActivity; setLinkedindata then stores the service and tokens, marks the user
 * logged in and saves the connected flag. The service and access token are static so that the
 * static sharePost, run by DoShareLinkedinAsyncTask, can sign requests; setLinkedindata must have
 * run before any share. Logout clears the tokens and the flag.
 */
package com.obvizo.v2.data.sharing;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.activities.LoginLinkedinActivity;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.Utils;

import java.lang.ref.WeakReference;

import org.scribe.exceptions.OAuthException;
import org.scribe.model.OAuthRequest;
import org.scribe.model.Response;
import org.scribe.model.Token;
import org.scribe.model.Verb;
import org.scribe.oauth.OAuthService;

public class LinkedinSharer 
{
	private static final String TAG = LinkedinSharer.class.getSimpleName();
	
	/**
	 * Loaded from resources on the first login only, so both stay null, as do their getters, until
	 * doLoginToLinkedin runs.
	 */
	private String LI_CONSUMER_KEY;
	private String LI_CONSUMER_SECRET;
	//CHECK IF USER IS ALREADY LOGGED ON LINKEDIN
	private boolean isLoggedOnLinkedin = false;
	
	private Context mContext;
	/**
	 * Static so the static sharePost can sign with them; mReqToken, by contrast, belongs to the
	 * instance.
	 */
	private static OAuthService mLinkedinService;
	private static Token mAccessToken;
	
	private Token mReqToken;
	
    
    private static LinkedinSharer singleLinkedinSharer = new LinkedinSharer();
    public static LinkedinSharer getInstance() {
		if(singleLinkedinSharer == null) {
			singleLinkedinSharer = new LinkedinSharer();
		}
		
		return singleLinkedinSharer;
	}
	
	private LinkedinSharer() {	
		
	}
	
	/**
	 * context must be able to start an activity; it is also kept for setLISocialUser, which opens
	 * the preferences with it.
	 */
	public void doLoginToLinkedin(Context context){
		mContext = context;
		
		/*Set KEY*/
        if(null == LI_CONSUMER_KEY && null == LI_CONSUMER_SECRET){
        	LI_CONSUMER_KEY = context.getResources().getString(R.string.linkedin_consumer_key);
    		LI_CONSUMER_SECRET = context.getResources().getString(R.string.linkedin_consumer_secret_key);
        }
		
		Intent loginIntentLinkedin = new Intent(context,LoginLinkedinActivity.class);
		context.startActivity(loginIntentLinkedin);		
	}	
	
	public void doLogoutFromLinkedin(Context context){
		// Only the tokens, the in-memory flag and the preference are reset; mLinkedinService and
		// mContext keep their values.
		isLoggedOnLinkedin = false;
		mAccessToken = null;
		mReqToken = null;
		
		final SharedPreferences settings = context.getSharedPreferences(GBApplication.getSandboxDirPrefix()+CommonConstants.SOCIAL_NETWORK_SHARED_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(CommonConstants.LINKEDIN_SHARED_PREFERENCES, false);
		editor.commit();
	}
	
	
	public boolean isLoggedOnLinkedin(){
		// Held in memory only: false on each launch, whatever the saved
		// LINKEDIN_SHARED_PREFERENCES flag says.
		return isLoggedOnLinkedin;
	}
	
	public void setLinkedindata(Token accessToken,OAuthService service, Token requestToken){
		// setLISocialUser below uses mContext, which doLoginToLinkedin must already have stored.
		mLinkedinService = service;
		mAccessToken = accessToken;
		mReqToken = requestToken;
		isLoggedOnLinkedin = true;
		setLISocialUser();
	}
	
	private void setLISocialUser(){
		 final SharedPreferences settings = mContext.getSharedPreferences(GBApplication.getSandboxDirPrefix()+CommonConstants.SOCIAL_NETWORK_SHARED_PREFERENCES, Context.MODE_PRIVATE);
		 SharedPreferences.Editor editor = settings.edit();
		 editor.putBoolean(CommonConstants.LINKEDIN_SHARED_PREFERENCES, true);
		 editor.commit();
	}
	
	public String getCallbackUrlforLinkedin() {
		return "obvizo://linkedin";
	}			
	
	
	/////////////////////////
	// LINKEDIN ASYNC TASK //
	/////////////////////////
	
	public static class DoShareLinkedinAsyncTask extends AsyncTask<String, Void, Boolean> {
		
		/**
		 * Held weakly so the running task does not keep the listener reachable; if it has been
		 * collected, the result is dropped.
		 */
		private WeakReference<LinkedinSharerListener> listener = null;
		
		public DoShareLinkedinAsyncTask(LinkedinSharerListener listener) {
			this.listener = new WeakReference<LinkedinSharerListener>(listener);
		}
		
		@Override
		protected Boolean doInBackground(String... whatToShare) {
			// Only the first argument is shared. An OAuthException yields false; other exceptions
			// from sharePost are not caught here.
			boolean result = false;
			
			try {
				result = sharePost(whatToShare[0]);
			} catch (OAuthException e) {
				e.printStackTrace();
			}
 			return result;
			
		}

		@Override
		protected void onPostExecute(Boolean result) {
			LinkedinSharerListener l = listener.get();
			if( l != null ){
				if(result){
					l.linkedinSuccessfull();
				}else{
					l.linkedinError();
				}
			}
		}
	}
	
	public interface LinkedinSharerListener{
		public void linkedinSuccessfull();
		public void linkedinError();
	}
	
	/*SHARE ON LINKEDIN*/
    public static boolean sharePost(String msg) {
    	// Builds an XML share visible to anyone, signs it with the static service and access
    	// token, and sends it synchronously, so it has to run off the main thread as
    	// DoShareLinkedinAsyncTask does. The result is response.isSuccessful().
    	GBLog.e(TAG, "sharePost message "+ msg);
    	
    	String url = "https://api.linkedin.com/v1/people/~/shares";
    	
    	OAuthRequest request = new OAuthRequest(Verb.POST, url);
    	// The message is escaped so that it cannot break the XML payload
    	String comment = msg != null ? TextUtils.htmlEncode(msg) : null;
    	// With msg "a & b", the payload carries <comment>a &amp; b</comment>.
    	String payload = "<share>"+
    						"<comment>"+comment+"</comment>"+
    						"<visibility>"+
    							"<code>anyone</code>"+
    						"</visibility>"+
    					"</share>";
    	request.addPayload(payload);
    	request.addHeader("Content-Type","text/xml;charset=UTF-8");
    	// Both static fields are null until setLinkedindata runs, so signing needs that call
    	// first.
    	mLinkedinService.signRequest(mAccessToken, request);
		Response response = request.send();
		if(response.isSuccessful()) {
			GBLog.e(TAG,"post send: "+response.getBody());
			return true;
		}else{
			GBLog.e(TAG,"post error "+response.getBody());
			return false;
		}     
    }
	
	public String getLinkedinConsumerKey(){
		return LI_CONSUMER_KEY;
	}
	
	public String getLinkedinConsumerSecret(){
		return LI_CONSUMER_SECRET;
	}
	
	public Token getLinkedinRequestToken(){
		return mReqToken;
	}
	
	public Token getLinkedinAccessToken(){
		return mAccessToken;
	}
	
	public static boolean hasValidCredentialsAndAuthEnabled() {
		// True when both consumer resources pass Utils.isStringValid and sharing auth is not
		// disabled in Settings.
		return 	Utils.isStringValid(GBApplication.getAppResources().getString(R.string.linkedin_consumer_key))
				&& Utils.isStringValid(GBApplication.getAppResources().getString(R.string.linkedin_consumer_secret_key)) 
				&&  !Settings.getGbsettingsCompilationSharingAuthdisabled();
	}
}
