// Stand-in for the GCM client library (com.google.android.gcm), whose push service cannot be had here.
// Not the library rebuilt: it hands what is delivered to the receiver to the app's GCM service, as the
// library does.
package com.google.android.gcm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the push service's intents (a registration result or a message) and starts the app's
 * GCM service with them.
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		String className = getGCMIntentServiceClassName(context);
		// No wake lock is taken here, unlike the GCM library.
		GCMBaseIntentService.runIntentInService(context, intent, className);
		if (isOrderedBroadcast())
			setResult(Activity.RESULT_OK, null, null);
	}

	/** The service that gets the intents: by default the package's "GCMIntentService". */
	protected String getGCMIntentServiceClassName(Context context) {
		return context.getPackageName() + ".GCMIntentService";
	}
}
