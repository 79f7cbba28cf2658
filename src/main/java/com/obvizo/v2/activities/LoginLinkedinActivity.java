/*
 * Signs a user in to LinkedIn with OAuth 1.0a through the Scribe library, showing LinkedIn's
 * authorization page in a WebView. onCreate either reuses a request token already cached by the
 * shared LinkedinSharer or fetches one on a background task, and both paths end in openWebView.
 * When the WebView navigates to the configured callback URL, the oauth_verifier query parameter is
 * exchanged for an access token on a second background task. On success the access token, service
 * and request token are handed back to the sharer. The fields mService and mReqToken carry state
 * between these steps, so both must be set before openWebView runs.
 */
package com.obvizo.v2.activities;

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
import com.obvizo.v2.data.sharing.LinkedinSharer;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.utils.CustomWebViewClient;
import com.obvizo.v2.utils.GBLog;

import org.scribe.builder.ServiceBuilder;
import org.scribe.builder.api.LinkedInApi;
import org.scribe.exceptions.OAuthException;
import org.scribe.model.Token;
import org.scribe.model.Verifier;
import org.scribe.oauth.OAuthService;

public class LoginLinkedinActivity extends Activity {
    
    private LinkedinSharer       mLinkedinSharer;
    private OAuthService         mService;
    /**
     * Set either from the sharer or by RequestTokenAsyncTask; the same token builds the
     * authorization URL and is later exchanged, so it must not change between the two steps.
     */
    private Token                mReqToken;
    /**
     * Written on the background thread in AccessTokenAsyncTask and read in its onPostExecute on
     * the UI thread.
     */
    private Token                mAccessToken;

    private RequestTokenAsyncTask mRequestTokenAsynTask;
    private AccessTokenAsyncTask  mAccessTokenAsyncTask;
    
    /**
     * Kept so the inner tasks can pass this activity as the context for their error dialogs.
     */
    private Context               mContext;
    
    private static final java.lang.String TAG = LoginLinkedinActivity.class.getSimpleName();

    public void onCreate(Bundle savinstanceState) {
        super.onCreate(savinstanceState);
        mContext = this;
        mLinkedinSharer = LinkedinSharer.getInstance();
        mReqToken = mLinkedinSharer.getLinkedinRequestToken();
        // A request token already held by the sharer skips the network fetch, so mService is built
        // here in this path, since openWebView depends on it being set.
        if(mReqToken != null) {
            mService = new ServiceBuilder().provider(LinkedInApi.class).apiKey(mLinkedinSharer.getLinkedinConsumerKey())
                .apiSecret(mLinkedinSharer.getLinkedinConsumerSecret()).callback(mLinkedinSharer.getCallbackUrlforLinkedin()).scope("rw_nus").build();
            openWebView();
        }
        else {
            try {
                mRequestTokenAsynTask = new RequestTokenAsyncTask();
                mRequestTokenAsynTask.execute();
            }
            catch(Exception e) {e.printStackTrace();}
        }
    }
    
    @Override
    public void onStart() {
        // Each started activity adds one to an app-wide counter, and stats tracking is started
        // only if it is not already running.
        GBApplication.incrementCounter();
        if(!StatsManager.getInstance().getIfStatManagerIsTracking())
            StatsManager.getInstance().startTracking();
        StatsManager.getInstance().startTrackingExternStats(this);
        super.onStart();
    }
    
    @Override
    public void onStop() {
        GBApplication.decrementCounter();
        // A counter of zero after this stop means no counted activity is visible, so the app is
        // treated as backgrounded and tracking stops.
        if (GBApplication.getCounterStateForBackground() == 0) {
            StatsManager.getInstance().stopTracking();
        }
        StatsManager.getInstance().stopTrackingExternStats(this);
        super.onStop();
    }

    private class RequestTokenAsyncTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            GBLog.e(TAG,"RequestTokenAsyncTask ");
            boolean success = true;
            try {
                // Built with the same key, secret, callback and scope as the onCreate path, so
                // both paths yield the same kind of authorization URL.
                mService = new ServiceBuilder().provider(LinkedInApi.class).apiKey(mLinkedinSharer.getLinkedinConsumerKey())
                    .apiSecret(mLinkedinSharer.getLinkedinConsumerSecret()).callback(mLinkedinSharer.getCallbackUrlforLinkedin()).scope("rw_nus").build(); 
                // Fetching the request token is a network call, which is why it runs here; an
                // OAuthException turns into a false result.
                mReqToken = mService.getRequestToken();
            }
            catch (OAuthException e) {
                success = false;
                e.printStackTrace();
            }
            return success;
        }
        @Override
        protected void onPostExecute(Boolean result) {
            // onPostExecute runs on the UI thread, so openWebView can create and attach views
            // here.
            if(result) {
                openWebView();
            }
            else {
                AlertDialog.Builder ad = new AlertDialog.Builder(mContext);
                ad.setTitle(Languages.getErrorTitle());
                ad.setNeutralButton(getString(R.string.ok_string), new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // On this failure the activity closes only after the user taps OK.
                        finish();
                    }
                });
                ad.show();
            }
        }
    }
    
    private void openWebView() {
        GBLog.e(TAG,"openWebView mReqToken " + mReqToken);
        {
            // Inside shouldOverrideUrlLoading the parameter named url shadows this one and holds
            // each address the WebView is about to load.
            final String url = mService.getAuthorizationUrl(mReqToken);
            try {
                WebView webview = new WebView(this);
                webview.setWebViewClient(new  CustomWebViewClient(){
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        boolean finishActivity = false;
                        GBLog.e(TAG,"shouldOverrideUrlLoading ");
                        // This is a substring test, so any URL containing the callback string
                        // counts; returning true keeps the WebView from loading the callback
                        // address itself.
                        if (url.contains(mLinkedinSharer.getCallbackUrlforLinkedin())) {
                            final Uri uri = Uri.parse(url);
                            finishLoginForLinkedin(uri, mReqToken);
                            finishActivity = true;
                        }
                        return finishActivity;
                    }
                });
                // The WebView replaces any earlier content and fills the whole screen.
                setContentView(webview, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
    
                webview.requestFocus(View.FOCUS_DOWN);
                webview.loadUrl(url);
    
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    public void finishLoginForLinkedin(Uri uri, Token  requestToken) {
        // The verifier is read from the callback URI's query string; the exchange below uses the
        // field mReqToken.
        final String authVerifier = uri.getQueryParameter("oauth_verifier");
        mAccessTokenAsyncTask = new AccessTokenAsyncTask();
        mAccessTokenAsyncTask.execute(authVerifier);
    }
    
    private class AccessTokenAsyncTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... authVerifier) {
            GBLog.e(TAG,"AccessTokenAsyncTask ");
            boolean success = true;
            // Any exception, from building the Verifier or from the token exchange, is caught here
            // and reported as false.
            try{
                Verifier verifier = new Verifier(authVerifier[0]);
                // The exchange needs the same request token that produced the authorization URL
                // together with the verifier LinkedIn returned.
                mAccessToken = mService.getAccessToken(mReqToken, verifier);
            }
            catch(Exception e) {
                success = false;
                e.printStackTrace();
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if(result) {
                // Only on success are the access token, service and request token stored in the
                // sharer for later sharing.
                mLinkedinSharer.setLinkedindata(mAccessToken, mService, mReqToken); 
            }
            else {
                AlertDialog.Builder ad = new AlertDialog.Builder(mContext);
                ad.setTitle(Languages.getErrorTitle());
                ad.setNeutralButton(getString(R.string.ok_string), new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Unlike the request-token failure, tapping OK only dismisses the dialog,
                        // because finish below has already run.
                        dialog.dismiss();
                    }
                });
                ad.show();
            }
            // finish runs on both outcomes, right after the dialog is shown, without waiting for a
            // tap.
            finish();
        }
    }
    
}
