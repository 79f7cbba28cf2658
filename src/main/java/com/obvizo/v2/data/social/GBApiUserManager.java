/*
 * Manages the signed-in state of the app's own user account and calls a remote user service for
 * password, Twitter and Facebook login, account creation, profile, login and password updates,
 * logout, deletion and password recovery. One lazily created instance holds two flags, logged-in
 * and skipped, plus a disk cache under the sandbox directory. When it is built, it restores a
 * saved user into GBAppApiUser and marks itself logged in. Each network method follows one
 * pattern: a non-cancelable progress dialog in onPreExecute, then a background POST whose JSON
 * reply is checked for a stat of "ok", then an onPostExecute that treats a result
 * Utils.isStringValid rejects as success and any other string as a message to toast. Replies that
 * carry a user object go through refreshUserWithJson, which updates GBAppApiUser and rewrites the
 * cache.
 */
package com.obvizo.v2.data.social;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.sharing.FacebookSharer;
import com.obvizo.v2.data.sharing.TwitterSharer;
import com.obvizo.v2.utils.DiskCache;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.utils.network.HttpClient2;
import com.obvizo.v2.utils.network.HttpResult;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The state flags are plain fields written from more than one thread. putInLoggedInState runs on
 * the main thread in onPostExecute, while the success paths of doLogout and doDelete call
 * putInLogoutState from doInBackground.
 */
public class GBApiUserManager {
	private static final String TAG = GBApiUserManager.class.getSimpleName();

	/**
	 * Both callbacks run from onPostExecute, which is on the main thread. Each request that starts
	 * ends in exactly one of the two calls. When an update, logout or delete method returns early
	 * because isLoggedIn() is false, neither is called. The listener is invoked without a null
	 * check, so it must be non-null.
	 */
	public interface GBApiUserListener {
		public void onRequestSuccess();
		public void onRequestFailed();
	}

	/**
	 * Created on the first instance() call. The constructor reads the disk cache, so that first
	 * call does file I/O on whichever thread makes it.
	 */
	private static GBApiUserManager mInstance = null;

	/**
	 * Holds the serialized user under the key "userInfos.serial". It is assigned once, in the
	 * constructor, before anything reads it.
	 */
	private DiskCache mSocialCache = null;

	/**
	 * Set by a successful restore, login or create, and cleared by putInLogoutState. It is read
	 * only through isLoggedIn(), which also demands a valid user id.
	 */
	private boolean mIsLoggedIn = false;
	/**
	 * Set only through setHasSkipped. Both state transitions clear it, which makes showLoginView()
	 * true again once the user is logged out.
	 */
	private boolean mHasSkipped = false;

	/**
	 * Private, so instance() is the only way in. The cache must be assigned before
	 * restoreGBUserFromCache runs, because the restore reads from it.
	 */
	private GBApiUserManager() {
		mSocialCache = new DiskCache( GBApplication.getSandboxDirPrefix() + "social");

		restoreGBUserFromCache();
	}

	/**
	 * synchronized, so two threads racing on the first call cannot each build a manager and each
	 * re-read the cache.
	 */
	public static synchronized GBApiUserManager instance() {
		if (mInstance == null) {
			mInstance = new GBApiUserManager();
		}

		return mInstance;
	}

	public boolean isLoggedIn() {
		// the reason for this is because if flag is saved in cache, but userId isnt, then there is something wrong
		return mIsLoggedIn && Utils.isStringValid(GBAppApiUser.instance().getGBUserId());
	}

	/**
	 * Example: logged out with mHasSkipped true gives false. Logged in gives false whatever the
	 * skip flag holds.
	 */
	public boolean showLoginView() {
		return !isLoggedIn() && !mHasSkipped;
	}

	/**
	 * Neither transition touches GBAppApiUser or the cache. Callers pair them with resetUser,
	 * refreshUserWithJson or removeUserFromCache as each flow needs.
	 */
	private void putInLogoutState() {
		mHasSkipped = false;
		mIsLoggedIn = false;
	}

	private void putInLoggedInState() {
		mHasSkipped = false;
		mIsLoggedIn = true;
	}

	/**
	 * Any exception is logged and leaves the manager logged out. That includes a
	 * ClassCastException when the cached object is not a GBAppApiUser, and a failure inside
	 * restoreFromCache, which happens before the flag is set. Only a non-null object that passes
	 * isValid() is copied into the GBAppApiUser singleton.
	 */
	private void restoreGBUserFromCache() {
		try {
			GBAppApiUser user = (GBAppApiUser) mSocialCache.getObject("userInfos.serial");
			if (user != null && user.isValid()) {
				GBAppApiUser.instance().restoreFromCache(user);

				mIsLoggedIn = true;
			}
		} catch (Exception e) {
			GBLog.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Writes the GBAppApiUser singleton itself under the shared key. refreshUserWithJson calls it
	 * after every refresh, so the next start restores the server's latest answer.
	 */
	private void saveUserInCache() {
		mSocialCache.saveObject(GBAppApiUser.instance(), "userInfos.serial");
	}

	/**
	 * Overwrites the entry with null instead of deleting it. The null check in
	 * restoreGBUserFromCache then keeps a later start logged out.
	 */
	private void removeUserFromCache() {
		mSocialCache.saveObject(null, "userInfos.serial");
	}

	/**
	 * Signs in with a login and a password, passed through execute() and read back as params[0]
	 * and params[1]. On a 2XX reply with stat "ok", the user object is stored and cached from the
	 * worker thread. The logged-in flag is set afterwards, on the main thread, just before
	 * onRequestSuccess.
	 */
	public void doInternLogin(final Context context, final String login, final String password, final GBApiUserListener apiUserListener) {

		final ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(Languages.getPullToRefreshLoading());
		// Back press cannot dismiss the dialog. onPostExecute is the only place that dismisses it,
		// and it does so on both outcomes.
		dialog.setCancelable(false);

		new AsyncTask<String, Void, String>() {

			@Override
			protected void onPreExecute() {
				dialog.show();
			}

			@Override
			protected String doInBackground(String... params) {
				// Stays null on success. Every failure path assigns a message, and onPostExecute
				// tests for that message.
				String result = null;

				// A null entity skips the network call entirely and yields the generic error
				// title.
				HttpEntity entity = GBApiUserRequestUtils.getHttpEntityForLogin(params[0],params[1]);
				if (entity != null) {
					try {
						// Any exception from the post or from reading the body falls through to
						// the outer catch below, which returns the generic error title.
						HttpResult httpResult = HttpClient2.instance().post("https://api.appbuilder.example/userapi/user/login", entity);

						// Non-2XX replies are parsed as well, because their body can still carry
						// an error object with a localized code.
						if( httpResult.is2XX())
						{
							JSONObject jsonObject = null;
							try {
								// If the body is not valid JSON, a replacement reply with stat
								// "ko" is built instead. It has no "error" key, so getErrorJson
								// returns null and the user sees the generic error title.
								jsonObject = new JSONObject( Utils.getTextFromStream( httpResult.getDownloadStream() ) );
							} catch (Exception e) {
								// just avoid crash here
								try {
									jsonObject = new JSONObject("{\"stat\" : \"ko\"}");
								} catch (Exception e1) {}
							}

							try {
								GBLog.d(TAG, jsonObject.toString());

								// contentEquals compares exactly, so "OK" takes the error branch.
								// A missing "stat" makes getString throw, and the catch below then
								// yields the generic error title.
								if ("ok".contentEquals(jsonObject.getString("stat"))) {
									// Example: {"stat":"ok","user":{...}} refreshes GBAppApiUser
									// and rewrites the disk cache, leaving result null. A reply
									// with stat "ok" but no "user" object throws here and ends as
									// the generic error title.
									refreshUserWithJson(jsonObject.getJSONObject("user"));

								} else {
									// Example:
									// {"stat":"ko","error":{"jsonCode":"c","defaultMessage":"d"}}
									// asks Languages for key c, with d as the fallback text.
									result = createLocalizedErrorMessage(getErrorJson(jsonObject));
								}
							} catch (Exception e) {
								GBLog.e(TAG,"error while parsing json while doInternCreate", e);
								result = getErrorString();
							}
						}
						else
						{
							// On this path a server error body is turned into a message even
							// though the status was not 2XX. Nothing is refreshed.
							GBLog.w(TAG, "Impossible to do login");

							JSONObject jsonObject = null;
							try {
								jsonObject = new JSONObject( Utils.getTextFromStream( httpResult.getDownloadStream() ) );
							} catch (Exception e) {
								// just avoid crash here
								try {
									jsonObject = new JSONObject("{\"stat\" : \"ko\"}");
								} catch (Exception e1) {}
							}

							try {
								GBLog.d(TAG, jsonObject.toString());
								result = createLocalizedErrorMessage(getErrorJson(jsonObject));
							} catch (Exception e) {
								GBLog.e(TAG,"error while parsing json while doInternCreate", e);
								result = getErrorString();
							}
						}
					} catch (Exception e) {
						// Network and stream failures from the post end here.
						GBLog.e(TAG, "Error while doInternCreate ", e);
						result = getErrorString();
					}
				}
				else result = getErrorString();

				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				dialog.dismiss();

				// An absent message means success. On failure the message is toasted first and
				// then the listener is told.
				if( !Utils.isStringValid(result) )
				{
					// The flag is set only here, after the worker thread has already refreshed
					// GBAppApiUser, so isLoggedIn() can also check the stored id.
					putInLoggedInState();
					apiUserListener.onRequestSuccess();
				}
				else
				{
					showMessage(result);
					apiUserListener.onRequestFailed();
				}
			}

		}.execute(login, password);
	}

	/**
	 * Follows the same flow as doInternLogin, but the request body comes from the Twitter person
	 * that TwitterSharer returns and goes to the social login endpoint. A null person skips the
	 * request and reports the generic error title.
	 */
	public void doTwitterLogin( final Context context, final GBApiUserListener apiUserListener) {

		final ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(Languages.getPullToRefreshLoading());
		dialog.setCancelable(false);

		new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
				dialog.show();
			}

			@Override
			protected String doInBackground(Void... params) {
				String result = null;

				// Runs inside doInBackground, so this lookup and everything after it stays off the
				// main thread.
				TwitterSharer.TwitterPerson twitterPerson = TwitterSharer.getInstance().retrieveTwitterPersonForGBUserApi();

				if( twitterPerson != null )
				{
					HttpEntity entity = GBApiUserRequestUtils.getHttpEntityForTwitterLogin(twitterPerson);

					if (entity != null) {
						try {
							// EntityUtils.toString reads the entity to log it before the post. The
							// post therefore depends on the entity being repeatable so that it can
							// be read a second time.
							GBLog.d(TAG, EntityUtils.toString(entity));
							HttpResult httpResult = HttpClient2.instance().post("https://api.appbuilder.example/userapi/user/socialLogin", entity);

							if( httpResult.is2XX())
							{
								JSONObject jsonObject = null;
								try {
									jsonObject = new JSONObject( Utils.getTextFromStream( httpResult.getDownloadStream() ) );
								} catch (Exception e) {
									// just avoid crash here
									try {
										jsonObject = new JSONObject("{\"stat\" : \"ko\"}");
									} catch (Exception e1) {}
								}

								try {
									GBLog.d(TAG, jsonObject.toString());

									// Same reply handling as the password login: an ok reply
									// refreshes and caches the user, and any other stat goes
									// through the localized error path.
									if ("ok".contentEquals(jsonObject.getString("stat"))) {
										refreshUserWithJson(jsonObject.getJSONObject("user"));

									} else {
										result = createLocalizedErrorMessage(getErrorJson(jsonObject));
									}
								} catch (Exception e) {
									GBLog.e(TAG,"error while parsing json while doInternCreate", e);
									result = getErrorString();
								}
							}
							else
							{
								GBLog.w(TAG, "Impossible to do create");

								JSONObject jsonObject = null;
								try {
									jsonObject = new JSONObject( Utils.getTextFromStream( httpResult.getDownloadStream() ) );
								} catch (Exception e) {
									// just avoid crash here
									try {
										jsonObject = new JSONObject("{\"stat\" : \"ko\"}");
									} catch (Exception e1) {}
								}

								try {
									GBLog.d(TAG, jsonObject.toString());
									result = createLocalizedErrorMessage(getErrorJson(jsonObject));
								} catch (Exception e) {
									GBLog.e(TAG,"error while parsing json while doInternCreate", e);
									result = getErrorString();
								}
							}
						} catch (Exception e) {
							GBLog.e(TAG, "Error while doInternCreate ", e);
							result = getErrorString();
						}
					}
					else result = getErrorString();
				}
				else result = getErrorString();

				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				dialog.dismiss();

				if( !Utils.isStringValid(result) )
				{
					// On success the flow ends exactly as a password login does: the logged-in
					// flag is set, then the listener is notified.
					putInLoggedInState();
					apiUserListener.onRequestSuccess();
				}
				else
				{
					showMessage(result);
					apiUserListener.onRequestFailed();
				}
			}

		}.execute();
	}

	/**
	 * Two network steps run on one worker thread. The first is a synchronous Graph API /me request
	 * for the listed profile fields. The second is the social login POST built from that JSON. A
	 * null session, a response without a graph object, a null entity or a failed post each produce
	 * the generic error title. Server error bodies take the localized path.
	 */
	public void doFacebookLogin( final Context context, final GBApiUserListener apiUserListener) {
		final ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(Languages.getPullToRefreshLoading());
		dialog.setCancelable(false);

		new AsyncTask<Void, Void, String>() {

			// Each task gets its own holder, filled by the Graph callback. It has to be a field
			// because the anonymous callback cannot assign a local variable of the enclosing
			// method.
			JSONObject mFacebookJson;

			@Override
			protected void onPreExecute() {
				dialog.show();
			}

			@Override
			protected String doInBackground(Void... params) {
				String result = null;

				Session facebookSession = FacebookSharer.getInstance().retrieveFacebookUserForGBUserApi();

				if( facebookSession != null )
				{
					final Bundle requestParams = new Bundle();

					// A comma-separated Graph field list, including the large picture and the
					// friends edge. The whole returned object is passed as is to
					// getHttpEntityForFacebookLogin.
					requestParams.putString("fields", "picture.type(large)," +
							"id," +
							"name," +
							"link," +
							"gender," +
							"locale," +
							"location,"+
							"birthday," +
							"email," +
							"friends");

					// Graph requests with a null graph object leave the callback without assigning
					// anything.
					Request request = new Request(facebookSession, "/me", requestParams, HttpMethod.GET, new Request.Callback(){

						public void onCompleted(Response response)
						{
							GraphObject obj = response.getGraphObject();
							if (obj!=null)    {
								mFacebookJson = obj.getInnerJSONObject();
							}
						}


					});

					// Blocks the worker thread until the batch completes. The check below relies
					// on the callback having run by the time this call returns.
					Request.executeBatchAndWait(request);

					// A null value here means no graph object arrived. In that case no login
					// request is made.
					if (mFacebookJson != null) {
						HttpEntity entity = GBApiUserRequestUtils.getHttpEntityForFacebookLogin(mFacebookJson);

						if (entity != null) {
							try {
								GBLog.d(TAG, EntityUtils.toString(entity));
								HttpResult httpResult = HttpClient2.instance().post("https://api.appbuilder.example/userapi/user/socialLogin", entity);

								if( httpResult.is2XX())
								{
									JSONObject jsonObject = null;
									try {
										jsonObject = new JSONObject( Utils.getTextFromStream( httpResult.getDownloadStream() ) );
									} catch (Exception e) {
										// just avoid crash here
										try {
											jsonObject = new JSONObject("{\"stat\" : \"ko\"}");
										} catch (Exception e1) {}
									}

									try {
										GBLog.d(TAG, jsonObject.toString());

										// An ok reply refreshes and caches the returned user,
										// exactly as in the other login flows.
										if ("ok".contentEquals(jsonObject.getString("stat"))) {
											refreshUserWithJson(jsonObject.getJSONObject("user"));

										} else {
											result = createLocalizedErrorMessage(getErrorJson(jsonObject));
										}
									} catch (Exception e) {
										GBLog.e(TAG,"error while parsing json while doInternCreate", e);
										result = getErrorString();
									}
								}
								else
								{
									GBLog.w(TAG, "Impossible to do create");

									JSONObject jsonObject = null;
									try {
										jsonObject = new JSONObject( Utils.getTextFromStream( httpResult.getDownloadStream() ) );
									} catch (Exception e) {
										// just avoid crash here
										try {
											jsonObject = new JSONObject("{\"stat\" : \"ko\"}");
										} catch (Exception e1) {}
									}

									try {
										GBLog.d(TAG, jsonObject.toString());
										result = createLocalizedErrorMessage(getErrorJson(jsonObject));
									} catch (Exception e) {
										GBLog.e(TAG,"error while parsing json while doInternCreate", e);
										result = getErrorString();
									}
								}
							} catch (Exception e) {
								GBLog.e(TAG, "Error while doInternCreate ", e);
								result = getErrorString();
							}
						}
						else result = getErrorString();
					}
					else result = getErrorString();
				}
				else result = getErrorString();

				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				dialog.dismiss();

				if( !Utils.isStringValid(result) )
				{
					putInLoggedInState();
					apiUserListener.onRequestSuccess();
				}
				else
				{
					showMessage(result);
					apiUserListener.onRequestFailed();
				}
			}

		}.execute();
	}

	/**
	 * Registers a new account. On stat "ok" the returned user is stored and cached, and
	 * onPostExecute logs the user in at once, as a password login does.
	 */
	public void doInternCreate(final Context context, final String name, final String email, final String password,  final GBApiUserListener apiUserListener) {
		final ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(Languages.getPullToRefreshLoading());
		dialog.setCancelable(false);

		new AsyncTask<String, Void, String>() {

			@Override
			protected void onPreExecute() {
				dialog.show();
			}

			@Override
			protected String doInBackground(String... params) {
				String result = null;

				// execute(email, password, name) fixes the order read back here: params[0] is the
				// email, params[1] the password and params[2] the name, which differs from this
				// method's own parameter order.
				HttpEntity entity = GBApiUserRequestUtils.getHttpEntityForCreate(params[0],params[1],params[2]);
				if (entity != null) {
					try {
						HttpResult httpResult = HttpClient2.instance().post("https://api.appbuilder.example/userapi/user/create", entity);

						if( httpResult.is2XX())
						{
							JSONObject jsonObject = null;
							try {
								jsonObject = new JSONObject( Utils.getTextFromStream( httpResult.getDownloadStream() ) );
							} catch (Exception e) {
								// just avoid crash here
								try {
									jsonObject = new JSONObject("{\"stat\" : \"ko\"}");
								} catch (Exception e1) {}
							}

							try {
								GBLog.d(TAG, jsonObject.toString());

								if ("ok".contentEquals(jsonObject.getString("stat"))) {
									// A successful create refreshes the user from the reply, so no
									// separate login call is needed afterwards.
									refreshUserWithJson(jsonObject.getJSONObject("user"));

								} else {
									result = createLocalizedErrorMessage(getErrorJson(jsonObject));
								}
							} catch (Exception e) {
								GBLog.e(TAG,"error while parsing json while doInternCreate", e);
								result = getErrorString();
							}
						}
						else
						{
							GBLog.w(TAG, "Impossible to do create");

							JSONObject jsonObject = null;
							try {
								jsonObject = new JSONObject( Utils.getTextFromStream( httpResult.getDownloadStream() ) );
							} catch (Exception e) {
								// just avoid crash here
								try {
									jsonObject = new JSONObject("{\"stat\" : \"ko\"}");
								} catch (Exception e1) {}
							}

							try {
								GBLog.d(TAG, jsonObject.toString());
								result = createLocalizedErrorMessage(getErrorJson(jsonObject));
							} catch (Exception e) {
								GBLog.e(TAG,"error while parsing json while doInternCreate", e);
								result = getErrorString();
							}
						}
					} catch (Exception e) {
						GBLog.e(TAG, "Error while doInternCreate ", e);
						result = getErrorString();
					}
				}
				else result = getErrorString();

				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				dialog.dismiss();

				if( !Utils.isStringValid(result) )
				{
					putInLoggedInState();
					apiUserListener.onRequestSuccess();
				}
				else
				{
					showMessage(result);
					apiUserListener.onRequestFailed();
				}
			}

		}.execute(email, password,name);
	}

	/**
	 * Does nothing, and calls no listener, unless isLoggedIn() is true. The profile fields are
	 * sent first and the photo second, both in the same background step. The photo step runs only
	 * when the first step succeeded and photoPath is valid.
	 */
	public void doUpdateUserAndUpdatePhoto(final Context context, final String displayName, final String description, final String location, final JsonNode infosFields, final JsonNode socialAccounts, final String photoPath, final GBApiUserListener apiUserListener) {
		if( isLoggedIn() )
		{
			final ProgressDialog dialog = new ProgressDialog(context);
			dialog.setMessage(Languages.getPullToRefreshLoading());
			dialog.setCancelable(false);

			new AsyncTask<String, Void, String>() {

				@Override
				protected void onPreExecute() {
					dialog.show();
				}

				@Override
				protected String doInBackground(String... params) {
					String result = null;

					// params[0..2] are the display name, description and location in execute()
					// order. The user id is read on the worker thread. The last argument is true
					// when the stored user has no location yet.
					HttpEntity entity = GBApiUserRequestUtils.getHttpEntityForUpdateuser(GBAppApiUser.instance().getGBUserId(), params[0], params[1], params[2], infosFields, socialAccounts, GBAppApiUser.instance().getLocation() == null);
					if (entity != null) {
						try {
							GBLog.d(TAG, EntityUtils.toString(entity));
							HttpResult httpResult = HttpClient2.instance().post("https://api.appbuilder.example/userapi/user/updateUser", entity);

							if( httpResult.is2XX())
							{
								JSONObject jsonObject = null;
								try {
									jsonObject = new JSONObject( Utils.getTextFromStream( httpResult.getDownloadStream() ) );
								} catch (Exception e) {
									// just avoid crash here
									try {
										jsonObject = new JSONObject("{\"stat\" : \"ko\"}");
									} catch (Exception e1) {}
								}

								try {
									GBLog.d(TAG, jsonObject.toString());

									if ("ok".contentEquals(jsonObject.getString("stat"))) {
										refreshUserWithJson(jsonObject.getJSONObject("user"));

									} else {
										result = createLocalizedErrorMessage(getErrorJson(jsonObject));
									}
								} catch (Exception e) {
									GBLog.e(TAG,"error while parsing json while doUpdateUser", e);
									result = getErrorString();
								}
							}
							else
							{
								GBLog.w(TAG, "Impossible to do create");

								JSONObject jsonObject = null;
								try {
									jsonObject = new JSONObject( Utils.getTextFromStream( httpResult.getDownloadStream() ) );
								} catch (Exception e) {
									// just avoid crash here
									try {
										jsonObject = new JSONObject("{\"stat\" : \"ko\"}");
									} catch (Exception e1) {}
								}

								try {
									GBLog.d(TAG, jsonObject.toString());
									result = createLocalizedErrorMessage(getErrorJson(jsonObject));
								} catch (Exception e) {
									GBLog.e(TAG,"error while parsing json while doInternCreate", e);
									result = getErrorString();
								}
							}
						} catch (Exception e) {
							GBLog.e(TAG, "Error while doInternCreate ", e);
							result = getErrorString();
						}
					}
					else result = getErrorString();

					// now send our picture if needed
					if( Utils.isStringValid(result) == false && Utils.isStringValid(params[3]) == true )
					{
						// A null result at this point means the profile update succeeded. A failed
						// upload overwrites result with an error, so the listener gets
						// onRequestFailed even though the profile part was already refreshed and
						// cached.
						entity = GBApiUserRequestUtils.getHttpEntityForUpdatephoto(GBAppApiUser.instance().getGBUserId(), params[3]);
						if (entity != null) {
							try {
								GBLog.d(TAG, EntityUtils.toString(entity));
								// Uses the extended-timeout post, unlike every other request in
								// this class.
								HttpResult httpResult = HttpClient2.instance().postWithExtendedTimeout("https://api.appbuilder.example/userapi/user/updatePhoto", entity, 10000);

								if( httpResult.is2XX())
								{
									JSONObject jsonObject = null;
									try {
										jsonObject = new JSONObject( Utils.getTextFromStream( httpResult.getDownloadStream() ) );
									} catch (Exception e) {
										// just avoid crash here
										try {
											jsonObject = new JSONObject("{\"stat\" : \"ko\"}");
										} catch (Exception e1) {}
									}

									try {
										GBLog.d(TAG, jsonObject.toString());

										if ("ok".contentEquals(jsonObject.getString("stat"))) {
											// A missing "url" is not treated as an error; the
											// stored picture URL is left as it was.
											if( jsonObject.has("url") )
											{
												GBAppApiUser.instance().setProfilePictureUrl(jsonObject.getString("url"));
											}
										} else {
											result = createLocalizedErrorMessage(getErrorJson(jsonObject));
										}
									} catch (Exception e) {
										GBLog.e(TAG,"error while parsing json while updating photo", e);
										result = getErrorString();
									}
								}
								else
								{
									GBLog.w(TAG, "Impossible to do update photo");

									JSONObject jsonObject = null;
									try {
										jsonObject = new JSONObject( Utils.getTextFromStream( httpResult.getDownloadStream() ) );
									} catch (Exception e) {
										// just avoid crash here
										try {
											jsonObject = new JSONObject("{\"stat\" : \"ko\"}");
										} catch (Exception e1) {}
									}

									try {
										GBLog.d(TAG, jsonObject.toString());
										result = createLocalizedErrorMessage(getErrorJson(jsonObject));
									} catch (Exception e) {
										GBLog.e(TAG,"error while parsing json while doInternCreate", e);
										result = getErrorString();
									}
								}
							} catch (Exception e) {
								GBLog.e(TAG, "error while parsing json while updating photo", e);
								result = getErrorString();
							}
						}
						else result = getErrorString();
					}

					return result;
				}

				@Override
				protected void onPostExecute(String result) {
					dialog.dismiss();

					// No state flag changes here, since the logged-in state is already required on
					// entry.
					if( !Utils.isStringValid(result) )
					{
						apiUserListener.onRequestSuccess();
					}
					else
					{
						showMessage(result);
						apiUserListener.onRequestFailed();
					}
				}

			}.execute(displayName, description, location, photoPath);
		}
	}

	/**
	 * Changes the login name of the signed-in user and is skipped entirely when isLoggedIn() is
	 * false. On stat "ok" the returned user replaces the cached one, so the next restore sees the
	 * new login.
	 */
	public void doUpdateLogin(final Context context, final String newLogin, final GBApiUserListener apiUserListener) {
		if( isLoggedIn() )
		{
			final ProgressDialog dialog = new ProgressDialog(context);
			dialog.setMessage(Languages.getPullToRefreshLoading());
			dialog.setCancelable(false);

			new AsyncTask<String, Void, String>() {

				@Override
				protected void onPreExecute() {
					dialog.show();
				}

				@Override
				protected String doInBackground(String... params) {
					String result = null;

					// The current user id comes from GBAppApiUser and the new login from
					// params[0].
					HttpEntity entity = GBApiUserRequestUtils.getHttpEntityForUpdatelogin(GBAppApiUser.instance().getGBUserId(), params[0]);
					if (entity != null) {
						try {
							GBLog.d(TAG, EntityUtils.toString(entity));
							HttpResult httpResult = HttpClient2.instance().post("https://api.appbuilder.example/userapi/user/updateLogin", entity);

							if( httpResult.is2XX())
							{
								JSONObject jsonObject = null;
								try {
									jsonObject = new JSONObject( Utils.getTextFromStream( httpResult.getDownloadStream() ) );
								} catch (Exception e) {
									// just avoid crash here
									try {
										jsonObject = new JSONObject("{\"stat\" : \"ko\"}");
									} catch (Exception e1) {}
								}

								try {
									GBLog.d(TAG, jsonObject.toString());

									if ("ok".contentEquals(jsonObject.getString("stat"))) {
										// The server's copy of the user, with the new login, is
										// written to disk here.
										refreshUserWithJson(jsonObject.getJSONObject("user"));

									} else {
										result = createLocalizedErrorMessage(getErrorJson(jsonObject));
									}
								} catch (Exception e) {
									GBLog.e(TAG,"error while parsing json while doLogout", e);
									result = getErrorString();
								}
							}
							else
							{
								GBLog.w(TAG, "Impossible to do logout");

								JSONObject jsonObject = null;
								try {
									jsonObject = new JSONObject( Utils.getTextFromStream( httpResult.getDownloadStream() ) );
								} catch (Exception e) {
									// just avoid crash here
									try {
										jsonObject = new JSONObject("{\"stat\" : \"ko\"}");
									} catch (Exception e1) {}
								}

								try {
									GBLog.d(TAG, jsonObject.toString());
									result = createLocalizedErrorMessage(getErrorJson(jsonObject));
								} catch (Exception e) {
									GBLog.e(TAG,"error while parsing json while doInternCreate", e);
									result = getErrorString();
								}
							}
						} catch (Exception e) {
							GBLog.e(TAG, "Error while doLogout ", e);
							result = getErrorString();
						}
					}
					else result = getErrorString();

					return result;
				}

				@Override
				protected void onPostExecute(String result) {
					dialog.dismiss();

					if( !Utils.isStringValid(result) )
					{
						apiUserListener.onRequestSuccess();
					}
					else
					{
						showMessage(result);
						apiUserListener.onRequestFailed();
					}
				}

			}.execute(newLogin);
		}
	}

	/**
	 * Changes the password of the signed-in user and is skipped when isLoggedIn() is false. On
	 * stat "ok" the returned user is refreshed and cached. A wrong old password surfaces only as
	 * the server's localized error.
	 */
	public void doUpdatePassword(final Context context, final String oldPassword, final String newPassword, final GBApiUserListener apiUserListener) {
		if( isLoggedIn() )
		{
			final ProgressDialog dialog = new ProgressDialog(context);
			dialog.setMessage(Languages.getPullToRefreshLoading());
			dialog.setCancelable(false);

			new AsyncTask<String, Void, String>() {

				@Override
				protected void onPreExecute() {
					dialog.show();
				}

				@Override
				protected String doInBackground(String... params) {
					String result = null;

					// params[0] is the old password and params[1] the new one, in execute() order.
					// The stored user's hasPassword() value is passed along with them.
					HttpEntity entity = GBApiUserRequestUtils.getHttpEntityForUpdatepassword(GBAppApiUser.instance().getGBUserId(), params[0], params[1], GBAppApiUser.instance().hasPassword());
					if (entity != null) {
						try {
							HttpResult httpResult = HttpClient2.instance().post("https://api.appbuilder.example/userapi/user/updatePassword", entity);

							if( httpResult.is2XX())
							{
								JSONObject jsonObject = null;
								try {
									jsonObject = new JSONObject( Utils.getTextFromStream( httpResult.getDownloadStream() ) );
								} catch (Exception e) {
									// just avoid crash here
									try {
										jsonObject = new JSONObject("{\"stat\" : \"ko\"}");
									} catch (Exception e1) {}
								}

								try {
									GBLog.d(TAG, jsonObject.toString());

									if ("ok".contentEquals(jsonObject.getString("stat"))) {
										// Success leaves the login flags untouched and only
										// refreshes the stored user.
										refreshUserWithJson(jsonObject.getJSONObject("user"));

									} else {
										result = createLocalizedErrorMessage(getErrorJson(jsonObject));
									}
								} catch (Exception e) {
									GBLog.e(TAG,"error while parsing json while doLogout", e);
									result = getErrorString();
								}
							}
							else
							{
								GBLog.w(TAG, "Impossible to do logout");

								JSONObject jsonObject = null;
								try {
									jsonObject = new JSONObject( Utils.getTextFromStream( httpResult.getDownloadStream() ) );
								} catch (Exception e) {
									// just avoid crash here
									try {
										jsonObject = new JSONObject("{\"stat\" : \"ko\"}");
									} catch (Exception e1) {}
								}

								try {
									GBLog.d(TAG, jsonObject.toString());
									result = createLocalizedErrorMessage(getErrorJson(jsonObject));
								} catch (Exception e) {
									GBLog.e(TAG,"error while parsing json while doInternCreate", e);
									result = getErrorString();
								}
							}
						} catch (Exception e) {
							GBLog.e(TAG, "Error while doLogout ", e);
							result = getErrorString();
						}
					}
					else result = getErrorString();

					return result;
				}

				@Override
				protected void onPostExecute(String result) {
					dialog.dismiss();

					if( !Utils.isStringValid(result) )
					{
						apiUserListener.onRequestSuccess();
					}
					else
					{
						showMessage(result);
						apiUserListener.onRequestFailed();
					}
				}

			}.execute(oldPassword, newPassword);
		}
	}

	/**
	 * Clears the local logged-in state and the cache right after starting the request rather than
	 * after the reply, so the app ends up logged out even when the server call fails. The user id
	 * is taken as the execute() argument before that clearing happens.
	 */
	public void doLogout(final Context context, final GBApiUserListener apiUserListener) {
		if( isLoggedIn() )
		{
			final ProgressDialog dialog = new ProgressDialog(context);
			dialog.setMessage(Languages.getPullToRefreshLoading());
			dialog.setCancelable(false);

			new AsyncTask<String, Void, String>() {

				@Override
				protected void onPreExecute() {
					dialog.show();
				}

				@Override
				protected String doInBackground(String... params) {
					String result = null;

					// params[0] is the user id as it was when execute() was called.
					HttpEntity entity = GBApiUserRequestUtils.getHttpEntityForLogout(params[0]);
					if (entity != null) {
						try {
							GBLog.d(TAG, EntityUtils.toString(entity));
							HttpResult httpResult = HttpClient2.instance().post("https://api.appbuilder.example/userapi/user/logout", entity);

							if( httpResult.is2XX())
							{
								JSONObject jsonObject = null;
								try {
									jsonObject = new JSONObject( Utils.getTextFromStream( httpResult.getDownloadStream() ) );
								} catch (Exception e) {
									// just avoid crash here
									try {
										jsonObject = new JSONObject("{\"stat\" : \"ko\"}");
									} catch (Exception e1) {}
								}

								try {
									GBLog.d(TAG, jsonObject.toString());

									if ("ok".contentEquals(jsonObject.getString("stat"))) {
										// resetUser runs only on an ok reply. The flag and cache
										// calls repeat what the caller already did right after
										// execute().
										GBAppApiUser.instance().resetUser();
										putInLogoutState();
										removeUserFromCache();
									} else {
										result = createLocalizedErrorMessage(getErrorJson(jsonObject));
									}
								} catch (Exception e) {
									GBLog.e(TAG,"error while parsing json while doLogout", e);
									result = getErrorString();
								}
							}
							else
							{
								GBLog.w(TAG, "Impossible to do logout");

								JSONObject jsonObject = null;
								try {
									jsonObject = new JSONObject( Utils.getTextFromStream( httpResult.getDownloadStream() ) );
								} catch (Exception e) {
									// just avoid crash here
									try {
										jsonObject = new JSONObject("{\"stat\" : \"ko\"}");
									} catch (Exception e1) {}
								}

								try {
									GBLog.d(TAG, jsonObject.toString());
									result = createLocalizedErrorMessage(getErrorJson(jsonObject));
								} catch (Exception e) {
									GBLog.e(TAG,"error while parsing json while doInternCreate", e);
									result = getErrorString();
								}
							}
						} catch (Exception e) {
							GBLog.e(TAG, "Error while doLogout ", e);
							result = getErrorString();
						}
					}
					else result = getErrorString();

					return result;
				}

				@Override
				protected void onPostExecute(String result) {
					dialog.dismiss();

					if( !Utils.isStringValid(result) )
					{
						// By this point the caller has already cleared the local state, whatever
						// the outcome.
						apiUserListener.onRequestSuccess();
					}
					else
					{
						showMessage(result);
						apiUserListener.onRequestFailed();
					}
				}

			}.execute(GBAppApiUser.instance().getGBUserId());

			// dont wait for answer
			putInLogoutState();
			// Runs on the calling thread right after execute(), so isLoggedIn() is false before
			// any reply arrives. With the flag cleared, a second doLogout call does nothing.
			// GBAppApiUser keeps its data until the server answers ok.
			removeUserFromCache();
		}
	}

	/**
	 * Deletes the signed-in account. Unlike doLogout, local state is cleared only on success. On
	 * an ok reply the worker thread resets GBAppApiUser and the flags, and onPostExecute then
	 * clears the flags again and removes the cache entry. On failure the user stays logged in and
	 * cached.
	 */
	public void doDelete(final Context context, final GBApiUserListener apiUserListener) {
		if( isLoggedIn() )
		{
			final ProgressDialog dialog = new ProgressDialog(context);
			dialog.setMessage(Languages.getPullToRefreshLoading());
			dialog.setCancelable(false);

			new AsyncTask<String, Void, String>() {

				@Override
				protected void onPreExecute() {
					dialog.show();
				}

				@Override
				protected String doInBackground(String... params) {
					String result = null;

					// Sends the user id captured by execute() before the task started.
					HttpEntity entity = GBApiUserRequestUtils.getHttpEntityForDelete(params[0]);
					if (entity != null) {
						try {
							GBLog.d(TAG, EntityUtils.toString(entity));
							HttpResult httpResult = HttpClient2.instance().post("https://api.appbuilder.example/userapi/user/deleteUser", entity);

							if( httpResult.is2XX())
							{
								JSONObject jsonObject = null;
								try {
									jsonObject = new JSONObject( Utils.getTextFromStream( httpResult.getDownloadStream() ) );
								} catch (Exception e) {
									// just avoid crash here
									try {
										jsonObject = new JSONObject("{\"stat\" : \"ko\"}");
									} catch (Exception e1) {}
								}

								try {
									GBLog.d(TAG, jsonObject.toString());

									if ("ok".contentEquals(jsonObject.getString("stat"))) {
										// Runs on the worker thread. The cached copy is removed
										// only later, in onPostExecute.
										GBAppApiUser.instance().resetUser();
										putInLogoutState();
									} else {
										result = createLocalizedErrorMessage(getErrorJson(jsonObject));
									}
								} catch (Exception e) {
									GBLog.e(TAG,"error while parsing json while doDelete", e);
									result = getErrorString();
								}
							}
							else
							{
								GBLog.w(TAG, "Impossible to do delete");

								JSONObject jsonObject = null;
								try {
									jsonObject = new JSONObject( Utils.getTextFromStream( httpResult.getDownloadStream() ) );
								} catch (Exception e) {
									// just avoid crash here
									try {
										jsonObject = new JSONObject("{\"stat\" : \"ko\"}");
									} catch (Exception e1) {}
								}

								try {
									GBLog.d(TAG, jsonObject.toString());
									result = createLocalizedErrorMessage(getErrorJson(jsonObject));
								} catch (Exception e) {
									GBLog.e(TAG,"error while parsing json while doInternCreate", e);
									result = getErrorString();
								}
							}
						} catch (Exception e) {
							GBLog.e(TAG, "Error while doDelete ", e);
							result = getErrorString();
						}
					}
					else result = getErrorString();

					return result;
				}

				@Override
				protected void onPostExecute(String result) {
					dialog.dismiss();

					if( !Utils.isStringValid(result) )
					{
						// Repeats the logout transition on the main thread and drops the cached
						// user, so the next start does not restore the deleted account.
						putInLogoutState();
						removeUserFromCache();

						apiUserListener.onRequestSuccess();
					}
					else
					{
						showMessage(result);
						apiUserListener.onRequestFailed();
					}
				}

			}.execute(GBAppApiUser.instance().getGBUserId());
		}
	}

	/**
	 * Asks the server to start password recovery for the given login. It needs no logged-in user
	 * and takes no listener. The only outcome is a toast: the fixed sent-by-email text on success,
	 * otherwise the error message.
	 */
	public void doForgotPassword(final Context context, final String login) {
		final ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(Languages.getPullToRefreshLoading());
		dialog.setCancelable(false);

		new AsyncTask<String, Void, String>() {

			@Override
			protected void onPreExecute() {
				dialog.show();
			}

			@Override
			protected String doInBackground(String... params) {
				String result = null;

				// params[0] is the login exactly as typed; it is not checked before the entity is
				// built.
				HttpEntity entity = GBApiUserRequestUtils.getHttpEntityForForgotpassword(params[0]);
				if (entity != null) {
					try {
						GBLog.d(TAG, EntityUtils.toString(entity));
						HttpResult httpResult = HttpClient2.instance().post("https://api.appbuilder.example/userapi/user/forgot", entity);

						if( httpResult.is2XX())
						{
							JSONObject jsonObject = null;
							try {
								jsonObject = new JSONObject( Utils.getTextFromStream( httpResult.getDownloadStream() ) );
							} catch (Exception e) {
								// just avoid crash here
								try {
									jsonObject = new JSONObject("{\"stat\" : \"ko\"}");
								} catch (Exception e1) {}
							}

							try {
								GBLog.d(TAG, jsonObject.toString());

								if ("ok".contentEquals(jsonObject.getString("stat"))) {
									// the user will know that his forgotten password will be sent by email
								} else {
									result = createLocalizedErrorMessage(getErrorJson(jsonObject));
								}
							} catch (Exception e) {
								GBLog.e(TAG,"error while parsing json while doInternCreate", e);
								result = getErrorString();
							}
						}
						else
						{
							GBLog.w(TAG, "Impossible to do forgot");

							JSONObject jsonObject = null;
							try {
								jsonObject = new JSONObject( Utils.getTextFromStream( httpResult.getDownloadStream() ) );
							} catch (Exception e) {
								// just avoid crash here
								try {
									jsonObject = new JSONObject("{\"stat\" : \"ko\"}");
								} catch (Exception e1) {}
							}

							try {
								GBLog.d(TAG, jsonObject.toString());
								result = createLocalizedErrorMessage(getErrorJson(jsonObject));
							} catch (Exception e) {
								GBLog.e(TAG,"error while parsing json while doInternCreate", e);
								result = getErrorString();
							}
						}
					} catch (Exception e) {
						GBLog.e(TAG, "Error while doInternCreate ", e);
						result = getErrorString();
					}
				}
				else result = getErrorString();

				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				dialog.dismiss();

				if( !Utils.isStringValid(result) )
				{
					// Shown only when the reply had stat "ok". Every other case toasts the error
					// text instead.
					showMessage(Languages.getEmailWithPasswordWillBeSent());
				}
				else
				{
					showMessage(result);
				}
			}

		}.execute(login);
	}

	/**
	 * Updates GBAppApiUser from the given user object, then writes the whole singleton to disk.
	 * Inside this class it is called from doInBackground, so the cache write happens on a worker
	 * thread. The logged-in flag is not touched here.
	 */
	public void refreshUserWithJson(JSONObject jsonObject) {
		GBAppApiUser.instance().refreshUserFromJson(jsonObject);

		saveUserInCache();
	}

	/**
	 * Example: jsonCode "c" with an empty defaultMessage asks Languages for key c with the generic
	 * error title as the fallback. A non-empty defaultMessage becomes the fallback instead.
	 */
	private String getLocalizedMessage(String jsonCode, String defaultMessage) {
		return Languages.getLanguageByKey(jsonCode, Utils.isStringValid(defaultMessage) ? defaultMessage : getErrorString());
	}

	/**
	 * A null input, which getErrorJson returns when the reply has no error object, maps straight
	 * to the generic error title. Otherwise hiddenMessage is only logged and never shown, and
	 * optString supplies an empty string for an absent jsonCode or defaultMessage.
	 */
	private String createLocalizedErrorMessage(JSONObject jsonObject) {
		String resultMessage = null;

		if( jsonObject != null )
		{
			GBLog.e(TAG, "hidden message: " + jsonObject.optString("hiddenMessage", "no hidden mmessage"));
			resultMessage = getLocalizedMessage(jsonObject.optString("jsonCode"), jsonObject.optString("defaultMessage"));
		}
		else
		{
			resultMessage = getErrorString();
		}

		return resultMessage;
	}

	/**
	 * The generic error text, used for every failure without a usable error object.
	 * getLocalizedMessage also uses it as the last fallback.
	 */
	private String getErrorString() {
		return Languages.getErrorTitle();
	}

	/**
	 * Returns the nested "error" object, or null when that key is absent or its value is not a
	 * JSON object. The JSONException in the second case is logged.
	 */
	private JSONObject getErrorJson(JSONObject jsonObject) {

		JSONObject jsonError = null;
		try {
			if (jsonObject.has("error") == true) {
				jsonError = jsonObject.getJSONObject("error");
			}
		} catch (JSONException e) {
			GBLog.e(TAG, e.getMessage(), e);
		}

		return jsonError;
	}

	/**
	 * Uses the application context rather than the caller's, so the message does not depend on the
	 * context passed to the request methods.
	 */
	private void showMessage(String text) {
		Toast.makeText(GBApplication.getAppContext(), text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Prompts for an email in a non-cancelable dialog with a single-line text field. OK passes the
	 * raw text, with no check, to doForgotPassword using the same context. Cancel only dismisses
	 * the dialog.
	 */
	public void showAndManageForgotPasswordDialog(final Context c)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(c);

		alert.setMessage(Languages.getPleaseEnterEmail());
		alert.setCancelable(false);

		// Set an EditText view to get user input
		final EditText input = new EditText(c);
		input.setMaxLines(1);		// limit to one line.
		alert.setView(input);

		alert.setPositiveButton(Languages.getOk(), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				// lets do the webservice call
				GBApiUserManager.instance().doForgotPassword(c, input.getText().toString());
			}
		});

		alert.setNegativeButton(Languages.getCancel(), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		AlertDialog dialog = alert.create();
		dialog.show();
	}

	/**
	 * Setting it to true makes showLoginView() false while logged out. putInLoggedInState and
	 * putInLogoutState both reset it to false.
	 */
	public void setHasSkipped(boolean skipped) {
		mHasSkipped = skipped;
	}

}
