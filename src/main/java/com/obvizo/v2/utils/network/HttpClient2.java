package com.obvizo.v2.utils.network;

import android.util.Base64;
import android.util.Pair;

import com.obvizo.v2.utils.GBLog;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * The application's HTTP client, built on HttpURLConnection.
 *
 * Every call returns an HttpResult and never throws: when no response is received (no network,
 * refused connection, timeout, bad URL) the result keeps the code -1, which is not 2XX. The body
 * stream of a result is never null (empty when there is no body); it is the error body for codes
 * of 400 and above. Last-Modified is given in seconds since the epoch.
 *
 * When the parameters hold BASIC_AUTH, every request carries it as HTTP basic authentication.
 */
public class HttpClient2 extends AbstractHttpClient {
	private static final String TAG = HttpClient2.class.getSimpleName();

	/** Connect and read timeout used when none, or a negative one, is given. */
	private static final int DEFAULT_TIMEOUT_MS = 5000;

	private static HttpClient2 sInstance;

	private HttpClient2() {
	}

	/**
	 * Synchronized, so concurrent first calls share one client.
	 */
	public static synchronized HttpClient2 instance() {
		if (sInstance == null) {
			sInstance = new HttpClient2();
		}
		return sInstance;
	}

	/**
	 * GET with the default timeout.
	 *
	 * @param params query parameters added to url (URL-encoded), may be null
	 */
	public HttpResult get(String url, Map<String, String> params) {
		return get(url, params, false, -1);
	}

	/**
	 * @param params query parameters added to url (URL-encoded), may be null
	 * @param forceRefresh true to ask every cache on the way (HTTP cache, proxies) for a fresh
	 * copy, as for lists of items that are being refreshed
	 * @param timeoutMs connect and read timeout in milliseconds, -1 for the default
	 */
	public HttpResult get(String url, Map<String, String> params, boolean forceRefresh, int timeoutMs) {
		HttpResult result = new HttpResult();
		HttpURLConnection connection = null;
		try {
			String fullUrl = addParams(url, params);
			GBLog.d(TAG, "GET " + fullUrl);
			connection = open(fullUrl, timeoutMs);
			connection.setRequestMethod("GET");
			if (forceRefresh) {
				// setUseCaches(false) skips the local HTTP cache, and the two headers ask proxies
				// for a fresh copy.
				connection.setUseCaches(false);
				connection.setRequestProperty("Cache-Control", "no-cache");
				connection.setRequestProperty("Pragma", "no-cache");
			}
			readResponse(connection, result);
		}
		catch (Exception e) {
			GBLog.w(TAG, "GET " + url + " failed: " + e);
			fail(connection, result);
		}
		return result;
	}

	/**
	 * POST of entity (form, multipart...) with the default timeout.
	 */
	public HttpResult post(String url, HttpEntity entity) {
		return postWithExtendedTimeout(url, entity, -1);
	}

	/**
	 * POST of entity with a longer timeout, for uploads or large answers.
	 *
	 * @param timeoutMs connect and read timeout in milliseconds, -1 for the default
	 */
	public HttpResult postWithExtendedTimeout(String url, HttpEntity entity, int timeoutMs) {
		HttpResult result = new HttpResult();
		HttpURLConnection connection = null;
		try {
			GBLog.d(TAG, "POST " + url);
			connection = open(url, timeoutMs);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			if (entity != null) {
				Header type = entity.getContentType();
				if (type != null) {
					connection.setRequestProperty("Content-Type", type.getValue());
				}
				Header encoding = entity.getContentEncoding();
				if (encoding != null) {
					connection.setRequestProperty("Content-Encoding", encoding.getValue());
				}
				long length = entity.getContentLength();
				// Fixed-length streaming needs a known length that fits in an int; otherwise the
				// body is sent chunked, and 0 selects the default chunk size.
				if (length >= 0 && length <= Integer.MAX_VALUE) {
					connection.setFixedLengthStreamingMode((int) length);
				}
				else {
					connection.setChunkedStreamingMode(0);
				}
			}
			else {
				// Without an entity, the POST is sent with an empty body of length 0.
				connection.setFixedLengthStreamingMode(0);
			}

			OutputStream out = connection.getOutputStream();
			try {
				if (entity != null) {
					entity.writeTo(out);
				}
				out.flush();
			}
			finally {
				// The body must be fully written and closed before the response code is read.
				out.close();
			}
			readResponse(connection, result);
		}
		catch (Exception e) {
			GBLog.w(TAG, "POST " + url + " failed: " + e);
			fail(connection, result);
		}
		return result;
	}

	private HttpURLConnection open(String url, int timeoutMs) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Zero is also replaced by the default, since HttpURLConnection takes 0 as no timeout at
		// all.
		int timeout = (timeoutMs > 0) ? timeoutMs : DEFAULT_TIMEOUT_MS;
		connection.setConnectTimeout(timeout);
		connection.setReadTimeout(timeout);
		connection.setInstanceFollowRedirects(true);

		// mParams is read once, so one request uses one set of parameters throughout.
		HTTPParams params = mParams;
		Pair<String, String> auth = (params != null) ? params.BASIC_AUTH : null;
		if (auth != null && auth.first != null) {
			// A null password is sent as empty, "user:". NO_WRAP keeps line breaks out of the
			// header value.
			String credentials = auth.first + ":" + (auth.second == null ? "" : auth.second);
			connection.setRequestProperty("Authorization",
					"Basic " + Base64.encodeToString(credentials.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
		}
		return connection;
	}

	private static void readResponse(HttpURLConnection connection, HttpResult result) throws Exception {
		int code = connection.getResponseCode();
		result.setHeaders(connection.getHeaderFields());
		long lastModified = connection.getLastModified();
		// getLastModified gives 0 when the header is missing, which becomes -1; 1700000000000 ms
		// gives 1700000000 s.
		result.setLastModifiedTimestamp(lastModified > 0 ? lastModified / 1000 : -1);

		// getInputStream throws for codes of 400 and above, so the error body is read instead;
		// both may be null when there is no body.
		InputStream body = (code >= 400) ? connection.getErrorStream() : connection.getInputStream();
		if (body == null) {
			body = new ByteArrayInputStream(new byte[0]);
		}
		else if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
			body = new GZIPInputStream(body);
		}
		result.setDownloadStream(body);
		// Set last: a result whose code was read has its headers and body too
		result.setHTTPCode(code);
		GBLog.d(TAG, "HTTP " + code + " for " + connection.getURL());
	}

	private static void fail(HttpURLConnection connection, HttpResult result) {
		// readResponse sets the code last, so any failure before that ends here with -1 and an
		// empty body.
		result.setHTTPCode(-1);
		result.setLastModifiedTimestamp(-1);
		result.setDownloadStream(new ByteArrayInputStream(new byte[0]));
		if (connection != null) {
			// Only a failed call disconnects; after a success the connection stays open because
			// the caller still reads the body stream.
			connection.disconnect();
		}
	}

	private static String addParams(String url, Map<String, String> params) throws UnsupportedEncodingException {
		if (params == null || params.isEmpty()) {
			return url;
		}
		StringBuilder sb = new StringBuilder(url);
		// A url that already has a query is extended with '&', e.g. "a?x=1" with y=2 gives
		// "a?x=1&y=2". Null keys are skipped and null values are sent empty.
		boolean first = url.indexOf('?') < 0;
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (e.getKey() == null) {
				continue;
			}
			sb.append(first ? '?' : '&');
			first = false;
			sb.append(URLEncoder.encode(e.getKey(), "UTF-8"));
			sb.append('=');
			sb.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
		}
		return sb.toString();
	}
}
