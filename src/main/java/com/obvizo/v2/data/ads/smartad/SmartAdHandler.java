/*
 * Loads Smart AdServer banner and interstitial ads for one SmartAdItem and reports each outcome to
 * an AdsHandlerListener. getBanner and getSplash both move onto the activity's UI thread, check
 * that the item holds all three ids for the wanted format, build the library view and start an
 * asynchronous load. The load callbacks forward success or failure to the listener. The created
 * views are kept in fields so the loaded banner can be handed to the listener, and a hidden
 * interstitial is reported as closed.
 */
package com.obvizo.v2.data.ads.smartad;

import android.app.Activity;
import android.util.TypedValue;
import android.view.ViewGroup;

import com.obvizo.v2.data.ads.AbstractAdHandler;
import com.obvizo.v2.data.ads.AdsHandlerListener;
import com.obvizo.v2.utils.GBLog;
import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.SASInterstitialView;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;

public class SmartAdHandler extends AbstractAdHandler
{
	private static final String TAG = SmartAdHandler.class.getSimpleName();

	private SmartAdItem mItem = null;
	private AdsHandlerListener mListener;
	private SASBannerView mBannerView;
	private SASInterstitialView mInterstitialView;
	
	public SmartAdHandler(SmartAdItem item, AdsHandlerListener pListener)
	{
		super();
		mItem = item;
		mListener = pListener;
	}

	/**
	 * The result comes only through the listener, never as a return value. didFailGetBanner is
	 * called when an id is missing or not numeric, or when the load fails; didGetBanner is called
	 * with the view once loading completes.
	 */
	public void getBanner(final Activity activity)
	{
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				// All three ids must be present, because SmartAdItem leaves the list group null
				// unless every key was found.
				if (mItem.getListFormatId() == null || mItem.getListPageId() == null || mItem.getListSiteId() == null)
				{
					mListener.didFailGetBanner();
				}
				else
				{
					mBannerView = new SASBannerView(activity);
					// The height is 50 dp converted to pixels for the screen density, so a density
					// of 2.0 gives 100 px; the width fills the parent.
					int pxHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, activity.getResources().getDisplayMetrics());
					mBannerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pxHeight));
					
					// Integer.parseInt throws NumberFormatException for a non-numeric site or
					// format id such as "12a", and the catch below turns that into a banner
					// failure; the page id is passed as text.
					try
					{
						mBannerView.loadAd(Integer.parseInt(mItem.getListSiteId()),mItem.getListPageId(),Integer.parseInt(mItem.getListFormatId()), true, "",
								new SASAdView.AdResponseHandler() {
									@Override
									public void adLoadingFailed(Exception e)
									{
										GBLog.e(TAG, "OnLoadindFailed: " + e.getMessage());
										mListener.didFailGetBanner();
									}

									@Override
									public void adLoadingCompleted(SASAdElement paramSASAdElement)
									{
										GBLog.e(TAG, "adLoadingCompleted: ");
										// Hands over the same view built above, so the listener
										// can attach it to its layout.
										mListener.didGetBanner(mBannerView);
									}
								});
					}
					catch(Exception e)
					{
						GBLog.w(TAG, "problem with Json data: " + e.getMessage());
						mListener.didFailGetBanner();
					}
				}
			}
		});
	}

	@Override
	protected void refreshAdViewBanner(Activity activity)
	{
	}

	public void getSplash(final Activity activity)
	{
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				// Same presence rule as for the banner, checked on the splash-screen ids.
				if (mItem.getSplashscreenFormatId() == null || mItem.getSplashscreenPageId() == null || mItem.getSplashscreenSiteId() == null)
				{
					mListener.didFailGetSplash();
				}
				else
				{
					mInterstitialView = new SASInterstitialView(activity);
					// Only the HIDDEN state reaches the listener, as didClosed; the other states
					// are only logged.
					mInterstitialView.addStateChangeListener(new SASAdView.OnStateChangeListener() {

						@Override
						public void onStateChanged(SASAdView.StateChangeEvent stateChangeEvent) {
							// Log the MRAID state; a hidden interstitial means it was closed
							switch (stateChangeEvent.getType())
							{
								case SASAdView.StateChangeEvent.VIEW_EXPANDED:
									GBLog.i("Sample", "Interstitial MRAID state : EXPANDED");
									break;
								case SASAdView.StateChangeEvent.VIEW_DEFAULT:
									GBLog.i("Sample", "Interstitial MRAID state : DEFAULT");
									break;
								case SASAdView.StateChangeEvent.VIEW_HIDDEN:
									GBLog.i("Sample", "Interstitial MRAID state : HIDDEN");
									mListener.didClosed();
									break;
								default:
									break;
							}
						}

						
					});
					try
					{
						mInterstitialView.loadAd(Integer.parseInt(mItem.getSplashscreenSiteId()), mItem.getSplashscreenPageId(), Integer.parseInt(mItem.getSplashscreenFormatId()), true, "", 
						new SASAdView.AdResponseHandler() {

							@Override
							public void adLoadingFailed(Exception e)
							{
								GBLog.e(TAG, "OnLoadindFailed: " + e.getMessage());
								mListener.didFailGetSplash();
							}

							@Override
							public void adLoadingCompleted(SASAdElement paramSASAdElement)
							{
								GBLog.e(TAG, "adLoadingCompleted: ");
								// Success passes null instead of a view, so the listener gets no
								// handle on the interstitial; its end is reported through the
								// state listener above.
								mListener.didGetSplash(null, false, false);
							}
						});
					}
					catch (Exception e)
					{
						// Catches the NumberFormatException from parsing the ids, as in getBanner.
						GBLog.w(TAG, "problem with Json data: " + e.getMessage());
						mListener.didFailGetSplash();
					}
				}
			}
		});
	}
}
