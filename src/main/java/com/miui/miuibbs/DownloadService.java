/*
 * Downloads a file whose URL, and optionally its file name, arrive in an intent. A HEAD request is
 * first sent through the app's Volley queue with the account cookies; when its response is parsed,
 * the file name is fixed (given, or derived from the headers and URL) and the real download is
 * handed to the system DownloadManager with the same cookies, into the public Downloads directory.
 * Request errors become toasts.
 */
package com.miui.miuibbs;

import android.app.DownloadManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.miui.miuibbs.provider.utility.CookieRequest;
import com.miui.miuibbs.util.HttpHeaderParser;
import com.miui.miuibbs.util.HttpUtil;
import com.miui.miuibbs.util.UiUtil;

import java.util.Map;

public class DownloadService extends IntentService implements Response.ErrorListener {

    private static final String TAG = DownloadService.class.getSimpleName();
    private Map<String, String> mCookies;
    private String mFilename;
    private String mUrl;

    public DownloadService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the IntentService worker thread but only queues the request; the rest happens on
        // Volley's threads. The success listener is null, so only errors are reported back here.
        if (intent != null) {
            mUrl = intent.getStringExtra("url");
            mFilename = intent.getStringExtra("filename");
            mCookies = BbsAccountManager.getInstance(this).getAccountCookie();
            RequestQueue queue = ((BbsApplication)getApplicationContext()).getQueue();
            queue.add(new DownloadRequest(Request.Method.HEAD, mUrl, null, mCookies, null, this));
        }
    }

    private class DownloadRequest extends CookieRequest {
        // Taken when the intent is handled, as a later intent replaces the service's fields
        // before this response is parsed.
        private final String mRequestFilename = mFilename;
        private final Map<String, String> mRequestCookies = mCookies;

        public DownloadRequest(int method, String url, Map<String, String> params,
                Map<String, String> cookies, Response.Listener<String> listener,
                Response.ErrorListener errorListener) {
            super(method, url, params, cookies, listener, errorListener);
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            // Called on a Volley thread when the HEAD response arrives; the download uses the
            // request's original URL rather than any redirected one.
            String name = mRequestFilename != null ? mRequestFilename : guessFileName(response);
            download(getOriginUrl(), name, mRequestCookies);
            return super.parseNetworkResponse(response);
        }

        /**
         * Uses the name from the response headers if present, otherwise the last URL path segment,
         * then appends the MIME type's extension when the name does not already end with it. For a
         * URL ending "files/report" served as application/pdf the result is "report.pdf".
         */
        private String guessFileName(NetworkResponse response) {
            String fileName = HttpHeaderParser.parseFileName(response.headers);
            if (fileName == null) {
                fileName = Uri.parse(getUrl()).getLastPathSegment();
            }
            String mimeType = HttpHeaderParser.parseMimeType(response.headers);
            if (mimeType != null) {
                String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                if (extension != null && extension.length() > 0) {
                    if (!fileName.endsWith(extension)) {
                        fileName += "." + extension;
                    }
                }
            }
            return fileName;
        }
    }

    private void download(String url, String fileName, Map<String, String> cookie) {
        UiUtil.showToast(this, R.string.info_download_start);
        DownloadManager downloadManager = (DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        if (cookie != null) {
            request.addRequestHeader("Cookie", HttpUtil.buildCookie(cookie));
        }
        request.setTitle(fileName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // Only the base name is used as the destination path, so the file always lands directly in
        // Downloads, while the title keeps the full name.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, baseName(fileName));
        downloadManager.enqueue(request);
    }

    private static String baseName(String fileName) {
        if (fileName == null) {
            return null;
        }
        // Keeps the text after the last '/' or '\'; when there is neither, both indexes are -1 and
        // the whole name is kept. So "a/b\c.txt" gives "c.txt".
        String name = fileName.substring(
                Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\')) + 1);
        // The names "." and ".." become "_" and "__", so they cannot refer to the directory itself
        // or its parent.
        if (name.equals(".") || name.equals("..")) {
            name = name.replace('.', '_');
        }
        return name;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // A missing response counts as a network failure, and a 302 status as a login or
        // permission problem; any other status shows no toast.
        if (error == null || error.networkResponse == null) {
            UiUtil.showToast(this, R.string.error_network);
        } else if (error.networkResponse.statusCode == 302) {
            UiUtil.showToast(this, R.string.info_permission_required);
        }
    }
}
