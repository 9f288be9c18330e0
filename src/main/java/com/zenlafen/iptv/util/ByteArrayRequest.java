/*
 * A Volley request whose result is the HTTP response body as raw bytes. parseNetworkResponse wraps
 * the body with a cache entry built from the response headers. Volley then hands that result to
 * deliverResponse, which passes the bytes on to the listener given at construction.
 */
package com.zenlafen.iptv.util;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

/**
 * The app's own request whose answer is the raw response body. Callers subclass it to add headers
 * and the form parameters, and decode the bytes themselves.
 */
public class ByteArrayRequest extends Request<byte[]> {

    private final Response.Listener<byte[]> listener;

    public ByteArrayRequest(int method, String url, Response.Listener<byte[]> listener,
                            Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        // The body is not decoded or checked, so the listener gets the bytes exactly as received.
        // parseCacheHeaders builds the cache entry from the response's own headers.
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(byte[] response) {
        listener.onResponse(response);
    }
}
