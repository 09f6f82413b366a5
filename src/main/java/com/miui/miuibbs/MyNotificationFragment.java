/*
 * Shows the user's notifications on two ViewPager pages: personal ones (types post, pcomment, at)
 * and system ones (types system and task). Each list is filled by a CursorLoader that reads from
 * BbsProvider, while new data is requested by starting SyncService: fetch_notification asks for
 * the next page, refetch_notification starts over, and update_notification marks the visible page
 * as read. Two page counters carry the paging state between these requests. The title buttons, the
 * pager and the unread labels are kept in step with the selected page and the loaded cursors.
 */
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
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.miui.miuibbs.provider.BbsProvider;
import com.miui.miuibbs.provider.Notification;
import com.miui.miuibbs.util.UiUtil;
import com.miui.miuibbs.util.UriUtil;
import com.miui.miuibbs.widget.IRefreshView;
import com.miui.miuibbs.widget.OnScrollEdgeListener;
import com.miui.miuibbs.widget.RefreshListView;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

/**
 * @class MyNotificationFragment.java
 * 
 * @description 我的 通知列表。
 * 
 */
public class MyNotificationFragment extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener,
        LoaderManager.LoaderCallbacks<Cursor>, IRefreshView.OnRefreshListener {

    /**
     * Used as the page name in MiStat page-start records.
     */
    public static final String TAG = MyNotificationFragment.class.getSimpleName();

    /**
     * Pager positions; the title buttons, onPageSelected and updateStatus compare against these
     * values.
     */
    public static final int PAGE_PRIVATE_NOTIFICATION = 0;
    public static final int PAGE_PUBLIC_NOTIFICATION = 1;

    /**
     * Loader ids; onLoadFinished uses them to route each cursor to its own adapter and unread
     * label.
     */
    private static final int PERSONAL_NOTIFICATION_LOADER_ID = 0;
    private static final int SYSTEM_NOTIFICATION_LOADER_ID = 1;

    /**
     * Last page requested from SyncService for each list. The counter is pre-incremented before it
     * is sent, so the first request is page 1, and refreshNotification sets it back to 0.
     */
    private int mPersonalPageNum = 0;
    private int mSystemPageNum = 0;

    private Button mPagerTitleOne, mPagerTitleTwo;
    private ViewPager mViewPager;

    private DoublePagerAdapter mPagerAdapter;
    private CursorAdapter mPersonalAdapter;
    private CursorAdapter mSystemAdapter;

    private RefreshListView mPersonalList;
    private RefreshListView mSystemList;

    private View privateNotifyLabel;
    private View publicNotifyLabel;

    /**
     * Set only by newInstance and not stored in a Bundle, so an instance built with the default
     * constructor starts on page 0.
     */
    private int initPage;

    /**
     * @method newInstance。
     * @param initPage, indicate which page can be showed first.
     * @return
     * @description 返回一个MyNotificationFragment实例。
     */
    public static MyNotificationFragment newInstance(int initPage) {
        MyNotificationFragment fragment = new MyNotificationFragment();
        fragment.initPage = initPage;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPagerAdapter = new DoublePagerAdapter();
        // Both adapters start with no cursor; onLoadFinished supplies one when a loader delivers.
        mPersonalAdapter = new NotificationAdapter(getActivity());
        mSystemAdapter = new NotificationAdapter(getActivity());
        MiPushClient.clearNotification(getActivity().getApplicationContext(), 3);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_notification, container, false);

        mPagerTitleOne = (Button) view.findViewById(android.R.id.text1);
        mPagerTitleTwo = (Button) view.findViewById(android.R.id.text2);
        mPagerTitleOne.setText(R.string.title_notification_personal);
        mPagerTitleTwo.setText(R.string.title_notification_system);
        mPagerTitleOne.setOnClickListener(this);
        mPagerTitleTwo.setOnClickListener(this);

        // The first title starts active; after that onPageSelected keeps both titles in step with
        // the pager.
        mPagerTitleOne.setActivated(true);
        mPagerTitleTwo.setActivated(false);

        mViewPager = (ViewPager) view.findViewById(R.id.view_pager);
        mViewPager.setOverScrollMode(ViewPager.OVER_SCROLL_NEVER);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setOnPageChangeListener(this);
        mViewPager.setCurrentItem(initPage);

        View pageOne = view.findViewById(R.id.page_one);
        View pageTwo = view.findViewById(R.id.page_two);

        // 个人通知
        mPersonalList = (RefreshListView) pageOne.findViewById(R.id.refresh_listview);
        // Reaching the bottom of the list requests the next personal page.
        mPersonalList.setOnScollEdgeListener(mUserScollEdgeListener);
        mPersonalList.setRefreshListener(this);
        // Both lists register this fragment as their refresh listener, so a pull on either list
        // refetches both.
        mPersonalList.getRefreshableView().setAdapter(mPersonalAdapter);

        // 系统通知
        mSystemList = (RefreshListView) pageTwo.findViewById(R.id.refresh_listview);
        mSystemList.setOnScollEdgeListener(mSystemScollEdgeListener);
        mSystemList.setRefreshListener(this);
        mSystemList.getRefreshableView().setAdapter(mSystemAdapter);

        TextView emptyOne = (TextView) pageOne.findViewById(android.R.id.empty);
        emptyOne.setText(R.string.notification_empty_hint);
        // The hint is shown while the adapter has no rows.
        mPersonalList.getRefreshableView().setEmptyView(emptyOne);
        TextView emptyTwo = (TextView) pageTwo.findViewById(android.R.id.empty);
        emptyTwo.setText(R.string.notification_empty_hint);
        mSystemList.getRefreshableView().setEmptyView(emptyTwo);

        privateNotifyLabel = view.findViewById(R.id.private_msg_label);
        publicNotifyLabel = view.findViewById(R.id.public_msg_label);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(R.string.title_fragment_my_notification);

        // 获取个人通知
        getUserNotification();
        // 获取系统通知
        getSystemNotification();
        getLoaderManager().initLoader(PERSONAL_NOTIFICATION_LOADER_ID, null, this);
        getLoaderManager().initLoader(SYSTEM_NOTIFICATION_LOADER_ID, null, this);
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
    public void onClick(View view) {
        switch (view.getId()) {
            case android.R.id.text1:
                mViewPager.setCurrentItem(PAGE_PRIVATE_NOTIFICATION);
                break;
            case android.R.id.text2:
                mViewPager.setCurrentItem(PAGE_PUBLIC_NOTIFICATION);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        mPagerTitleOne.setActivated(position == PAGE_PRIVATE_NOTIFICATION);
        // Any position other than 0 activates the second title.
        mPagerTitleTwo.setActivated(position != PAGE_PRIVATE_NOTIFICATION);
        updateStatus();
    }

    /**
     * @method updateStatus。
     * @return void
     * @description 标记已阅读或未阅读。
     */
    private void updateStatus() {
        // Only the visible page is marked. Personal notifications are marked with notify_type
        // "notice", while they are fetched with "user".
        if (mViewPager.getCurrentItem() == PAGE_PRIVATE_NOTIFICATION) {
            getActivity().startService(
                    new Intent(getActivity(), SyncService.class).setAction("update_notification")
                            .putExtra("notify_type", "notice"));
        }
        if (mViewPager.getCurrentItem() == PAGE_PUBLIC_NOTIFICATION) {
            getActivity().startService(
                    new Intent(getActivity(), SyncService.class).setAction("update_notification")
                            .putExtra("notify_type", "system"));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;
        switch (id) {
            // 用户通知
            case PERSONAL_NOTIFICATION_LOADER_ID:
                // Newest first by dateline. Any id other than the two loader ids returns null.
                loader = new CursorLoader(getActivity(), BbsProvider.sNotifyUri, null, "type=? or type=? or type=?",
                        new String[]{"post", "pcomment", "at"}, "dateline DESC");
                break;
            // 系统通知
            case SYSTEM_NOTIFICATION_LOADER_ID:
                loader = new CursorLoader(getActivity(), BbsProvider.sNotifyUri, null, "type=? or type=?",
                        new String[]{"system", "task"}, "dateline DESC");
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case PERSONAL_NOTIFICATION_LOADER_ID:
                // changeCursor swaps in the new cursor and closes the previous one.
                mPersonalAdapter.changeCursor(data);
                // The label is visible only while at least one loaded row is unread.
                privateNotifyLabel.setVisibility(hasUnreadNotification(data) ? View.VISIBLE : View.GONE);
                break;
            case SYSTEM_NOTIFICATION_LOADER_ID:
                mSystemAdapter.changeCursor(data);
                publicNotifyLabel.setVisibility(hasUnreadNotification(data) ? View.VISIBLE : View.GONE);
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * @method hasUnreadNotification。
     * @param data
     * @return
     *         Return true If the given cursor contains a notification, which
     *         untread.
     * @description 如果通知Cursor中有未读内容则返回true。
     */
    private boolean hasUnreadNotification(Cursor data) {
        // Checks rows from position 0 and stops at the first unread one. For unread flags false,
        // true, false it returns true at index 1. A null or empty cursor returns false. This moves
        // the cursor's position, which bindView does not depend on, since CursorAdapter positions
        // the cursor before each bind.
        if (data != null) {
            int count = data.getCount();
            for (int i = 0; i < count; i++) {
                if (data.moveToPosition(i)) {
                    Notification notification = new Notification(data);
                    if (notification.getUnread()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * @class NotificationAdapter.java
     * @package com.miui.miuibbs
     * @description 我的通知适配器。
     */
    private class NotificationAdapter extends CursorAdapter {

        public NotificationAdapter(Context context) {
            // Flags 0 means no automatic requery; the loader is what delivers fresh cursors.
            super(context, null, 0);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
            return LayoutInflater.from(context).inflate(R.layout.notification_list_item, viewGroup, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // The row at position 0 gets a top padding of 0; all other padding values are kept.
            if (cursor.getPosition() == 0) {
                // 为列表的第一项设置Padding值。
                view.setPadding(view.getPaddingLeft(), 0, view.getPaddingRight(), view.getPaddingBottom());
            }

            Notification data = new Notification(cursor);
            UiUtil.findTextViewById(view, R.id.dateline).setText(data.getFormatedDateline(context));
            TextView note = UiUtil.findTextViewById(view, android.R.id.summary);
            // The link movement method lets any link spans in the parsed note respond to taps.
            note.setText(UriUtil.parseTagLink(data.getNote()));
            note.setMovementMethod(LinkMovementMethod.getInstance());
        }

    }

    /**
     * @method doRefreshInBackground。
     * @return void
     * @description 更新通知内容。
     */
    @Override
    public void doRefreshInBackground() {
        // Called by RefreshListView on a pull to refresh.
        refreshNotification();
    }

    /**
     * @description ListView滚动监听。
     */
    private OnScrollEdgeListener mUserScollEdgeListener = new OnScrollEdgeListener() {
        @Override
        public void onScrollHead() {

        }

        @Override
        public void onScrollFoot() {
            // Each time the list reaches its foot, one more page is requested. There is no check
            // for a request that is still running or for a last page.
            getUserNotification();
        }
    };

    /**
     * @description ListView滚动监听。
     */
    private OnScrollEdgeListener mSystemScollEdgeListener = new OnScrollEdgeListener() {
        @Override
        public void onScrollHead() {

        }

        @Override
        public void onScrollFoot() {
            getSystemNotification();
        }
    };

    /**
     * @method getUserNotification。
     * @return void
     * @description 获取个人通知。
     */
    private void getUserNotification() {
        Intent intent = new Intent(getActivity(), SyncService.class);
        intent.setAction("fetch_notification");
        // For example, after onActivityCreated the counter is 1, so the first scroll to the foot
        // sends "2".
        intent.putExtra("page", String.valueOf(++mPersonalPageNum));
        intent.putExtra("notify_type", "user");
        getActivity().startService(intent);
    }

    /**
     * @method getSystemNotification。
     * @return void
     * @description 获取系统通知。
     */
    private void getSystemNotification() {
        Intent intent = new Intent(getActivity(), SyncService.class);
        intent.setAction("fetch_notification");
        intent.putExtra("page", String.valueOf(++mSystemPageNum));
        intent.putExtra("notify_type", "system");
        getActivity().startService(intent);
    }

    /**
     * @method refreshNotification。
     * @return void
     * @description 刷新个人与系统通知。
     */
    private void refreshNotification() {
        // The counters go back to 0, so after a refresh the next foot scroll sends page "1" again.
        mPersonalPageNum = 0;
        mSystemPageNum = 0;
        Intent intent = new Intent(getActivity(), SyncService.class);
        intent.setAction("refetch_notification");
        getActivity().startService(intent);
    }
}
