/*
 * Defines the string keys for intent extras, the activity request codes, and the broadcast action
 * names shared across the app. Senders and receivers agree on a value only by using the same
 * constant here. PushManager, for instance, builds its daily alarm intent with
 * ACTION_SCHEDULE_TASK for BbsReceiver.
 */
package com.miui.miuibbs.utility;

public class IntentExtra {
    /**
     * Extra keys for the forum, the thread, post and user ids, and the image list with its current
     * position, passed between screens.
     */
    public static final String EXTRA_FORUM_PARAMS = "forum_params";
    public static final String EXTRA_FORUM = "forum";
    public static final String EXTRA_IMAGE_LIST = "image_list";
    public static final String EXTRA_IMAGE_POSITION = "image_position";
    public static final String EXTRA_POSITION = "position";
    public static final String EXTRA_SUBJECT = "subject";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_FORUMS = "forums";
    public static final String EXTRA_TID = "tid";
    public static final String EXTRA_FID = "fid";
    public static final String EXTRA_PID = "pid";
    public static final String EXTRA_UID = "uid";
    /**
     * Two distinct keys: one asks a screen to show the advertisement activity, the other forces it
     * to show.
     */
    public static final String EXTRA_SHOW_ADV = "show_ad_activity";
    public static final String FORCE_SHOW_ADV = "force_show_adv";
    public static final String EXTRA_ATTACH_URIS = "attach_uris";
    public static final String EXTRA_TYPEID = "typeid";
    public static final String EXTRA_ACTION = "action";
    public static final String EXTRA_STATUS = "status";
    /**
     * Keys for the feedback compose flow: its parameters, target forum and type id, a saved draft,
     * the attached file name and the chosen option.
     */
    public static final String EXTRA_COMPOSE_FEEDBACK_PARAMS = "compose_feedback_params";
    public static final String EXTRA_FEEDBACK_FORUM = "feedback_forum";
    public static final String EXTRA_FEEDBACK_FORUM_TYPEID = "feedback_forum_typeid";
    public static final String EXTRA_FEEDBACK_DRAFT = "feedback_draft";
    public static final String EXTRA_FILENAME = "filename";
    public static final String EXTRA_FEEDBACK_OPTION = "feedback_option";
    public static final String EXTRA_CHECK = "check";
    public static final String EXTRA_MISSION_ID = "mission_id";
    public static final String EXTRA_MID = "mid";
    public static final String EXTRA_NOTIFY_TYPE = "notify_type";
    /**
     * Paging and list-loading extras: page number, forced refresh, item limit, reverse order and
     * the last post seen.
     */
    public static final String EXTRA_PAGE = "page";
    public static final String EXTRA_NEED_BUGREPORT = "need_bugreport";
    public static final String EXTRA_AUTHOR = "author";
    public static final String EXTRA_REFRESH = "refresh";
    public static final String EXTRA_LIMIT = "limit";
    public static final String EXTRA_REVERSE = "reverse";
    /**
     * The key text is "private_conversion_id", so any code reading this extra must use this
     * constant, not retype the string.
     */
    public static final String EXTRA_PRIVATE_CONVERSATION_ID = "private_conversion_id";
    public static final String EXTRA_TAB_LIST_TYPE = "tab_list_type";
    public static final String EXTRA_ACCOUNT = "account";
    public static final String EXTRA_LAST_POST = "last_post";
    public static final String EXTRA_IMAGE_COMPRESS = "compress";
    public static final String EXTRA_URL = "url";

    /**
     * Request codes count up from 16, so login is 16, image pick 17, photo capture 18 and check-in
     * 19. Add new codes after the last one so they stay distinct.
     */
    private static final int REQUEST_BASE = 0x10;
    public static final int REQUEST_LOGIN = REQUEST_BASE;
    public static final int REQUEST_PICK_IMAGE = REQUEST_BASE + 1;
    public static final int REQUEST_TAKE_PHOTO = REQUEST_BASE + 2;
    public static final int REQUEST_CHECK_IN = REQUEST_BASE + 3;
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_PACKAGE_NAME = "extra_pkgname";


    /**
     * Action of the daily alarm broadcast that PushManager.scheduleTask sends to BbsReceiver.
     */
    public static final String ACTION_SCHEDULE_TASK = "schedule_task";
    /**
     * Refetch and update actions come in pairs for conversations, notifications and public
     * messages; the pairs are kept as separate strings, so each has its own action.
     */
    public static final String ACTION_REFETCH_PRIVATE_CONVERSATION = "refetch_private_conversation";
    public static final String ACTION_UPDATE_PRIVATE_CONVERSATION = "update_private_conversation";
    public static final String ACTION_REFETCH_NOTIFICATION = "refetch_notification";
    public static final String ACTION_UPDATE_NOTIFICATION = "update_notification";
    public static final String ACTION_REFETCH_PUBLIC_MESSAGE = "refetch_public_message";
    public static final String ACTION_UPDATE_PUBLIC_MESSAGE = "update_public_message";
    /**
     * Actions naming which set of forum data a fetch should load.
     */
    public static final String ACTION_FETCH_MY_FORUM = "fetch_my_forum";
    public static final String ACTION_FETCH_MY_POST = "fetch_my_post";
    public static final String ACTION_FETCH_FORUM_RECOMMEND = "fetch_forum_recommend";
    public static final String ACTION_FETCH_PRIVATE_CONVERSATION = "fetch_private_conversation";
    public static final String ACTION_FETCH_TAB_LIST = "fetch_tab_list";

    /**
     * Further fetch and query actions for notifications, messages, the index page, forum display
     * and check-in status and rank.
     */
    public static final String ACTION_FETCH_NOTIFICATION = "fetch_notification";
    public static final String ACTION_FETCH_PUBLIC_MESSAGE = "fetch_public_message";
    public static final String ACTION_FETCH_INDEX_RECOMMEND = "fetch_index_recommend";
    public static final String ACTION_FETCH_INDEX_SLIDE = "fetch_index_slide";
    public static final String ACTION_FETCH_FORUM_DISPLAY = "fetch_forum_display";
    public static final String ACTION_QUERY_CHECK_STATUS = "query_check_status";
    public static final String ACTION_FETCH_CHECK_RANK = "fetch_check_rank";

    /**
     * Platform broadcast sent when a secret dialer code is entered.
     */
    public static final String ACTION_SECRET_CODE = "android.provider.Telephony.SECRET_CODE";
    /**
     * Vendor system actions: the first names the bug-report-complete broadcast, the second opens
     * the per-app permission editor.
     */
    public static final String ACTION_BUGREPORT_COMPLETE = "miui.intent.action.BUGREPORT_COMPLETE";
    public static final String ACTION_MANAGE_APP_PERMISSION = "miui.intent.action.APP_PERM_EDITOR";

    /**
     * Tag under which a list view's saved state is stored and found again.
     */
    public static final String SAVED_LISTVIEW_TAG = "savedListView";
}
