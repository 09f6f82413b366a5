/*
 * Shows the topics of one forum in a pull-to-refresh list and opens a topic when a row is tapped.
 * A DataProvider fetches pages and backs loader 0, whose results replace the adapter contents.
 * Loader 2 loads the forum list, which sets the title and, in feedback mode, the module filter.
 * Forum id "16" switches to feedback mode, which uses FeedbackListAdapter, page-number paging and
 * a filter dialog. Choosing a module swaps the provider, restarts loader 0 and requests the first
 * page again.
 */
package com.miui.miuibbs;

import android.app.Activity;
import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.miui.miuibbs.activity.LoginActivity;
import com.miui.miuibbs.provider.Forum;
import com.miui.miuibbs.provider.Topic;
import com.miui.miuibbs.provider.utility.DataProvider;
import com.miui.miuibbs.provider.utility.FeedbackListDataProvider;
import com.miui.miuibbs.provider.utility.ForumLoader;
import com.miui.miuibbs.provider.utility.TopicListDataProvider;
import com.miui.miuibbs.utility.IntentExtra;
import com.miui.miuibbs.utility.Util;
import com.miui.miuibbs.widget.IRefreshView;
import com.miui.miuibbs.widget.OnScrollEdgeListener;
import com.miui.miuibbs.widget.RefreshListView;
import com.xiaomi.channel.common.controls.advancedlistviews.PullDownRefreshListView;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.util.List;

import miui.app.AlertDialog;

/**
 * Fragment show list of topic of a forum.
 */
public class TopicListFragment extends ListFragment
        implements LoaderManager.LoaderCallbacks<Object>, AdapterView.OnItemClickListener,
        OnScrollEdgeListener, PullDownRefreshListView.OnRefreshListener {
    public static final String TAG = TopicListFragment.class.getSimpleName();

    /**
     * Forum id; set by newInstance and restored from the "fid" saved-state key, and it must be
     * non-null by the time onCreate compares it.
     */
    private String mFid;
    private ArrayAdapter<Topic> mListAdapter;
    private DataProvider mTopicProvider;
    private RefreshListView mListView;
    private ForumViewController controller;

    /**
     * True when mFid is "16"; it picks the adapter, the provider kind, the paging rule and which
     * menu items show.
     */
    private boolean mNeedFeedbackView;
    private AlertDialog.Builder mFeedbackFilterDialog;
    private String[] mFeedbackModules;
    /**
     * Child forums of forum "16". It stays null until loader 2 delivers, which keeps the filter
     * menu item hidden.
     */
    private List<Forum> mFeedbackForums;
    /**
     * Selected feedback module, or null for the "all" entry at index 0 of mFeedbackModules.
     */
    private Forum mFilterModule;
    private Forum mForum;
    private DialogInterface.OnClickListener mFilterDialogListener;

    public TopicListFragment() {
    }

    public static TopicListFragment newInstance(String fid) {
        TopicListFragment fragment =
                new TopicListFragment();
        fragment.mFid = fid;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        if (savedState != null) {
            mFid = savedState.getString("fid");
        }

        setHasOptionsMenu(true);

        // The hosting activity must implement ForumViewController or this cast throws; onItemClick
        // relies on it.
        controller = (ForumViewController) getActivity();

        // Adapter and provider are built here, before onActivityCreated sets the adapter and
        // starts loader 0, which takes its loader from mTopicProvider.
        mNeedFeedbackView = mFid.equals("16");
        mListAdapter = mNeedFeedbackView ?
                new FeedbackListAdapter(getActivity()) :
                new TopicListAdapter(getActivity());

        initProvider();
        requestUpdate();
    }

    private void initTitle() {
        if (mForum != null) {
            getActivity().setTitle(mFilterModule != null ?
                    getString(R.string.title_feedback_module, mForum.name, mFilterModule.name) :
                    mForum.name);
        }
    }

    /**
     * Shuts down any previous provider before replacing it. In feedback mode a chosen module is
     * read as an ordinary topic list of that module's fid, and no module gives the combined
     * feedback list.
     */
    private void initProvider() {
        if (mTopicProvider != null) {
            mTopicProvider.shutdown();
        }
        if (!mNeedFeedbackView) {
            mTopicProvider = new TopicListDataProvider(getActivity(), mFid);
        } else {
            mTopicProvider = (mFilterModule != null) ?
                    new TopicListDataProvider(getActivity(), mFilterModule.fid) :
                    new FeedbackListDataProvider(getActivity());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the current provider needs stopping here; any replaced earlier was shut down in
        // initProvider.
        mTopicProvider.shutdown();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        View view = inflater.inflate(R.layout.topic_list_fragment, container, false);

        mListView = (RefreshListView) view.findViewById(android.R.id.list);
        mListView.setRefreshListener(new IRefreshView.OnRefreshListener() {
            @Override
            public void doRefreshInBackground() {
                // Pull-down reloads the first page and calls refreshComplete right after issuing
                // the request.
                onPullDownStarted();
                mListView.refreshComplete();
            }
        });
        mListView.setOnScollEdgeListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);
        setListAdapter(mListAdapter);
        getListView().setOnItemClickListener(this);
        // Loader 0 gets its loader from mTopicProvider through onCreateLoader; loader 2 is a
        // ForumLoader for the title and feedback modules.
        getLoaderManager().initLoader(0, null, this);
        getLoaderManager().initLoader(2, null, this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("fid", mFid);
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

    /**
     * first page of topic list.
     */
    private void requestUpdate() {
        requestUpdate(false);
    }

    /**
     * When next is true it asks for the page after the loaded items; with an empty adapter it
     * falls back to the first page.
     */
    private void requestUpdate(boolean next) {
        int count = mListAdapter != null ? mListAdapter.getCount() : 0;

        String uri;
        if (mNeedFeedbackView) {
            // Feedback paging moves on only when the count is a whole multiple of 30: 60 items
            // give startPage 60/30+1 = 3, while 45 items or next=false give -1.
            int startPage = next && (count > 0) && (count%30 == 0) ? count/30 + 1 : -1;
            uri = FeedbackListDataProvider.getUpdateUri(
                    mFilterModule != null ? mFilterModule.fid : null,
                    startPage);
        } else {
            // Topic paging passes the lastpost of the last loaded item as the cursor, or -1 for
            // the first page.
            long lastPost = next && (count > 0) ? mListAdapter.getItem(count - 1).lastpost : -1;
            uri = TopicListDataProvider.getUpdateUri(mFid, lastPost);
        }

        // The second argument is true only when fetching beyond the items already shown.
        mTopicProvider.update(uri, next && count > 0);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.topic_list, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.findItem(R.id.new_topic).setVisible(!mNeedFeedbackView);
        // The filter item shows only in feedback mode once loader 2 has produced at least one
        // child forum; the invalidateOptionsMenu call in onLoadFinished re-runs this check.
        boolean visible = mNeedFeedbackView && (mFeedbackForums != null) && (mFeedbackForums.size() > 0);
        menu.findItem(R.id.filter_module).setVisible(visible);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.new_topic:
                // Composing needs an account. Logged-in users go straight to the composer; others
                // get LoginActivity and come back through onActivityResult.
                BbsAccountManager.getInstance(getActivity()).ensureAccount(getActivity(),
                        new BbsAccountManager.SimpleAccountCallback(getActivity()) {
                            @Override
                            public void onAccountState(String state) {
                                // security guard
                                if (!TopicListFragment.this.isAdded()) return;

                                // The callback may arrive after the fragment is detached, when
                                // getActivity() can return null, which is why the isAdded check
                                // comes first.
                                if (state.equals("login")) {
                                    Util.composeTopic(TopicListFragment.this.getActivity(), mFid);
                                } else {
                                    Intent intent = new Intent(TopicListFragment.this.getActivity(), LoginActivity.class);
                                    TopicListFragment.this.startActivityForResult(intent, IntentExtra.REQUEST_LOGIN);
                                }
                            }
                        });
                break;

            case R.id.filter_module:
                // Sets the choices again before each show so that the checked item follows the
                // current filter.
                mFeedbackFilterDialog.setSingleChoiceItems(mFeedbackModules, getFilterModuleIndex(),
                        mFilterDialogListener);
                mFeedbackFilterDialog.show();
                break;

            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Index 0 is the "all" entry, so the search starts at 1 and matches by name; no filter, or a
     * name not in the list, maps to 0. For modules {all, A, B} with filter B it returns 2.
     */
    private int getFilterModuleIndex() {
        if (mFilterModule != null) {
            for (int i = 1; i < mFeedbackModules.length; i++) {
                if (mFeedbackModules[i].equals(mFilterModule.name))
                    return i;
            }

            return 0;
        } else {
            return 0;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case IntentExtra.REQUEST_LOGIN:
                if (resultCode == Activity.RESULT_OK) {
                    // Completes the new-topic flow from the menu once login succeeds.
                    Util.composeTopic(getActivity(), mFid);
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        // Ids other than 0 and 2 return null.
        AsyncTaskLoader loader = null;
        switch (id) {
            case 0:
                loader = mTopicProvider.getLoader();
                break;

            case 2:
                loader = new ForumLoader(getActivity());
                break;

            default:
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        switch (loader.getId()) {
            case 0: {
                if (data != null) {
                    // The adapter is cleared and refilled with each delivered list, so nothing
                    // from an earlier delivery stays. Null data leaves the rows unchanged.
                    List<Topic> list = (List<Topic>) data;
                    mListAdapter.clear();
                    mListAdapter.addAll(list);
                }
                break;
            }

            case 2: {
                if (data != null) {
                    List<Forum> list = (List<Forum>) data;

                    // mForum stays null if mFid is not in the list, and initTitle then leaves the
                    // title alone.
                    mForum = Forum.findById(list, mFid);
                    initTitle();

                    if (mNeedFeedbackView) {
                        mFeedbackForums = (List<Forum>) Forum.filterByParent(list, "16");
                        initFilterDialog();
                        getActivity().invalidateOptionsMenu();
                    }
                }
                break;
            }

            default:
        }
    }

    private void initFilterDialog() {
        // Slot 0 holds the "all" label, so forum i sits at slot i+1; with 3 child forums the array
        // has 4 entries.
        mFeedbackModules = new String[mFeedbackForums.size() + 1];
        mFeedbackModules[0] = getString(R.string.all);

        for (int i = 0; i < mFeedbackForums.size(); i++) {
            mFeedbackModules[i + 1] = mFeedbackForums.get(i).name;
        }

        mFilterDialogListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Picking the current choice only dismisses the dialog. Otherwise index 0 clears
                // the filter and index n selects forum n-1.
                if (which != getFilterModuleIndex()) {
                    mFilterModule = which == 0 ? null : mFeedbackForums.get(which - 1);

                    initTitle();
                    // The new provider must exist before restartLoader, because onCreateLoader
                    // takes loader 0 from mTopicProvider. requestUpdate then reads mFilterModule
                    // to build the page URL.
                    initProvider();
                    getLoaderManager().restartLoader(0, null, TopicListFragment.this);
                    requestUpdate();
                }

                dialog.dismiss();
            }
        };

        // The first checked item is 0; onOptionsItemSelected sets it again before each show.
        mFeedbackFilterDialog = new AlertDialog.Builder(getActivity())
                .setSingleChoiceItems(mFeedbackModules, 0, mFilterDialogListener);

    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        Topic topic = (Topic) parent.getAdapter().getItem(position);
        if (topic != null) {
            // The topic id goes to the hosting ForumViewController, which opens the topic.
            controller.showTopic(topic.tid);
        }
    }

    @Override
    public void onScrollHead() {
    }

    @Override
    public void onScrollFoot() {
        int count = mListAdapter.getCount();
        // Feedback mode loads more only when the count is a multiple of 30, as with 30 or 60 items
        // but not 45. Topic mode loads more whenever the list is non-empty.
        boolean more = (count > 0) && (!mNeedFeedbackView || (count%30 == 0));

        if (more) {
            mListView.showRefreshFooter();
            requestUpdate(true);
        }
    }

    @Override
    public void onPullDownStarted() {
        requestUpdate();
    }

    @Override
    public boolean onBeforeRefresh() {
        return true;
    }

    @Override
    public boolean doRefreshInBackground() {
        // PullDownRefreshListView callback: it blocks the calling thread for one second and then
        // reports success.
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return true;
    }

    @Override
    public void onPostRefresh(boolean success) {
    }
}
