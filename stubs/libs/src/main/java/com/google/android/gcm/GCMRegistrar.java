// Stand-in for the GCM client library (com.google.android.gcm), whose push service cannot be had here.
// Not the library rebuilt: registering plays the push service's part and answers the app's receiver
// with a registration id made here, as the service would.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Registers the app with the push service and keeps its registration id. The answer comes back,
 * as with the real service, as a REGISTRATION intent to the app's GCMBroadcastReceiver.
 */
public final class GCMRegistrar {

	static final String INTENT_FROM_GCM_REGISTRATION_CALLBACK = "com.google.android.c2dm.intent.REGISTRATION";
	static final String INTENT_FROM_GCM_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_UNREGISTERED = "unregistered";
	static final String EXTRA_ERROR = "error";

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	/** Asks for a registration id; the service answers with a new one for this install. */
	public static void register(Context context, String... senderIds) {
		Intent answer = callback(context);
		// With no sender ids this stub answers INVALID_SENDER, where the GCM library throws
		// IllegalArgumentException.
		if (senderIds.length == 0)
			answer.putExtra(EXTRA_ERROR, "INVALID_SENDER");
		else
			answer.putExtra(EXTRA_REGISTRATION_ID, "stub-" + UUID.randomUUID());
		context.sendBroadcast(answer);
	}

	/** Gives the registration up; the service confirms with an "unregistered" answer. */
	public static void unregister(Context context) {
		context.sendBroadcast(callback(context).putExtra(EXTRA_UNREGISTERED, context.getPackageName()));
	}

	/** The current registration id, "" when not registered. */
	public static String getRegistrationId(Context context) {
		return prefs(context).getString(PROPERTY_REG_ID, "");
	}

	static void setRegistrationId(Context context, String regId) {
		prefs(context).edit().putString(PROPERTY_REG_ID, regId).apply();
	}

	private static Intent callback(Context context) {
		Intent i = new Intent(INTENT_FROM_GCM_REGISTRATION_CALLBACK);
		i.setPackage(context.getPackageName());
		i.addCategory(context.getPackageName());
		return i;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
