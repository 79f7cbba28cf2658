package com.obvizo.v2.misc;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obvizo.v2.GCMIntentService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What Android does with the GCM stand-in's broadcasts: delivers them and runs the services they start. */
final class GcmTest {
	/**
	 * Holds helpers only; never instantiated.
	 */
	private GcmTest() {
	}

	/** Delivers the pending broadcasts, then runs each service that the app started (GCMIntentService). */
	static void runStartedServices() {
		// Delivers the broadcasts first, so the receiver gets to start its service.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent s;
		// Robolectric only records started services. Each one is run here until none is left, and
		// any other service fails the test.
		while ((s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (!GCMIntentService.class.getName().equals(s.getComponent().getClassName()))
				throw new AssertionError("unexpected service " + s);
			// Runs the service once, as a single start with id 1.
			Robolectric.buildService(GCMIntentService.class, s).create().startCommand(0, 1);
		}
	}
}
