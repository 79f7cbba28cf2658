/*
 * Callbacks the ad managers use to report results: a banner shown or failed, and a nested set for
 * splash ads, including close.
 */
package com.obvizo.v2.data.ads;

import android.view.View;

public interface AdsManagerListener {
	
 /*Basic ads callbacks*/	
 public void onAdExists(View view);
 public void onAdFailed();
 	
 /*Splash ads callbacks*/
 public interface AdsSplashManagerListener{
   public void onSplashExists(View splashView, boolean needCloseButton, boolean needTimer);
   public void onSplashFailed();
   public void onClosedAd();
 }
}
