package com.android.volley.c;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

/**
 * The app's own request whose answer is the raw response body (not a Volley class; it lives in
 * this package because its callers name it here). Callers subclass it to add headers and the form
 * parameters, and decode the bytes themselves.
 */
public class a_2 extends Request<byte[]> {

    private final Response.Listener<byte[]> listener;

    public a_2(int method, String url, Response.Listener<byte[]> listener,
               Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(byte[] response) {
        listener.onResponse(response);
    }
}
