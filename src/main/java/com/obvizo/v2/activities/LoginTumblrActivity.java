/*
 * Signs a user into Tumblr with OAuth 1.0a in an embedded WebView through the Scribe library, then
 * hands the tokens to the shared TumblrSharer. If the sharer already holds a request token,
 * onCreate builds the OAuth service and shows the authorization page at once. Otherwise
 * RequestTokenAsyncTask builds the service and fetches a request token off the UI thread first.
 * The WebView watches for the callback URL, takes oauth_verifier from it and starts
 * AccessTokenAsyncTask, which exchanges it for an access token and closes the activity. The
 * service and token fields are shared between the UI thread and these tasks.
 */
package com.obvizo.v2.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.sharing.TumblrSharer;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.utils.CustomWebViewClient;
import com.obvizo.v2.utils.GBLog;

import org.scribe.builder.ServiceBuilder;
import org.scribe.builder.api.TumblrApi;
import org.scribe.exceptions.OAuthException;
import org.scribe.model.Token;
import org.scribe.model.Verifier;
import org.scribe.oauth.OAuthService;

public class LoginTumblrActivity extends Activity {
	private TumblrSharer mTumblrSharer;
	
	private static final String TAG = LoginTumblrActivity.class.getSimpleName();
	
	private Context mContext;
	/**
	 * Used both for the authorization URL and for the access-token exchange. It comes from the
	 * sharer in onCreate or is fetched by RequestTokenAsyncTask.
	 */
	private Token mReqToken;
	private Token mAccessToken;
	/**
	 * Built in onCreate or in RequestTokenAsyncTask, in both cases before openWebView runs, since
	 * that method needs it to form the authorization URL.
	 */
	private OAuthService mService;
	
	private RequestTokenAsyncTask mRequestTokenAsynTask;
	private AccessTokenAsyncTask mAccessTokenAsyncTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext = this;
		mTumblrSharer = TumblrSharer.getInstance();
		
		mReqToken = mTumblrSharer.getTumblrRequestToken();
		if (mReqToken != null) {
			// A saved request token is reused, so no network call happens before the page is
			// shown; the service still has to be built here because openWebView reads it.
			mService = new ServiceBuilder().provider(TumblrApi.class)
					.apiKey(mTumblrSharer.getTumblrConsumerKey())
					.apiSecret(mTumblrSharer.getTumblrConsumerSecret()).callback(mTumblrSharer.getCallbackUrlforTumblr()).build();
			openWebView();
		} else {
			try {
				mRequestTokenAsynTask = new RequestTokenAsyncTask();
				mRequestTokenAsynTask.execute();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onStart() {
    	// Counts this activity as started and makes sure stats tracking runs while it is visible.
    	GBApplication.incrementCounter();
        
        if (!StatsManager.getInstance().getIfStatManagerIsTracking()) {
            StatsManager.getInstance().startTracking();
        }
        
        StatsManager.getInstance().startTrackingExternStats(this);
        
        super.onStart();
	}
	
	@Override
	public void onStop() {
    	GBApplication.decrementCounter();
        
        // Tracking stops only when the app-wide counter is back at zero after this decrement,
        // meaning no other counted activity is still started.
        if (GBApplication.getCounterStateForBackground() == 0) {
            StatsManager.getInstance().stopTracking();
        }
        
        StatsManager.getInstance().stopTrackingExternStats(this);
        
        super.onStop();
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void openWebView() {
        
        GBLog.i(TAG, "openWebView ");

		String url = mService.getAuthorizationUrl(mReqToken);
		
		try {
			WebView webview = new WebView(this);
			
			// The WebView keeps no form data, and JavaScript is turned on for the Tumblr login
			// page.
			webview.getSettings().setSaveFormData(false);
            webview.getSettings().setJavaScriptEnabled(true);
            
			webview.setWebViewClient(new CustomWebViewClient() {
			    
			    @Override
			    public boolean shouldOverrideUrlLoading(WebView view, String url) {
			    	GBLog.i(TAG, "shouldOverrideUrlLoading ");
			    	GBLog.i(TAG, url.toString());
			    	boolean mustOverride = false;
			    	
			        // Any URL containing the callback marks the end of authorization. Returning
			        // true keeps the WebView from loading it, while other URLs load normally.
			        if (url.contains(mTumblrSharer.getCallbackUrlforTumblr())){
	                    Uri uri = Uri.parse(url);
	                    finishLoginForTumblr(uri, mReqToken);
	                    mustOverride = true;
			        }
			        
			        return mustOverride;
			    }
			});

			setContentView(webview, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			
			webview.requestFocus(View.FOCUS_DOWN);
			webview.loadUrl(url);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	public void finishLoginForTumblr(Uri uri, Token req_token) {
		
		// The verifier from the callback query string becomes the task's only argument, read there
		// as arg0[0].
		String verifier = uri.getQueryParameter("oauth_verifier");
		
        mAccessTokenAsyncTask = new AccessTokenAsyncTask();
        mAccessTokenAsyncTask.execute(verifier);
	}
	
	private class AccessTokenAsyncTask extends AsyncTask <String, Void, Boolean> {
    	
        @Override
        protected Boolean doInBackground(String... arg0) {
        	
        	GBLog.i(TAG, "AccessTokenAsyncTask ");
            
            try {
                Verifier verifier;
                verifier = new Verifier(arg0[0]);
                mAccessToken = mService.getAccessToken(mReqToken, verifier);
                return true;
            } catch (OAuthException e) {
                e.printStackTrace();
                return false;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return false;
            }
            
        }
        
        @Override
        protected void onPostExecute(final Boolean success) {
            // On success the access token, service and request token are stored in the sharer
            // together; on failure nothing is stored and an error dialog is shown.
            if (success) {
            	mTumblrSharer.setTumblrdata(mAccessToken, mService, mReqToken);
            } else {
            	//create an AlertDialog
        		AlertDialog.Builder ad = new AlertDialog.Builder(mContext);
            	ad.setTitle(Languages.getErrorTitle());
            	ad.setNeutralButton(getString(R.string.ok_string),
                        new DialogInterface.OnClickListener() {
                			@Override
                			public void onClick(DialogInterface dialog, int which) {
	        					dialog.dismiss();
                			}
                		});
                ad.show();
            }
            // Runs right after the dialog is shown, without waiting for its button, so the
            // activity closes on both paths.
            finish();
        }
    }
	
    private class RequestTokenAsyncTask extends AsyncTask <Void, Void, Boolean> {
    	
        @Override
        protected Boolean doInBackground(Void... arg0) {
        	
        	GBLog.i(TAG, "RequestTokenAsyncTask ");
            
            try {
            	// The service is built on the background thread, then getRequestToken makes the
            	// network call; openWebView later reads both fields on the UI thread.
            	mService = new ServiceBuilder().provider(TumblrApi.class)
						.apiKey(mTumblrSharer.getTumblrConsumerKey())
						.apiSecret(mTumblrSharer.getTumblrConsumerSecret()).callback(mTumblrSharer.getCallbackUrlforTumblr()).build();
            	mReqToken = mService.getRequestToken();
                return true;
            } catch (OAuthException e) {
                e.printStackTrace();
                return false;
            }
            
        }
        
        @Override
        protected void onPostExecute(final Boolean success) {
            if (success) {
            	// onPostExecute runs on the UI thread, so the WebView can be created and set as
            	// the content view here.
            	openWebView();
            } else {
            	//create an AlertDialog
        		AlertDialog.Builder ad = new AlertDialog.Builder(mContext);
            	ad.setTitle(Languages.getErrorTitle());
            	ad.setNeutralButton(getString(R.string.ok_string),
                        new DialogInterface.OnClickListener() {
                			@Override
                			public void onClick(DialogInterface dialog, int which) {
	        					dialog.dismiss();
	        					// On this path the activity closes only when the user dismisses
	        					// the dialog, unlike the access-token failure path.
	        					finish();
                			}
                		});
                ad.show();
            }
        }
    }
}
