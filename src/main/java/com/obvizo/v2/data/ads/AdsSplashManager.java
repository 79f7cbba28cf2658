/*
 * Finds one splash ad by trying the AdsStrategy list in order, with each item's type picking a
 * provider handler that reports back through this object. A failure moves to the next item. A
 * success passes the view and its close-button and timer flags to the listener, and a close is
 * forwarded as onClosedAd. Banner callbacks from handlers are treated as splash results. Unlike
 * the banner manager, listener calls run on whatever thread the handler used, and no handler is
 * kept after the request.
 */
package com.obvizo.v2.data.ads;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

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
import com.obvizo.v2.utils.GBLog;

import java.util.ArrayList;

public class AdsSplashManager implements AdsHandlerListener {
	
	private static final String TAG = AdsSplashManager.class.getSimpleName();

	/**
	 * Ordered providers to try, read once in the constructor.
	 */
	private ArrayList<AdItem> adItemsList = null;
    /**
     * Waterfall position; it only increases.
     */
    private int mAdIndexOnList = 0;
    private Activity mActivity;
    private AdsManagerListener.AdsSplashManagerListener mListener;
    private View mView;
    
	/**
	 * A null or empty list reports onSplashFailed straight away on the calling thread; otherwise
	 * the first request runs in a background AsyncTask.
	 */
	public AdsSplashManager(Activity activity, AdsManagerListener.AdsSplashManagerListener listener) {
		mActivity = activity;
		mListener = listener;
		final AdsStrategy strategy = AdsStrategy.getInstance();
		adItemsList = strategy.getStrategyAdItems();
		
		if (adItemsList != null && adItemsList.size() != 0) {
            new AsyncTask<Void, Void, View>() {
                @Override
                protected View doInBackground(Void... params) {
                    AdsSplashManager.this.initSplash();
                    return null;
                }
            }.execute();
		}
		else{
		  mListener.onSplashFailed();
		}
	}
	
	
	private void initSplash() {
    	GBLog.v(TAG, "Initializing Splash");
    	if (adItemsList != null && adItemsList.size() != 0 ) {
    		getSplash(mAdIndexOnList);
    	}
	}
	
	
	/**
	 * There is no WIDESPACE case here, so such an item falls to the default branch and counts as a
	 * failure, as does an index past the end. Either way the next item is tried.
	 */
	private void getSplash(int index) {
        AdItem item = getAdItemToDisplay(index);   
        	if (item != null ) {
        		switch (item.mType) {
                case INTERNAL:
                    InternalHandler ih = new InternalHandler((InternalAdItem)item, this);
                    GBLog.i(TAG, "getting Internal splash");
                    ih.getSplash(mActivity);
                    break;
                case ADMOB:
                    AdmobHandler ah = new AdmobHandler((AdmobAdItem) item, this);
                    GBLog.i(TAG, "getting admob splash");
                    ah.getSplash(mActivity);
                    break;
                case SWELEN:
                    SwelenHandler swh = new SwelenHandler((SwelenItem) item, this);
                    GBLog.i(TAG, "getting swelen splash");
                    swh.getSplash(mActivity);
                    break;
                case SMARTAD:
                    SmartAdHandler smh = new SmartAdHandler((SmartAdItem) item, this);
                    GBLog.i(TAG, "getting smartAd splash");
                    smh.getSplash(mActivity);
                    break;
                case DFP:
                	DfpHandler dfph = new DfpHandler((DfpAdItem) item, this);
                	GBLog.i(TAG, "getting DFP splash");
                	dfph.getSplash(mActivity);
                    break;
                case MOBPARTNER :
                	MobpartnerHandler mph = new MobpartnerHandler((MobpartnerAdItem)item,this);
                	GBLog.i(TAG, "getting MobPartner splash");
                	mph.getSplash(mActivity);
                	break;
                case MOBFOX :
                	MobfoxHandler mfh = new MobfoxHandler((MobfoxAdItem)item, this);
                	GBLog.i(TAG, "getting MobFox splash");
                	mfh.getSplash(mActivity);
                	break;
                case SMAATO:
                    SmaatoHandler smah = new SmaatoHandler((SmaatoItem)item, this);
                    GBLog.i(TAG, "getting Smaato splash");
                    smah.getSplash(mActivity);
                	break;
                default:
                    GBLog.i(TAG, "unable to get splash : ad provider unknown");
                    didFailGetSplash();
                    break;
		    }
		  }
		else{
		    GBLog.w(TAG, "unable to get splash : item = null");
		    didFailGetSplash();  
		}
    }
	
	 /**
	  * Returns null rather than throwing when index is at or past the end.
	  */
	 private AdItem getAdItemToDisplay(int index) {
	        AdItem item = null;
	        if (index < adItemsList.size()) {
	            item = adItemsList.get(index);
	        }
	        return item;
	    }

	 
	 //Interfaces 
		@Override
	    public void didGetSplash(View pView,boolean neddCloseButton, boolean needTimer) {
	        // The listener is called directly, on whichever thread the handler used.
	        mView = pView;
	        GBLog.d(TAG, "didGetSplash");
	        if (mListener != null) {
				mListener.onSplashExists(mView, neddCloseButton, needTimer);		                    
	        }
	    }

	    @Override
	    public void didFailGetSplash() {
	    	mView = null;
	        GBLog.d(TAG, "didFailGetSplash");
	        // With two items, the first failure moves the index to 1 and tries that item. The
	        // second makes it 2, equal to the size, so onSplashFailed fires once. Later failures
	        // go past the size and are ignored.
	        mAdIndexOnList++;
	        if (mAdIndexOnList < AdsStrategy.getInstance().getStrategyAdItems().size()) {
	          // Requests are kept off the main thread, so a failure reported on the UI thread
	          // starts the next attempt in an AsyncTask.
	          if (Looper.myLooper() != Looper.getMainLooper()) {
	        	  getSplash(mAdIndexOnList);
	          }
	          else{
			   	 /*This part is for the case didFailGetSplash called on UI Thread*/		
					new AsyncTask<Void, Void, View>(){
						@Override
						protected View doInBackground(Void... params) {
							getSplash(mAdIndexOnList);
							return null;
						}
					}.execute();
			  }
			}
	           else if (mListener != null && mAdIndexOnList == AdsStrategy.getInstance().getStrategyAdItems().size()){
	        	   mListener.onSplashFailed();		        	   
	    	   }
	    }

	    @Override
	    public void didClosed() {
	        mListener.onClosedAd();
	    }

	    @Override
	    public void didGetBanner(View pView) {
	        // A banner answer counts as a splash with neither close button nor timer.
	        didGetSplash(pView,false, false);
	    }

	    @Override
	    public void didFailGetBanner() {
	        // Banner failures advance the same waterfall as splash failures.
	        didFailGetSplash();
	    }
}
