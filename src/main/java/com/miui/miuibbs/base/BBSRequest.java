/*
 * Volley request that turns the response body into a string and hands it to a ResponseListener,
 * raw for list requests and otherwise parsed by Gson into the result class. parseNetworkResponse
 * runs on Volley's worker thread and stores the X-Error-Code and Link headers in fields.
 * deliverResponse reads those fields afterwards, so parsing must come before delivery. Parameters
 * live in one map that is sent as the form body and, for GET, also merged into the headers.
 * Timeout and retry count come from subclasses.
 */
package com.miui.miuibbs.base;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonParseException;
import com.miui.miuibbs.BbsApplication;
import com.miui.miuibbs.util.FormatUtil;
import com.miui.miuibbs.util.GsonUtil;
import com.miui.miuibbs.util.HttpUtil;
import com.miui.miuibbs.util.LogUtils;
import com.miui.miuibbs.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public abstract class BBSRequest<T extends BBSBaseResult> extends Request<String> {

    private Class<T> mResultClass = null;

    private ResponseListener<T> mListener;
    private HashMap<String, String> mParamsMap = new HashMap<String, String>();
    private Map<String, String> mHeaders = new HashMap<String, String>();
    /**
     * Stays -1 until parseNetworkResponse overwrites it with the parsed X-Error-Code header.
     */
    private int  mResponseStatus = -1;
    /**
     * Empty until a Link header is seen; a later response without a Link keeps the previous value.
     */
    private String mNextPageUrl = "";
    private boolean mIsListRequest = false;

    private boolean mIsNeedCacheRequest;

    public BBSRequest(String url, Class<T> resultClass, ResponseListener<T> listener,
        Response.ErrorListener errorListener) {
        this(Method.GET, url, resultClass, listener, errorListener);
    }

    public BBSRequest(int method, String url, Class<T> resultClass, ResponseListener<T> listener,
        Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mResultClass = resultClass;
        mListener = listener;
        // getRequestTimeout and getRetryCount are called from this constructor, before any
        // subclass field initializers run, so their results must not depend on subclass fields.
        setRetryPolicy(new DefaultRetryPolicy(getRequestTimeout(), getRetryCount(),
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Headers accumulate in mHeaders across calls, and the live field is returned rather than
        // a copy.
        HttpUtil.addDefaultHeader(BbsApplication.getContext(), mHeaders);
        if (getMethod() == Request.Method.GET) {
            // For GET the params are also copied into the headers, because Volley writes a request
            // body only for methods such as POST.
            mHeaders.putAll(mParamsMap);
        }
        return mHeaders;
    }

    @Override
    public Map<String, String> getParams() throws AuthFailureError {
        return mParamsMap;
    }

    public void setIsListRequest(boolean isListRequest) {
        this.mIsListRequest = isListRequest;
    }

    @Override protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String tParsed;
        try {
            // The charset comes from Content-Type; if the JVM does not support it, the platform
            // default charset is used.
            tParsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            tParsed = new String(response.data);
        }
        // The X-Error-Code header, not the HTTP status code, becomes the status passed to the
        // listener.
        mResponseStatus = FormatUtil.parseInt(response.headers.get("X-Error-Code"));
        saveNextPageUrlPostfix(response.headers.get("Link"));
        final Response<String> tRes = Response.success(tParsed, HttpHeaderParser.parseCacheHeaders
            (response));
        return tRes;
    }

    /**
     * Keeps the text between the removed '<' characters and the first '>'. For example,
     * "<a?page=2>; rel=next" becomes "a?page=2>; rel=next", '>' is found at index 8, and
     * "a?page=2" is stored. A value with no '>' makes substring throw
     * StringIndexOutOfBoundsException.
     */
    private void saveNextPageUrlPostfix(String nextPageLink) {
        if (StringUtils.notEmpty(nextPageLink)) {
            nextPageLink = nextPageLink.replace("<", "");
            int indexEnd = nextPageLink.indexOf(">");
            mNextPageUrl = nextPageLink.substring(0, indexEnd);
        }
    }

    @Override protected void deliverResponse(String response) {
        if (mListener != null) {
            try {
                deliverResponseByType(response);
            } catch(OutOfMemoryError error) {
                BbsApplication.getContext().onLowMemory();
                deliverResponseByType(response);
            }
        }
    }

    private void deliverResponseByType(String response) throws OutOfMemoryError {
        try {
            // List requests skip parsing and receive the raw body plus the next-page link; other
            // requests receive the result of parse.
            if (mIsListRequest) {
                mListener.onResponseList(mResponseStatus, response, mNextPageUrl);
            } else {
                mListener.onResponse(mResponseStatus,parse(response));
            }
        } catch(Exception e) {
            LogUtils.errorReport(BBSRequest.class.getSimpleName(), "BBSRequest.deliverResponseByType"
                , null, null, e.getMessage());
            // A body that does not parse reaches the caller as an error instead of never.
            if (e instanceof JsonParseException) {
                deliverError(new ParseError(e));
            }
        }
    }

    public void setNeedCacheRequest(boolean isNeedCache) {
        mIsNeedCacheRequest = isNeedCache;
        // Volley's own response cache is turned off whichever value is passed.
        setShouldCache(false);
    }

    public void addCookie(Map<String, String> cookies) {
        HttpUtil.addCookie(mHeaders, cookies);
    }

    public void addParam(String key, String value) {
        mParamsMap.put(key, value);
    }

    public void addParam(String key, int value) {
        mParamsMap.put(key, String.valueOf(value));
    }

    public void addParam(Map<String, String> map) {
        mParamsMap.putAll(map);
    }

    public void setHeaderList(Map<String, String> headerList) {
        if (headerList != null) {
            mHeaders.putAll(headerList);
        }
    }

    public void removeParam(String key) {
        mParamsMap.remove(key);
    }

    public String getRequestParamsString() {
        // Merges headers and params into a new map in which params win on duplicate keys; the
        // fields themselves are left unchanged.
        Map<String, String> tParams = new HashMap<String, String>(mHeaders);
        tParams.putAll(mParamsMap);
        return tParams.toString();
    }

    public abstract int getRequestTimeout();

    public abstract int getRetryCount();


    /**
     * Unchecked cast of the Gson result. Any exception thrown here is caught in
     * deliverResponseByType.
     */
    protected T parse(String res) throws Exception {
        return (T) GsonUtil.gsonResolve(res, mResultClass);
    }


}
