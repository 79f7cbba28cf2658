/*
 * Runs Pocket's two-step OAuth login and stores the result in the shared PocketSharer. On
 * creation, a background task posts the consumer key and redirect URI to get a request token. It
 * saves that token in the sharer and opens the browser at the authorize page with request code
 * 102. When the user comes back, onActivityResult starts a second task that swaps the consumer key
 * and stored request token for an access token. A progress dialog covers the screen while the
 * activity is visible.
 */
package com.obvizo.v2.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.sharing.PocketSharer;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.network.HttpClient2;
import com.obvizo.v2.utils.network.HttpResult;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class LoginPocketActivity extends Activity {
	private final String TAG = LoginPocketActivity.class.getSimpleName();
	
	private PocketSharer mPocketSharer;
	
	private ProgressDialog mProgress;
	
	/**
	 * Computed once when the class loads: the redirect_uri string resource with a colon appended.
	 * The same value is sent in the request-token POST and put in the browser authorize URL.
	 */
	private static final String POCKET_REDIRECT_URI = GBApplication.getAppResources().getString(R.string.redirect_uri)+":";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mPocketSharer = PocketSharer.getInstance();
		
		GBLog.important(TAG, POCKET_REDIRECT_URI);
		
		beginConnectionToPocketAccount();
	}
		
	@Override
	public void onResume() {
		super.onResume();
		
		// A new dialog is made on every resume, so coming back from the browser shows it again
		// while the exchange task runs; onStop dismisses it.
		mProgress = new ProgressDialog(this);
		mProgress.setMessage(Languages.getConnectingToPocket());
		mProgress.show();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		mProgress.dismiss();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		// Only request code 102, the one used to open the browser, continues the login. resultCode
		// and data are not checked, so any return from that launch starts the exchange.
		switch (requestCode) {
		case 102:
			completeConnectionToPocket();
			break;
		}
	
	}
	
	private void beginConnectionToPocketAccount() {
		new InitPocketAsync().execute();
	}
	
	private void completeConnectionToPocket() {
		new CompletePocketAsync().execute();
	}

	private class CompletePocketAsync extends AsyncTask<Void, Void, Boolean> {
		
		@Override
		protected Boolean doInBackground(Void... params) {
			
			Boolean success = false;
	        
	        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	        
	        nameValuePairs.add(new BasicNameValuePair("consumer_key", PocketSharer.getInstance().getPocketConsumerKey()));
	        nameValuePairs.add(new BasicNameValuePair("code", PocketSharer.getInstance().getRequestToken()));
	        
	        try {
	        	HttpEntity entity = new UrlEncodedFormEntity(nameValuePairs,"UTF-8");
	    		HttpResult response = HttpClient2.instance().post("https://getpocket.com/v3/oauth/authorize", entity);
	        
		        if (!response.is2XX()) {
		        	GBLog.w(TAG, "login to pocket");
		        	success = false;
		        } else {
		        	BufferedReader in = new BufferedReader(new InputStreamReader(response.getDownloadStream()));
		        	String accessToken = in.readLine();
		        	in.close();
		        	GBLog.d(TAG, "String paragraph_id received");
		        	// Removes the prefix and keeps the text up to the first '&', e.g.
		        	// "access_token=abc&username=u" gives "abc". A line with no '&' makes indexOf
		        	// return -1, so substring throws and the catch returns false, as it does for a
		        	// null line.
		        	accessToken = accessToken.replace("access_token=", "");
		        	accessToken = accessToken.substring(0, accessToken.indexOf("&"));
		
		        	mPocketSharer.setAccessToken(accessToken);
		        	
		        	success = true;
		        }
	
	        } catch (Exception e) {
	        	GBLog.e(TAG, "error on completing pocket auth ", e);
	            success = false;
	        }
	        
	        return success;
		}
		
		@Override
		public void onPostExecute(Boolean success) {
			// Closes the activity whether or not the access token was stored.
			finish();
		}
	}
	
	private class InitPocketAsync extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			
			Boolean success = false;
			
	        HttpEntity entity;
	        
	        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	        
	        nameValuePairs.add(new BasicNameValuePair("consumer_key", mPocketSharer.getPocketConsumerKey()));
	        nameValuePairs.add(new BasicNameValuePair("redirect_uri", POCKET_REDIRECT_URI));
	        
	        try {
	        	entity = new UrlEncodedFormEntity(nameValuePairs,"UTF-8");
	    		HttpResult response = HttpClient2.instance().post("https://getpocket.com/v3/oauth/request", entity);
		        
		        if (!response.is2XX()) {
		        	GBLog.w(TAG, "Impossible to submit POST request");
		        	success = false;
		        } else {
		        	BufferedReader in = new BufferedReader(new InputStreamReader(response.getDownloadStream()));
		        	String requestToken = in.readLine();
		        	in.close();
		        	GBLog.d(TAG, "String paragraph_id received");
		        	// The first response line is expected as "code=<token>". Only the prefix is
		        	// removed, so any other fields on that line stay in the stored token.
		        	requestToken = requestToken.replace("code=", "");
		        	
		        	mPocketSharer.setRequestToken(requestToken);
		        	
		        	String url = "https://getpocket.com/auth/authorize?request_token="
		        			+ requestToken
		        			+ "&redirect_uri=" + POCKET_REDIRECT_URI;

		        	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		        	// onActivityResult matches this request code 102 to run CompletePocketAsync
		        	// once the browser returns.
		        	startActivityForResult(browserIntent, 102);
		        	success = true;
		        }
		        
	        } catch (Exception e) {
	        	GBLog.e(TAG, "can't begin login ",e);
	            success = false;
	        }
	        
	        return success;
		}
		
		@Override
		public void onPostExecute(Boolean success) {
			// On success the activity stays open, waiting for the browser to return; on any
			// failure it closes with nothing stored.
			if (!success)
				finish();
		}

	}
}
