/*
 * Common base for the home-screen activities. It routes section requests, keeps foreground
 * tracking in step with its own start and stop, and can show a permanent login form. goToSection
 * either hands CLICKTO sections to the links manager or opens HomeRootActivity with the section
 * id. onStart and onStop move a counter kept by GBApplication, starting stats tracking (and
 * possibly an interstitial ad) when tracking is off, and stopping it when the counter reaches
 * zero. The login view created by inflateLoginViewIfNecessary is hidden in onResume or
 * onRequestSuccess once the user manager no longer asks for it.
 */
package com.obvizo.v2.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import com.facebook.AppEventsLogger;
import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.GBLinksManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.sharing.FacebookSharer;
import com.obvizo.v2.data.social.GBApiUserManager;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.views.login.GBCommonLoginView;
import com.obvizo.v2.views.login.GBLoginViewLong;
import com.obvizo.v2.views.login.GBLoginViewShort;
import com.obvizo.v2.views.login.GBLoginViewSocial;

public class HomeBaseActivity extends Activity implements GBApiUserManager.GBApiUserListener {
    
    /**
     * Null until inflateLoginViewIfNecessary inflates a form; every later use checks for null
     * first.
     */
    private GBCommonLoginView mGBCommonLoginView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    /**
     * Click-to sections run their link action in place; any other type opens a new
     * HomeRootActivity, which reads the id from the sectionId extra.
     */
    public void goToSection(String sectionId) {
        if (Settings.getGbsettingsSectionsType(sectionId) == SettingsConstants.ModuleType.CLICKTO) {
            GBLinksManager.instance().manageClickToCallLink(this, sectionId);
        } else {
            Intent intent = new Intent(this, HomeRootActivity.class);
            intent.putExtra("sectionId", sectionId);
            startActivity(intent);
            // The right-to-left slide pairs with the left-to-right slide HomeRootActivity plays
            // when it finishes.
            overridePendingTransition(R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left);
        }
    }
    
    @Override
    public void onStart() {
        // Incremented on each start and decremented on each stop, so the counter reaches zero in
        // onStop only when no activity using it remains started.
        GBApplication.incrementCounter();
        if(!StatsManager.getInstance().getIfStatManagerIsTracking()) {
            StatsManager.getInstance().startTracking();
            
            long timeInBackground = StatsManager.getInstance().getTimeInBackground();
            // The interstitial is shown on a fresh start (stored value 0) or when more than 10000
            // ms have passed since the stored time; returning 12 s later gives 12000 > 10000 and
            // the ad opens, while 8 s does not.
            if(timeInBackground == 0 || System.currentTimeMillis() - timeInBackground > 10000L){
                startActivity(new Intent(this,AdInterstitialActivity.class));
                // Using the same stay animation for enter and exit keeps the screen still under
                // the ad.
                overridePendingTransition(R.anim.stay_animation, R.anim.stay_animation);
            }
        }
        StatsManager.getInstance().startTrackingExternStats(this);
        super.onStart();
    }
    
    @Override
    public void onStop() {
        GBApplication.decrementCounter();
        // Stats tracking stops only when the shared counter shows nothing in the foreground, not
        // on every activity stop.
        if(GBApplication.getCounterStateForBackground() == 0) {
            StatsManager.getInstance().stopTracking();
        }
        StatsManager.getInstance().stopTrackingExternStats(this);
        super.onStop();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        StatsManager.getInstance().trackPageView("HomeMenu");
        // Logs 'install' and 'app activate' App Events for Facebook.
        if (FacebookSharer.hasValidCredentials())
        	AppEventsLogger.activateApp(this, getString(R.string.app_id_facebook));
        
        // A social form re-checks its connection state on each resume, because the user may have
        // signed in elsewhere in the meantime.
        if (mGBCommonLoginView != null && mGBCommonLoginView instanceof GBLoginViewSocial)
                ((GBLoginViewSocial) mGBCommonLoginView).checkSocialConnectionState();
        // Acceder à la restriction par login/mdp
        if (mGBCommonLoginView != null && !GBApiUserManager.instance().showLoginView())
            mGBCommonLoginView.setVisibility(View.GONE);
    }

    /**
     * To be used only when the user has not succesfully logged in yet.
     */
    protected void inflateLoginViewIfNecessary() {
        // Inflate login view if needed (when not logged in)
        ViewStub stub = (ViewStub) findViewById(R.id.login_stub);
        // Inflates only when the user manager wants a login view, the app is restricted and the
        // stub is still present. After the first inflate the stub leaves the view hierarchy, so a
        // later call finds null and does nothing.
        if (GBApiUserManager.instance().showLoginView() && stub != null && Settings.getGbsettingsIsrestricted()) {
            SettingsConstants.LoginTemplate loginTemplate = Settings.getGbsettingsLoginTemplate();
            switch (loginTemplate) {
            case SOCIAL:
                stub.setLayoutResource(R.layout.login_view_social_wrapper);
                mGBCommonLoginView = (GBLoginViewSocial) stub.inflate();
                // We don't want to launch login stats nor close keyboard when displaying permanent form
                mGBCommonLoginView.initUI(this, false, false);
                break;
            case SHORT:
                stub.setLayoutResource(R.layout.login_view_short_wrapper);
                mGBCommonLoginView = (GBLoginViewShort) stub.inflate();
                // We don't want to launch login stats nor close keyboard when displaying permanent form
                mGBCommonLoginView.initUI(this, false, false);
                break;
            // Any template other than SOCIAL or SHORT falls back to the long form.
            default:
                stub.setLayoutResource(R.layout.login_view_long_wrapper);
                mGBCommonLoginView = (GBLoginViewLong) stub.inflate();
                // We don't want to launch login stats nor close keyboard when displaying permanent form
                mGBCommonLoginView.initUI(this, false, false);
                break;
            }
        }
    }

    @Override
    public void onRequestSuccess() {
        // Hides the form only while it is shown and login is no longer required after the request.
        if (mGBCommonLoginView != null && mGBCommonLoginView.isShown() && !GBApiUserManager.instance().showLoginView())
            mGBCommonLoginView.setVisibility(View.GONE);
    }

    @Override
    public void onRequestFailed() {
    }
    
    
}
