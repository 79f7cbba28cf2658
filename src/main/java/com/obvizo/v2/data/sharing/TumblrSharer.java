/*
 * Keeps one process-wide Tumblr session in static fields and uses it to post text to a chosen
 * blog. doLoginToTumblr loads the consumer keys, remembers the listener and opens
 * LoginTumblrActivity. The login result comes back through setTumblrdata, which stores the tokens
 * and service, sets the saved Tumblr flag and starts RequestPersonTask. That task reads the user's
 * blogs into tumblrPerson and lets chooseBlog set blogSelected. DoShareTumblrAsyncTask then calls
 * sharePost, which needs that person and index.
 */
package com.obvizo.v2.data.sharing;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.activities.LoginTumblrActivity;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.scribe.exceptions.OAuthException;
import org.scribe.model.OAuthRequest;
import org.scribe.model.Response;
import org.scribe.model.Token;
import org.scribe.model.Verb;
import org.scribe.oauth.OAuthService;

public class TumblrSharer {

	/**
	 * Filled from string resources by doLoginToTumblr only while both are null, so the getters
	 * return null before the first login.
	 */
	private static String TU_CONSUMER_KEY ;
	private static String TU_CONSUMER_SECRET ;

	private static OAuthService mTumblrService;

	/**
	 * Static, so shared by every caller. setTumblrdata sets both tokens and doLoginToTumblr-free
	 * logout clears them to null, while mTumblrService is left set.
	 */
	private static Token mReqToken;
	private static Token mAccessToken;

	private static Context mContext;

	/**
	 * RequestPersonTask shows the blog chooser and calls back only when this is non-null.
	 */
	private TumblrSharerListener listenerAfterLogin;

	private static TumblrSharer singleTumblrSharer = new TumblrSharer();

	private static final String TAG = TumblrSharer.class.getSimpleName();

	/**
	 * True from setTumblrdata until logout. isLoggedOnTumblr() also requires a parsed person.
	 */
	private boolean isLoggedOnTumblr = false;
	private static TumblrPerson tumblrPerson = null;

	/**
	 * Index into the person's blog list that sharePost posts to. It defaults to 0 and stays across
	 * logins until the chooser or the single-blog case changes it.
	 */
	private static int blogSelected = 0;

	/**
	 * One entry of the "blogs" array, with every value kept as a string. Only name is read, for
	 * the post URL and the chooser labels.
	 */
	public class TumblrBlog {
		String name;
		String url;
		String followers;
		String description;
		String posts;
		String messages;

		public TumblrBlog(String name, String url, String followers,
				String description, String posts, String messages) {
			this.name = name;
			this.url = url;
			this.followers = followers;
			this.description = description;
			this.posts = posts;
			this.messages = messages;
		}

		public String getName() {
			return name;
		}

	};

	public class TumblrPerson {
		ArrayList<TumblrBlog> tumblrBlogList;

		/**
		 * Reads response.user.blogs. A missing key or a non-JSON body is caught and logged, so a
		 * failure partway through the loop keeps the blogs added before it.
		 */
		public TumblrPerson(String response) {
			try {
				JSONObject tuPersonJSON = new JSONObject(response);

				JSONArray blogsUserJSON = tuPersonJSON.getJSONObject("response")
						.getJSONObject("user").getJSONArray("blogs");

				if (blogsUserJSON.length() != 0) {

					tumblrBlogList = new ArrayList<TumblrBlog>();
					GBLog.i(TAG,
							"TumblrPerson blogs n " + blogsUserJSON.length());
					for (int j = 0; j < blogsUserJSON.length(); j++) {
						
						JSONObject object = blogsUserJSON.getJSONObject(j);
						
						String name = object.getString("name");
						String url = object.getString("url");
						String followers = object.getString("followers");
						String description = object.getString("description");
						String posts = object.getString("posts");
						String messages = object.getString("messages");

						GBLog.i(TAG,
								"TumblrPerson blog " + j + " name " + name);

						TumblrBlog tumblrBlog = new TumblrBlog(name, url,
								followers, description, posts, messages);

						tumblrBlogList.add(tumblrBlog);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
				GBLog.i(TAG, "TumblrPerson exception " + e.getMessage());
			}

		}

		public ArrayList<TumblrBlog> getTumblrBlogList() {
			return tumblrBlogList;
		}

	};

	private TumblrSharer() {

	}

	/**
	 * The field is created eagerly, so this null check only matters if it is ever cleared.
	 */
	public static TumblrSharer getInstance() {
		if (singleTumblrSharer == null)
			singleTumblrSharer = new TumblrSharer();

		return singleTumblrSharer;
	}

	public void setContext(Context context) {
		mContext = context;
	}


	/**
	 * Login completes asynchronously. The tokens arrive later through setTumblrdata, not from this
	 * method.
	 */
	public void doLoginToTumblr(Context context, TumblrSharerListener listener) {

		mContext = context;

		if (TU_CONSUMER_KEY == null && TU_CONSUMER_SECRET == null) {
			TU_CONSUMER_KEY = context.getResources().getString(
					R.string.tumblr_consumer_key);
			TU_CONSUMER_SECRET = context.getResources().getString(
					R.string.tumblr_consumer_secret_key);
		}
		
		listenerAfterLogin = listener;

		Intent intent = new Intent(context, LoginTumblrActivity.class);
		context.startActivity(intent);

	}

	/**
	 * tumblrPerson is not cleared, but isLoggedOnTumblr() still reports false because the flag is
	 * reset.
	 */
	public void doLogoutFromTumblr(Context context) {

		isLoggedOnTumblr = false;

		mAccessToken = null;
		mReqToken = null;

		SharedPreferences pref = context.getSharedPreferences(
				GBApplication.getSandboxDirPrefix()
						+ CommonConstants.SOCIAL_NETWORK_SHARED_PREFERENCES,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(CommonConstants.TUMBLR_SHARED_PREFERENCES, false);
		// commit writes synchronously, so the saved flag is false before this returns.
		editor.commit();


	}

	public boolean isLoggedOnTumblr() {
		// A session counts only once the user-info request has produced a person, not just once
		// tokens exist.
		return isLoggedOnTumblr && tumblrPerson != null;
	}

	/**
	 * setTumblrSocialUser uses mContext, so setContext or doLoginToTumblr must have run before
	 * this.
	 */
	public void setTumblrdata(Token accessToken, OAuthService service, Token reqToken) {

		mTumblrService = service;

		mAccessToken = accessToken;
		mReqToken = reqToken;

		isLoggedOnTumblr = true;

		setTumblrSocialUser();
	}


	//
	//
	//				INIZIO TASK
	//
	//

	private class RequestPersonTask extends AsyncTask<Void, Void, Boolean> {

		private ProgressDialog dialog;

		Context context;

		public RequestPersonTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the request. onPostExecute and onCancelled both dismiss
			// this dialog.
			dialog = new ProgressDialog(context);
			dialog.setMessage("Loading..."); 
			dialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			GBLog.i(TAG, "RequestPersonTask ");

			boolean result = true;
			try {
				String protectedResourceUrl = "https://api.tumblr.com/v2/user/info";

				OAuthRequest request = new OAuthRequest(Verb.GET,
						protectedResourceUrl);
				// The request is signed with the stored access token and sent synchronously on the
				// background thread.
				mTumblrService
						.signRequest(mAccessToken, request);
				Response response = request.send();
				if (response.isSuccessful()) {

					GBLog.i(TAG, "ok " + "\n" + response.getBody());

					// Replaces the shared person. A reply with an empty blogs array still yields a
					// person, but with a null list.
					tumblrPerson = new TumblrPerson(response.getBody());
					
				} else {
					GBLog.i(TAG, "error " + response.getBody());
					// On a non-success reply, tumblrPerson keeps its previous value.
					result = false;
				}

			} catch (OAuthException e) {
				e.printStackTrace();
				GBLog.i(TAG, "RequestTask OAuthException " + e.getMessage());
				result = false;
			}

			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			dialog.dismiss();

			if (result) {
				
				GBLog.i(TAG, "RequestPersonTask finish ok");

				if (listenerAfterLogin != null) {
					// show() does not block, so the listener runs as soon as the dialog opens,
					// before the user has picked a blog.
					chooseBlog();
					listenerAfterLogin.updateUIAfterTumblrLogin();
				}

			} else {
				GBLog.i(TAG, "RequestPersonTask finish error");
			}

		}

		@Override
		protected void onCancelled() {
			// onPostExecute is not called after a cancel, so the dialog is closed here instead.
			dialog.dismiss();
		}
	}

	//
	//
	//				FINE TASK
	//
	//

	private void setTumblrSocialUser() {

		// set shared preferences
		SharedPreferences pref = mContext.getSharedPreferences(
				GBApplication.getSandboxDirPrefix()
						+ CommonConstants.SOCIAL_NETWORK_SHARED_PREFERENCES,
				Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = pref.edit();
		// The flag is saved before the user-info request, so it stays true even if that request
		// fails.
		editor.putBoolean(CommonConstants.TUMBLR_SHARED_PREFERENCES, true);
		editor.commit();

		RequestPersonTask requestTask = new RequestPersonTask(mContext);
		requestTask.execute();
	}

	/**
	 * Static and holding the listener weakly, so the task does not keep a discarded listener
	 * alive. If the listener has been collected, no callback is made.
	 */
	public static class DoShareTumblrAsyncTask extends
			AsyncTask<String, Void, Boolean> {

		private WeakReference<TumblrSharerListener> listener = null;

		public DoShareTumblrAsyncTask(TumblrSharerListener listener) {
			this.listener = new WeakReference<TumblrSharerListener>(listener);
		}

		@Override
		protected Boolean doInBackground(String... params) {

			// Only the first argument is used, so execute must be given at least one string.
			String message = params[0];
			GBLog.i(TAG, "DoShareTumblrAsyncTask doInBackground ");

			boolean result = true;

			try {
				// Only OAuthException is turned into a false result.
				result = TumblrSharer.sharePost(message);
			} catch (OAuthException e) {
				e.printStackTrace();

				result = false;
			}

			return result;

		}

		@Override
		protected void onPostExecute(Boolean result) {

			TumblrSharerListener l = listener.get();
			if (l != null) {
				if (result) {
					GBLog.i(TAG, "DoShareTumblrAsyncTask ok ");
					l.tumblrSuccessfull();
				} else {
					GBLog.i(TAG, "DoShareTumblrAsyncTask error ");
					l.tumblrError();
				}
			}

		}

	}

	public static boolean sharePost(String message) {


		GBLog.i(TAG, "sharePost message " + message);

		TumblrBlog blog = tumblrPerson.getTumblrBlogList().get(blogSelected);

		GBLog.i(TAG, "sharePost blog name " + blog.getName());

		String protectedResourceUrl = "https://api.tumblr.com/v2/blog/" + blog.getName() + ".tumblr.com/post";

		OAuthRequest request = new OAuthRequest(Verb.POST, protectedResourceUrl);

		request.addBodyParameter("body", message);
		request.addBodyParameter("Content-Type","text/xml;charset=UTF-8");

		mTumblrService.signRequest(mAccessToken, request);
				
		Response response = request.send();

		boolean result_final = false;
		// True for a successful HTTP reply, false otherwise. Both cases log the response body.
		if (response.isSuccessful()) {
			
			GBLog.i(TAG, "ok " + response.getBody() );
			
			result_final = true;
		}
		else
		{
			GBLog.i(TAG, "error " + response.getBody());
			result_final = false;

		}

		return result_final;
		}

	public String getCallbackUrlforTumblr() {
		return "obvizo://tumblr";
	}

	public String getTumblrConsumerKey() {
		return TU_CONSUMER_KEY;
	}

	public String getTumblrConsumerSecret() {
		return TU_CONSUMER_SECRET;
	}

	public Token getTumblrRequestToken() {
		return mReqToken;
	}
	
	public Token getTumblrAccessToken() {
		return mAccessToken;
	}

	/**
	 * updateUIAfterTumblrLogin follows a successful user-info load. tumblrSuccessfull and
	 * tumblrError report the outcome of a share.
	 */
	public interface TumblrSharerListener {

		void updateUIAfterTumblrLogin();

		void tumblrError();

		void tumblrSuccessfull();
	}

	public static void chooseBlog() {
		
		
		// With exactly one blog there is nothing to choose and blogSelected is set back to
		// 0. A person whose blog list was never filled (empty or unparsable reply) leaves the list
		// null, so size() throws here.
		if (tumblrPerson == null)
			return;
		if (tumblrPerson.getTumblrBlogList().size() == 1) {
			blogSelected = 0;
			return;
		}
		
		// mContext is whatever context was passed last to setContext or doLoginToTumblr.
		AlertDialog.Builder adb = new AlertDialog.Builder(mContext);

		CharSequence[] items = new CharSequence[tumblrPerson.getTumblrBlogList().size()];
		for (int i = 0; i < tumblrPerson.getTumblrBlogList().size(); i++) {
			items[i] = tumblrPerson.getTumblrBlogList().get(i).getName();
		}

		// The dialog opens with the current index preselected. A tap stores the index at once and
		// closes the dialog; with three blogs, tapping the second sets blogSelected to 1.
		adb.setSingleChoiceItems(items, blogSelected,
			new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						GBLog.i(TAG, "RequestPersonTask Click " + which);

						blogSelected = which;

						dialog.dismiss();
					}
				});

		adb.setTitle(Languages.getChooseYourAccount());

		adb.show();
	}

	/**
	 * Reads the resource strings directly instead of the cached keys. The result is true only when
	 * both strings pass Utils.isStringValid and the auth-disabled setting is false.
	 */
	public static boolean hasValidCredentialsAndAuthEnabled() {

		return Utils
				.isStringValid(GBApplication
						.getAppResources().getString(
								R.string.tumblr_consumer_key))
				&& Utils.isStringValid(GBApplication
						.getAppResources().getString(
								R.string.tumblr_consumer_secret_key)) 
				&& !Settings.getGbsettingsCompilationSharingAuthdisabled();

	}


}
