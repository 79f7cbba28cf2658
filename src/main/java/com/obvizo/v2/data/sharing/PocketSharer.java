/*
 * Holds the Pocket consumer key and the request and access tokens, and adds URLs to the user's
 * Pocket list. The key is read from resources when the singleton is built; loginWithPocket starts
 * LoginPocketActivity only if a key exists, and the tokens arrive through the setters. Once an
 * access token is set, addItemToPocket shows a toast and posts the URL in an AsyncTask, then shows
 * a second toast with the outcome.
 */
package com.obvizo.v2.data.sharing;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.activities.LoginPocketActivity;
import com.obvizo.v2.data.Languages;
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

public class PocketSharer {
	private final String TAG = PocketSharer.class.getSimpleName();
	
	private String mPocketConsumerKey;
	private String mRequestToken;
	private String mAccessToken;
	
	private static PocketSharer singlePocketSharer = new PocketSharer();
	public static PocketSharer getInstance() {
		if(singlePocketSharer == null) {
			singlePocketSharer = new PocketSharer();
		}
		
		return singlePocketSharer;
	}
	
	private PocketSharer() {
		// Runs when the class first loads, through the eager singleton, so app resources must be
		// reachable by then. An empty resource string leaves the key null, which loginWithPocket
		// reads as Pocket being unavailable.
		if(GBApplication.getAppResources().getString(R.string.pocket_consumer_key).length() != 0){
			mPocketConsumerKey = GBApplication.getAppResources().getString(R.string.pocket_consumer_key);
		}
	}
	
	public String getPocketConsumerKey() {
		return mPocketConsumerKey;
	}
	
	public String getRequestToken() {
		return mRequestToken;
	}
	
	public void setRequestToken(String reqToken) {
		mRequestToken = reqToken;
	}
	
	public String getAccessToken() {
		return mAccessToken;
	}
	
	public void setAccessToken(String accessToken) {
		mAccessToken = accessToken;
	}
	
	public boolean isLoggedWithPocket() {		
		// Any non-null token, even an empty one, counts as logged in; it is not checked against
		// Pocket.
		return mAccessToken != null;
	}
	
	public void loginWithPocket(Context currentContext) {
		if(mPocketConsumerKey != null) {			
			currentContext.startActivity(new Intent(currentContext, LoginPocketActivity.class));
		} else {
			GBLog.important(TAG, "NO POCKET CONSUMER KEY");
		}
	}
	
	public void addItemToPocket(String urlToPutInPocket, Context context) {
		// With no access token set, nothing happens and no message is shown.
		if(isLoggedWithPocket()) {
			Toast.makeText(context, Languages.getAddingToPocket(), Toast.LENGTH_SHORT).show();
			
			AddPocketAsync addToPocketAsync = new AddPocketAsync(context);
			addToPocketAsync.execute(urlToPutInPocket);
		}
	}
	
	private final String POCKET_ADD_URL = "https://getpocket.com/v3/add";
	
	private class AddPocketAsync extends AsyncTask<String, Void, Boolean> {
		private Context mContext;
		
		public AddPocketAsync(Context currentContext) {
			this.mContext = currentContext;
		}

		@Override
		protected Boolean doInBackground(String... urlToPutInPocket) {
			// Sends consumer_key, access_token and url as a UTF-8 form POST. Any 2XX status counts
			// as success; only the first body line is read, and just for the log.
			boolean isItemAddedSuccessful = false;
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("consumer_key", getPocketConsumerKey()));
			nameValuePairs.add(new BasicNameValuePair("access_token", getAccessToken()));
			nameValuePairs.add(new BasicNameValuePair("url", urlToPutInPocket[0]));
			
			try {
				HttpEntity bodyFormUrlEncoded = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
				HttpResult result = HttpClient2.instance().post(POCKET_ADD_URL, bodyFormUrlEncoded);
				
				if (!result.is2XX()) {
					GBLog.w(TAG, "Impossible to submit POST request");
				} else {
					BufferedReader input = new BufferedReader(new InputStreamReader(result.getDownloadStream()));
					String paragraph_id = input.readLine();
					
					input.close();
					GBLog.d(TAG, "String paragraph_id received : " + paragraph_id);
					
					isItemAddedSuccessful = true;
				}
			} catch (Exception e) {
				// Encoding, network or stream failures land here and leave the result false, so
				// the error toast is shown.
				GBLog.e(TAG, "can't add to pocket ", e);
			}
			return isItemAddedSuccessful;
		}
		
		@Override
		public void onPostExecute(Boolean addToPocketResult) {
			// Runs on the main thread, so the result toast can be shown here with the context
			// stored at construction.
			if(addToPocketResult) {
				Toast.makeText(mContext, Languages.getAddedToPocket(), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mContext, Languages.getPocketError(), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
