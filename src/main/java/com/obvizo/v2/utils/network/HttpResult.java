/*
 * Carries the outcome of one HTTP request: status code, response headers, Last-Modified time and
 * body stream, each filled in through setters. The code and timestamp start at -1, meaning not
 * set.
 */
package com.obvizo.v2.utils.network;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class HttpResult {
	
	private int httpCode = -1;
	private Map<String, List<String>> headers;
	private long lastModifiedTimestamp = -1;
	private InputStream downloadStream;
	
	public boolean is2XX(){
		// Tests the first decimal digit, so 204 gives true while the unset -1 becomes "-1" and
		// gives false.
		return String.valueOf(httpCode).startsWith("2");
	}
	
	/**
	 * @return HTTP code
	 */
	public int getHTTPCode() {
		return httpCode;
	}
	
	public void setHTTPCode(int statusCode) {
		httpCode = statusCode;
	}	

	/**
	 * @param headers response headers
	 */
	public void setHeaders(Map<String, List<String>> headers) {
		this.headers = headers;
	}
	
	/**
	 * @return Last-Modified timestamp, -1 if isn't available
	 */
	public long getLastModifiedTimestamp() {
		return lastModifiedTimestamp;
	}

	public void setLastModifiedTimestamp(long lastModifiedTimestamp) {
		this.lastModifiedTimestamp = lastModifiedTimestamp;
	}

	/**
	 * @return the download stream
	 */
	public InputStream getDownloadStream() {
		return downloadStream;
	}

	public void setDownloadStream(InputStream downloadStream) {
		this.downloadStream = downloadStream;
	}

}
