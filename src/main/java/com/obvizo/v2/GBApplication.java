/*
 * Application subclass that keeps process-wide static state: the application context captured in
 * onCreate, a counter used to detect going to the background, and a navigation depth. The static
 * resource accessors and CommonConstants depend on that context. The key, secret, name, icon and
 * splash getters pick sandbox values only when isSandboxApp() is true. Because isSandboxApp()
 * returns false, they return the CommonConstants values and decoded drawable resources.
 */
package com.obvizo.v2;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.utils.GBLog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class GBApplication extends Application {

    private static final String TAG = GBApplication.class.getSimpleName();


	public static String httpLogin = null;
	public static String httpPassword = null;


	private static Context context;
	private static int mCounterForBackground = 0;
	private static int mNavigationDepth = 0;

    private static String mSandboxAppBaseUrl = null;
    private static String mCurrentAppId = "";

        //Sandbox infos
        private static String mApiKey = null;
        private static String mApiSecret = null;
        
        private static String mAppName = null;
        private static Bitmap mAppIcon = null;
        private static Bitmap mAppSplashscreen = null;

	@SuppressLint("NewApi")
	@Override
	public void onCreate() {
		super.onCreate();
		// This assignment must run before anything touches getAppContext, getAppResources or
		// CommonConstants, since until then the static context is null.
		context = getApplicationContext();
		// An unavailable Google Play services result is only logged, and startup continues either
		// way.
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		if (resultCode != ConnectionResult.SUCCESS) {
			GBLog.e(TAG, GooglePlayServicesUtil.getErrorString(resultCode));
		}

		GBLog.important(TAG, "false");
	}

	public static Context getAppContext() {
		return context;
	}

	public static Resources getAppResources() {
		return context.getResources();
	}

	public static AssetManager getAppAssetManager() {
		return context.getAssets();
	}

	public static void incrementCounter() {
		mCounterForBackground++;
		GBLog.d(TAG, "counterBackground;" + String.valueOf(mCounterForBackground));
	}

	/**
	 * Meant to pair with incrementCounter; only a result of exactly zero logs the background
	 * message.
	 */
	public static void decrementCounter() {
		mCounterForBackground--;
		GBLog.d(TAG, "counterBackground;" + String.valueOf(mCounterForBackground));
		if (mCounterForBackground == 0) {
			GBLog.d(TAG, "applicatiion is in background");
		}
	}

	public static int getCounterStateForBackground(){
		return mCounterForBackground;
	}
	
	public static int getNavigationDepth(){
		return mNavigationDepth;
	}

	/**
	 * Navigation depth likewise moves by one per call and is only logged, never checked.
	 */
	public static void incrementNavigationDepth() {
		mNavigationDepth++;
		GBLog.d(TAG, "navigationDepth;" + String.valueOf(mNavigationDepth));
	}

	public static void decrementNavigationDepth() {
		mNavigationDepth--;
		GBLog.d(TAG, "navigationDepth;" + String.valueOf(mNavigationDepth));
	}


	public static String getAppBaseUrl() {
		return CommonConstants.BASE_URL;
    }


	public static String getAppCustomSettingsUrl() {
		return CommonConstants.CUSTOM_SETTINGS_URL;
    }

    public static boolean isSandboxApp () {
		return false;
	}


    /**
     * mCurrentAppId is private and never assigned in this class after its "" initializer, so this
     * returns the empty string.
     */
    public static String getSandboxDirPrefix (){
        return mCurrentAppId;
    }

    public static String getApiKey() {
        return isSandboxApp() ? mApiKey : CommonConstants.WM_API_KEY;
    }

    public static String getApiSecretKey() {
        return isSandboxApp() ? mApiSecret : CommonConstants.WM_API_SECRET;
    }

    public static String getAppName() {
        return isSandboxApp() ? mAppName : CommonConstants.APP_NAME;
    }

    /**
     * With isSandboxApp false, each call decodes a new Bitmap from the icon drawable rather than
     * reusing one.
     */
    public static Bitmap getAppIcon() {
        return isSandboxApp() && mAppIcon != null ? mAppIcon : BitmapFactory.decodeResource(getAppResources(), R.drawable.icon);
    }

    public static Bitmap getAppSplashscreen() {
        return isSandboxApp() && mAppSplashscreen != null ? mAppSplashscreen : BitmapFactory.decodeResource(getAppResources(), R.drawable.splash2x);
    }

}
