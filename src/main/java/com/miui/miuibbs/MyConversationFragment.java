package com.miui.miuibbs;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.miui.miuibbs.myspace.MySpaceController;
import com.miui.miuibbs.provider.BbsProvider;
import com.miui.miuibbs.provider.PrivateConversation;
import com.miui.miuibbs.provider.PublicMessage;
import com.miui.miuibbs.util.FormatUtil;
import com.miui.miuibbs.util.UiUtil;
import com.miui.miuibbs.util.UriUtil;
import com.miui.miuibbs.widget.IRefreshView;
import com.miui.miuibbs.widget.OnScrollEdgeListener;
import com.miui.miuibbs.widget.RefreshListView;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

/**
 * Two-page message screen: private conversations on page 0, public messages on page 1. SyncService
 * fetches the data into the provider, and each list shows it through a cursor loader sorted newest
 * first. The host activity must implement MySpaceController, because onCreate casts it.
 */
public class MyConversationFragment extends Fragment implements ViewPager.OnPageChangeListener,
        View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {

    public static final String TAG = MyConversationFragment.class.getSimpleName();

    public static final int PAGE_PRIVATE_MESSAGE = 0;
    public static final int PAGE_PUBLIC_MESSAGE = 1;
 
    private static final int PRIVATE_CONVERSATION_LOADER_ID = 0;
    private static final int PUBLIC_MESSAGE_LOADER_ID = 1;

    private Button mPagerTitleOne;
    private Button mPagerTitleTwo;
    private ViewPager mViewPager;
    private DoublePagerAdapter mPagerAdapter;
    private int initPage;
    private CursorAdapter mPrivateConversationAdapter;
    private CursorAdapter mPublicAdapter;

    private MySpaceController mController;

    private RefreshListView mPrivateView;
    private ListView mPrivateList;
    private RefreshListView mPublicView;

    private View privateMsgLabel;
    private View publicMsgLabel;

    /**
     * Paging counters. A refresh resets a counter to 0, and each scroll to the list foot requests
     * the next page, so the first foot fetch asks for "1".
     */
    private int mPrivatePageNum = 0;
    private int mPublicPageNum = 0;
    
    private OnScrollEdgeListener mPrivateScollEdgeListener = new OnScrollEdgeListener() {
        
        @Override
        public void onScrollHead() {
        }
        
        @Override
        public void onScrollFoot() {
            getPrivateMessage();
        }
    };
    
    private OnScrollEdgeListener mPublicScollEdgeListener = new OnScrollEdgeListener() {
        
        @Override
        public void onScrollHead() {
            
        }
        
        @Override
        public void onScrollFoot() {
            getPublicMessage();
        }
    };
    
    private IRefreshView.OnRefreshListener mPrivateRefreshListener = new IRefreshView.OnRefreshListener() {
        
        @Override
        public void doRefreshInBackground() {
            refreshPrivateMessage();
        }
    };
    
    private IRefreshView.OnRefreshListener mPublicRefreshListener = new IRefreshView.OnRefreshListener() {
        
        @Override
        public void doRefreshInBackground() {
            refreshPublicMessage();
        }
    };

    /**
     * initPage is a plain field, not an argument. After the system recreates the fragment it is 0
     * and the private page shows.
     */
    public static MyConversationFragment newInstance(int page) {
        MyConversationFragment fragment = new MyConversationFragment();
        fragment.initPage = page;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mController = (MySpaceController) getActivity();

        mPagerAdapter = new DoublePagerAdapter();
        mPrivateConversationAdapter = new PrivateConversationAdapter(getActivity());
        mPublicAdapter = new PublicMessageAdapter(getActivity());
        // Clears push notification id 2 when the screen is created.
        MiPushClient.clearNotification(getActivity().getApplicationContext(), 2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_my_conversation, container, false);

        mPagerTitleOne = (Button) root.findViewById(android.R.id.text1);
        mPagerTitleTwo = (Button) root.findViewById(android.R.id.text2);
        mPagerTitleOne.setText(R.string.title_my_message_private);
        mPagerTitleTwo.setText(R.string.title_my_message_public);
        mPagerTitleOne.setOnClickListener(this);
        mPagerTitleTwo.setOnClickListener(this);

        mPagerTitleOne.setActivated(true);
        mPagerTitleTwo.setActivated(false);

        mViewPager = (ViewPager) root.findViewById(R.id.view_pager);

        mViewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setOnPageChangeListener(this);
        mViewPager.setCurrentItem(initPage);

        View pageOne = root.findViewById(R.id.page_one);
        View pageTwo = root.findViewById(R.id.page_two);

        mPrivateView = (RefreshListView) pageOne.findViewById(R.id.refresh_listview);
        // Item positions in this list include header views; onItemClick subtracts them before
        // reading the adapter.
        mPrivateList = mPrivateView.getRefreshableView();
        mPrivateList.setOnItemClickListener(this);
        
        mPrivateView.setRefreshListener(mPrivateRefreshListener);
        mPrivateView.setOnScollEdgeListener(mPrivateScollEdgeListener);
        
        mPrivateList.setAdapter(mPrivateConversationAdapter);

        mPublicView = (RefreshListView) pageTwo.findViewById(R.id.refresh_listview);
        
        mPublicView.setRefreshListener(mPublicRefreshListener);
        mPublicView.setOnScollEdgeListener(mPublicScollEdgeListener);
        mPublicView.getRefreshableView().setAdapter(mPublicAdapter);

        TextView emptyOne = (TextView) pageOne.findViewById(android.R.id.empty);
        emptyOne.setText(R.string.my_message_empty_hint);
        mPrivateList.setEmptyView(emptyOne);

        TextView emptyTwo = (TextView) pageTwo.findViewById(android.R.id.empty);
        emptyTwo.setText(R.string.my_message_empty_hint);
        mPublicView.getRefreshableView().setEmptyView(emptyTwo);

        privateMsgLabel = root.findViewById(R.id.private_msg_label);
        publicMsgLabel = root.findViewById(R.id.public_msg_label);

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(R.string.title_fragment_my_message);
        // Refresh requests go to the service first. The loaders then show stored rows and pick up
        // new ones when the provider reports changes.
        refreshPrivateMessage();
        refreshPublicMessage();
        getLoaderManager().initLoader(PRIVATE_CONVERSATION_LOADER_ID, null, this);
        getLoaderManager().initLoader(PUBLIC_MESSAGE_LOADER_ID, null, this);
        updateStatus();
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
    public void onClick(View v) {
        switch (v.getId()) {
            case android.R.id.text1:
                mViewPager.setCurrentItem(PAGE_PRIVATE_MESSAGE);
                break;
            case android.R.id.text2:
                mViewPager.setCurrentItem(PAGE_PUBLIC_MESSAGE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        mPagerTitleOne.setActivated(position == PAGE_PRIVATE_MESSAGE);
        mPagerTitleTwo.setActivated(position != PAGE_PRIVATE_MESSAGE);
        updateStatus();
    }

    /**
     * Sends update_public_message only while the public page is current. Runs at start-up and on
     * every page change.
     */
    private void updateStatus() {
        if (mViewPager.getCurrentItem() == PAGE_PUBLIC_MESSAGE) {
            getActivity().startService(
                    new Intent(getActivity(), SyncService.class)
                            .setAction("update_public_message"));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;
        switch (id) {
            case PRIVATE_CONVERSATION_LOADER_ID:
                loader = new CursorLoader(getActivity(), BbsProvider.sPCUri, null,
                        null, null, "dateline DESC");
                break;
            case PUBLIC_MESSAGE_LOADER_ID:
                loader = new CursorLoader(getActivity(),
                        BbsProvider.sPMUri,
                        null,
                        null, null, "dateline DESC");
                break;
            default:
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case PRIVATE_CONVERSATION_LOADER_ID:
                // changeCursor closes the previous cursor. The label appears if at least one row
                // is unread.
                mPrivateConversationAdapter.changeCursor(data);
                privateMsgLabel.setVisibility(hasUnreadMessage(data, "pm") ? View.VISIBLE
                        : View.GONE);
                break;
            case PUBLIC_MESSAGE_LOADER_ID:
                mPublicAdapter.changeCursor(data);
                publicMsgLabel.setVisibility(hasUnreadMessage(data, "grouppm") ? View.VISIBLE
                        : View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Stops at the first unread row; a null or empty cursor gives false. Type "pm" reads rows as
     * PrivateConversation, anything else as PublicMessage. This moves the cursor, but the adapter
     * repositions it before each bind.
     */
    private boolean hasUnreadMessage(Cursor data, String type) {
        boolean unread = false;
        if (data != null) {
            int count = data.getCount();
            for (int i = 0; i < count; i++) {
                if (data.moveToPosition(i)) {
                    if ("pm".equals(type)) {
                        unread = new PrivateConversation(data).getUnread();
                    } else {
                        unread = new PublicMessage(data).getUnread();
                    }
                    if (unread) {
                        break;
                    }
                }
            }
        }
        return unread;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the private list has this listener. Tapping opens the conversation and asks the
        // service to update that conversation by id.
        if (parent == mPrivateList) {
            PrivateConversation item = new PrivateConversation((Cursor) mPrivateConversationAdapter
                    .getItem(position - mPrivateList.getHeaderViewsCount()));
            mController.showEntry("message_list", item.getTouid(), item.getTousername());
            getActivity().startService(
                    new Intent(getActivity(), SyncService.class)
                            .setAction("update_private_conversation")
                            .putExtra("private_conversion_id", item.getId()));
        }
    }
    
    /**
     * The pre-increment advances the counter before sending, so fetches after a refresh ask for
     * "1", "2" and so on. The page is sent as a string, and the counter advances even if the fetch
     * fails.
     */
    private void getPrivateMessage() {
        Intent intent = new Intent(getActivity(), SyncService.class);
        intent.setAction("fetch_private_conversation");
        intent.putExtra("page", String.valueOf(++mPrivatePageNum));
        getActivity().startService(intent);
    }
    
    private void getPublicMessage() {
        Intent intent = new Intent(getActivity(), SyncService.class);
        intent.setAction("fetch_public_message");
        intent.putExtra("page", String.valueOf(++mPublicPageNum));
        getActivity().startService(intent);
    }
    
    private void refreshPrivateMessage() {
        mPrivatePageNum = 0;
        Intent intent = new Intent(getActivity(), SyncService.class);
        intent.setAction("refetch_private_conversation");
        getActivity().startService(intent);
    }

    private void refreshPublicMessage() {
        mPublicPageNum = 0;
        Intent intent = new Intent(getActivity(), SyncService.class);
        intent.setAction("refetch_public_message");
        getActivity().startService(intent);
    }

    /**
     * Static because binding needs nothing from the fragment. PublicMessageAdapter is an inner
     * class because it calls getString and mController.
     */
    private static class PrivateConversationAdapter extends CursorAdapter {

        public PrivateConversationAdapter(Context context) {
            super(context, null, 0);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.private_conversation_list_item,
                    parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            PrivateConversation item = new PrivateConversation(cursor);
            // The dateline is in seconds and is scaled to milliseconds: "1500000000" becomes
            // 1500000000000. A non-numeric value makes Long.valueOf throw NumberFormatException.
            UiUtil.findTextViewById(view, R.id.dateline).setText(
                    FormatUtil.formateRelativeTime(context,
                            Long.valueOf(item.getDateline()) * 1000));
            UiUtil.findTextViewById(view, R.id.author).setText(item.getLastauthor());
            // toString drops the link spans, so private previews show tag links as plain text.
            UiUtil.findTextViewById(view, R.id.message).setText(
                    UriUtil.parseTagLink(item.getMessage()).toString());
            UiUtil.findViewById(view, R.id.conversation_label).setVisibility(item.getUnread() ? View.VISIBLE : View.GONE);

            ImageView author_avatar = (ImageView) UiUtil.findById(view, R.id.author_avatar);
            String uid = item.getLastauthorid();
            UiUtil.loadUserAvater(author_avatar, uid);
        }

    }

    private class PublicMessageAdapter extends CursorAdapter {
        public PublicMessageAdapter(Context context) {
            super(context, null, 0);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.notification_list_item, parent,
                    false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            if (cursor.getPosition() == 0) {
                view.setPadding(view.getPaddingLeft(), 0, view.getPaddingRight(),
                        view.getPaddingBottom());
            }
            final PublicMessage item = new PublicMessage(cursor);
            UiUtil.findTextViewById(view, R.id.dateline).setText(item.getFormatedDateline(context));
            final TextView author = UiUtil.findTextViewById(view, R.id.author);
            if (!TextUtils.isEmpty(item.getAuthor())) {
                author.setVisibility(View.VISIBLE);
                // The resource string holds HTML markup, which is rendered by Html.fromHtml.
                String text = getString(R.string.public_message_author, item.getAuthor(),
                        getString(R.string.public_message_reply));
                author.setText(Html.fromHtml(text));
            } else {
                author.setVisibility(View.GONE);
            }
            // Set even when the author view is hidden; a GONE view receives no clicks.
            author.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mController.showEntry("message_list", item.getAuthorid(), item.getAuthor());
                }
            });
            TextView message = UiUtil.findTextViewById(view, android.R.id.summary);
            message.setText(UriUtil.parseTagLink(item.getMessage()));
            // Needed for the links produced by parseTagLink to respond to taps.
            message.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

}
