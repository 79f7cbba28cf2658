/*
 * Gives each HTTP client subclass a replaceable HTTPParams holder with an optional basic-auth
 * string pair and proxy host, both null until set.
 */
package com.obvizo.v2.utils.network;

import android.util.Pair;

/**
 * Base class for HTTP clients
 *
 */
public abstract class AbstractHttpClient {

    /**
     * HTTP parameters
     */
    protected HTTPParams mParams = new HTTPParams();

    public HTTPParams getParams() {
        return mParams;
    }

    public void setParams(HTTPParams pParams) {
        mParams = pParams;
    }

    public static class HTTPParams{
        public Pair<String, String> BASIC_AUTH = null;
        public String PROXY_HOST = null;
    }

}
