/*
 * Routes requests for the user's personal area to one fragment shown in the content pane. A caller
 * uses showEntry to start a new instance of this activity with one of the fixed URIs and optional
 * extras. onCreate then matches that URI against sUriMatcher and replaces the pane with the
 * matching fragment. Routing happens only when the intent carries data and the account is logged
 * in; otherwise the entry fragment is shown. The action bar wrapper mirrors every title set
 * through setTitle.
 */
package com.miui.miuibbs.activity;

import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.miui.miuibbs.BbsAccountManager;
import com.miui.miuibbs.MyConversationFragment;
import com.miui.miuibbs.MyNotificationFragment;
import com.miui.miuibbs.MyPrivateMessageFragment;
import com.miui.miuibbs.MySettingFragment;
import com.miui.miuibbs.myspace.MySpaceController;
import com.miui.enbbs.MySpaceEntryFragment;
import com.miui.miuibbs.R;
import com.miui.miuibbs.SilentModeFragment;
import com.miui.miuibbs.SubscribesFragment;
import com.miui.miuibbs.widget.TitleActionBar;

public class MySpaceActivity extends BaseActivity implements MySpaceController {
    public static final String PATH_MESSAGE = "app/mySpace/message";
    public static final String PATH_PRIVATE_MESSAGE = "app/mySpace/privateMessage";
    public static final String PATH_PUBLIC_MESSAGE = "app/mySpace/publicMessage";
    public static final String PATH_PRIVATE_NOTIFICATION = "app/mySpace/privateNotification";
    public static final String PATH_PUBLIC_NOTIFICATION = "app/mySpace/publicNotification";
    public static final String PATH_SETTING = "app/mySpace/setting";
    public static final String PATH_SILENT_MODE = "app/mySpace/silentMode";
    public static final String PATH_SUBSCRIBES = "app/mySpace/subscribes";

    /**
     * Match codes returned by sUriMatcher; each pairs with the path constant of the same name and
     * selects one case in onCreate's switch.
     */
    private static final int MESSAGE_ID = 1;
    private static final int PRIVATE_MESSAGE_ID = 2;
    private static final int PUBLIC_MESSAGE_ID = 3;
    private static final int PRIVATE_NOTIFICATION_ID = 4;
    private static final int PUBLIC_NOTIFICATION_ID = 5;
    private static final int SETTING_ID = 6;
    private static final int SILENT_MODE_ID = 7;
    private static final int SUBSCRIBES_ID = 8;

    /**
     * Fixed URIs that showEntry puts on the intent. Their authority and path are what onCreate
     * matches, so a path changed here must stay registered in the static block below.
     */
    public static final Uri sMessageUri = new Uri.Builder().scheme("http").authority("www.forum.example")
            .path(PATH_MESSAGE).build();
    public static final Uri sPrivateMessageUri = new Uri.Builder().scheme("http").authority("www.forum.example")
            .path(PATH_PRIVATE_MESSAGE).build();
    public static final Uri sPublicMessageUri = new Uri.Builder().scheme("http").authority("www.forum.example")
            .path(PATH_PUBLIC_MESSAGE).build();
    public static final Uri sPrivateNotificationUri = new Uri.Builder().scheme("http").authority("www.forum.example")
            .path(PATH_PRIVATE_NOTIFICATION).build();
    public static final Uri sPublicNotificationUri = new Uri.Builder().scheme("http").authority("www.forum.example")
            .path(PATH_PUBLIC_NOTIFICATION).build();
    public static final Uri sSettingUri = new Uri.Builder().scheme("http").authority("www.forum.example")
            .path(PATH_SETTING).build();
    public static final Uri sSilentModeUri = new Uri.Builder().scheme("http").authority("www.forum.example")
            .path(PATH_SILENT_MODE).build();
    public static final Uri sSubscribesUri = new Uri.Builder().scheme("http").authority("www.forum.example")
            .path(PATH_SUBSCRIBES).build();

    /**
     * NO_MATCH (-1) is what match returns for any URI not registered below. UriMatcher compares
     * only authority and path, so the scheme of an incoming URI does not affect routing.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sUriMatcher.addURI("www.forum.example", PATH_MESSAGE, MESSAGE_ID);
        sUriMatcher.addURI("www.forum.example", PATH_PRIVATE_MESSAGE, PRIVATE_MESSAGE_ID);
        sUriMatcher.addURI("www.forum.example", PATH_PUBLIC_MESSAGE, PUBLIC_MESSAGE_ID);
        sUriMatcher.addURI("www.forum.example", PATH_PRIVATE_NOTIFICATION, PRIVATE_NOTIFICATION_ID);
        sUriMatcher.addURI("www.forum.example", PATH_PUBLIC_NOTIFICATION, PUBLIC_NOTIFICATION_ID);
        sUriMatcher.addURI("www.forum.example", PATH_SETTING, SETTING_ID);
        sUriMatcher.addURI("www.forum.example", PATH_SILENT_MODE, SILENT_MODE_ID);
        sUriMatcher.addURI("www.forum.example", PATH_SUBSCRIBES, SUBSCRIBES_ID);
    }

    private TitleActionBar mActionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_pane);
        // Built before any setTitle call can reach the overrides below, which dereference
        // mActionBar.
        mActionBar = new TitleActionBar(getActionBar());
        mActionBar.setOnHomeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The home button takes the same path as the back key, so the keyboard is hidden
                // here too.
                onBackPressed();
            }
        });

        Intent intent = getIntent();
        Uri uri = intent.getData();
        // Without data or without a logged-in account, every request falls through to the entry
        // fragment, so a link opened while logged out lands on the entry screen instead of its
        // target.
        if (uri != null && BbsAccountManager.getInstance(this).isLogin()) {
            // A URI that is non-null but matches no registered path returns NO_MATCH, hits no
            // case, and leaves the content pane without any fragment.
            switch (sUriMatcher.match(uri)) {
                case MESSAGE_ID:
                    showMessage(intent.getStringExtra("toUid"), intent.getStringExtra("toUsername"));
                    break;
                case PRIVATE_MESSAGE_ID:
                    // Type 0 selects the private list and type 1 the public one, matching the URI
                    // the case came from; the same split holds for notifications below.
                    showConversationList(0);
                    break;
                case PUBLIC_MESSAGE_ID:
                    showConversationList(1);
                    break;
                case PRIVATE_NOTIFICATION_ID:
                    showNotification(0);
                    break;
                case PUBLIC_NOTIFICATION_ID:
                    showNotification(1);
                    break;
                case SETTING_ID:
                    showSetting();
                    break;
                case SILENT_MODE_ID:
                    showSilentMode();
                    break;
                case SUBSCRIBES_ID:
                    showSubscribesSetting();
                    break;
            }
        } else {
            // commitAllowingStateLoss lets the transaction proceed even if state has already been
            // saved, where commit would throw IllegalStateException.
            getFragmentManager().beginTransaction().replace(R.id.content_pane, MySpaceEntryFragment.newInstance())
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        // Both setTitle overloads also forward to the custom action bar, so fragments calling
        // setTitle update the visible title.
        mActionBar.setTitle(titleId);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        mActionBar.setTitle(title);
    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden before default back handling, since that handling may finish the
        // activity.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        super.onBackPressed();
    }

    @Override
    public void showEntry(String entry, String toUid, String toUserName) {
        Intent intent = new Intent(this, MySpaceActivity.class);
        if ("message_list".equals(entry)) {
            intent.setData(sMessageUri).putExtra("toUid", toUid).putExtra("toUsername", toUserName);
        } else if ("conversation".equals(entry)) {
            intent.setData(sPrivateMessageUri);
        } else if ("notification".equals(entry)) {
            intent.setData(sPrivateNotificationUri);
        } else if ("setting".equals(entry)) {
            intent.setData(sSettingUri);
        } else if ("silent_mode".equals(entry)) {
            intent.setData(sSilentModeUri);
        } else if ("subscribes_setting".equals(entry)) {
            intent.setData(sSubscribesUri);
        } else {
            throw new IllegalArgumentException("Illegal entry name for my space!");
        }
        startActivity(intent);
    }

    /**
     * Each show method swaps the whole content pane with replace and adds nothing to the back
     * stack, so back leaves the activity rather than returning to a previous fragment.
     */
    private void showMessage(String touid, String tousername) {
        getFragmentManager().beginTransaction().replace(R.id.content_pane,
                MyPrivateMessageFragment.newInstance(touid, tousername)).commitAllowingStateLoss();
    }

    private void showConversationList(int type) {
        getFragmentManager().beginTransaction().replace(R.id.content_pane,
                MyConversationFragment.newInstance(type)).commitAllowingStateLoss();
    }

    private void showNotification(int type) {
        getFragmentManager().beginTransaction().replace(R.id.content_pane,
                MyNotificationFragment.newInstance(type)).commitAllowingStateLoss();
    }

    private void showSetting() {
        getFragmentManager().beginTransaction().replace(R.id.content_pane,
                MySettingFragment.newInstance()).commitAllowingStateLoss();
    }

    private void showSilentMode() {
        getFragmentManager().beginTransaction().replace(R.id.content_pane,
                SilentModeFragment.newInstance()).commitAllowingStateLoss();
    }

    private void showSubscribesSetting() {
        getFragmentManager().beginTransaction().replace(R.id.content_pane,
                SubscribesFragment.newInstance()).commitAllowingStateLoss();
    }
}
