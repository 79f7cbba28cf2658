/*
 * Keeps one shared Twitter session (a Scribe OAuthService plus an access token) and uses it to
 * post tweets, retweet, check or change follow status, and load the signed-in user's profile.
 * doLoginToTwitter loads the consumer keys and opens the login activity. setTwitterdata receives
 * the tokens, marks the session as logged in, writes a preference flag and starts
 * RequestPersonTask. The static network methods block, so they are run from the AsyncTask
 * subclasses, which report back through the listener interfaces. When isFollowing or setFollow is
 * called before login, their arguments are kept in fields and replayed by RequestPersonTask once
 * the profile has loaded.
 */
package com.obvizo.v2.data.sharing;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.activities.LoginTwitterActivity;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.stats.GBSocialUser;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.Utils;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;
import org.scribe.exceptions.OAuthException;
import org.scribe.model.OAuthRequest;
import org.scribe.model.Response;
import org.scribe.model.Token;
import org.scribe.model.Verb;
import org.scribe.oauth.OAuthService;

/**
 *
 *
 * Important
 *
 * To have it work, you have to set up a twitter app
 * and get these credentials from it, which you should
 * set in the app resources as R.string.twitter_consumer_key,
 * R.string.twitter_consumer_secret_key
 */

public class TwitterSharer {

	private final static String TAG = TwitterSharer.class.getSimpleName();
	/**
	 * Null until the first doLoginToTwitter, which reads it from resources together with the
	 * secret.
	 */
	private String TW_CONSUMER_KEY; // Consumer key
	private String TW_CONSUMER_SECRET; // Consumer secret

	/**
	 * Set to true only by setTwitterdata and to false by doLogoutFromTwitter. It lives in memory
	 * only, so it starts false in each process even though a preference flag is also written.
	 */
	private boolean isLoggedOnTwitter = false;
	/**
	 * Marks a setFollow call that had to wait for login. RequestPersonTask clears it just before
	 * replaying that call.
	 */
	private boolean isFromSetFollow = false;
	/**
	 * Set at the start of every isFollowing call and cleared only in
	 * RequestPersonTask.onPostExecute, which then reruns isFollowing with the stored arguments.
	 */
	private boolean isFromIsFollow = false;
	/**
	 * This field and the two fields after it hold the arguments of a deferred follow call until
	 * RequestPersonTask replays it.
	 */
	private boolean isAlreadyFollowing = false;
	private String targetScreenName;

	/**
	 * Static so the static request methods can sign with it. It stays null until setTwitterdata
	 * runs, and logout sets it back to null.
	 */
	private static Token mAccessToken;
	private Token mReqToken;
	/**
	 * Set only by setTwitterdata. Every request method calls signRequest on it, so those methods
	 * need a session first.
	 */
	private static OAuthService mTwitterService;
	private Context mContext;
	/**
	 * Created eagerly when the class loads; getInstance hands out this same object.
	 */
	private static TwitterSharer singleTwitterSharer = new TwitterSharer();
	/**
	 * Listener kept for a deferred follow call; the running tasks get their listener directly.
	 */
	private TwitterFollowListener twitterFollowListener;

	/**
	 * Called on the main thread by DoShareTwitterAsyncTask.onPostExecute.
	 */
	public interface TwitterSharerListener {
		public void tweetSuccessfull();
		public void tweetError();
	}

	/**
	 * isFollow and isFollowError come from IsFollowTwitterAsyncTask; followSuccessfull and
	 * followError come from DoFollowTwitterAsyncTask.
	 */
	public interface TwitterFollowListener {
		public void isFollow(boolean isFollow);
		public void followSuccessfull(boolean status);
		public void isFollowError(Exception ex);
		public void followError(Exception ex);
	}

	/**
	 * Private, so the instance is reached through getInstance.
	 */
	private TwitterSharer() {/** Do nothing */ }

	public static TwitterSharer getInstance() {
		if(singleTwitterSharer == null) {
			singleTwitterSharer = new TwitterSharer();
		}

		return singleTwitterSharer;
	}

	public void doLoginToTwitter(final Context c) {
		// The context is stored because setTwitterdata later uses mContext for preferences and for
		// RequestPersonTask.
		mContext = c;

		// The keys are read only while both are null, so resources are read on the first login
		// only.
		if(TW_CONSUMER_KEY == null && TW_CONSUMER_SECRET == null) {
			TW_CONSUMER_KEY = c.getResources().getString(R.string.twitter_consumer_key);
			TW_CONSUMER_SECRET = c.getResources().getString(R.string.twitter_consumer_secret_key);
		}

		// Returns at once; the tokens arrive later through setTwitterdata.
		c.startActivity(new Intent(c, LoginTwitterActivity.class));
	}

	/**
	 * Clears the tokens and the stored flag. mTwitterService and the cached twitterPerson are left
	 * as they are.
	 */
	public void doLogoutFromTwitter(Context c) {
		isLoggedOnTwitter = false;
		mAccessToken = null;
		mReqToken = null;

		SharedPreferences socialPref = c.getSharedPreferences(GBApplication.getSandboxDirPrefix() + CommonConstants.SOCIAL_NETWORK_SHARED_PREFERENCES, Context.MODE_PRIVATE);
    	SharedPreferences.Editor prefEditor = socialPref.edit();
    	prefEditor.putBoolean(CommonConstants.TWITTER_SHARED_PREFERENCES, false);
    	prefEditor.commit();
	}

	public boolean isLoggedOnTwitter() {
		return isLoggedOnTwitter;
	}

	/**
	 * Uses mContext, so a context must have been stored earlier by doLoginToTwitter or a follow
	 * call. commit writes the flag synchronously before the profile load starts.
	 */
	public void setTwitterdata(Token accessToken, OAuthService mService, Token reqToken) {
		mTwitterService = mService;
		mAccessToken = accessToken;
		mReqToken = reqToken;
		isLoggedOnTwitter = true;

		SharedPreferences socialPref = mContext.getSharedPreferences(GBApplication.getSandboxDirPrefix() + CommonConstants.SOCIAL_NETWORK_SHARED_PREFERENCES, Context.MODE_PRIVATE);
    	SharedPreferences.Editor prefEditor = socialPref.edit();
    	prefEditor.putBoolean(CommonConstants.TWITTER_SHARED_PREFERENCES, true);
    	prefEditor.commit();

    	GBLog.i(TAG, "setTwitterdata");
    	// Loading the profile also replays any follow call that was deferred until login.
    	new RequestPersonTask(mContext).execute();
	}

	private static final String TWITTER_POST_AND_RETWEET_URL = "https://api.twitter.com/1.1/statuses/update.json";
	/**
	 * Blocking network call, so it has to run off the main thread. It needs setTwitterdata first,
	 * otherwise the static service is null and signing throws; DoShareTwitterAsyncTask turns any
	 * exception into false.
	 */
	public static boolean updateStatus(String message) {
        GBLog.e(TAG, "updateStatus message "+message);
        boolean ok = false;
        OAuthRequest request = new OAuthRequest(Verb.POST, TWITTER_POST_AND_RETWEET_URL);
        request.addBodyParameter("status", message);
        request.addBodyParameter("Content-Type","text/xml;charset=UTF-8");
        mTwitterService.signRequest(mAccessToken, request);

        Response response = request.send();

        if (response.isSuccessful()) {
        	ok = true;
            GBLog.e(TAG, "post send: " + response.getBody());
        }else{
        	ok = false;
            GBLog.e(TAG, "post error " + response.getBody());
        }

        return ok;
    }

	private static final String TWITTER_RETWEET_URL = "https://api.twitter.com/1.1/statuses/retweet/";
	private static final String TWITTER_VERIFY_CREDENTIALS_URL = "https://api.twitter.com/1.1/account/verify_credentials.json";
	/**
	 * The id becomes part of the path. For example, id 123 gives the retweet URL followed by
	 * "123.json".
	 */
	public static boolean retweetStatus(Long id) {
        GBLog.e(TAG, "retweetStatus message "+id);
        boolean ok = false;
        String PROTECTED_RESOURCE_URL = TWITTER_RETWEET_URL+id+".json";
        OAuthRequest request = new OAuthRequest(Verb.POST, PROTECTED_RESOURCE_URL);
        mTwitterService.signRequest(mAccessToken, request);

        Response response = request.send();

        if (response.isSuccessful()) {
        	ok = true;
            GBLog.e(TAG, "post send: " + response.getBody());
        }else{
        	ok = false;
            GBLog.e(TAG, "post error " + response.getBody());
        }

        return ok;
    }

	/**
	 * Takes one of three paths: not logged in starts login; logged in with a cached profile checks
	 * the friendship now; logged in without a profile loads the profile first and rechecks
	 * afterwards.
	 */
	public void isFollowing(Context c, String targetScreenName, TwitterFollowListener twitterFollowListener) {
		isFromIsFollow = true;
		// The arguments are kept so RequestPersonTask can rerun this call after setTwitterdata
		// completes the login.
		if(!isLoggedOnTwitter) {
			mContext = c;
			this.targetScreenName = targetScreenName;
			this.twitterFollowListener = twitterFollowListener;
			doLoginToTwitter(c);
		} else {
			GBLog.i(TAG, "start IsFollowTwitterAsyncTask");

			// The friendship check needs the user's own screen name as its source, which only the
			// loaded profile provides.
			if(twitterPerson != null) {
				GBLog.i(TAG, "mTwitterUser.getScreenName() "+twitterPerson.getScreenName()+" targetScreenName "+targetScreenName);

				new IsFollowTwitterAsyncTask(twitterFollowListener).execute(twitterPerson.getScreenName(), targetScreenName);
			} else {
				// The user profile is not loaded yet: load it first
				mContext = c;
				this.targetScreenName = targetScreenName;
				this.twitterFollowListener = twitterFollowListener;
				new RequestPersonTask(mContext).execute();
			}
		}
	}

	/**
	 * isAlreadyFollowing picks the action: false follows the target and true unfollows it. Only
	 * the not-logged-in path defers the call.
	 */
	public void setFollow(Context c, String targetScreenName, TwitterFollowListener twitterFollowListener, boolean isAlreadyFollowing) {
		GBLog.i(TAG, "setFollow targetScreenName "+targetScreenName);

		if(!isLoggedOnTwitter) {
			isFromSetFollow = true;
			mContext = c;
			this.targetScreenName = targetScreenName;
			this.twitterFollowListener = twitterFollowListener;
			this.isAlreadyFollowing = isAlreadyFollowing;
			doLoginToTwitter(c);
		} else {
			GBLog.i(TAG, "start DoFollowTwitterAsyncTask");
			GBLog.i(TAG, "mTwitterUser.getScreenName()  targetScreenName "+targetScreenName);

			// Needs only the target name, so unlike isFollowing it does not wait for the profile.
			new DoFollowTwitterAsyncTask(twitterFollowListener, isAlreadyFollowing).execute(targetScreenName);
		}
	}

	private static final String TWITTER_SHOP_FRIENDSHIP_URL = "https://api.twitter.com/1.1/friendships/show.json?source_screen_name=";
	/**
	 * Blocking. Returns the text "true" or "false", or null when the body does not parse as the
	 * expected JSON; a null result makes IsFollowTwitterAsyncTask call isFollowError.
	 */
	public static String showFriendship(String myScreenName, String targetScreenName) {
		GBLog.i(TAG, "showFriendship myScreenName "+myScreenName+" targetScreenName "+targetScreenName);

		String PROTECTED_RESOURCE_URL = TWITTER_SHOP_FRIENDSHIP_URL+myScreenName+"&target_screen_name="+targetScreenName;
        OAuthRequest request = new OAuthRequest(Verb.GET, PROTECTED_RESOURCE_URL);
        mTwitterService.signRequest(mAccessToken, request);
        Response response = request.send();

        String following = null;

        GBLog.e(TAG, "showFriendship response: " + response.getBody());

        try {
			JSONObject JObjFriendshipShow = new JSONObject(response.getBody());
			JSONObject JObjRelationship = JObjFriendshipShow.getJSONObject("relationship");
			JSONObject JObjSource = JObjRelationship.getJSONObject("source");
			// Reads relationship.source.following. getString returns the boolean as text, which is
			// then compared without regard to case.
			String following_ = JObjSource.getString("following");

			if(following_.equalsIgnoreCase("true")) {
				GBLog.e(TAG, "showFriendship following: ");

				following = "true";
			}
			else {
				GBLog.e(TAG, "showFriendship not following ");

				following = "false";
			}
		} catch (JSONException e) {
			e.printStackTrace();

			GBLog.i(TAG, "showFriendship exception "+e.getMessage());
		}

        return following;
    }

	/**
	 * Blocking POST of the target screen name. Returns true only for a successful HTTP status.
	 */
	public static boolean createFriendship(String targetScreenName) {
		GBLog.i(TAG, "createFriendship targetScreenName "+targetScreenName);

		boolean ok = false;

		String TWITTER_CREATE_FRIENDSHIP_URL = "https://api.twitter.com/1.1/friendships/create.json";
		OAuthRequest request = new OAuthRequest(Verb.POST, TWITTER_CREATE_FRIENDSHIP_URL);
		request.addBodyParameter("follow", "true");
		request.addBodyParameter("screen_name", targetScreenName);
        request.addBodyParameter("Content-Type","text/xml;charset=UTF-8");
        mTwitterService.signRequest(mAccessToken, request);
        Response response = request.send();

        if (response.isSuccessful()) {
        	ok = true;
            GBLog.e(TAG, "createFriendship send: " + response.getBody());
        }else{
        	ok = false;
            GBLog.e(TAG, "createFriendship error " + response.getBody());
        }

        return ok;
    }

	/**
	 * Same pattern as createFriendship, sent to the unfollow endpoint.
	 */
	public static boolean destroyFriendship(String targetScreenName) {
		GBLog.i(TAG, "destroyFriendship targetScreenName "+targetScreenName);

		boolean ok = false;

		String TWITTER_DESTROY_FRIENDSHIP_URL = "https://api.twitter.com/1.1/friendships/destroy.json";
		OAuthRequest request = new OAuthRequest(Verb.POST, TWITTER_DESTROY_FRIENDSHIP_URL);
		request.addBodyParameter("screen_name", targetScreenName);
        request.addBodyParameter("Content-Type","text/xml;charset=UTF-8");
        mTwitterService.signRequest(mAccessToken, request);
        Response response = request.send();

        if (response.isSuccessful()) {
        	ok = true;
            GBLog.e(TAG, "post send: " + response.getBody());
        }else{
        	ok = false;
            GBLog.e(TAG, "post error " + response.getBody());
        }

        return ok;
    }

	/**
	 * Callback URI for the OAuth redirect during login.
	 */
	public String getCallbackUrlforTwitter() {
		return "goodbarberv2-oauth-twitter://callback";
	}

	public String getTwitterConsumerKey() {
		return TW_CONSUMER_KEY;
	}

	public String getTwitterConsumerSecret() {
		return TW_CONSUMER_SECRET;
	}

	public Token getTwitterRequestToken() {
		return mReqToken;
	}

	public Token getTwitterAccessToken() {
		return mAccessToken;
	}

	/**
	 * True only when both key resources pass Utils.isStringValid and the sharing-auth setting is
	 * not disabled.
	 */
	public static boolean hasValidCredentialsAndAuthEnabled() {
		return Utils.isStringValid(GBApplication.getAppResources().getString(R.string.twitter_consumer_key)) &&
				Utils.isStringValid(GBApplication.getAppResources().getString(R.string.twitter_consumer_secret_key)) &&
				!Settings.getGbsettingsCompilationSharingAuthdisabled();
	}

	/**
	 * Cached profile of the signed-in user. RequestPersonTask and
	 * retrieveTwitterPersonForGBUserApi write it; isFollowing and setTWSocialUser read it.
	 */
	private TwitterPerson twitterPerson = null;
	
	/**
	 * Synchronous counterpart of RequestPersonTask. Returns null when there is no token, no
	 * service or a failed response; on success it also replaces the cached twitterPerson.
	 */
	public TwitterPerson retrieveTwitterPersonForGBUserApi(){
		
		TwitterPerson returnPerson = null;
		
		if(mAccessToken!=null)
	      try{
	        OAuthRequest request = new OAuthRequest(Verb.GET, TWITTER_VERIFY_CREDENTIALS_URL);

	        if(mTwitterService!=null) {
	       	 mTwitterService.signRequest(mAccessToken, request);
	       
	        Response response = request.send();
	        
	        if (response.isSuccessful()) {
	            GBLog.i(TAG, "ok \n" + response.getBody());
	            twitterPerson = new TwitterPerson(response.getBody());
	            returnPerson = twitterPerson;
	        }
	        else
	        	GBLog.i(TAG, "error " + response.getBody());
	        }
	       
	      } catch (OAuthException ex) {
	    	  ex.printStackTrace();
	    	  GBLog.i(TAG, "RequestTask OAuthException "+ex.getMessage());
	      }
		
		return returnPerson;
	}

	/**
	 * Publishes the cached profile to StatsManager under the Twitter service type. Called only
	 * after a successful profile load.
	 */
	private void setTWSocialUser() {
		StatsManager.setSocialUserWithServiceName(GBSocialUser.SERVICE_TYPE_TWITTER, new GBSocialUser(twitterPerson));
	}

	/**
	 * Inner class (not static), filled from the account-verification JSON.
	 */
	public class TwitterPerson {
		private String screen_name;
		private String id;
		private String name;
		private String lang;
		private String location;
		private String profile_image_url;
		private String profile_image_url_big;
		private String profile_image_url_original;
		private String followers_count;

		/**
		 * Keys are read in order, and a JSONException stops the parse. For example, a missing
		 * "lang" leaves screen_name, id, name and profile_image_url set, while lang, location,
		 * followers_count and both derived URLs stay null.
		 */
		public TwitterPerson(String response) {
			GBLog.i(TAG, "TumblrPerson response "+response);

			try {
				JSONObject jsonObj = new JSONObject(response);
				screen_name = jsonObj.getString("screen_name");
				id = jsonObj.getString("id");
				name = jsonObj.getString("name");
				profile_image_url = jsonObj.getString("profile_image_url");
				lang = jsonObj.getString("lang");
				location = jsonObj.getString("location");
				followers_count = jsonObj.getString("followers_count");

				// Bigger and original sizes are derived from the "_normal" image url
				profile_image_url_big = profile_image_url.replace("_normal.", "_bigger.");
				// Drops the size marker completely: "abc_normal.png" becomes "abc.png" here and
				// "abc_bigger.png" above. A URL without "_normal." is returned unchanged by both
				// replacements.
				profile_image_url_original = profile_image_url.replace("_normal.", ".");
				
				GBLog.i(TAG, "TwitterPerson screen_name "+screen_name);
				GBLog.i(TAG, "TwitterPerson id "+id);
				GBLog.i(TAG, "TwitterPerson name "+name);
				GBLog.i(TAG, "TwitterPerson profile_image_url "+profile_image_url);
				GBLog.i(TAG, "TwitterPerson profile_image_url_big "+profile_image_url_big);
				GBLog.i(TAG, "TwitterPerson profile_image_url_original "+profile_image_url_original);
				
				
				GBLog.i(TAG, "TwitterPerson lang "+lang);
				GBLog.i(TAG, "TwitterPerson location "+location);
				GBLog.i(TAG, "TwitterPerson followers_count "+followers_count);
			} catch (JSONException e) {
				e.printStackTrace();

				GBLog.i(TAG, "TwitterPerson exception "+e.getMessage());
			}
		}

		public String getName() {
			return name;
		}

		public String getScreenName() {
			return screen_name;
		}

		public String getId() {
			return id;
		}

		public String getProfileImageURL() {
			return profile_image_url;
		}

		public String getBiggerProfileImageURL() {
			return profile_image_url_big;
		}

		public String getOriginalProfileImageURL() {
			return profile_image_url_original;
		}

		public String getLang() {
			return lang;
		}

		public String getLocation() {
			return location;
		}

		public String getFollowersCount() {
			return followers_count;
		}
	}

	/**
	 * Loads the profile after login. On success it registers the social user and replays any
	 * deferred follow call.
	 */
	private class RequestPersonTask extends AsyncTask<Void, Void, Boolean> {

		private ProgressDialog dialog;
		Context context;

		public RequestPersonTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(context);
			dialog.setMessage("Loading...");
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			GBLog.i(TAG, "RequestPersonTask ");

			// Starts true and becomes false on a failed response or an OAuthException.
			Boolean isSuccessful = true;

			try {
		        OAuthRequest request = new OAuthRequest(Verb.GET, TWITTER_VERIFY_CREDENTIALS_URL);
		        mTwitterService.signRequest(mAccessToken, request);
		        Response response = request.send();

		        if (response.isSuccessful()) {
		            GBLog.i(TAG, "ok \n" + response.getBody());

		            // Replaces the cache even when parsing succeeds only in part, because the
		            // TwitterPerson constructor catches its own JSON errors.
		            twitterPerson = new TwitterPerson(response.getBody());
		        } else {
		        	isSuccessful = false;

		        	GBLog.i(TAG, "error " + response.getBody());
		        }
		      }
		      catch (OAuthException ex) {
		    	  ex.printStackTrace();
		    	  isSuccessful = false;

		    	  GBLog.i(TAG, "RequestTask OAuthException "+ex.getMessage());
		      }

			return isSuccessful;
		}

		@Override
		protected void onPostExecute(Boolean isSuccessful) {
			dialog.dismiss();

			if(isSuccessful) {
				setTWSocialUser();

				// Both places that start this task have already set isLoggedOnTwitter to true, so
				// a replay goes straight to the network task instead of back to login.
				if(isFromSetFollow || isFromIsFollow) {
					GBLog.i(TAG, "RequestPersonTask finish ok name "+twitterPerson.getScreenName());

					if(isFromSetFollow) {
						GBLog.i(TAG, "RequestPersonTask isFromSetFollow ");
						// Cleared before the replay so a later profile load does not toggle the
						// follow state again.
						isFromSetFollow = false;
						setFollow(mContext, targetScreenName, twitterFollowListener, isAlreadyFollowing);
					}

					if(isFromIsFollow) {
						GBLog.i(TAG, "RequestPersonTask isFromIsFollow ");
						isFromIsFollow = false;
						// twitterPerson was just assigned, so this run of isFollowing starts
						// IsFollowTwitterAsyncTask instead of loading the profile again.
						isFollowing(mContext, targetScreenName, twitterFollowListener);
					}
				}
			} else {
				GBLog.i(TAG, "RequestPersonTask finish error");
			}
		}

		@Override
		protected void onCancelled() {
			// The dialog is also dismissed when the task is cancelled, since onPostExecute does
			// not run then.
			dialog.dismiss();
		}
	}

	/**
	 * Holds the listener weakly, so a finished task does not keep it alive.
	 */
	public static class DoShareTwitterAsyncTask extends AsyncTask<String,Void,Boolean> {
		
	    private WeakReference<TwitterSharerListener> listener=null;

	    public DoShareTwitterAsyncTask(TwitterSharerListener l){
	        this.listener=new WeakReference<TwitterSharerListener>(l);
	    }
	    
	    @Override
		protected Boolean doInBackground(String... params) {
	    	// params[0] chooses the action and params[1] carries the tweet text or the numeric
	    	// status id, for example ("retweet", "123").
	    	String sendType = params[0];
	    	String statusOrId = params[1];
	    	
	    	Boolean txDone;
	    	
	    	if("tweetOrReply".equals(sendType)){
	    		
	    		try {
					txDone = updateStatus(statusOrId);
				} catch (Exception e) {
					e.printStackTrace();
					txDone = false;
				}
	    	}
	    	else if("retweet".equals(sendType)){
	    		
	    		try {
					// A non-numeric id throws NumberFormatException, which is caught and reported
					// as false.
					txDone = retweetStatus(Long.parseLong(statusOrId));
				} catch (Exception e) {
					e.printStackTrace();
					txDone = false;
				}
	    	}
	    	else
	    		txDone = false;
	    	
	    	return txDone;
	    }
	    
	    @Override
	    protected void onPostExecute(Boolean resultStatus){
	       // If the listener has already been collected, the result is dropped and nothing is
	       // called.
	       TwitterSharerListener l = listener.get();
	       if(l!=null){
	    	   
	    	   if(resultStatus){
	    		   l.tweetSuccessfull();
	    	   }
	    	   else
	    		   l.tweetError();
	       
	       }
	    }
		
	}

	/**
	 * params[0] is the user's own screen name and params[1] is the target.
	 */
	public static class IsFollowTwitterAsyncTask extends AsyncTask<String, Void, String> {
		private WeakReference<TwitterFollowListener> listener = null;
		private Exception error = null;

		public IsFollowTwitterAsyncTask(TwitterFollowListener l){
			this.listener = new WeakReference<TwitterFollowListener>(l);
		}

		@Override
		protected String doInBackground(String... params) {
			String myScreenNameTarget = params[0];
			String targetScreenNameTarget = params[1];

			String followingStatus = null;

			// A null or empty own name skips the request, so the result is null and error is null;
			// the listener then receives isFollowError(null).
			if((myScreenNameTarget != null)&&(myScreenNameTarget.length()!=0)) {
				try {
					GBLog.i(TAG, "IsFollowTwitterAsyncTask");

					followingStatus = showFriendship(myScreenNameTarget, targetScreenNameTarget);

				} catch (Exception e) {
					e.printStackTrace();

					GBLog.i(TAG, "IsFollowTwitterAsyncTask error "+e.getMessage());

					error = e;
				}
			}

	    	return followingStatus;
	    }

		@Override
	    protected void onPostExecute(String result){
			TwitterFollowListener l = listener.get();

			if(l != null) {
				// A null result comes from a JSON failure, a thrown exception or a skipped
				// request.
				if(result != null) {
					if(result.equalsIgnoreCase("true"))
		    			l.isFollow(true);
		    		else
		    			l.isFollow(false);
				} else {
					l.isFollowError(error);
				}
			}
		}
	}

	/**
	 * Follows the target when isAlreadyFollowing is false and unfollows it otherwise.
	 */
	public static class DoFollowTwitterAsyncTask extends AsyncTask<String, Void, Boolean> {
		private WeakReference<TwitterFollowListener> listener = null;
		private Exception error = null;
		private boolean isAlreadyFollowing = false;

		public DoFollowTwitterAsyncTask(TwitterFollowListener l, boolean isAlreadyFollowing){
	        this.listener = new WeakReference<TwitterFollowListener>(l);
	        this.isAlreadyFollowing = isAlreadyFollowing;
	    }

		@Override
		protected Boolean doInBackground(String... params) {
	    	String screenNameTarget = params[0];
	    	// Stays false for a null or empty target, which leads to followError(null).
	    	Boolean followingStatus = false;

	    	if((screenNameTarget != null)&&(screenNameTarget.length() != 0)) {
	    		try {
	    			GBLog.i(TAG, "screenNameTarget "+screenNameTarget);

	    			if(!isAlreadyFollowing) {
	    				GBLog.i(TAG, "isAlreadyFollowing NO and start createFriendship");
	    				followingStatus = createFriendship(screenNameTarget);
	    			}
	    			else {
	    				GBLog.i(TAG, "isAlreadyFollowing YES and start destroyFriendship");
	    				followingStatus = destroyFriendship(screenNameTarget);
	    			}
				} catch (Exception e) {
					e.printStackTrace();
					error = e;
				}
	    	}

	    	return followingStatus;
	    }

		@Override
	    protected void onPostExecute(Boolean result){
	       TwitterFollowListener l = listener.get();

	       if(l != null) {
	    	   // Passes the new state: true after a follow and false after an unfollow.
	    	   if(result)
	    		   l.followSuccessfull(!isAlreadyFollowing);
	    	   else
	    		   l.followError(error);
	       }
	    }
	}
}
