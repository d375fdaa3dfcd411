/*
 * Sends string and image requests through the app-wide Volley queue held by AppContext. The three
 * connect overloads chain into the last one: the shortest passes a null error listener, and the
 * middle one adds a 10-second timeout. The full overload builds the request, attaches the
 * parameters and queues it. Image downloads use the same queue, and their errors are only logged.
 */
package com.beldanor.appv2.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.beldanor.appv2.AppContext;

import java.util.Map;

public class VolleyUtils {
    /**
     * A null error listener makes the full overload log failures itself, so callers of this form
     * never hear about errors.
     */
    public static void connect(int method, String url, Map<String, String> params, Response.Listener<String> onResponse) {
        connect(method, url, params, onResponse, null);
    }

    public static void connect(int method, String url, Map<String, String> params, Response.Listener<String> onResponse,
                               Response.ErrorListener onError) {
        // 10 * 1000 is the timeout in milliseconds, so this form gives each request 10 seconds.
        connect(method, url, params, onResponse, onError, 10 * 1000);
    }

    public static void connect(int method, String url, final Map<String, String> params, Response.Listener<String> onResponse,
                               Response.ErrorListener onError, int timeOut) {
        LogUtils.d("VOLLEY", "Connect:" + url);
        // A null url queues nothing and calls neither listener; only the log line above runs.
        if (url != null) {
            IHStringRequest stringRequest;
            if (onError != null)
                stringRequest = new IHStringRequest(method, url, onResponse, onError) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        // Volley reads getParams for the form body; an empty map is treated like
                        // null, so the base class's parameters are used instead.
                        return (params != null && params.size() > 0) ? params : super.getParams();
                    }
                };
            else {
                // Fallback listener used when the caller gave none: the error's stack is logged
                // and nothing else happens.
                stringRequest = new IHStringRequest(method, url, onResponse, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogUtils.printStack(error);
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        return (params != null && params.size() > 0) ? params : super.getParams();
                    }
                };
            }

            // no retries
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(timeOut, 0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // With zero retries the timeOut set above bounds the single attempt, and the backoff
            // multiplier never comes into play.
            RequestQueue volleyQueue = AppContext.getInstance().getVolleyReqQueue();
            volleyQueue.add(stringRequest);
        }
    }

    /**
     * Max width and height of 0 tell Volley not to downscale, and RGB_565 stores each pixel in 2
     * bytes; on failure the error is logged and the listener is not called.
     */
    public static void downloadImage(String url, Response.Listener<Bitmap> response) {
        ImageRequest request = new ImageRequest(url, response, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.RGB_565,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogUtils.printStack(error);
                    }
                });
        RequestQueue volleyQueue = AppContext.getInstance().getVolleyReqQueue();
        volleyQueue.add(request);
    }
}
