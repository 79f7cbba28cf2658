/*
 * Shows the launch screen while DataManager initialises, then opens the app's configured home
 * activity. onCreate registers this activity as the init listener. onInitProgress drives the
 * progress bar. On success, onInitDone refreshes formatters, the rating-popup counter, stats and
 * ads, and picks the home screen from the root-type setting. It redirects to a notification or
 * deep-link screen when the launching intent asks for one. A push notification id also starts a
 * background form POST, run by GetPushLinkAsync, which does not delay navigation.
 */
package com.obvizo.v2.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.ads.AdsStrategy;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.utils.network.HttpClient2;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class SplashscreenActivity extends Activity implements IDataManager.InitListener {
    private static final String TAG = SplashscreenActivity.class.getSimpleName();
    /**
     * Made visible on the first progress callback; looked up in onCreate before init starts, so
     * callbacks can use it.
     */
    private ProgressBar         mProgress;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashcreen_activity);
        // Sandbox builds replace the layout's splash image with a bitmap supplied by the
        // application.
        if (GBApplication.isSandboxApp()) {
            ((ImageView) findViewById(R.id.splashcreen_image)).setImageBitmap(GBApplication.getAppSplashscreen());
        }
        mProgress = (ProgressBar) findViewById(R.id.progress);
        // Started last so the progress bar is already looked up when the first onInitProgress
        // arrives; the outcome comes back through onInitDone.
        DataManager.instance().init(this);
    }

    /**
     * Advances the launch counter used by the rating popup, and only while the popup is enabled.
     * The counter wraps at the launching rate: with a rate of 3 the stored values run 1, 2, 3, 0,
     * 1, because (count + 1) % 4 is what gets saved.
     */
    private void updateRateDialogPreferences() {
        if (Settings.getGbsettingsRatingpopupEnabled()) {
            // The preference file name carries the sandbox prefix, so sandboxed apps do not share
            // one counter.
            SharedPreferences sharedPreferences = getSharedPreferences(GBApplication.getSandboxDirPrefix()
                    + CommonConstants.APP_START_SHARED_PREFERENCES, MODE_PRIVATE);
            int startCount = sharedPreferences.getInt("GB_START_COUNT", 0);
            ++startCount;
            int popupInterval = Settings.getGbsettingsRatingpopupLaunchingrate();
            int updatedStartCount = (startCount % (popupInterval + 1));
            // Save number of starts
            sharedPreferences.edit().putInt("GB_START_COUNT", updatedStartCount).commit();
        }
    }

    @Override
    public void onInitDone(final boolean initOk) {
        if (initOk) {
            // Reinit formatters (date format & co)
            Utils.reinitFormatters();

            // Manage ratings
            updateRateDialogPreferences();
            
            // A missing flag reads as true, so stats are initialised on a first run as well as
            // whenever the stored flag is true.
            if (getSharedPreferences(GBApplication.getSandboxDirPrefix() + CommonConstants.STAT_SHARED_PREFERENCES, MODE_PRIVATE)
                    .getBoolean("AppWasKilled", true)) {
                StatsManager.getInstance().initStats(this);
            }
            // The returned instance is unused; the call only makes sure the ads singleton exists
            // before the home screen starts.
            AdsStrategy.getInstance();

            // Launch the root activity of the app
            SettingsConstants.RootType t = Settings.getGbsettingsRootType();
            Intent intent = null;
            GBLog.i(TAG, "RootType " + t.toString());
            // TABBAR and TABBAR_CLASSIC open the same activity. An unmatched type leaves intent
            // null, so nothing is started and the splash is not finished.
            switch (t) {

            case SWIPE:
                intent = new Intent(this, NewSwipeActivity.class);
                break;

            case TABBAR:
                intent = new Intent(this, TabBarRootActivity.class);
                break;

            case TABBAR_CLASSIC:
                intent = new Intent(this, TabBarRootActivity.class);
                break;

            case SLATE:
                intent = new Intent(this, SlateHomeActivity.class);
                break;

            case TYPO:
                intent = new Intent(this, TypoHomeActivity.class);
                break;

            case LARGE_TYPO:
                intent = new Intent(this, LargeTypoHomeActivity.class);
                break;

            case GRID:
                intent = new Intent(this, GridHomeActivity.class);
                break;
                
            case FROM_SCRATCH:
                intent = new Intent(this, FromScratchHomeActivity.class);
                break;

            case LITTLE_SWIPE:
                intent = new Intent(this, LittleSwipeActivity.class);
                break;

            case MINI_GRID:
                intent = new Intent(this, MiniGridHomeActivity.class);
                break;                

            default:
                GBLog.w(TAG, "No activity for root type " + t);
                break;
            }
            if (intent != null) {
                // A notification id takes precedence: the intent's data URI is checked for the
                // deep-link scheme only when no notif_id extra is present.
                String dataFromExternalIntent = getIntent().getDataString();

                String id_notif = getIntent().getStringExtra("notif_id");
                
                if (id_notif != null) {
                    // webmaker push
                    doGetPushLink(id_notif);

                    // check if url
                    String url = getIntent().getStringExtra("url");
                    // A URL in the push replaces the root-type activity with NotificationActivity.
                    if (url != null) {
                        // open Notification
                        intent = new Intent(SplashscreenActivity.this, NotificationActivity.class);
                        intent.putExtra("url", url);
                    }

                    // check if push has a specified section
                    // If yes, pass it to the push intent
                    String sectionIdToGo = getIntent().getStringExtra("sectionId");
                    // Added to whichever intent is current at this point, the NotificationActivity
                    // one or the home one.
                    if (sectionIdToGo != null) {
                        intent.putExtra("sectionId", sectionIdToGo);
                    }
                } else if (dataFromExternalIntent != null
                        && dataFromExternalIntent.startsWith(getString(R.string.deep_link_custom_scheme))) {
                    // called with a custom uri : check DeepLinkActivity

                    intent = new Intent(SplashscreenActivity.this, DeepLinkActivity.class);
                    // The full URI string is handed over unparsed; interpreting it is left to
                    // DeepLinkActivity.
                    intent.putExtra("externalLinkIntentData", dataFromExternalIntent);
                }

                // The splash is finished here, so it does not stay in the back stack under the
                // started activity.
                startActivity(intent);
                finish();
            }
        } else {
            // The application context is used because this activity finishes right after showing
            // the toast.
            Toast.makeText(GBApplication.getAppContext(), "A problem occured on the first launch. Please retry.",
                    Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onInitProgress(final int percentage) {
        // The listener may be invoked off the main thread, so view changes are posted to the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgress.setVisibility(View.VISIBLE);
                mProgress.setProgress(percentage);
            }
        });
    }

    private void doGetPushLink(String idNotif) {
        new GetPushLinkAsync().execute(idNotif);
    }

    /**
     * POST of the form built below, with no result passed back to the activity; any exception is
     * logged and swallowed.
     */
    private class GetPushLinkAsync extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            GBLog.i(TAG, "getting push link");
            try {
                HttpEntity wmapiHttpEntityForgetPushLink = getWmApiHttpEntityForgetPushLink(params[0]);
                // A null entity means building the UTF-8 form failed, and then no request is sent.
                if (wmapiHttpEntityForgetPushLink != null) {
                    HttpClient2.instance().post(
                            "https://api.push-service.example/api/", wmapiHttpEntityForgetPushLink);
                }
            } catch (Exception e) {
                GBLog.e(TAG, "Error while doing getPushlink", e);
            }

            return null;
        }

        /**
         * Builds a URL-encoded form body with the platform, API key, signature for the method
         * name, method and notification id; returns null if UTF-8 is unsupported.
         */
        private HttpEntity getWmApiHttpEntityForgetPushLink(String id_notif) {
            HttpEntity result = null;

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("platform", "android"));
            nameValuePairs.add(new BasicNameValuePair("api_key", GBApplication.getApiKey()));
            nameValuePairs.add(new BasicNameValuePair("format", "json"));
            nameValuePairs.add(new BasicNameValuePair("api_sig", Utils.getApiSigWithMethodName("obvizo.getPushLink")));
            nameValuePairs.add(new BasicNameValuePair("format", "json"));
            nameValuePairs.add(new BasicNameValuePair("method", "obvizo.getPushLink"));
            nameValuePairs.add(new BasicNameValuePair("id_notif", id_notif));

            try {
                result = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                GBLog.e(TAG, "Impossible to create entity", e);
            }

            return result;
        }
    }

}
