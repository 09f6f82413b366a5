/*
 * Shows the conversation with one user and sends replies through the app-wide Volley queue, with
 * the account cookie attached to every request. newInstance stores the peer's uid and name as
 * arguments, and onCreate reads them back. onActivityCreated starts the cookie load, and its
 * completion calls fetchMessages. onClick posts a message and, on success, calls fetchMessages
 * again to reload the whole thread. Every request is tagged with this fragment so that onDestroy
 * can cancel them together with the cookie task, and each callback checks isAdded before touching
 * views, because a reply can arrive after the fragment has left its activity.
 */
package com.miui.miuibbs;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.miui.miuibbs.api.ApiManager;
import com.miui.miuibbs.api.BizResult;
import com.miui.miuibbs.api.Path;
import com.miui.miuibbs.provider.PrivateMessage;
import com.miui.miuibbs.provider.utility.CookieRequest;
import com.miui.miuibbs.util.FormatUtil;
import com.miui.miuibbs.util.UiUtil;
import com.miui.miuibbs.util.UriUtil;
import com.miui.miuibbs.utility.LoadCookieAsyncTask;
import com.miui.miuibbs.utility.Util;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.Map;

/**
 * The private messages exchanged with one user, oldest first, and a box to send a new one. The
 * thread is fetched once the account cookie has loaded, and again after each message sent.
 */
public class MyPrivateMessageFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = "MyPrivateMessageFragment";
    /**
     * Argument keys written by newInstance and read in onCreate.
     */
    private static final String KEY_TO_UID = "toUid";
    private static final String KEY_TO_USERNAME = "toUsername";

    private String mToUid;
    private String mToUsername;
    /**
     * Null until the cookie task finishes; fetchMessages and onClick both refuse to act while it
     * is null.
     */
    private Map<String, String> mCookie;
    /**
     * Queue shared by the whole app and taken from BbsApplication, so onDestroy only cancels the
     * requests tagged with this fragment and leaves the queue running.
     */
    private RequestQueue mQueue;
    private LoadCookieAsyncTask mLoadCookieTask;

    private ListView mListView;
    private EditText mMessageEdit;
    private Button mSend;
    private MessageAdapter mAdapter;

    public static MyPrivateMessageFragment newInstance(String toUid, String toUsername) {
        MyPrivateMessageFragment fragment = new MyPrivateMessageFragment();
        Bundle args = new Bundle();
        args.putString(KEY_TO_UID, toUid);
        args.putString(KEY_TO_USERNAME, toUsername);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Passes resource 0 because getView inflates its own row layout, so ArrayAdapter's default row
     * creation is never used.
     */
    private static class MessageAdapter extends ArrayAdapter<PrivateMessage> {

        public MessageAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the list hands one back, so a new row is inflated only
            // when none is available.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.private_message_list_item, parent, false);
            PrivateMessage message = getItem(position);
            UiUtil.findTextViewById(view, R.id.msg_from).setText(message.msgfrom);
            UiUtil.findTextViewById(view, R.id.message).setText(message.message);
            // The message's dateline goes through FormatUtil.formateRelativeTime and is shown as a
            // time relative to now, not as a raw value.
            UiUtil.findTextViewById(view, R.id.dateline).setText(
                    FormatUtil.formateRelativeTime(getContext(), message.dateline));
            return view;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mToUid stays null, so no thread is fetched and each send shows the
        // cookie failure toast.
        Bundle args = getArguments();
        if (args != null) {
            mToUid = args.getString(KEY_TO_UID);
            mToUsername = args.getString(KEY_TO_USERNAME);
        }
        // The cast assumes that the application object is BbsApplication.
        mQueue = ((BbsApplication) getActivity().getApplicationContext()).getQueue();
        // Created here rather than in onCreateView, so loaded messages stay in the adapter when
        // only the view is rebuilt.
        mAdapter = new MessageAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_my_private_message, container, false);
        mListView = (ListView) root.findViewById(android.R.id.list);
        mListView.setAdapter(mAdapter);
        TextView empty = (TextView) root.findViewById(android.R.id.empty);
        empty.setText(R.string.my_message_empty_hint);
        // The hint is shown while the adapter is empty, including before the first fetch returns.
        mListView.setEmptyView(empty);
        mMessageEdit = (EditText) root.findViewById(R.id.message_edit);
        mSend = (Button) root.findViewById(R.id.send);
        mSend.setOnClickListener(this);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!TextUtils.isEmpty(mToUsername)) {
            getActivity().setTitle(mToUsername);
        } else {
            getActivity().setTitle(R.string.title_fragment_my_message);
        }
        mLoadCookieTask = new LoadCookieAsyncTask() {
            @Override
            protected void onPostExecute(Object object) {
                // Skips the result once onDestroy has cancelled the task or the fragment is
                // detached, so no request starts for a screen that is gone.
                if (isCancelled() || !isAdded()) {
                    return;
                }
                // A null result leaves mCookie null, so fetchMessages returns at once and sending
                // shows get_cookie_failed.
                mCookie = (Map<String, String>) object;
                fetchMessages();
            }
        };
        mLoadCookieTask.execute(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        MiStatInterface.recordPageStart(getActivity(), TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MiStatInterface.recordPageEnd();
    }

    @Override
    public void onDestroy() {
        if (mLoadCookieTask != null) {
            mLoadCookieTask.cancel(true);
        }
        mQueue.cancelAll(this);
        super.onDestroy();
    }

    private void fetchMessages() {
        // Called both after the cookie load and after a send, so it cannot rely on the cookie
        // being present.
        if (mCookie == null || mToUid == null) {
            return;
        }
        // The peer uid goes in the query string of the list path.
        Map<String, String> params = UriUtil.queryBuilder().put("touid", mToUid).build();
        CookieRequest request = new CookieRequest(UriUtil.buildUri(ApiManager.getInstance()
                .getPath(Path.KEY_PRIVATE_MESSAGE_LIST), params).toString(), mCookie,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!isAdded() || response == null) {
                            return;
                        }
                        // The reply is a bare array of messages; one that fails to parse is
                        // skipped.
                        try {
                            JSONArray array = new JSONArray(response);
                            // The reply holds the whole thread, so the list is replaced rather
                            // than appended to; clearing happens only after the array parsed, so a
                            // malformed reply keeps the old rows.
                            mAdapter.clear();
                            for (int i = 0; i < array.length(); i++) {
                                try {
                                    mAdapter.add(new PrivateMessage(array.getJSONObject(i)));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Jumps to the last row, the newest when the reply is oldest first;
                            // with 3 messages that is position 2.
                            mListView.setSelection(mAdapter.getCount() - 1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            UiUtil.showToast(getActivity(), R.string.error_network);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure shows a toast only while the fragment is still
                        // attached.
                        if (isAdded()) {
                            UiUtil.showToast(getActivity(), R.string.error_network);
                        }
                    }
                });
        request.setTag(this);
        mQueue.add(request);
    }

    @Override
    public void onClick(View v) {
        // An empty message is never sent.
        if (!UiUtil.ensureTextField(mMessageEdit, R.string.message_label)) {
            return;
        }
        // Checked after the text field, so an empty box is reported before a missing cookie or
        // peer uid.
        if (mCookie == null || mToUid == null) {
            UiUtil.showToast(getActivity(), R.string.get_cookie_failed);
            return;
        }
        // The text is sent as a POST form parameter beside touid, not in the URL.
        final String message = mMessageEdit.getText().toString();
        Map<String, String> params = UriUtil.queryBuilder()
                .put("touid", mToUid)
                .put("message", message)
                .build();
        // Stops a second tap from sending the same text again while the request is in flight; both
        // listeners turn the button back on.
        mSend.setEnabled(false);
        CookieRequest request = new CookieRequest(Request.Method.POST, UriUtil.buildUri(ApiManager.getInstance()
                .getPath(Path.KEY_SEND_PRIVATE_MESSAGE)).toString(), params, mCookie,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!isAdded()) {
                            return;
                        }
                        mSend.setEnabled(true);
                        BizResult result = null;
                        try {
                            // A malformed reply throws JsonParseException and leaves result null,
                            // which falls into the failure branch below.
                            result = new Gson().fromJson(response, BizResult.class);
                        } catch (JsonParseException e) {
                            e.printStackTrace();
                        }
                        // On success the box is cleared and the whole thread is fetched again, so
                        // the new message appears as the server stored it.
                        if (result != null && result.isSuccess()) {
                            mMessageEdit.setText(null);
                            fetchMessages();
                        } else {
                            // The failure text embeds the server's desc, or an empty string when
                            // the reply could not be parsed at all.
                            UiUtil.showToast(getActivity(), getString(R.string.post_fail,
                                    result != null ? result.getDesc() : ""));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isAdded()) {
                            mSend.setEnabled(true);
                            UiUtil.showToast(getActivity(), R.string.error_network);
                        }
                    }
                });
        // Tagged like the fetch, so onDestroy cancels a pending send too.
        request.setTag(this);
        mQueue.add(request);
    }
}
