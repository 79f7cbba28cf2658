// Stand-in for the GCM client library (com.google.android.gcm), whose push service cannot be had here.
// Not the library rebuilt: it reports registrations and messages to the app's callbacks as the library
// does.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Base of the app's GCM service: turns the intents that the receiver passes on into the
 * onRegistered / onUnregistered / onError / onMessage callbacks, on the service's worker thread.
 */
public abstract class GCMBaseIntentService extends IntentService {

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService-" + (senderIds.length > 0 ? senderIds[0] : ""));
	}

	/** Starts the service className with the received intent (its action and extras). */
	static void runIntentInService(Context context, Intent intent, String className) {
		Intent service = new Intent(intent);
		service.setComponent(new ComponentName(context.getPackageName(), className));
		context.startService(service);
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		String action = intent.getAction();
		if (GCMRegistrar.INTENT_FROM_GCM_REGISTRATION_CALLBACK.equals(action)) {
			String registrationId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
			String error = intent.getStringExtra(GCMRegistrar.EXTRA_ERROR);
			if (registrationId != null) {
				GCMRegistrar.setRegistrationId(context, registrationId);
				onRegistered(context, registrationId);
			} else if (intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED) != null) {
				String old = GCMRegistrar.getRegistrationId(context);
				GCMRegistrar.setRegistrationId(context, "");
				onUnregistered(context, old);
			} else if (error != null) {
				// Every error reaches onError here. The GCM library instead retries
				// SERVICE_NOT_AVAILABLE with backoff.
				onError(context, error);
			}
		} else if (GCMRegistrar.INTENT_FROM_GCM_MESSAGE.equals(action)) {
			onMessage(context, intent);
		}
	}

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);
}
