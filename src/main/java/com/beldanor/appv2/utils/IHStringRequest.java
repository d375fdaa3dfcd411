/*
 * Changes how a Volley string request decodes the response body and leaves the rest of the request
 * as StringRequest builds it. The method, URL and listeners are passed straight to the superclass.
 */
package com.beldanor.appv2.utils;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;

/**
 * A StringRequest that reads every answer as UTF-8, whatever charset the server names.
 */
public class IHStringRequest extends StringRequest {

    public IHStringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // The body bytes are always decoded as UTF-8, whatever charset the response headers
            // name.
            parsed = new String(response.data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // This falls back to the platform charset if UTF-8 is reported as unsupported.
            parsed = new String(response.data);
        }
        // Passing the parsed cache headers keeps Volley's response caching working.
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }
}
