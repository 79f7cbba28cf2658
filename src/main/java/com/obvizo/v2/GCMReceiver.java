/*
 * Points the GCM broadcast receiver base class at this package's GCMIntentService by returning its
 * fully qualified class name.
 */
package com.obvizo.v2;

import android.content.Context;

import com.obvizo.v2.utils.GBLog;
import com.google.android.gcm.GCMBroadcastReceiver;

public class GCMReceiver extends GCMBroadcastReceiver {

    @Override
    protected String getGCMIntentServiceClassName(Context ctx) {
        GBLog.important("Receiver", "renaming GCM service");
        return "com.obvizo.v2.GCMIntentService";
    }
}
