/*
 * Shows a forum page in a refreshable web view, driven by a URL passed in the fragment arguments.
 * onCreate parses the URL's query into fid, type and a full parameter map, then starts a cookie
 * task for the URL. onCreateView and onActivityCreated set up the host activity's title bar and
 * back-to-top hint, load the page, and start a loader for the forum tree. When the tree arrives,
 * onLoadFinished finds the current forum by fid. It then either puts a three-column drop menu of
 * its child forums into the title bar or sets a plain title. The compose button checks the account
 * first and then opens a compose screen or the login screen.
 */
package com.miui.miuibbs;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.miui.miuibbs.activity.ForumFilterActivity;
import com.miui.miuibbs.activity.LoginActivity;
import com.miui.miuibbs.fragment.ForumFragment;
import com.miui.miuibbs.fragment.WebViewFragment;
import com.miui.miuibbs.provider.ForumNode;
import com.miui.miuibbs.provider.utility.ForumNodeLoader;
import com.miui.miuibbs.util.ActionUtil;
import com.miui.miuibbs.util.UiUtil;
import com.miui.miuibbs.utility.IntentExtra;
import com.miui.miuibbs.utility.SetCookieAsyncTask;
import com.miui.miuibbs.widget.DropMenu;
import com.miui.miuibbs.widget.RefreshWebView;
import com.miui.miuibbs.widget.TitleActionBar;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class ForumViewFragment extends WebViewFragment implements LoaderManager.LoaderCallbacks<Object>,
        View.OnClickListener {
    public static final String TAG = ForumFragment.class.getSimpleName();
    /**
     * Argument key under which newInstance stores the URL and parseArguments reads it back.
     */
    private static final String FORUM_URL = "url";
    private static final int FORUM_LIST_LOADER_ID = 0;
    public static final int REQUEST_GET_FILTER = 1;
    private Uri mUrl;
    private ForumNode mForum;
    /**
     * Taken from the "fid" and "type" query parameters; either stays null when the parameter is
     * absent or the URL is not hierarchical.
     */
    private String mFid, mTid;
    /**
     * Set only in onLoadFinished, so until the forum tree loads it is false and compose goes to
     * composeTopic.
     */
    private boolean isBugReport;
    /**
     * The drop menu pads the child list to a multiple of this so every grid row is full.
     */
    private static final int MAX_COLUMN_NUMBER = 3;
    /**
     * Every query parameter of mUrl, including fid and type, handed to the filter screen.
     */
    private HashMap<String, String> mParams;
    private TitleActionBar mActionBar;

    /**
     * parseArguments dereferences the stored URL directly, so a fragment created without this
     * argument fails in onCreate.
     */
    public static ForumViewFragment newInstance(Uri url) {
        ForumViewFragment fragment = new ForumViewFragment();
        Bundle args = new Bundle();
        args.putParcelable(FORUM_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the cookie task, which reads mUrl.
        parseArguments();
        new SetCookieAsyncTask().execute(getActivity(), mUrl.toString());
    }

    private void parseArguments() {
        mUrl = getArguments().getParcelable(FORUM_URL);
        mParams = new HashMap<String, String>();
        // Uri.getQueryParameterNames throws for opaque URIs, so those leave mParams empty and mFid
        // null.
        if (mUrl.isHierarchical()) {
            Set<String> query_names = mUrl.getQueryParameterNames();
            for (String name : query_names) {
                if ("fid".equals(name)) {
                    mFid = mUrl.getQueryParameter(name);
                }
                if ("type".equals(name)) {
                    mTid = mUrl.getQueryParameter(name);
                }
                // Example: "?fid=12&type=3" gives mFid "12", mTid "3" and mParams {fid=12,
                // type=3}.
                mParams.put(name, mUrl.getQueryParameter(name));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forum_list, container, false);
        initActionBar();
        view.findViewById(R.id.compose_action_button).setOnClickListener(this);
        // The host must be a ForumViewActivity, or this cast throws.
        ForumViewActivity activity = (ForumViewActivity) getActivity();

        // init refresh webview
        mRefreshWebView = (RefreshWebView) view.findViewById(R.id.refresh_widget);
        final View hintView = activity.getBackTopHint();
        // The same key is passed to both the animation and the scroll callback, so they share one
        // hint setting.
        final Animation animation = UiUtil.getBackTopHintAnimation(activity, hintView, "back_top_hint_forumview");
        mRefreshWebView.getRefreshableView().setOnScrollChangedCallback(
                UiUtil.getBackTopWebViewCallback(activity, hintView, animation, "back_top_hint_forumview"));
        return view;
    }

    private void initActionBar() {
        mActionBar = ((ForumViewActivity) getActivity()).getTitleActionBar();
        mActionBar.setImageAction(R.drawable.forum_list_filter);
        mActionBar.setOnActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started from the activity, so the filter result is delivered to the activity's
                // onActivityResult, not this fragment's.
                getActivity().startActivityForResult(
                        new Intent(getActivity(), ForumFilterActivity.class)
                                .putExtra("forum_params", mParams), REQUEST_GET_FILTER);
            }
        });
    }

    /**
     * Caller guarantees mForum is non-null; forums is the whole tree, used only to look up the
     * parent for a sub forum's title.
     */
    private void updateActionBar(ForumNode[] forums) {
        ForumNode[] subFoums = mForum.getChildren();
        if (subFoums != null) {
            List<ForumNode> subNodes = new ArrayList<ForumNode>(Arrays.asList(subFoums));
            int number = subNodes.size();
            // Pads with placeholder nodes to fill the last row: 7 children give remain 1, so 2 are
            // added for 9; 6 children give remain 0 and the loop is skipped.
            int remain = number % MAX_COLUMN_NUMBER;
            for (int i = 0; i < (MAX_COLUMN_NUMBER - remain) && remain != 0; i++) {
                subNodes.add(new ForumNode());
            }
            // show drop menu to user
            final DropMenu dropMenu = new DropMenu(getActivity());
            dropMenu.setTitle(mForum.getName());
            DropMenuAdapter adapter = new DropMenuAdapter(getActivity());
            adapter.addAll(subNodes);
            dropMenu.setAdapter(adapter);
            dropMenu.setOnDropItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ForumNode node = (ForumNode) parent.getAdapter().getItem(position);
                    HashMap<String, String> forum_params = new HashMap<String, String>();
                    // A tap on a padding cell has a null name and only closes the menu.
                    if (node.getName() != null) {
                        if ("english".equals("default channel")) {
                            String type = node.getFid();
                            forum_params.put("fid", ForumNode.FID_BUG_REPORT);
                            forum_params.put("type", type);
                            view.getContext().startActivity(
                                    new Intent(view.getContext(), ForumViewActivity.class)
                                            .setAction("show_forum_list")
                                            .putExtra("forum_params", forum_params));
                        } else {
                            // Opens a new forum list screen filtered only by the tapped child's
                            // fid.
                            String fid = node.getFid();
                            forum_params.put("fid", fid);
                            view.getContext().startActivity(
                                    new Intent(view.getContext(), ForumViewActivity.class)
                                            .setAction("show_forum_list")
                                            .putExtra("forum_params", forum_params));
                        }
                    }
                    // Runs for every tap, whether or not a screen was opened.
                    dropMenu.dismissWindow();
                }
            });
            mActionBar.setCustomView(dropMenu);
        } else {
            // A leaf forum of type "sub" gets its parent's name as a prefix, e.g. parent "Phones"
            // and forum "Camera" give "Phones-Camera"; with no parent found, the name stands
            // alone.
            if ("sub".equals(mForum.getType())) {
                String parentName = null;
                if (ForumNode.findParent(forums, mFid) != null) {
                    parentName = ForumNode.findParent(forums, mFid).getName();
                }
                if (parentName == null) {
                    mActionBar.setTitle(mForum.getName());
                } else {
                    mActionBar.setTitle(parentName + "-" + mForum.getName());
                }
            } else {
                mActionBar.setTitle(mForum.getName());
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onCreateView normally sets mActionBar already; this only re-initialises it when that did
        // not happen.
        if (mActionBar == null) {
            initActionBar();
        }
        mRefreshWebView.loadUrl(mUrl.toString());
        // initLoader reuses an existing loader with this id, so a recreated fragment gets the
        // cached tree instead of loading again.
        getLoaderManager().initLoader(FORUM_LIST_LOADER_ID, null, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.compose_action_button:
                BbsAccountManager.getInstance(getActivity()).ensureAccount(getActivity(),
                        new BbsAccountManager.SimpleAccountCallback(getActivity()) {
                            @Override
                            public void onAccountState(String state) {
                                // The account check is asynchronous and may finish after the
                                // fragment is detached, when getActivity() would be null.
                                if (!isAdded()) {
                                    return;
                                }

                                if ("login".equals(state)) {
                                    // Bug-report forums open the feedback composer; all others
                                    // open the normal topic composer with mFid.
                                    if (isBugReport) {
                                        if ("english".equals("default channel")) {
                                            ActionUtil.composeFeedback(getActivity(), mFid, mTid);
                                        } else {
                                            ActionUtil.composeFeedback(getActivity(), mFid);
                                        }
                                    } else {
                                        ActionUtil.composeTopic(getActivity(), mFid);
                                    }
                                } else {
                                    // Started from the fragment, so the login result returns to
                                    // this fragment's onActivityResult.
                                    startActivityForResult(new Intent(getActivity(),
                                            LoginActivity.class), IntentExtra.REQUEST_LOGIN);
                                }
                            }
                        });
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with recordPageEnd in onPause so each visible period is counted as one page view.
        MiStatInterface.recordPageStart(getActivity(), ForumFragment.TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MiStatInterface.recordPageEnd();
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        // Any id other than FORUM_LIST_LOADER_ID returns a null loader.
        Loader<Object> loader = null;
        switch (id) {
            case FORUM_LIST_LOADER_ID:
                loader = new ForumNodeLoader(getActivity());
                break;
            default:
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        switch (loader.getId()) {
            case FORUM_LIST_LOADER_ID:
                // Null data or an fid not found in the tree leaves the title bar as initActionBar
                // set it.
                if (data != null) {
                    ForumNode[] forums = (ForumNode[]) data;
                    isBugReport = ForumNode.isBugReport(forums, mFid);
                    mForum = ForumNode.findById(forums, mFid);
                    if (mForum != null) {
                        updateActionBar(forums);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {

    }

    /**
     * Resource id 0 is passed to the superclass because getView inflates its own item layout.
     */
    private class DropMenuAdapter extends ArrayAdapter<ForumNode> {

        public DropMenuAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            // Reuses recycled rows; both the text and the background are reset below, so no stale
            // state carries over.
            if (convertView != null) {
                view = convertView;
            } else {
                view = LayoutInflater.from(getContext())
                        .inflate(R.layout.drop_menu_item, parent, false);
            }
            ForumNode node = getItem(position);
            ((TextView) view.findViewById(R.id.drop_menu_content)).setText(node.getName());
            // position % 3 == 2 marks the right column, e.g. position 5. Padding cells with a null
            // name get the plain backgrounds, and real forums get the regular ones.
            if (node.getName() == null) {
                view.setBackgroundResource(position % 3 == 2 ? R.drawable.grid_item_right_bg_normal
                        : R.drawable.grid_item_left_bg_normal);
            } else {
                view.setBackgroundResource(position % 3 == 2 ? R.drawable.grid_item_right_bg
                        : R.drawable.grid_item_left_bg);
            }
            return view;
        }
    };

}
