package com.obvizo.v2.data.ads;

import android.view.View;

/**
 * Callbacks from a network handler back to the manager that started it; banner and splash managers
 * each ignore or forward the other kind.
 */
public interface AdsHandlerListener {
	
	/* Banner Ad Callbacks */
    public void didGetBanner(View pView);
    public void didFailGetBanner();
    	
    /* Splash Ad Callbacks */
    public void didGetSplash(View pView, boolean neddCloseButton, boolean needTimer);
    public void didFailGetSplash();
    
    /* Called when a Splash Ad is closed */
    public void didClosed();
    
}
