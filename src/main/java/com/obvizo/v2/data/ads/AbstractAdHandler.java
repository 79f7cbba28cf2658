/*
 * Base type for ad provider handlers; each must reload its banner for a given activity.
 */
package com.obvizo.v2.data.ads;

import android.app.Activity;

public  abstract class AbstractAdHandler {

 
    /********************************** Banner methods **********************************/
    protected abstract void refreshAdViewBanner(Activity activity);
}
