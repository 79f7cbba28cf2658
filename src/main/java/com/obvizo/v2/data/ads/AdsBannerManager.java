/*
 * Shows one banner by walking the ad list from AdsStrategy as a waterfall. Starting at index 0,
 * the item's type picks a provider handler, which gets this object as its callback and is asked
 * for a banner. A failure callback advances the index and tries the next item. A success callback
 * stores the view and passes it to the manager listener on the UI thread. Requests start from a
 * background AsyncTask, and the handler last started is kept so refreshBanner can reload it once a
 * view exists.
 */
package com.obvizo.v2.data.ads;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.v2.data.ads.admob.AdmobAdItem;
import com.obvizo.v2.data.ads.admob.AdmobHandler;
import com.obvizo.v2.data.ads.dfp.DfpAdItem;
import com.obvizo.v2.data.ads.dfp.DfpHandler;
import com.obvizo.v2.data.ads.internal.InternalAdItem;
import com.obvizo.v2.data.ads.internal.InternalHandler;
import com.obvizo.v2.data.ads.mobfox.MobfoxAdItem;
import com.obvizo.v2.data.ads.mobfox.MobfoxHandler;
import com.obvizo.v2.data.ads.mobpartner.MobpartnerAdItem;
import com.obvizo.v2.data.ads.mobpartner.MobpartnerHandler;
import com.obvizo.v2.data.ads.smaato.SmaatoHandler;
import com.obvizo.v2.data.ads.smaato.SmaatoItem;
import com.obvizo.v2.data.ads.smartad.SmartAdHandler;
import com.obvizo.v2.data.ads.smartad.SmartAdItem;
import com.obvizo.v2.data.ads.swelen.SwelenHandler;
import com.obvizo.v2.data.ads.swelen.SwelenItem;
import com.obvizo.v2.data.ads.widespace.WidespaceAdItem;
import com.obvizo.v2.data.ads.widespace.WidespaceHandler;
import com.obvizo.v2.utils.GBLog;

import java.util.ArrayList;

public class AdsBannerManager implements AdsHandlerListener {
	
	private static final String TAG = AdsBannerManager.class.getSimpleName();

	/**
	 * Ordered providers to try, read once in the constructor and indexed by mAdIndexOnList.
	 */
	private ArrayList<AdItem> adItemsList = null;
    /**
     * Handler of the item being tried or shown: set before each request, cleared on failure, and
     * required by refreshBanner.
     */
    private AbstractAdHandler currentHandler;
    /**
     * Position in the waterfall; it only ever increases, so an instance walks the list once.
     */
    private int mAdIndexOnList = 0;
    private Activity mActivity;
    private AdsManagerListener mListener;
    /**
     * Last banner delivered by a handler; null until a success and again after any failure.
     */
    private View mView;
    
	/**
	 * With a null or empty list the listener hears onAdFailed at once, on the caller's thread;
	 * otherwise the first request runs off the UI thread.
	 */
	public AdsBannerManager(Activity activity, AdsManagerListener listener, boolean topOrBottomForSofialys) {
		mActivity = activity;
		mListener = listener;
		final AdsStrategy strategy = AdsStrategy.getInstance();
		adItemsList = strategy.getStrategyAdItems();
		
		if (adItemsList != null && adItemsList.size() != 0) {
            new AsyncTask<Void, Void, View>() {
                @Override
                protected View doInBackground(Void... params) {
                    AdsBannerManager.this.initBanner();
                    return null;
                }
            }.execute();
		}
		else{
		  mListener.onAdFailed();
		}
	}
	
	private void initBanner() {
    	GBLog.v(TAG, "Initializing Banner");
    	if (adItemsList != null && adItemsList.size() != 0 ) {
    		getBanner(mAdIndexOnList);
    	}
	}
	
	
	
	/**
	 * Unknown types and an index past the end both count as a failure, which moves on to the next
	 * item. Each known type records its handler in currentHandler before requesting, so a later
	 * refresh can reach it.
	 */
	private void getBanner(int index) {
        AdItem item = getAdItemToDisplay(index); 
        	if (item != null ) {
        		switch (item.mType) {
                case INTERNAL:
                    InternalHandler ih = new InternalHandler((InternalAdItem)item, this);
                    currentHandler = ih;
                    ih.getBanner(mActivity);
                    break;
                case ADMOB:
                    AdmobHandler ah = new AdmobHandler((AdmobAdItem) item, this);
                    currentHandler = ah;
                    GBLog.i(TAG, "getting admob banner");
                    ah.getBanner(mActivity);
                    break;
                case SWELEN:
                    SwelenHandler swh = new SwelenHandler((SwelenItem) item, this);
                    currentHandler = swh;
                    GBLog.i(TAG, "getting swelen banner");
                    swh.getBanner(mActivity);
                    break;
                case SMARTAD:
                    SmartAdHandler smh = new SmartAdHandler((SmartAdItem) item, this);
                    currentHandler = smh;
                    GBLog.i(TAG, "getting smartAd banner");
                    smh.getBanner(mActivity);
                    break;
                case DFP:
                	DfpHandler dfph = new DfpHandler((DfpAdItem) item, this);
                	currentHandler = dfph;
                	GBLog.i(TAG, "getting DFP banner");
                	dfph.getBanner(mActivity);
                    break;
                    
                case MOBPARTNER :
                	MobpartnerHandler mph = new MobpartnerHandler((MobpartnerAdItem)item,this);
                	currentHandler = mph;
                	GBLog.i(TAG, "getting MobPartner banner");
                	mph.getBanner(mActivity);
                	break;
                case MOBFOX :
                	MobfoxHandler mfh = new MobfoxHandler((MobfoxAdItem)item, this);
                	currentHandler = mfh;
                	GBLog.i(TAG, "getting Mobfox banner");
                	mfh.getBanner(mActivity);
                	break;
                	
                case WIDESPACE:
                    WidespaceHandler wsh = new WidespaceHandler((WidespaceAdItem)item, this);
                    currentHandler = wsh;
                    GBLog.i(TAG, "getting WideSpace banner");
                    wsh.getBanner(mActivity);
                     break;

                case SMAATO:
                    SmaatoHandler smah = new SmaatoHandler((SmaatoItem)item, this);
                    currentHandler = smah;
                    GBLog.i(TAG, "getting Smaato banner");
                    smah.getBanner(mActivity);
                    break;
                default:
                    GBLog.w(TAG, "unable to get banner : ad provider unknown");
                    didFailGetBanner();
                    break;
		    }
		  }
		else{
		    GBLog.w(TAG, "unable to get banner : item = null");
		    didFailGetBanner();  
		}
    }
	
	 /**
	  * Returns null rather than throwing when index is at or past the end of the list.
	  */
	 private AdItem getAdItemToDisplay(int index) {
	        AdItem item = null;
	        if (index < adItemsList.size()) {
	            item = adItemsList.get(index);
	        }
	        return item;
	    }
	 
	 /**
	  * Does nothing until a handler has delivered a view. The new activity replaces the stored one
	  * so the reload uses it.
	  */
	 public void refreshBanner(Activity activity)
	 {
	     mActivity = activity;
	     if(currentHandler!=null && mView!=null)
	     {
	        /* Isolate the view inside its parent layout                                 */
  		    /* avoiding a lot of exceptions that can occur when trying to add a child
			   without first removing it         */
 		    if(mListener!=null)
 		    {
 		      // Emptying the parent detaches the banner, so reporting the same view again lets the
 		      // listener re-add it.
 		      ViewGroup v=(ViewGroup)mView.getParent();
 			  if(v != null)
 			  {
 				 v.removeAllViews();
 				 mListener.onAdExists(mView);
 			  }
 		    }
		    
	        new AsyncTask<Void, Void, Void>(){
	     	  @Override
	     	  protected Void doInBackground(Void... params) {
	     		// The reload runs off the UI thread, like the initial request.
	     		currentHandler.refreshAdViewBanner(mActivity);
	     		return null;
	     	  }
	        }.execute();
		 }

	 }

	 
	 
	 //Interfaces 
	 
	 
	@Override
    public void didGetBanner(View pView) {
        // The request ran on a background thread, so the listener is reached through
        // runOnUiThread. mView is stored first so refreshBanner can reuse it.
        mView = pView;
        GBLog.d(TAG, "didGetBanner");
        if (mListener != null) {
            mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mListener.onAdExists(mView);				
				}
			});
        }
    }

    @Override
    public void didFailGetBanner() {
    	mView = null;
    	currentHandler = null;
        GBLog.d(TAG, "didFailGetBanner");
        // Example with three items: failures move the index from 0 to 1 to 2, each time trying the
        // next item. The third failure makes it 3, equal to the size, which triggers onAdFailed.
        // Any later failure gives 4 and does nothing.
        mAdIndexOnList++;
        if (mAdIndexOnList < AdsStrategy.getInstance().getStrategyAdItems().size()) {
          // Off the main thread the next request starts directly; on it, the request moves to an
          // AsyncTask so no handler is asked for an ad on the UI thread.
          if (Looper.myLooper() != Looper.getMainLooper()) {
        	  getBanner(mAdIndexOnList);
          }
          else{
				new AsyncTask<Void, Void, View>(){
					@Override
					protected View doInBackground(Void... params) {
						getBanner(mAdIndexOnList);
						return null;
					}
				}.execute();
		    }
		   }
           else if (mListener != null && mAdIndexOnList == AdsStrategy.getInstance().getStrategyAdItems().size()){
        	   mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mListener.onAdFailed();
				}
			});  	   
    		}        
    }

    /**
     * Splash callbacks are ignored, since this manager handles only banners.
     */
    @Override
    public void didGetSplash(View pView, boolean neddCloseButton,
    		boolean needTimer) {
    	
    }

    @Override
    public void didFailGetSplash() {
    	
    }

    @Override
    public void didClosed() {
    	
    }

    
}
