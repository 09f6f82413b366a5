/*
 * Drives the personal space tab: a list view with a header that shows the profile, banner and
 * counters, and entry rows below it. The presenter fetches the data and hands its result back
 * through updateView. updateView stores the result, refreshes the header and sets the prompt count
 * and red dots on the adapter. Header taps go to onClick and row taps to onItemClick. Every row
 * except scan must pass ensureLogin first: the page opens at once, or later through a callback
 * from getSimpleMyInfoCallback. A request is sent again after a login change seen on resume, on
 * network reconnect, on an empty-layout tap, on tab reselection and when request 21 returns OK.
 */
package com.miui.miuibbs.business.maintab.fragmentpage.myspace;

import android.Manifest;
import android.accounts.Account;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.miui.miuibbs.BbsAccountManager;
import com.miui.miuibbs.R;
import com.miui.miuibbs.activity.AccountSettingActivity;
import com.miui.miuibbs.base.fragment.BBSBaseFragment;
import com.miui.miuibbs.business.circle.medalwall.MyMedalActivity;
import com.miui.miuibbs.business.maintab.HorizontalColumnView;
import com.miui.miuibbs.business.myspace.history.ViewHistoryActivity;
import com.miui.miuibbs.business.myspace.myfollows.MyFollowActivity;
import com.miui.miuibbs.business.myspace.myqanda.MyQAndAActivity;
import com.miui.miuibbs.business.myspace.vip.VipLevelActivity;
import com.miui.miuibbs.myspace.CreditsMarketActivity;
import com.miui.miuibbs.myspace.MyInfoActivity;
import com.miui.miuibbs.myspace.MySpaceActivity;
import com.miui.miuibbs.provider.MyInfo;
import com.miui.miuibbs.qrcode.ScanQrcodeActivity;
import com.miui.miuibbs.util.ActionUtil;
import com.miui.miuibbs.util.BBSMiStatInterface;
import com.miui.miuibbs.util.PermissionUtil;
import com.miui.miuibbs.util.PreferencesUtil;
import com.miui.miuibbs.util.StringUtils;
import com.miui.miuibbs.utility.ConfirmAccountTask;
import com.miui.miuibbs.widget.AlertDialog;
import com.miui.miuibbs.widget.RefreshListView;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.Map;

/**
 * Acts as the view side of MySpaceContract and receives the presenter's results through
 * updateView.
 */
public class MySpaceEntryFragment extends BBSBaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener, MySpaceContract.MVPView {
    /**
     * Keys compared with ItemBean.key in onItemClick and gotoPage; KEY_MY_SPACE_SCAN is handled
     * without a login check, while the other keys go through ensureLogin first.
     */
    protected static final String KEY_AFTER_SALES = "after_sales";
    protected static final String KEY_FAVORITE = "my_favorite";
    protected static final String KEY_MESSAGES = "messages";
    protected static final String KEY_MY_MESSAGES = "my_messages";
    protected static final String KEY_MY_NOTIFICATION = "my_notification";
    protected static final String KEY_MY_SPACE_SCAN = "my_scan";
    protected static final String KEY_Q_AND_A = "q_and_a";
    protected static final String KEY_VIEW_HISTORY = "view_history";
    private static final String MY_AFTER_SALES_URL = "http://api.forum.example/url/service0102";
    private static final int MESSAGE_LOADER_ID = 0;
    private static final int PRIVATE_MESSAGE_LOADER_ID = 1;

    public static final String TAG = MySpaceEntryFragment.class.getSimpleName();
    private MySpaceEntryHeaderView header;
    private ListView lvListView;
    private MySpaceEntryListAdapter mAdapter;
    private MySpacePresenter mPresenter;
    private RefreshListView rlRefreshList;
    /**
     * Last result given to updateView; it may be null, so onClick checks it, its tabPart and its
     * banner before opening the banner URL.
     */
    private MySpaceResult mResult;


    /**
     * Entry names accepted by showEntry; any other string makes showEntry throw
     * IllegalArgumentException.
     */
    public String CONVERSATION = "conversation";
    public String NOTIFICATION = "notification";
    public String MESSAGE_LIST = "message_list";
    public String SETTING = "setting";
    public String SILENT_MODE = "silent_mode";
    public String SUBSCRIBES_SETTING = "subscribes_setting";
    private boolean isEnglishChannel = false;

    public MySpaceEntryFragment(){
        isEnglishChannel = "mi_market".equals("english");
    }

    public static MySpaceEntryFragment newInstance() {
        return new MySpaceEntryFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created before createView, so the function-area listener and the later
        // lifecycle methods can use it.
        mPresenter = new MySpacePresenter(this);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        header = new MySpaceEntryHeaderView(getActivity());
        header.setClickListener(this);
        // After a function-area item is clicked, the header's current red-dot state is passed to
        // the presenter; the listener then returns false.
        header.setFunctionAreaItemClickListener(new HorizontalColumnView.OnClickHorizontalColumnItemListener() {
            @Override
            public boolean OnClickHorizontalColumnItem(String itemBtnLinkUrl) {
                if(mPresenter != null) {
                    mPresenter.postMessageIfFunctionAreaFlagChange(header.isFunctionAreaHasRedDot());
                }
                return false;
            }
        });
        mAdapter = new MySpaceEntryListAdapter(this);

        View contentView = inflater.inflate(R.layout.fragment_my_space_entry, container, false);
        // The RefreshListView wraps the real ListView, which is taken from it and configured
        // below.
        rlRefreshList = (RefreshListView) contentView.findViewById(R.id.lvListView);

        lvListView = rlRefreshList.getListView();
        PtrFrameLayout.LayoutParams layoutParams = new PtrFrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lvListView.setLayoutParams(layoutParams);
        lvListView.setDividerHeight(0);
        lvListView.setBackgroundColor(getResources().getColor(R.color.white));
        // The header is added before setAdapter, so it sits at position 0 and onItemClick has to
        // shift adapter positions by one.
        lvListView.addHeaderView(header);

        lvListView.setAdapter(mAdapter);

        lvListView.setOnItemClickListener(this);
        // Pull-to-refresh is turned off; data reloads come only from the lifecycle, click and
        // result paths in this class.
        rlRefreshList.setRefreshable(false);

        return contentView;
    }

    @Override
    protected void onClickEmptyLayout() {
        // Clears the presenter's stored info before sending a new request, the same two steps used
        // when request 21 returns OK.
        mPresenter.setMyInfo(null);
        mPresenter.sendRequest();
    }

    @Override
    protected void initCustomActionBar() {
        customActionBar.setNeedTranslucent();
        rlRefreshList.setTransView(customActionBar);
        rlRefreshList.setTransViewWhenPullDown(customActionBar);
        rlRefreshList.setTranslucentChangedListener(new RefreshListView.TranslucentChangedListener() {
            @Override
            public void onTranslucentChanged(int alpha) {
                // The bar's visibility and titles follow the list's translucency alpha: at 3 the
                // bar is hidden, at 120 it shows with empty titles, and at 251 it shows the space
                // and settings titles.
                if (alpha <= 5) {
                    customActionBar.setVisibility(View.GONE);
                } else {
                    customActionBar.setVisibility(View.VISIBLE);
                    if (alpha > 250) {
                        customActionBar.setTitle(R.string.my_space);
                        customActionBar.setRightTitle(R.string.settings);
                    } else if (alpha <= 250) {
                        customActionBar.setTitle("");
                        customActionBar.setRightTitle("");
                    }
                }
            }
        });

    }
    @Override
    public void bbsActivityCreated(Bundle savedInstanceState) {
        super.bbsActivityCreated(savedInstanceState);
        // First data load, once the hosting activity has been created.
        mPresenter.sendRequest();
    }

    @Override
    public void bbsResume() {
        super.bbsResume();
        boolean isLogin = BbsAccountManager.getInstance().isLogin();
        // Reloads only when the presenter's cached login state differs from the account manager's.
        // For example, after a logout on another screen, returning here refreshes the state and
        // sends a request, while a plain resume sends none.
        if (mPresenter.getLoginStatus() != isLogin) {
            mPresenter.refreshLoginStatus();
            mPresenter.sendRequest();
        }
        BBSMiStatInterface.recordPageStart(getActivity(), TAG);
        BBSMiStatInterface.recordCountEvent("myspace", "view");
    }

    @Override
    public void bbsPause() {
        super.bbsPause();
        BBSMiStatInterface.recordPageEnd();
    }

    @Override
    public void bbsDestroy() {
        // Any pending account-confirm task is cancelled before the base teardown, and the
        // presenter is destroyed last.
        BbsAccountManager.getInstance().cancelConfirmTask(getActivity());
        super.bbsDestroy();
        mPresenter.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Request code 21 is used for both MyInfoActivity and AccountSettingActivity; only
            // RESULT_OK reloads the data, and any other result code is ignored.
            case 21:
                if (resultCode == Activity.RESULT_OK) {
                    mPresenter.setMyInfo(null);
                    mPresenter.sendRequest();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * When logged out, this picks either the system account or the local account to offer for
     * login. When logged in with info already loaded, it opens MyInfoActivity with request code
     * 21. When logged in but the info is not loaded yet, it does nothing.
     */
    private void showDialogIfNoLogin() {
        if (!mPresenter.getLoginStatus()) {
            final BbsAccountManager manager = BbsAccountManager.getInstance();
            Account account;
            if (manager.canUseSystem()) {
                account = manager.getSystemAccount();
            } else {
                account = manager.getXiaomiAccount();
            }
            final String mAccount = account != null ? account.name : null;

            // The confirm dialog appears only when an account name exists and the system account
            // may be used; otherwise the local login starts directly.
            if (mAccount != null && manager.canUseSystem()) {
                final AlertDialog guestTipDialog = new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.use_system_account_sign_in)
                        .setMessage(getActivity().getString(R.string.system_account_loading_info, mAccount))
                        .setPositiveButton(R.string.confirm_to_use, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                dialogInterface.dismiss();
                                // canUseSystem is checked again because the answer may have
                                // changed while the dialog was open.
                                if (manager.canUseSystem()) {
                                    manager.setUseSystem();
                                    BbsAccountManager.getInstance().ensureLogin(getActivity(), getSimpleMyInfoCallback(1, null));
                                }
                            }
                        }).setNegativeButton(R.string.use_another_account, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                BbsAccountManager.getInstance().loginLocalAccount(getActivity(), getSimpleMyInfoCallback(1, null));
                            }
                        }).create();
                guestTipDialog.show();
            } else {
                BbsAccountManager.getInstance().loginLocalAccount(getActivity(), getSimpleMyInfoCallback(1, null));
            }

            // The login click is recorded for both the dialog path and the direct path, before the
            // user makes any choice.
            BBSMiStatInterface.recordCountEvent("login_myspace", "click");
        } else if (mPresenter.getLoginStatus() && mPresenter.getMyInfo() != null) {
            startActivityForResult(new Intent(getActivity(), MyInfoActivity.class), 21);
            BBSMiStatInterface.recordCountEvent("info_myspace", "click");
        }
    }

    /**
     * Type 1 only passes login progress to the presenter, and type 2 also opens the page for
     * preferenceKey once the response succeeds. Any other type returns a callback with no
     * overrides. For types 1 and 2, when the account has no forum account, AccountSettingActivity
     * opens with request code 21.
     */
    private ConfirmAccountTask.SimpleMyInfoCallback getSimpleMyInfoCallback(int type, final String preferenceKey) {
        ConfirmAccountTask.SimpleMyInfoCallback simpleMyInfoCallback;
        switch (type) {
            //ensureLogin
            case 1:
                simpleMyInfoCallback = new ConfirmAccountTask.SimpleMyInfoCallback(getActivity()) {
                    @Override
                    public void onLoginSuccess(Map<String, String> cookies) {
                        mPresenter.onLoginSuccess();
                    }

                    @Override
                    public void onResponseSuccess() {
                        mPresenter.onResponseSuccess();
                    }

                    @Override
                    public void onNoAccountForForum() {
                        // The callback can arrive after the fragment has detached, so the activity
                        // is checked before starting the settings screen.
                        if (MySpaceEntryFragment.this.getActivity() != null) MySpaceEntryFragment.this.startActivityForResult(new Intent(MySpaceEntryFragment.this.getActivity(), AccountSettingActivity.class), 21);
                    }
                };
                break;
            //gotoPage
            case 2:
                simpleMyInfoCallback = new ConfirmAccountTask.SimpleMyInfoCallback(getActivity()) {
                    @Override
                    public void onLoginSuccess(Map<String, String> cookies) {
                        mPresenter.onLoginSuccess();
                    }

                    @Override
                    public void onResponseSuccess() {
                        mPresenter.onResponseSuccess();
                        // The presenter is updated first, and then the row the user tapped opens,
                        // so that click is carried through the login.
                        gotoPage(preferenceKey);
                    }

                    @Override
                    public void onNoAccountForForum() {
                        if (MySpaceEntryFragment.this.getActivity() != null) MySpaceEntryFragment.this.startActivityForResult(new Intent(MySpaceEntryFragment.this.getActivity(), AccountSettingActivity.class), 21);
                    }
                };
                break;
            default:
                simpleMyInfoCallback = new ConfirmAccountTask.SimpleMyInfoCallback(getActivity()) {
                };
                break;

        }
        return simpleMyInfoCallback;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tvName:
            case R.id.ivAvatar:
                showDialogIfNoLogin();
                break;
            case R.id.tvVIPLevel:
                Intent vipIntent = new Intent(getActivity(), VipLevelActivity.class);
                startActivity(vipIntent);
                BBSMiStatInterface.recordCountEvent("level_myspace", "click");
                break;
            case R.id.ivBanner:
                // The result or its banner may still be missing when the view is tapped, in which
                // case nothing opens and no click is recorded.
                if (mResult != null && mResult.tabPart != null && mResult.tabPart.banner != null) {
                    ActionUtil.viewUrl(getActivity(), mResult.tabPart.banner.url);
                    BBSMiStatInterface.recordCountEvent("banner_myspace", "click");
                }
                break;
            // 勋章中心
            case R.id.tvHonor:
                ActionUtil.viewActivityNeedLogin(getActivity(),MyMedalActivity.class);
                BBSMiStatInterface.recordCountEvent("medal_myspace", "click");
                break;
            case R.id.tvSetting:
                showEntry(SETTING, null, null);
                BBSMiStatInterface.recordCountEvent("settings_myspace", "click");
                break;
            // 删除用户栏广告
            case R.id.ivDeleteBanner:
                closeBannerAndSetCurrentTime();
                BBSMiStatInterface.recordCountEvent("closebanner_myspace", "click");
                break;
            //关注
            case R.id.llFollow:
                // The second argument is 0 here and 1 for fans below, which selects the list
                // MyFollowActivity shows.
                MyFollowActivity.startActivity(getActivity(), 0);
                BBSMiStatInterface.recordCountEvent("follow_myspace", "click");
                break;
            //粉丝
            case R.id.llFans:
                MyFollowActivity.startActivity(getActivity(), 1);
                BBSMiStatInterface.recordCountEvent("fans_myspace", "click");
                break;
            //帖子
            case R.id.llTopic:
                ActionUtil.viewMyForum(getActivity());
                BBSMiStatInterface.recordCountEvent("threads_myspace", "click");
                break;
            //积分市场
            case R.id.llTreasure:
                ActionUtil.viewActivityNeedLogin(getActivity(), CreditsMarketActivity.class);
                break;
        }
    }

    /**
     * Stores the close time under "banner_close_time" plus the uid; for uid "123" the key is
     * "banner_close_time123". With no MyInfo the uid stays empty, so every logged-out close shares
     * one key. The removal animation runs after the write.
     */
    private void closeBannerAndSetCurrentTime() {
        long currentTime = System.currentTimeMillis();
        MyInfo myInfo = BbsAccountManager.getInstance().getMyInfo();
        String uid = "";
        if (myInfo != null) {
            uid = myInfo.getUid();
        }
        PreferencesUtil.getDefaultPreferences(getActivity()).edit().putLong("banner_close_time" + uid, currentTime).apply();
        header.startDeleteBannerAnimation();
    }

    /**
     * toUid and toUsername are put into the intent only for MESSAGE_LIST; the other entries set
     * only their URI.
     */
    public void showEntry(String entry, String toUid, String toUsername) {

        Intent intent = new Intent(getActivity(), MySpaceActivity.class);
        if (MESSAGE_LIST.equals(entry)) {
            intent.setData(MySpaceActivity.sMessageUri).putExtra("toUid", toUid).putExtra("toUsername", toUsername);
        } else if (CONVERSATION.equals(entry)) {
            intent.setData(MySpaceActivity.sPrivateMessageUri);
        } else if (NOTIFICATION.equals(entry)) {
            intent.setData(MySpaceActivity.sPrivateNotificationUri);
        } else if (SETTING.equals(entry)) {
            intent.setData(MySpaceActivity.sSettingUri);
        } else if (SILENT_MODE.equals(entry)) {
            intent.setData(MySpaceActivity.sSilentModeUri);
        } else if (SUBSCRIBES_SETTING.equals(entry)) {
            intent.setData(MySpaceActivity.sSubscribesUri);
        } else {
            throw new IllegalArgumentException("Illegal entry name for my space!");
        }
        startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header row, and tapping it resets the adapter's new-prompt count to 0.
        if (position == 0) {
            mAdapter.setNewPrompt(0);
        } else {
            // Subtracts the header row: list position 3 maps to adapter item 2.
            ItemBean itemBean = (ItemBean) mAdapter.getItem(position - 1);
            if (itemBean != null && StringUtils.notEmpty(itemBean.key)) {
                if (KEY_MY_SPACE_SCAN.equals(itemBean.key)) {
                    // When checkAndRequestPermission reports that a camera request (code 1) is
                    // pending, the scanner is not opened from here; it opens directly only when no
                    // request is needed.
                    boolean requesting = PermissionUtil.checkAndRequestPermission(MySpaceEntryFragment.this, Manifest.permission.CAMERA, 1);
                    if (!requesting) {
                        startActivity(new Intent(getActivity(), ScanQrcodeActivity.class));
                    }
                    BBSMiStatInterface.recordCountEvent("scan_myspace", "click");
                } else {
                    // When ensureLogin returns true the page opens now; otherwise the type-2
                    // callback opens it after the login response succeeds.
                    if (BbsAccountManager.getInstance().ensureLogin(getActivity(), getSimpleMyInfoCallback(2, itemBean.key))) {
                        gotoPage(itemBean.key);
                    }
                }
            }
        }
    }

    private void gotoPage(String key) {
        // Empty or null keys return early, so the switch never receives null.
        if (StringUtils.isEmpty(key)) return;
        switch (key) {
            case KEY_VIEW_HISTORY:
                Intent intent = new Intent(getActivity(), ViewHistoryActivity.class);
                startActivity(intent);
                BBSMiStatInterface.recordCountEvent("history_myspace", "click");
                break;
            case KEY_AFTER_SALES:
                ActionUtil.viewUrl(getActivity(), MY_AFTER_SALES_URL);
                BBSMiStatInterface.recordCountEvent("adsetting_myspace", "click");
                break;
            case KEY_MY_NOTIFICATION:
                showEntry(NOTIFICATION, null, null);
                BBSMiStatInterface.recordCountEvent("notice_myspace", "click");
                break;
            case KEY_MY_MESSAGES:

                showEntry(CONVERSATION, null, null);
                BBSMiStatInterface.recordCountEvent("message_myspace", "click");
                break;
            case KEY_FAVORITE:
                ActionUtil.viewMyFavorite(getActivity());
                BBSMiStatInterface.recordCountEvent("like_myspace", "click");
                break;
            case KEY_MESSAGES:
                break;
            case KEY_Q_AND_A:
                MyQAndAActivity.startActivity(getActivity(), 0);
                BBSMiStatInterface.recordCountEvent("myQA_myspace", "click");
                break;
            default:
                break;
        }
    }

    @Override
    public void updateView(MySpaceResult result, boolean loginStatus) {
        mResult = result;
        header.updateView(mResult, loginStatus);
        if (result != null) {
            mAdapter.setNewPrompt(result.newPrompt);
            mAdapter.setShowRedDot(KEY_MY_NOTIFICATION, result.newPrompt > 0);
            mAdapter.setShowRedDot(KEY_MY_MESSAGES, result.newPm > 0);
        }
        mPresenter.postMessageIfFunctionAreaFlagChange(header.isFunctionAreaHasRedDot());
    }
    @Override
    public void networkError(String miUrl, String error) {

    }

    @Override
    public void dataParseError(String miUrl, String json) {

    }

    @Override
    public void clickHasSelectedItem() {
        if(mPresenter != null) {
            mPresenter.sendRequest();
        }
    }

    @Override
    protected boolean isFullContentScreen() {
        return true;
    }

    @Override
    protected void onNetworkConnected() {
        // The request is sent before the base class handles the reconnect.
        mPresenter.sendRequest();
        super.onNetworkConnected();

    }
}
