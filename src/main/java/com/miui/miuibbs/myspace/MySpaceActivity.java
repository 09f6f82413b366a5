/*
 * Routes in-app links into the personal-space screens. The intent's data URI is matched by host
 * and path against a static table. A match either hands off to an ActionUtil helper and closes, or
 * fills the single content pane with the matching fragment. Mission, prize, credit-market and
 * check-in links need no login; every other page is shown only when the account manager reports a
 * login. The controller method showEntry builds a URI for a named entry and starts a new instance
 * of this activity, so each entry goes through the same onCreate routing.
 */
package com.miui.miuibbs.myspace;

import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.net.Uri;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

import com.miui.miuibbs.BbsAccountManager;
import com.miui.miuibbs.MyConversationFragment;
import com.miui.miuibbs.MyNotificationFragment;
import com.miui.miuibbs.MyPrivateMessageFragment;
import com.miui.miuibbs.MySettingFragment;
import com.miui.miuibbs.R;
import com.miui.miuibbs.SilentModeFragment;
import com.miui.miuibbs.SubscribesFragment;
import com.miui.miuibbs.activity.SwipeBaseActivity;
import com.miui.miuibbs.util.ActionUtil;
import com.miui.miuibbs.widget.BasePreferenceFragment;

public class MySpaceActivity extends SwipeBaseActivity implements MySpaceController {

    private static final String TAG = "MySpaceActivity";

    /**
     * Match codes returned by the matcher. Each is paired with one path in the static block, and
     * the values must stay distinct so the switches can tell the pages apart.
     */
    private static final int SPACE_ID = 0;
    private static final int MESSAGE_ID = 1;
    private static final int PRIVATE_MESSAGE_ID = 2;
    private static final int PUBLIC_MESSAGE_ID  = 3;
    private static final int PRIVATE_NOTIFICATION_ID    = 4;
    private static final int PUBLIC_NOTIFICATION_ID = 5;
    private static final int SETTING_ID = 6;
    private static final int SILENT_MODE_ID = 7;
    private static final int SUBSCRIBES_ID = 8;

    /**
     * Codes for pages that onCreate forwards to ActionUtil and then finishes, with no login check.
     */
    private static final int MY_MISSION_ID = 9;
    private static final int MY_PRIZE_ID = 10;
    private static final int CREDIT_MARKET_ID = 11;
    private static final int CHECK_IN_ID = 12;

    /**
     * Paths are relative, with no leading slash, and nest under the space path; for example
     * PATH_MESSAGE becomes "app/mySpace/message".
     */
    public static final String PATH_SPACE               = "app" + "/" + "mySpace";

    public static final String PATH_MESSAGE             = PATH_SPACE + "/" + "message";
    public static final String PATH_PRIVATE_MESSAGE     = PATH_SPACE + "/" + "privateMessage";
    public static final String PATH_PUBLIC_MESSAGE      = PATH_SPACE + "/" + "publicMessage";

    public static final String PATH_PRIVATE_NOTIFICATION    = PATH_SPACE + "/" + "privateNotification";
    public static final String PATH_PUBLIC_NOTIFICATION     = PATH_SPACE + "/" + "publicNotification";

    public static final String PATH_SETTING             = PATH_SPACE + "/" + "setting";
    public static final String PATH_SILENT_MODE         = PATH_SPACE + "/" + "silentMode";
    public static final String PATH_SUBSCRIBES          = PATH_SPACE + "/" + "subscribes";

    public static final String PATH_MY_MISSION          = PATH_SPACE + "/" + "myMission";
    public static final String PATH_MY_PRIZE            = PATH_SPACE + "/" + "myPrize";
    public static final String PATH_CREDIT_MARKET       = PATH_SPACE + "/" + "creditMarket";
    public static final String PATH_CHECK_IN            = PATH_SPACE + "/" + "checkIn";

    /**
     * Prebuilt URIs used by showEntry. Their host and path must agree with the matcher
     * registrations below, or the new activity would match nothing and show no page. Only the
     * eight login pages have URIs here; the four forwarding paths have none.
     */
    public static final Uri sMessageUri = new Uri.Builder()
            .scheme("http")
            .authority("www.forum.example")
            .path(PATH_MESSAGE)
            .build();

    public static final Uri sPrivateMessageUri = new Uri.Builder()
            .scheme("http")
            .authority("www.forum.example")
            .path(PATH_PRIVATE_MESSAGE)
            .build();

    public static final Uri sPublicMessageUri = new Uri.Builder()
            .scheme("http")
            .authority("www.forum.example")
            .path(PATH_PUBLIC_MESSAGE)
            .build();

    public static final Uri sPrivateNotificationUri = new Uri.Builder()
            .scheme("http")
            .authority("www.forum.example")
            .path(PATH_PRIVATE_NOTIFICATION)
            .build();

    public static final Uri sPublicNotificationUri = new Uri.Builder()
            .scheme("http")
            .authority("www.forum.example")
            .path(PATH_PUBLIC_NOTIFICATION)
            .build();

    public static final Uri sSettingUri = new Uri.Builder()
            .scheme("http")
            .authority("www.forum.example")
            .path(PATH_SETTING)
            .build();

    public static final Uri sSilentModeUri = new Uri.Builder()
            .scheme("http")
            .authority("www.forum.example")
            .path(PATH_SILENT_MODE)
            .build();

    public static final Uri sSubscribesUri = new Uri.Builder()
            .scheme("http")
            .authority("www.forum.example")
            .path(PATH_SUBSCRIBES)
            .build();

    /**
     * With NO_MATCH as the root code, any URI whose host or path is not registered returns -1 and
     * lands in the outer default branch.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // UriMatcher compares only the host and the path segments, so the http scheme of the built
        // URIs plays no part in matching.
        sUriMatcher.addURI("www.forum.example", PATH_SPACE, SPACE_ID);
        sUriMatcher.addURI("www.forum.example", PATH_MESSAGE, MESSAGE_ID);
        sUriMatcher.addURI("www.forum.example", PATH_PRIVATE_MESSAGE, PRIVATE_MESSAGE_ID);
        sUriMatcher.addURI("www.forum.example", PATH_PUBLIC_MESSAGE, PUBLIC_MESSAGE_ID);
        sUriMatcher.addURI("www.forum.example", PATH_PRIVATE_NOTIFICATION, PRIVATE_NOTIFICATION_ID);
        sUriMatcher.addURI("www.forum.example", PATH_PUBLIC_NOTIFICATION, PUBLIC_NOTIFICATION_ID);
        sUriMatcher.addURI("www.forum.example", PATH_SETTING, SETTING_ID);
        sUriMatcher.addURI("www.forum.example", PATH_SILENT_MODE, SILENT_MODE_ID);
        sUriMatcher.addURI("www.forum.example", PATH_SUBSCRIBES, SUBSCRIBES_ID);

        sUriMatcher.addURI("www.forum.example", PATH_MY_MISSION, MY_MISSION_ID);
        sUriMatcher.addURI("www.forum.example", PATH_MY_PRIZE, MY_PRIZE_ID);
        sUriMatcher.addURI("www.forum.example", PATH_CREDIT_MARKET, CREDIT_MARKET_ID);
        sUriMatcher.addURI("www.forum.example", PATH_CHECK_IN, CHECK_IN_ID);
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is set before routing because every fragment transaction below targets
        // content_pane inside it.
        setContentView(R.layout.activity_content_pane);

        Intent intent = getIntent();
        Uri data = intent.getData();
        if (data != null) {
            // Example: a URI with path "app/mySpace/publicMessage" yields 3. If the user is logged
            // in, this opens the conversation list with type 1.
            switch (sUriMatcher.match(data)) {
                case MY_MISSION_ID:
                    ActionUtil.viewMission(this);
                    // Finishing right after launching the helper means this activity leaves no
                    // empty pane on the back stack.
                    finish();
                    break;
                case MY_PRIZE_ID:
                    ActionUtil.viewPrize(this);
                    finish();
                    break;
                case CREDIT_MARKET_ID:
                    ActionUtil.viewCreditMarket(this);
                    finish();
                    break;
                case CHECK_IN_ID:
                    ActionUtil.viewCheckIn(this);
                    finish();
                    break;
                default:
                    // the remaining pages need a logged-in account
                    if (BbsAccountManager.getInstance(this).isLogin()) {
                        // The same URI is matched again, so the code is the same as in the outer
                        // switch. An unknown code or a logged-out user leaves the pane empty while
                        // the activity stays open.
                        switch (sUriMatcher.match(data)) {
                            case SPACE_ID:
                                showMySpace();
                                break;
                            case MESSAGE_ID:
                                // The extras may be absent, in which case nulls reach the
                                // fragment. showEntry sets them only for message_list.
                                showMessage(intent.getStringExtra("toUid"), intent.getStringExtra("toUsername"));
                                break;
                            case PRIVATE_MESSAGE_ID:
                                // Argument 0 goes with the private path and 1 with the public
                                // path; notifications use the same 0/1 split.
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
                            default:
                                break;
                        }
                    }
                    break;
            }
        } else {
            // Without a data URI the pane gets an entry fragment, picked from two packages by
            // comparing a channel string with "english".
            BasePreferenceFragment fragment;
            if("default channel".equals("english"))
                fragment = com.miui.enbbs.MySpaceEntryFragment.newInstance();
            else
                fragment = MySpaceEntryFragment.newInstance();
            getFragmentManager().beginTransaction()
                    .replace(R.id.content_pane, fragment)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onBackPressed() {
        // Hides the soft keyboard of the decor view's window before the normal back handling.
        // Without this, a keyboard opened by a text field in the current fragment would stay up as
        // the screen goes away.
        InputMethodManager imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        super.onBackPressed();
    }

    @Override
    public void showEntry(String entryName, String toUid, String toUsername) {
        // An explicit intent to this same class, so the new instance's onCreate resolves the URI
        // and each entry gets its own screen and back-stack entry.
        Intent intent = new Intent(this, MySpaceActivity.class);
        if ("message_list".equals(entryName)) {
            intent.setData(sMessageUri)
                    .putExtra("toUid", toUid)
                    .putExtra("toUsername", toUsername);
        } else if ("conversation".equals(entryName)) {
            // The conversation and notification entries always open the private variant (type 0);
            // the public ones can be reached only by URI.
            intent.setData(sPrivateMessageUri);
        } else if ("notification".equals(entryName)) {
            intent.setData(sPrivateNotificationUri);
        } else if ("setting".equals(entryName)) {
            intent.setData(sSettingUri);
        } else if ("silent_mode".equals(entryName)) {
            intent.setData(sSilentModeUri);
        } else if ("subscribes_setting".equals(entryName)) {
            intent.setData(sSubscribesUri);
        } else {
            // Any other name, including null (every equals test is false for it), throws here
            // before an activity starts.
            throw new IllegalArgumentException("Illegal entry name for my space!");
        }

        startActivity(intent);
    }

    /**
     * Each show method replaces whatever is in content_pane. commitAllowingStateLoss lets the
     * commit go through even after state is saved, at the cost of the change being lost if the
     * activity is restored.
     */
    private void showMySpace() {
        getFragmentManager().beginTransaction()
                .replace(R.id.content_pane, MySpaceEntryFragment.newInstance())
                .commitAllowingStateLoss();
    }

    private void showMessage(String toUid, String toUsername) {
        getFragmentManager().beginTransaction()
                .replace(R.id.content_pane, MyPrivateMessageFragment.newInstance(toUid, toUsername))
                .commitAllowingStateLoss();
    }

    /**
     * conversationType is 0 or 1, as chosen in onCreate from the matched path.
     */
    private void showConversationList(int conversationType) {
        getFragmentManager().beginTransaction()
                .replace(R.id.content_pane, MyConversationFragment.newInstance(conversationType))
                .commitAllowingStateLoss();
    }

    private void showNotification(int notificationType) {
        getFragmentManager().beginTransaction()
                .replace(R.id.content_pane, MyNotificationFragment.newInstance(notificationType))
                .commitAllowingStateLoss();
    }

    private void showSetting() {
        getFragmentManager().beginTransaction()
                .replace(R.id.content_pane, MySettingFragment.newInstance())
                .commitAllowingStateLoss();
    }

    private void showSilentMode() {
        getFragmentManager().beginTransaction()
                .replace(R.id.content_pane, SilentModeFragment.newInstance())
                .commitAllowingStateLoss();
    }

    /**
     * Same pattern as the other show methods: a new fragment instance on every call, with nothing
     * kept in fields.
     */
    private void showSubscribesSetting() {
        getFragmentManager().beginTransaction()
                .replace(R.id.content_pane, SubscribesFragment.newInstance())
                .commitAllowingStateLoss();
    }
}
