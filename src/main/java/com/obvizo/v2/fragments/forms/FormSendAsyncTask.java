/*
 * Submits a form to the server in the background, then uploads each attached file against the
 * response id the server returns, with a non-cancelable progress dialog shown meanwhile. The
 * constructor prepares the dialog, onPreExecute shows it, and doInBackground posts the url-encoded
 * form data from params[0] to submitForm. It then posts one multipart request per file to
 * submitItemForm, and no file is sent after the first one fails. Upload progress flows from the
 * multipart entity's listener through publishProgress to the dialog, and onPostExecute dismisses
 * the dialog and reports the overall result to the listener if it is still reachable.
 */
package com.obvizo.v2.fragments.forms;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.utils.CustomMultiPartEntity;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.utils.network.HttpClient2;
import com.obvizo.v2.utils.network.HttpResult;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AsyncTask used to send the form and eventually its files
 * 
 */
public class FormSendAsyncTask extends AsyncTask<String, Integer, Boolean> {

	private static final String TAG = FormSendAsyncTask.class.getSimpleName();

	private ProgressDialog mProgressDialog;

	/**
	 * Copy of the field id to local file path map; each entry becomes one submitItemForm upload.
	 */
	private Map<String, String> mFilesToSend;
	private String mSectionId;

	/**
	 * The listener is held weakly; if it has been collected by the time onPostExecute runs, the
	 * result is not delivered.
	 */
	private WeakReference<OnSendFormListener> mOnSendFormListenerRef;
	/**
	 * Content length of the most recently built multipart entity, used as the denominator of the
	 * progress percentage. It is static, so it is shared by every instance of this task, and it is
	 * set before the upload that reads it starts.
	 */
	private static long mTotalSize;

	@SuppressLint("NewApi")
	public FormSendAsyncTask(Context ctx, String sectionId, Map<String, String> filesTosend, OnSendFormListener pListener) {
		mProgressDialog = new ProgressDialog(ctx);
		mFilesToSend = new HashMap<String, String>(filesTosend);
		mOnSendFormListenerRef = new WeakReference<OnSendFormListener>(pListener);
		mSectionId = sectionId;

		mProgressDialog.setMessage(Languages.getPullToRefreshLoading());
		mProgressDialog.setCancelable(false);
		
		// A horizontal bar is set up only when files will be uploaded, since only file uploads
		// publish progress.
		if (mFilesToSend.size() > 0) {
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setProgressDrawable(ctx.getResources().getDrawable(R.drawable.splash_progress));
			if (Utils.hasHoneycomb_API11()) {
				mProgressDialog.setProgressNumberFormat(null);
			}
		}
	}

	@Override
	protected void onPreExecute() {
		mProgressDialog.show();
	}

	@Override
	protected Boolean doInBackground(String... params) {

		Boolean returnedValue;
		// Retrieval of the Entity which contains the POST parameters.
		HttpEntity entitySendForm = getSendFormEntity(params[0]);
		if (entitySendForm == null) {
			// Failed to build the form entity, something went wrong
			returnedValue = false;
		} else {
            final HttpClient2 client = HttpClient2.instance();
            HttpResult result = client.post(GBApplication.getAppBaseUrl() + "/apiv3/submitForm/" + mSectionId + "/", entitySendForm);
			// A non-2xx status fails the task without reading the body.
			if (!result.is2XX()) {
				// Fail to POST the reqquest to the given URL.
				GBLog.w(TAG, "Impossible to submit POST request");
				returnedValue = false;
			} else {
				JSONObject responseFromServer=null;
                try {
                    // A body that is not valid JSON leaves responseFromServer null, which counts
                    // as failure.
                    responseFromServer = new JSONObject(Utils.getTextFromStream(
                            result.getDownloadStream()));
                } catch (JSONException e) {
                    GBLog.e(TAG, "error while parsing response", e);
                }
				if (responseFromServer == null) {
					returnedValue = false;
				} else {
					GBLog.d(TAG, "response received = " + responseFromServer.toString());
					String status = responseFromServer.optString("stat");
					// Only the exact stat "error" fails; any other value, including a missing key
					// for which optString returns an empty string, counts as success.
					if ("error".contentEquals(status)) {
						returnedValue = false;
					} else {
						if ("pending".contentEquals(status)) {
							// TODO confirmation et/ou retrait du formulaire a gerer !
						}
						// The submission id that links every uploaded file to this form; it is an
						// empty string if the key is absent.
						String idResponse = responseFromServer.optString("id_reponse");
						GBLog.i(TAG, "id response = " + idResponse);

						// With an empty file map the result is true; with three files where the
						// second fails, the third is skipped and the result is false.
						boolean okToSendAllItems = true;
						for (Map.Entry<String, String> currentItemToSend : mFilesToSend.entrySet()) {
							if (okToSendAllItems) {
								okToSendAllItems = okToSendAllItems && doSubmitItemForm(idResponse, currentItemToSend.getKey(), currentItemToSend.getValue());
							}
						}
						returnedValue = okToSendAllItems;
					}
				}
			}
		}
		return returnedValue;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		mProgressDialog.dismiss();
		// The listener receives the same Boolean that doInBackground returned.
		if (mOnSendFormListenerRef.get() != null) {
			mOnSendFormListenerRef.get().onSendFormFinished(result);
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// values[0] is the percentage computed in the multipart entity's transferred callback.
		mProgressDialog.setProgress(values[0]);
	}

	// Method to retrieve the Entity to be sent.
	private HttpEntity getSendFormEntity(String datas) {
		HttpEntity entity = null;
		// Parameters to be sent via POST.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		// Form data parameter.
		nameValuePairs.add(new BasicNameValuePair("datas", datas));
		// Platform parameter.
		nameValuePairs.add(new BasicNameValuePair("platform", "android"));
		// Version code parameter.
		try {
			// Any failure to read the versionCode only omits the version parameter and does not
			// stop the request.
			nameValuePairs.add(new BasicNameValuePair("version", "" + GBApplication.getAppContext().getPackageManager().getPackageInfo(GBApplication.getAppContext().getPackageName(), 0).versionCode));
		} catch (Exception e) {
			GBLog.e(TAG, "version code impossible to get", e);
		}

		if (GBApplication.isSandboxApp()) {
			// If it's a sandboxapp, we send this parameter.
			nameValuePairs.add(new BasicNameValuePair("local", "1"));
		}

		// The UDID comes from the stats preferences file whose name carries the sandbox prefix;
		// the udid parameter is omitted if none was stored.
		SharedPreferences sharedPreferences = GBApplication.getAppContext().getSharedPreferences(GBApplication.getSandboxDirPrefix() + CommonConstants.STAT_SHARED_PREFERENCES,
				Context.MODE_PRIVATE);
		String udid = sharedPreferences.getString("UDID", null);
		if (udid != null) {
			nameValuePairs.add(new BasicNameValuePair("udid", udid));
		}

		try {
			// If the entity cannot be built, null is returned, which doInBackground treats as
			// failure.
			entity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			GBLog.e(TAG, "Impossible to create entity", e);
		}
		return entity;
	}

	private boolean doSubmitItemForm(String response_id, String id_field, String newFileUrl) {
		boolean sent = false;
		HttpEntity entity = getSubmitFormItemEntity(response_id, id_field, newFileUrl);

		if (entity != null) {
            final HttpClient2 client = HttpClient2.instance();
            
            HttpResult result;
			try {
				// File uploads use a 90,000 ms timeout instead of the client's normal one.
				result = client.postWithExtendedTimeout(GBApplication.getAppBaseUrl() + "/apiv3/submitItemForm/" + mSectionId + "/", entity, 90 * 1000);
				if (!result.is2XX()) {
					// Fail to POST the reqquest to the given URL.
					GBLog.w(TAG, "Impossible to submit POST request");
				} else {
					BufferedReader r = new BufferedReader(new InputStreamReader(result.getDownloadStream()));

					// Only the first line of the response body is read and then parsed as JSON.
					String paragraphId = r.readLine();
					r.close();
					GBLog.d(TAG, "String paragraph_id received : " + paragraphId);
					// Any exception during the post or the read leaves sent false, so the
					// remaining files are skipped.
					sent = getResponseStatusBoolean(paragraphId);
				}
			} catch (Exception e) {
				GBLog.e(TAG, "Eror while doing VideoUpload ", e);
			}
		}
		return sent;
	}

	private static boolean getResponseStatusBoolean(String response) {
		boolean success = false;
		if (response != null) {
			try {
				// Applies the same rule as the form response: only "error" fails, while a null or
				// unparseable line also counts as failure.
				success = !new JSONObject(response).optString("stat").contentEquals("error");
			} catch (JSONException e) {
				success = false;
			}
		}
		return success ;
	}

	private HttpEntity getSubmitFormItemEntity(String response_id, String id_field, String newFileUrl) {
		HttpEntity entity = null;
		// Parameters to be sent via POST.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		// Platform parameter.
		nameValuePairs.add(new BasicNameValuePair("platform", "android"));
		// Version code parameter.
		try {
			nameValuePairs.add(new BasicNameValuePair("version", "" + GBApplication.getAppContext().getPackageManager().getPackageInfo(GBApplication.getAppContext().getPackageName(), 0).versionCode));
		} catch (Exception e) {
			GBLog.e(TAG, "version code impossible to get", e);
		}

		if (GBApplication.isSandboxApp()) {
			// If it's a sandboxapp, we send this parameter.
			nameValuePairs.add(new BasicNameValuePair("local", "1"));
		}
		nameValuePairs.add(new BasicNameValuePair("id_field", id_field));
		nameValuePairs.add(new BasicNameValuePair("id_reponse", response_id));
		// The value is a local path; the loop below turns this entry into a FileBody and every
		// other entry into a StringBody.
		nameValuePairs.add(new BasicNameValuePair("file", newFileUrl));
		try {
			CustomMultiPartEntity mpEntity = new CustomMultiPartEntity(HttpMultipartMode.BROWSER_COMPATIBLE,

			new CustomMultiPartEntity.ProgressSubmitListener() {

				@Override
				public void transferred(long num) {
					// For example, with 512 of 2048 bytes transferred, 512 / 2048 * 100 gives 25.
					publishProgress((int) ((num / (float) mTotalSize) * 100));
				}
			});

			for (int index = 0; index < nameValuePairs.size(); index++) {
				if (nameValuePairs.get(index).getName().equalsIgnoreCase("file")) {
					mpEntity.addPart(nameValuePairs.get(index).getName(), new FileBody(new File(nameValuePairs.get(index).getValue())));
				} else {
					mpEntity.addPart(nameValuePairs.get(index).getName(), new StringBody(nameValuePairs.get(index).getValue()));
				}

			}
			entity = mpEntity;
			// The length is taken after all parts have been added, so it covers the file and every
			// text field.
			mTotalSize = mpEntity.getContentLength();
		} catch (Exception e) {
			GBLog.e(TAG, "Error while creating entity", e);
		}
		return entity;
	}

	/**
	 * Receives true only when the form and every file upload were accepted.
	 */
	public interface OnSendFormListener {
		public void onSendFormFinished(boolean status);
	}
}
