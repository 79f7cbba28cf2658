/*
 * Keeps one shared Facebook session for the app and runs login, logout, feed posting and page
 * likes through the Facebook Android SDK. Each Graph call first re-reads
 * Session.getActiveSession() into mFacebookSession, so later calls use the session opened by one
 * of the two login methods. The activity passed to login or logout is kept in
 * mActivityWhoLoggedIn, and setFBSocialUser and checkForPermissions rely on an earlier login or
 * logout having set it. Requests run asynchronously, and results come back through
 * SharingManagerActivity, FacebookSharerLikesListener or FacebookSharerListener callbacks.
 */
package com.obvizo.v2.data.sharing;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.activities.SharingManagerActivity;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.stats.GBSocialUser;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookSharer {
	/**
	 * Last activity passed to a login or logout method; it supplies the preferences Context and
	 * the Activity for permission requests.
	 */
	private Activity mActivityWhoLoggedIn;
	private Session mFacebookSession;
	
	/**
	 * Set only by doLoginFacebookUsingSharerStatusCallback and read by SessionStatusCallback when
	 * the session reaches OPENED; because it is static, the latest listener replaces any earlier
	 * one.
	 */
	private static FacebookSharerListener mFacebookChangesListener;
	
	public interface FacebookSharerListener {
		public void updateUIAfterFacebookLogin();
	}
	
	public interface FacebookSharerLikesListener {
		public void updateLikedItems(List<Boolean> areLikedItemsList);
		
		public void onUnlikeError();
		
		public void onUnlikeSuccess();
		
		public void onLikeError();
		
		public void onLikeSuccess();
	}
	
	/**
	 * Created when the class loads, so getInstance hands back this same object on every call.
	 */
	private static FacebookSharer singleFacebookSharer = new FacebookSharer();
	public static FacebookSharer getInstance() {
		if(singleFacebookSharer == null) {
			singleFacebookSharer = new FacebookSharer();
		}
		
		return singleFacebookSharer;
	}
	
	private FacebookSharer() {
		
	}
	
	/**
	 * Replaces any earlier session with a new one for currentActivity and makes it the SDK's
	 * active session, then opens it by one of three paths. A cached token is reopened without
	 * asking for permissions, an open or closed session goes through openActiveSession with the
	 * login UI allowed, and a fresh session asks for the read permissions below. statusCallback
	 * receives every state change.
	 */
	public void doLoginFacebook(Activity currentActivity, Session.StatusCallback statusCallback) {
		mFacebookSession = new Session(currentActivity);
		Session.setActiveSession(mFacebookSession);
		if (mFacebookSession.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
			Session.OpenRequest openRequest = new Session.OpenRequest(currentActivity);
			openRequest.setCallback(statusCallback);
			mFacebookSession.openForRead(openRequest);
		} else if (mFacebookSession.isOpened() || mFacebookSession.isClosed()) {
			Session.openActiveSession(currentActivity, true, statusCallback);
		} else {
			Session.OpenRequest request = new Session.OpenRequest(currentActivity);
			request.setPermissions(Arrays.asList("read_stream", "user_birthday", "user_likes", "user_relationships", "email"));
			request.setCallback(statusCallback);
			// The login UI reports back through the activity result under request code 100.
			request.setRequestCode(100);
			
			mFacebookSession.openForRead(request);
		}
		mActivityWhoLoggedIn = currentActivity;
	}
	
	/**
	 * Same three-way open as doLoginFacebook, but every path gets a SessionStatusCallback.
	 * changeListener is stored before opening, so the callback can reach it once the session opens
	 * and the social user is registered.
	 */
	public void doLoginFacebookUsingSharerStatusCallback(Activity currentActivity, FacebookSharerListener changeListener) {
		mFacebookChangesListener = changeListener;
		mFacebookSession = new Session(currentActivity);
		Session.setActiveSession(mFacebookSession);
		if (mFacebookSession.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
			Session.OpenRequest openRequest = new Session.OpenRequest(currentActivity);
			openRequest.setCallback(new SessionStatusCallback());
			mFacebookSession.openForRead(openRequest);
		} else if (mFacebookSession.isOpened() || mFacebookSession.isClosed()) {
			Session.openActiveSession(currentActivity, true, new SessionStatusCallback());
		} else {
			Session.OpenRequest request = new Session.OpenRequest(currentActivity);
			request.setPermissions(Arrays.asList("read_stream", "user_birthday", "user_likes", "user_relationships", "email"));
			request.setCallback(new SessionStatusCallback());
			request.setRequestCode(100);
			
			mFacebookSession.openForRead(request);
		}
		mActivityWhoLoggedIn = currentActivity;
	}
	
	/**
	 * currentActivity is stored first because setDontWantToConnectWithFacebook reads it. The
	 * connected flag is cleared when there is no active session or when it is not yet closed; an
	 * already closed session leaves the flag untouched. closeAndClearTokenInformation also drops
	 * the cached token, so a later login finds no token to reopen.
	 */
	public void doLogoutFacebook(Activity currentActivity) {
		mActivityWhoLoggedIn = currentActivity;
		
		mFacebookSession = Session.getActiveSession();
		if (mFacebookSession == null) {
			setDontWantToConnectWithFacebook();
		} else {
			if (!mFacebookSession.isClosed()) {
				setDontWantToConnectWithFacebook();
				mFacebookSession.closeAndClearTokenInformation();
			}
		}
	}
	
	private void setDontWantToConnectWithFacebook() {
		// Same preferences file and key that setFBSocialUser sets to true.
		final SharedPreferences settings = mActivityWhoLoggedIn.getSharedPreferences(GBApplication.getSandboxDirPrefix()+CommonConstants.SOCIAL_NETWORK_SHARED_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(CommonConstants.FACEBOOK_SHARED_PREFERENCES, false);
		editor.commit();
	}
	
	public boolean isLoggedOnFacebook() {
		// True only when an active session exists and is open; a created but unopened session
		// counts as logged out.
		boolean isLoggedOnFacebook = false;
		mFacebookSession = Session.getActiveSession();
		if (mFacebookSession != null) {
			isLoggedOnFacebook = mFacebookSession.isOpened();
		}
		return isLoggedOnFacebook;
	}
	
	/**
	 * Posts message, plus link when one is given, to the user's feed. Without an open session
	 * nothing is sent and no listener method is called.
	 */
	public void doShareFacebook(final String message, String link, final SharingManagerActivity listener) {
		mFacebookSession = Session.getActiveSession();
		if (mFacebookSession != null && mFacebookSession.isOpened()) {
			Bundle postParams = new Bundle();
		    postParams.putString("message", message);
		    
		    if(null != link) 
		    	postParams.putString("link", link);
		    
		    Request.Callback shareCallback = new Request.Callback() {
				@Override
				public void onCompleted(Response response) {
					GBLog.d("Facebook Sharer", response.toString());
					// Any error on the response is reported as a share failure; the response body
					// is not examined beyond that.
					if (response.getError() != null) {
						listener.facebookShareError();
					} else {
						listener.facebookShareSuccessfull();
					}
				}
		    };
		    
		    Request request = new Request(mFacebookSession, "/me/feed", postParams, HttpMethod.POST, shareCallback);
		    
		    RequestAsyncTask task = new RequestAsyncTask(request);
			task.execute();
		}
	}
	
	/**
	 * Reports, for each URL in likeItemsSet, whether the account likes it, as a Boolean list in
	 * the same order. A null or empty list returns without calling the listener. For example,
	 * items [a, b] with liked URLs {b} give [false, true].
	 */
	public void getAreLikesItems(final List<String> likeItemsSet, final FacebookSharerLikesListener listener) {
		if (likeItemsSet == null || likeItemsSet.size() == 0) {
			return;
		}
		
		Request.Callback likesCallback = new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				GBLog.v("FacebookSharer", "Result: " + response.toString());
			
				// Statuses are only added after every liked URL has been read, so when any parsing
				// step throws, including a null graph object, the listener receives an empty list.
				ArrayList<Boolean> likeStatusList = new ArrayList<Boolean>();
				try {
					JSONObject jsonResponse = response.getGraphObject().getInnerJSONObject();
					
					// The URLs the account likes; an item counts as liked when its URL is one of them.
					ArrayList<String> likedUrls = new ArrayList<String>();
					JSONArray likesArray = jsonResponse.getJSONArray("data");
					for (int i = 0; i < likesArray.length(); i++) {
						// Each entry must hold data.object.url; one entry lacking that path throws
						// and empties the whole result.
						likedUrls.add(likesArray.getJSONObject(i).getJSONObject("data").getJSONObject("object").getString("url"));
					}
					for (String likeItem : likeItemsSet) {
						// Matching is exact string equality, so a URL that differs by a trailing
						// slash or scheme counts as not liked.
						likeStatusList.add(likedUrls.contains(likeItem));
					}
				} catch (Exception e) {
					GBLog.d("FacebookSharer", e.toString());
				}
			    listener.updateLikedItems(likeStatusList);
			}
		};
		
        mFacebookSession = Session.getActiveSession();
        // FQL is gone from the Graph API version the SDK calls (v2.2): the account's likes are read instead
        Request request = new Request(mFacebookSession, "/me/og.likes", null, HttpMethod.GET, likesCallback);
		Request.executeBatchAsync(request);
	}
	
	/**
	 * Shows a modal, non-cancelable progress dialog, POSTs an og.likes action for webPageToLike
	 * and reports through listener. The dialog is dismissed as soon as the response arrives,
	 * before it is parsed.
	 */
	public void doLike(Context context, String webPageToLike, final FacebookSharerLikesListener listener) {
		final ProgressDialog likeProgress = new ProgressDialog(context);
		likeProgress.setMessage(Languages.getPleaseWait());
		likeProgress.setCancelable(false);
		likeProgress.show();
		
	    mFacebookSession = Session.getActiveSession();
	    
	    Bundle postParams = new Bundle();
	    postParams.putString("object", webPageToLike);
	    
	    Request.Callback likeCallback = new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				GBLog.v("FacebookSharer", "Result: " + response.toString());
				
				likeProgress.dismiss();
				try {
					// A null graph object throws here and ends in the generic catch, which reports
					// onLikeError.
					JSONObject jsonResponse = response.getGraphObject().getInnerJSONObject();
					JSONObject jsonError = null;
					if (jsonResponse.has("error")) {
						jsonError = jsonResponse.getJSONObject("error");
					}
					
					if (jsonError != null) {
						// 3501 means the object is already liked
						if (jsonError.getInt("code") == 3501) {
							listener.onLikeSuccess();
						} else {
							listener.onLikeError();
						}
					} else {
						listener.onLikeSuccess();
					}
				} catch (JSONException e) {
					GBLog.w("FacebookSharer", "error parsing JSON");
					listener.onLikeError();
				} catch(Exception e) {
					GBLog.w("FacebookSharer", e.toString());
					listener.onLikeError();
					likeProgress.dismiss();
				}
			}
	    };
	    
	    Request request = new Request(mFacebookSession, "/me/og.likes", postParams, HttpMethod.POST, likeCallback);
	    RequestAsyncTask task = new RequestAsyncTask(request);
		task.execute();
	}
	
	/**
	 * Unliking takes two requests: a GET on /me/og.likes filtered by the object finds the like
	 * action, then a DELETE on that action's id removes it. The progress dialog stays up across
	 * both and is dismissed by whichever path ends the chain.
	 */
	public void doUnlike(Context context, String objectToUnlike, final FacebookSharerLikesListener listener) {
		final ProgressDialog likeProgress = new ProgressDialog(context);
		likeProgress.setMessage(Languages.getPleaseWait());
		likeProgress.setCancelable(false);
		likeProgress.show();
		
		mFacebookSession = Session.getActiveSession();
	    
	    Bundle getParams = new Bundle();
	    getParams.putString("object", objectToUnlike);
	    
	    Request.Callback firstCallback = new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				GBLog.v("FacebookSharer", "Result: " + response.toString());
				
				try {
					JSONObject jsonResponse = response.getGraphObject().getInnerJSONObject();
					
					JSONArray dataArray = jsonResponse.getJSONArray("data");
					// Only the first matching action is deleted; an empty data array means there
					// is nothing to remove.
					if (dataArray.length() != 0) {
						JSONObject dataToUnlike = dataArray.getJSONObject(0);
						
				        Request.Callback secondCallback = new Request.Callback() {
							@Override
							public void onCompleted(Response response) {
								GBLog.v("FacebookSharer", "Result unlike: " + response.toString());
								
								likeProgress.dismiss();
								try {
									JSONObject jsonResponse = response.getGraphObject().getInnerJSONObject();
									if (jsonResponse.has("error")) {
										// UNLIKE IS FAILED
										listener.onUnlikeError();
									} else {
										// UNLIKE IS SUCCESSFUL
										listener.onUnlikeSuccess();
									}
								} catch (Exception e) {
									GBLog.w("FacebookSharer", "error parsing response 2");
									listener.onUnlikeSuccess();
								}
							}
				        };
				        
						// The action id returned by the lookup is the Graph path that the DELETE
						// targets.
						String unlikeObjectID = dataToUnlike.getString("id");
				        Request request = new Request(mFacebookSession, unlikeObjectID, null, HttpMethod.DELETE, secondCallback);
					    RequestAsyncTask task = new RequestAsyncTask(request);
						task.execute();
					} else {
						// already unliked
						likeProgress.dismiss();
						listener.onUnlikeSuccess();
					}
				} catch (JSONException e) {
					GBLog.w("FacebookSharer", "error parsing JSON");
					listener.onUnlikeError();
					likeProgress.dismiss();
				} catch(Exception e) {
					GBLog.w("FacebookSharer", e.toString());
					listener.onUnlikeError();
					likeProgress.dismiss();
				}
			}
	    };
	    
	    Request request = new Request(mFacebookSession, "/me/og.likes", getParams, HttpMethod.GET, firstCallback);
	    RequestAsyncTask task = new RequestAsyncTask(request);
		task.execute();
	}
	
	/**
	 * Full set checked by checkForPermissions: the read permissions asked at login plus
	 * publish_actions.
	 */
	private static final List<String> PERMISSIONS =
            Arrays.asList("read_stream","user_birthday", "user_relationships", "user_likes", "publish_actions","email");
	
	/**
	 * When any entry of PERMISSIONS is missing from the active session's grant, the whole list is
	 * requested again as a publish-permission request. Needs an active session and an activity
	 * stored by an earlier login or logout.
	 */
	public void checkForPermissions() {
		mFacebookSession = Session.getActiveSession();
		List<String> grantedPermissions = mFacebookSession.getPermissions();
		if (!isSubsetOf(PERMISSIONS, grantedPermissions)) {
			Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(mActivityWhoLoggedIn,
							PERMISSIONS);
			mFacebookSession.requestNewPublishPermissions(newPermissionsRequest);
		}
	}
	
	/*PRIVATE METHOD*/
	private boolean isSubsetOf(Collection<String> subset,
			Collection<String> superset) {
		// Returns false at the first element of subset that superset lacks; an empty subset gives
		// true.
		for (String string : subset) {
			if (!superset.contains(string)) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Marks Facebook as connected in preferences, then registers with StatsManager, under the
	 * Facebook service type, a social user built on the active session. Reads
	 * mActivityWhoLoggedIn, so a login or logout must have run first.
	 */
	public void setFBSocialUser(GBSocialUser.OnCreateSocialUserListener socialServiceListener){
		mFacebookSession = Session.getActiveSession();
		
		final SharedPreferences settings = mActivityWhoLoggedIn.getSharedPreferences(GBApplication.getSandboxDirPrefix()+CommonConstants.SOCIAL_NETWORK_SHARED_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(CommonConstants.FACEBOOK_SHARED_PREFERENCES, true);
		editor.commit();
		
		StatsManager.setSocialUserWithServiceName(GBSocialUser.SERVICE_TYPE_FACEBOOK, new GBSocialUser(mFacebookSession, socialServiceListener));
	}
	
	/**
	 * True when the Facebook app id resource passes Utils.isStringValid and the compilation-level
	 * sharing auth setting is not disabled; hasValidCredentials checks the id alone.
	 */
	public static boolean hasValidCredentialsAndAuthEnabled() {
		return Utils.isStringValid(GBApplication.getAppResources().getString(R.string.app_id_facebook)) 
				&&  !Settings.getGbsettingsCompilationSharingAuthdisabled();
	}
	
	public static boolean hasValidCredentials() {
		return Utils.isStringValid(GBApplication.getAppResources().getString(R.string.app_id_facebook)); 
	}
	
	
	/*************************
	 * SESSION FOR GB API
	 *************************/
	public Session retrieveFacebookUserForGBUserApi() {
		// The field is refreshed from the SDK, so the result is null whenever no session is
		// active.
		mFacebookSession = Session.getActiveSession();
		
		return mFacebookSession;
	}
	
	
	/*********************************
	 * PRIVATE CLASS SessionStatusCallback
	 *********************************/
	private class SessionStatusCallback implements Session.StatusCallback{
		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
			
			GBLog.d("FacebookSharer", "default session status callback called");
			
			// Acts only on the OPENED state and only when a listener was stored; every other state
			// is just logged, and exception is not examined.
			if (null != mFacebookChangesListener) {
				if(state == SessionState.OPENED){
					mFacebookChangesListener.updateUIAfterFacebookLogin();
					// The social user is registered right after the UI update, with no creation
					// listener.
					setFBSocialUser(null);
				}
			}
		}
	}
}
