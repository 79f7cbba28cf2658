package com.obvizo.v2;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.obvizo.lifeinsideuk2.R;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import stubs.server.ContentServer;

/** The content server stand-in on the port of R.string.base_url, shared by the tests, and waiting helpers. */
public final class TestServer {
	private static final String STOP = "test.contentserver.stop";
	private static ContentServer server;
	private static Runnable stopper;

	private TestServer() {
	}

	public static synchronized ContentServer get() throws Exception {
		// The stopper in the system properties shows which sandbox owns the port. System
		// properties are shared by every class loader; static fields are not.
		if (server != null && System.getProperties().get(STOP) != stopper) {
			// a test of another sandbox replaced this server on the port
			server = null;
		}
		if (server == null) {
			// another sandbox (another class loader) may still run its own server on the port
			Runnable other = (Runnable) System.getProperties().remove(STOP);
			if (other != null) {
				other.run();
			}
			int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.base_url)).getPort();
			// a port just closed by stop() may still be held for a moment
			for (int i = 0; server == null; i++) {
				try {
					server = ContentServer.start(port, new File("stubs/server/content"));
				} catch (java.net.BindException e) {
					if (i == 50) {
						throw e;
					}
					Thread.sleep(100);
				}
			}
			// the app's HTTPS hosts reach the server's tunnel (https.proxyHost), signed by its own certificate
			javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(server.clientSslContext().getSocketFactory());
			// One stopper object is kept, because get() compares the property with it by identity.
			ContentServer started = server;
			stopper = started::stop;
			System.getProperties().put(STOP, stopper);
		}
		return server;
	}

	public static synchronized void stop() {
		if (server != null) {
			// The property is removed first, so that no other sandbox calls stop on this server
			// again.
			System.getProperties().remove(STOP);
			server.stop();
			server = null;
		}
	}

	/** Runs the main looper until the condition holds; fails after 20 seconds. */
	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// Each pass runs the main looper's pending work, then sleeps 10 ms so background
			// threads can go on.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Drops a static singleton, so that a test starts with the new application's files. */
	public static void reset(Class<?> c, String field) throws Exception {
		Field f = c.getDeclaredField(field);
		f.setAccessible(true);
		// Both nulls are needed: there is no instance for a static field, and null is the new
		// value.
		f.set(null, null);
	}
}
