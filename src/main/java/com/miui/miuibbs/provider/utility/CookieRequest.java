package com.miui.miuibbs.provider.utility;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.miui.miuibbs.util.HttpUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * A string request that sends the given cookies (cUserId, serviceToken) in its Cookie header and,
 * for POST, the given params as a form body. Null cookies or params send none.
 */
public class CookieRequest extends Request<String> {

    protected final Map<String, String> mCookies;
    private final Map<String, String> mParams;
    private final Response.Listener<String> mListener;

    public CookieRequest(String url, Map<String, String> cookies, Response.Listener<String> listener,
            Response.ErrorListener errorListener) {
        this(Method.GET, url, null, cookies, listener, errorListener);
    }

    public CookieRequest(int method, String url, Map<String, String> params,
            Map<String, String> cookies, Response.Listener<String> listener,
            Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mParams = params;
        mCookies = cookies;
        mListener = listener;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>(super.getHeaders());
        if (mCookies != null) {
            HttpUtil.addCookie(headers, mCookies);
        }
        return headers;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return mParams;
    }

    /**
     * The body is read in the charset the reply names, UTF-8 when it names none.
     */
    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    /**
     * A request made without a listener drops its reply.
     */
    @Override
    protected void deliverResponse(String response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }
}
