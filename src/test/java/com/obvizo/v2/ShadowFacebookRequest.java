package com.obvizo.v2;

import static org.robolectric.util.reflector.Reflector.reflector;

import com.facebook.Request;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

/**
 * The Facebook SDK's connections as Android sends them: its HTTP stack sends a GET without a body whatever
 * setChunkedStreamingMode asked, where the JDK's throws on a GET in streaming mode. So the SDK's createConnection
 * less the streaming mode (a POST goes out with its length instead of in chunks).
 */
@Implements(Request.class)
public class ShadowFacebookRequest {
	@Implementation
	protected static HttpURLConnection createConnection(URL url) throws IOException {
		// No setChunkedStreamingMode call, so the JDK connection accepts GET requests.
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		// The user agent is read through the reflector from Request's own static getUserAgent, not
		// from this shadow.
		connection.setRequestProperty("User-Agent", reflector(RequestReflector.class).getUserAgent());
		// The locale as toString writes it, for example en_US.
		connection.setRequestProperty("Accept-Language", Locale.getDefault().toString());
		return connection;
	}

	@ForType(Request.class)
	interface RequestReflector {
		@Static
		String getUserAgent();
	}
}
