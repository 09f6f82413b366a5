/*
 * Runs as a background IntentService that turns action intents into forum server calls and mirrors
 * the answers into the app's content provider tables. onHandleIntent dispatches each action: list
 * fetches enqueue cookie-carrying requests on the application's Volley queue, and their listeners
 * parse JSON with Gson and bulk-insert rows, clearing old rows first when a replacement is wanted.
 * Posting a topic, reply, question or feedback instead runs blocking HTTP calls on the worker
 * thread, uploading attachments before sending the form. Topic and question progress goes out as
 * "fake_status" events, and toasts go through mHandler to the main thread. Feedback with a bug
 * report spans two intents: the draft is parked in preferences and posted when the bug report
 * completion intent arrives.
 */
package com.miui.miuibbs;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.miui.miuibbs.api.ApiManager;
import com.miui.miuibbs.api.AttachmentResult;
import com.miui.miuibbs.api.BizResult;
import com.miui.miuibbs.api.Path;
import com.miui.miuibbs.base.eventbus.intent.IntentMessageManager;
import com.miui.miuibbs.base.eventbus.intent.IntentResultEvent;
import com.miui.miuibbs.business.qanda.askquestion.AskQuestionRequestParams;
import com.miui.miuibbs.myspace.MySpaceActivity;
import com.miui.miuibbs.provider.BaseMessage;
import com.miui.miuibbs.provider.BaseResponse;
import com.miui.miuibbs.provider.BbsProvider;
import com.miui.miuibbs.provider.CheckInfo;
import com.miui.miuibbs.provider.CheckRankInfo;
import com.miui.miuibbs.provider.FeedbackDraft;
import com.miui.miuibbs.provider.ForumInfo;
import com.miui.miuibbs.provider.ForumRecommendInfo;
import com.miui.miuibbs.provider.IndexRecommendInfo;
import com.miui.miuibbs.provider.IndexSlideInfo;
import com.miui.miuibbs.provider.Notification;
import com.miui.miuibbs.provider.Post;
import com.miui.miuibbs.provider.PostDraft;
import com.miui.miuibbs.provider.PostInfo;
import com.miui.miuibbs.provider.PrivateConversation;
import com.miui.miuibbs.provider.PublicMessage;
import com.miui.miuibbs.provider.ReplyDraft;
import com.miui.miuibbs.provider.TabInfo;
import com.miui.miuibbs.provider.TopicDraft;
import com.miui.miuibbs.provider.option.FeedbackOption;
import com.miui.miuibbs.provider.utility.CookieRequest;
import com.miui.miuibbs.util.FormatUtil;
import com.miui.miuibbs.util.GsonUtil;
import com.miui.miuibbs.util.HttpUtil;
import com.miui.miuibbs.util.LogUtils;
import com.miui.miuibbs.util.PreferencesUtil;
import com.miui.miuibbs.util.UriUtil;
import com.miui.miuibbs.utility.Constants;
import com.miui.miuibbs.utility.DeviceManager;
import com.miui.miuibbs.widget.UriImageSpan;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This service is used to synchronize forum data with server
 */
public class SyncService extends IntentService {

    /**
     * Used as the worker thread's name through the constructor and as the tag passed to
     * LogUtils.errorReport.
     */
    private static final String TAG = SyncService.class.getSimpleName();

    /**
     * Action strings compared with Intent.getAction() in onHandleIntent; POST_TOPIC is also the
     * type field of the status events for new topics, and NEW_FEEDBACK's value differs from its
     * name.
     */
    public static final String REFRESH_TOPIC = "refresh_topic";
    public static final String POST_REPLY = "post_reply";
    public static final String POST_COMMENT = "post_comment";
    public static final String POST_TOPIC = "post_topic";
    public static final String NEW_FEEDBACK = "post_feedback";

    /**
     * Bound to the main looper in onCreate; both showToast overloads post through it, so toasts
     * are raised on the main thread and not on the worker thread that runs onHandleIntent or
     * wherever a Volley listener runs.
     */
    private Handler mHandler;

    public SyncService() {
        // IntentService gives its worker thread this name.
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must exist before any intent is handled, because upload and post failures call
        // showToast; onCreate runs before onHandleIntent.
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time in arrival order. Branches
     * that enqueue Volley requests return at once and their listeners run after this call has
     * finished; the posting branches (topic, reply, question, feedback) block here until the
     * server answers. An action matching no branch is dropped without notice.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService can hand over a null intent; there is nothing to dispatch then.
        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        // Several comparisons below call equals on action itself, so a null action would throw
        // there.
        if (action == null) {
            return;
        }

        if (action.equals(REFRESH_TOPIC)) {
            // Missing extras read as -1, so an intent without limit takes the default branch and
            // one without position sends no lastposition.
            long limit = intent.getLongExtra("limit", -1);
            long start = intent.getLongExtra("position", -1);
            boolean reverse = intent.getBooleanExtra("reverse", false);

            // A missing or non-positive limit becomes 10; a positive one is asked for one larger,
            // e.g. limit 20 requests 21 posts.
            if (limit <= 0) {
                limit = 10;
            } else {
                limit += 1;
            }
            requestTopicRefresh(intent.getStringExtra("tid"), start, limit, reverse);
        } else if (action.equals(POST_REPLY)) {
            // Replies and comments share one path: both arrive as a ReplyDraft under "message" and
            // go to the reply endpoint.
            requestPostReply((ReplyDraft) intent.getParcelableExtra("message"));
        } else if (action.equals(POST_COMMENT)) {
            requestPostReply((ReplyDraft) intent.getParcelableExtra("message"));
        } else if (action.equals(POST_TOPIC)) {
            // compress defaults to true, which makes requestPostTopic delete the draft's image
            // files after posting.
            requestPostTopic((TopicDraft) intent.getParcelableExtra("message"),
                    intent.getBooleanExtra("compress", true));
        } else if ("fetch_q_and_a_ask".equals(action)) {
            requestAskQuestion((AskQuestionRequestParams) intent.getParcelableExtra("message"));
        } else if (action.equals(NEW_FEEDBACK)) {
            String msg = intent.getStringExtra("feedback_draft");
            // The draft travels as a JSON string and is rebuilt here; need_bugreport decides
            // whether it is posted now or parked until a bug report exists.
            prepareNewFeedback(FeedbackDraft.fromJson(msg),
                    intent.getBooleanExtra("need_bugreport", false));
        } else if ("miui.intent.action.BUGREPORT_COMPLETE".equals(action)) {
            // Second half of the bug-report flow: the intent data is the finished report's Uri,
            // attached to the draft saved by prepareNewFeedback.
            sendPendingFeedback(intent.getData());
        } else if ("fetch_private_conversation".equals(action)) {
            // These page fetches append rows; the refetch_* actions below replace the whole table
            // instead.
            fetchBaseMessage(ApiManager.getInstance().getPath(Path.KEY_PRIVATE_CONVERSATION_LIST),
                    PrivateConversation.class,intent.getStringExtra("page"));
        } else if ("fetch_public_message".equals(action)) {
            fetchBaseMessage(ApiManager.getInstance().getPath(Path.KEY_PUBLIC_MESSAGE_LIST),
                    PublicMessage.class,intent.getStringExtra("page"));
        } else if ("fetch_notification".equals(action)) {
            fetchNotification(intent.getStringExtra("page"),intent.getStringExtra("notify_type"));
        } else if ("update_notification".equals(action)) {
            changeNotificationStatus(intent.getStringExtra("notify_type"));
        } else if ("update_private_conversation".equals(action)) {
            changePrivateConversationStatus(intent.getStringExtra("private_conversion_id"));
        } else if ("update_public_message".equals(action)) {
            changePublicMessageStatus();
        } else if ("query_check_status".equals(action)) {
            fetchCheckIn();
        } else if (action.equals("refetch_notification")) {
            // Each refetch pairs the provider Uri whose rows are cleared with the list path and
            // row class that refill it.
            refetchBaseMessage(BbsProvider.sNotifyUri,ApiManager.getInstance().getPath(Path.KEY_NOTIFICATION_LIST)
                    ,Notification.class);
        } else if (action.equals("refetch_private_conversation")) {
            refetchBaseMessage(BbsProvider.sPCUri,ApiManager.getInstance().getPath(Path.KEY_PRIVATE_CONVERSATION_LIST)
                    ,PrivateConversation.class);
        } else if (action.equals("refetch_public_message")) {
            refetchBaseMessage(BbsProvider.sPMUri, ApiManager.getInstance().getPath(Path.KEY_PUBLIC_MESSAGE_LIST),
                    PublicMessage.class);
        } else if (action.equals("fetch_my_forum")) {
            // typeid picks both the API path and the table through ForumInfo; without refresh the
            // page is added to the rows already stored.
            fetchMyForum(intent.getStringExtra("page"),intent.getIntExtra("typeid",0),
                    intent.getBooleanExtra("refresh",false),intent.getStringExtra("uid"));
        } else if (action.equals("fetch_my_post")) {
            fetchMyPost(intent.getStringExtra("page"),intent.getBooleanExtra("refresh",false),
                    intent.getStringExtra("uid"));
        } else if ("fetch_check_rank".equals(action)) {
            // type picks the rank path and table; refresh defaults to false, so pages accumulate
            // unless a refresh is asked for.
            fetchCheckRank(intent.getStringExtra("page"),intent.getIntExtra("typeid",0),intent.
                    getBooleanExtra("refresh",false));
        } else if (action.equals("fetch_index_slide")) {
            fetchIndexSlide();
        } else if (action.equals("fetch_tab_list")) {
            fetchTabList(intent.getStringExtra("tab_list_type"));
        } else if (action.equals("fetch_index_recommend")) {
            // Here refresh defaults to true, so an intent without the extra replaces the stored
            // recommendations.
            fetchIndexRecommend(intent.getStringExtra("page"),intent.getBooleanExtra("refresh",true));
        } else if (action.equals("fetch_forum_recommend")) {
            // last_post is a timestamp cursor; 0, the default, asks for the first batch without a
            // lastpost parameter.
            fetchForumRecommend(intent.getLongExtra("last_post",0),intent.getBooleanExtra("refresh",true));
        }
    }

    /**
     * Loads forum recommendations. ts 0 fetches the first batch; any other value goes out as
     * lastpost so the server continues after it. With refresh the stored rows are replaced,
     * otherwise the batch is appended.
     */
    private void fetchForumRecommend(long ts,final boolean refresh) {
        Map<String, String> params = null;
        if (ts != 0) {
            params = UriUtil.queryBuilder()
                    .put("lastpost", String.valueOf(ts))
                    .build();
        }
        // With params null the path is used without a query string.
        String url = UriUtil.buildUri(ApiManager.getInstance().getPath("Path2/FORUM_RECOMMEND"),params).toString();
        // Requests go through the application-wide Volley queue and carry the account cookie; the
        // call returns at once and the listener runs later. The error listener is null, and only
        // onResponse writes, so a failed request leaves the table as it was.
        RequestQueue mQueue = ((BbsApplication)getApplicationContext()).getQueue();
        mQueue.add(new CookieRequest(url, BbsAccountManager.getInstance(this).getAccountCookie(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // An empty body skips both delete and insert, so the current rows stay.
                        if (!TextUtils.isEmpty(response)) {
                            List<ForumRecommendInfo> forumRecommendInfos = new Gson().fromJson(response, new TypeToken<List<ForumRecommendInfo>>() {
                            }.getType());
                            if (refresh) {
                                // The ad index is reset to -1 before the delete and whatever the
                                // list holds, so even an empty refreshed batch resets it.
                                PreferencesUtil.putLong(getApplicationContext(),"forum_ad_index",-1);
                                // Deleting before saving makes the refreshed batch replace the old
                                // rows instead of joining them.
                                deleteForumRecommend(forumRecommendInfos);
                            }
                            saveForumRecommend(forumRecommendInfos);
                        }
                    }
                }, null));
    }

    /**
     * All rows go into the table of the first element, so every item in one batch must map to the
     * same Uri; a null or empty list inserts nothing.
     */
    private void saveForumRecommend(List<ForumRecommendInfo> forumRecommendInfos) {
        if (forumRecommendInfos != null && forumRecommendInfos.size() > 0) {
            ContentValues[] contentValueses = new ContentValues[forumRecommendInfos.size()];
            ContentResolver resolver = getContentResolver();
            for (int i = 0; i < forumRecommendInfos.size(); i++) {
                contentValueses[i] = forumRecommendInfos.get(i).toContentValues();
            }
            resolver.bulkInsert(forumRecommendInfos.get(0).getDbUri(),contentValueses);
        }
    }

    /**
     * Clears the whole table named by the first element's Uri, with no selection; nothing is
     * deleted for a null or empty list, so a refresh that returns no items keeps the old rows.
     */
    private void deleteForumRecommend(List<ForumRecommendInfo> forumRecommendInfos) {
        if (forumRecommendInfos != null && forumRecommendInfos.size() > 0) {
            ContentResolver resolver = getContentResolver();
            resolver.delete(forumRecommendInfos.get(0).getDbUri(),null,null);
        }
    }

    /**
     * Same flow as fetchForumRecommend, but paged by the page extra and tracking its own ad-index
     * preference.
     */
    private void fetchIndexRecommend(String page,final boolean refresh) {
        Map<String,String> params = UriUtil.queryBuilder().put("page",page).build();
        String url = UriUtil.buildUri(ApiManager.getInstance().getPath("Path2/INDEX_RECOMMEND")
                ,params).toString();
        RequestQueue mQueue = ((BbsApplication)getApplicationContext()).getQueue();
        mQueue.add(new CookieRequest(url, BbsAccountManager.getInstance(this).getAccountCookie(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!TextUtils.isEmpty(response)) {
                            // The body must be a JSON array of recommendation objects; the
                            // TypeToken subclass keeps the generic element type for Gson.
                            List<IndexRecommendInfo> indexRecommendInfo = new Gson().fromJson(response,new TypeToken<List<IndexRecommendInfo>>(){}.getType());
                            if (refresh) {
                                PreferencesUtil.putLong(getApplicationContext(),"recommend_ad_index",-1);
                                deleteIndexRecommend(indexRecommendInfo);
                            }
                            saveIndexRecommend(indexRecommendInfo);
                        }
                    }
                },null));
    }

    /**
     * Bulk-inserts the batch into the first element's table; nothing happens for a null or empty
     * list.
     */
    private void saveIndexRecommend(List<IndexRecommendInfo> indexRecommendInfo) {
        if (indexRecommendInfo != null && indexRecommendInfo.size() > 0) {
            ContentValues[] contentValueses = new ContentValues[indexRecommendInfo.size()];
            ContentResolver resolver = getContentResolver();
            for (int i = 0; i < indexRecommendInfo.size() ; i++) {
                contentValueses[i] = indexRecommendInfo.get(i).toContentValues();
            }
            resolver.bulkInsert(indexRecommendInfo.get(0).getDbUri(),contentValueses);
        }
    }

    private void deleteIndexRecommend(List<IndexRecommendInfo> indexRecommendInfo) {
        if (indexRecommendInfo != null && indexRecommendInfo.size() > 0) {
            ContentResolver resolver = getContentResolver();
            resolver.delete(indexRecommendInfo.get(0).getDbUri(),null,null);
        }
    }

    /**
     * Downloads the tab list for one tab type and replaces the stored tabs of that type only;
     * there is no refresh flag, so every non-empty response is a full replacement.
     */
    private void fetchTabList(final String type) {
        Map<String,String> params = UriUtil.queryBuilder().put("type",type).build();
        String url = UriUtil.buildUri(ApiManager.getInstance().getPath("Path2/TAB_LIST"),params).toString();
        RequestQueue mQueue = ((BbsApplication)getApplicationContext()).getQueue();
        mQueue.add(new CookieRequest(url, BbsAccountManager.getInstance(this).getAccountCookie(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!TextUtils.isEmpty(response)) {
                            // Tabs arrive as a JSON array; each entry's type is not taken from the
                            // server but stamped below from the request.
                            TabInfo[] tabListInfo = new Gson().fromJson(response,TabInfo[].class);
                            for (int i = 0; i < tabListInfo.length; i++) {
                                // Only the first forum_tab entry is rewritten: it gets a fixed
                                // icon and, when DeviceManager has device info, a forum page link
                                // built from the device's forum id plus the device name as its
                                // label. Without device info the server's url and name stay.
                                if (type.equals("forum_tab") && i == 0) {
                                    tabListInfo[i].setIcon("http://attach.forum.example/album/201607/25/163641rhur5z242d9xz357.png");
                                    if (DeviceManager.getInstance(getApplicationContext()).getDeviceInfo() != null) {
                                        tabListInfo[i].setUrl("http://www.forum.example/forum-" + DeviceManager.getInstance(getApplicationContext()).getDeviceInfo().getForumId() + "-1.html");
                                        tabListInfo[i].setName(DeviceManager.getInstance(getApplicationContext()).getDeviceInfo().getDeviceName());
                                    }
                                }
                                // Stamping every tab with the requested type lets deleteTab pick
                                // exactly these rows and leaves tab lists of other types intact.
                                tabListInfo[i].setType(type);
                            }
                            // Rows whose type equals this request's type are removed before the
                            // new set goes in.
                            deleteTab(tabListInfo);
                            saveTab(tabListInfo);
                        }
                    }

                },null));
    }

    private void saveTab(TabInfo[] tabListInfo) {
        if (tabListInfo != null && tabListInfo.length > 0) {
            ContentValues[] contentValueses = new ContentValues[tabListInfo.length];
            ContentResolver resolver = getContentResolver();
            for (int i = 0; i < tabListInfo.length; i++) {
                contentValueses[i] = tabListInfo[i].toContentValues();
            }
            // The insert target comes from the first tab, the same table deleteTab just cleared
            // for this type.
            resolver.bulkInsert(tabListInfo[0].getDbUri(),contentValueses);
        }
    }

    private void deleteTab(TabInfo[] tabListInfo) {
        if (tabListInfo != null && tabListInfo.length > 0) {
            ContentResolver resolver = getContentResolver();
            // The selection TYPE=? uses the first tab's type, already set to the requested one, so
            // only that type's rows go; an empty array deletes nothing.
            resolver.delete(tabListInfo[0].getDbUri(),TabInfo.TYPE + "=?",new String[]{tabListInfo[0].getType()});
        }
    }

    /**
     * Fetches the home slides without paging; every non-empty answer fully replaces the slide
     * table, delete first and insert second.
     */
    private void fetchIndexSlide() {
        String url = UriUtil.buildUri(ApiManager.getInstance().getPath("Path2/IMAGE_SLIDE")).toString();
        RequestQueue mQueue = ((BbsApplication)getApplicationContext()).getQueue();
        mQueue.add(new CookieRequest(url, BbsAccountManager.getInstance(this).getAccountCookie(),
                new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!TextUtils.isEmpty(response)) {
                    IndexSlideInfo[] indexSlideInfos = new Gson().fromJson(response,IndexSlideInfo[].class);
                    deleteIndexSlide(indexSlideInfos);
                    saveIndexSlide(indexSlideInfos);
                }
            }
        },null));

    }

    /**
     * Clears the slide table only when the new array has at least one slide, so an empty answer
     * keeps the current slides.
     */
    private void deleteIndexSlide(IndexSlideInfo[] indexSlideInfos) {
        if (indexSlideInfos != null && indexSlideInfos.length > 0) {
            ContentResolver resolver = getContentResolver();
            resolver.delete(indexSlideInfos[0].getDbUri(),null,null);
        }
    }

    private void saveIndexSlide(IndexSlideInfo[] indexSlideInfos) {
        if (indexSlideInfos != null && indexSlideInfos.length > 0) {
            ContentValues[] contentValueses = new ContentValues[indexSlideInfos.length];
            ContentResolver resolver = getContentResolver();
            for (int i = 0; i < indexSlideInfos.length; i++) {
                contentValueses[i] = indexSlideInfos[i].toContentValues();
            }
            resolver.bulkInsert(indexSlideInfos[0].getDbUri(),contentValueses);
        }
    }

    /**
     * Rank lists are wrapped: the body parses as a BaseResponse and only its data field holds the
     * array. type selects both the path and the table through CheckRankInfo.
     */
    private void fetchCheckRank(String page, final int type, final boolean isRefesh) {
        Map<String,String> params = new HashMap<String,String>();
        params.put("page",page);
        String url = UriUtil.buildUri(ApiManager.getInstance().getPath(CheckRankInfo.
                getPath(type)),params).toString();
        RequestQueue mQueue = ((BbsApplication)getApplicationContext()).getQueue();
        mQueue.add(new CookieRequest(url, BbsAccountManager.getInstance(this).getAccountCookie(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!TextUtils.isEmpty(response)) {
                            try {
                                Gson gson = new Gson();
                                BaseResponse baseResponse = gson.fromJson(response,BaseResponse.class);
                                // A wrapper reporting failure leaves the stored ranks untouched.
                                if (baseResponse.isSuccess()) {
                                    // data is parsed in a second Gson step into the rank array.
                                    CheckRankInfo[] checkRankInfos = new Gson().fromJson(baseResponse.data,CheckRankInfo[].class);
                                    // Parse errors from either step are caught below and only
                                    // printed, with no table change.
                                    if (isRefesh) {
                                        deleteCheckInfo(checkRankInfos,type);
                                    }
                                    saveCheckInRank(checkRankInfos,type);
                                }
                            } catch (JsonParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },null));
    }

    /**
     * Clears the rank table for type, but only when the new batch has at least one entry.
     */
    private void deleteCheckInfo(CheckRankInfo[] checkRankInfos,int type) {
        if (checkRankInfos != null && checkRankInfos.length > 0) {
            ContentResolver resolver = getContentResolver();
            resolver.delete(checkRankInfos[0].getDbUri(type),null,null);
        }
    }

    /**
     * Inserts into the same type-specific table deleteCheckInfo clears.
     */
    private void saveCheckInRank(CheckRankInfo[] checkRankInfos,int type) {
        if (checkRankInfos != null && checkRankInfos.length > 0) {
            ContentValues[] contentValueses = new ContentValues[checkRankInfos.length];
            ContentResolver resolver = getContentResolver();
            for (int i = 0; i < checkRankInfos.length; i++) {
                contentValueses[i] = checkRankInfos[i].toContentValues();
            }
            resolver.bulkInsert(checkRankInfos[0].getDbUri(type),contentValueses);
        }
    }

    /**
     * Loads a page of posts, of another user when uid is given; without uid no uid parameter is
     * sent.
     */
    private void fetchMyPost(String page,final boolean isRefesh ,String uid) {
        Map<String,String> params = new HashMap<String,String>();
        params.put("page",page);
        if (uid != null) {
            params.put("uid",uid);
        }
        String url = UriUtil.buildUri(ApiManager.getInstance().getPath("Path2/MY_POST"),params).toString();
        RequestQueue mQueue = ((BbsApplication)getApplicationContext()).getQueue();
        mQueue.add(new CookieRequest(url, BbsAccountManager.getInstance(this).getAccountCookie(),
                new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        PostInfo[] postInfos = new Gson().fromJson(response,PostInfo[].class);
                        if (isRefesh) {
                            // With refresh the whole my-post table is cleared before inserting,
                            // whatever the batch size.
                            deletePost(postInfos);
                        }
                        savePost(postInfos);
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        },null));
    }

    private void savePost(PostInfo[] postInfos) {
        if (postInfos != null && postInfos.length >0) {
            ContentValues[] contentValueses = new ContentValues[postInfos.length];
            ContentResolver resolver = getContentResolver();
            for (int i = 0; i < postInfos.length; i++) {
                contentValueses[i] = postInfos[i].toContentValues();
            }
            resolver.bulkInsert(postInfos[0].getDbUri(),contentValueses);
        }
    }

    /**
     * Deletes every row at sMyPostUri with no selection, also when postInfos is null or empty, so
     * an empty refreshed page leaves the table empty.
     */
    private void deletePost(PostInfo[] postInfos) {
        ContentResolver resolver = getContentResolver();
        resolver.delete(BbsProvider.sMyPostUri,null,null);
    }
    /**
     * Like fetchMyPost, but type chooses the path and the table through ForumInfo, keeping the
     * stored lists of different types apart.
     */
    private void fetchMyForum(String page,final int type, final boolean isRefesh,String uid) {
        Map<String,String> params = new HashMap<String,String>();
        params.put("page",page);
        if (uid != null) {
            params.put("uid",uid);
        }
        String url = UriUtil.buildUri(ApiManager.getInstance().getPath(ForumInfo.
                getPath(type)),params).toString();
        RequestQueue mQueue = ((BbsApplication)getApplicationContext()).getQueue();
        mQueue.add(new CookieRequest(url, BbsAccountManager.getInstance(this).getAccountCookie(),
                new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        ForumInfo[] forumInfos = new Gson().fromJson(response,ForumInfo[].class);
                        if (isRefesh) {
                            deleteForum(forumInfos,type);
                        }
                        saveForum(forumInfos,type);
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        },null));
    }

    /**
     * Deletes every row of the table for type, even when forumInfos is empty.
     */
    private void deleteForum(ForumInfo[] forumInfos,int type) {
        ContentResolver resolver = getContentResolver();
        resolver.delete(ForumInfo.getDbUri(type),null,null);
    }

    /**
     * Inserts into forumInfos[0].getDbUri(type), the same table deleteForum clears for that type.
     */
    private void saveForum(ForumInfo[] forumInfos,int type) {
        if (forumInfos != null && forumInfos.length >0) {
            ContentValues[] contentValueses = new ContentValues[forumInfos.length];
            ContentResolver resolver = getContentResolver();
            for (int i = 0; i < forumInfos.length; i++) {
                contentValueses[i] = forumInfos[i].toContentValues();
            }
            resolver.bulkInsert(forumInfos[0].getDbUri(type),contentValueses);
        }
    }

    /**
     * Blocking fetch of one slice of a topic's posts on the worker thread, reached from
     * REFRESH_TOPIC and after a reply is posted. An empty tid does nothing.
     */
    private void requestTopicRefresh(String tid, long start, long limit, boolean reverse) {
        if (TextUtils.isEmpty(tid)) {
            return;
        }

        String url = UriUtil.buildUri(ApiManager.getInstance().getPath(Path.KEY_POST_LIST))
                .toString();
        Map<String, String> params = null;
        try {
            // lastposition is sent only for start >= 0 and reverse only as "1"; otherwise null is
            // put for those keys. E.g. start -1, limit 10, reverse false gives tid, limit=10 and
            // nulls for lastposition and reverse.
            params = UriUtil.queryBuilder()
                    .put("tid", tid)
                    .put("lastposition", start >= 0 ? String.valueOf(start) : null)
                    .put("limit", String.valueOf(limit))
                    .put("reverse", reverse ? "1" : null)
                    .build();
            // Synchronous GET; a null response ends the refresh with nothing stored.
            String response = HttpUtil.getAsString(this, url, params);
            if (response == null) {
                return;
            }

            // A body that is not a JSON array throws JSONException, caught below, and nothing is
            // stored; every post is parsed before any is inserted.
            final JSONArray array = new JSONArray(response);
            final int size = array.length();
            final List<Post> newList = new ArrayList<Post>();
            for (int i = 0; i < size; i++) {
                newList.add(new Post((JSONObject) array.get(i)));
            }
            refreshPostList(tid, newList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void refreshPostList(String tid, List<Post> newList) {
        final List<ContentValues> valuesList = new ArrayList<ContentValues>();
        for (Post post : newList) {
            valuesList.add(post.toContentValues());
        }
        // The whole slice goes in with one bulkInsert into the post table; existing rows are not
        // deleted first.
        getContentResolver().bulkInsert(BbsProvider.sPostUri,
                valuesList.toArray(new ContentValues[valuesList.size()]));
    }

    /**
     * Posts a reply on the worker thread: the draft's images are uploaded first, their ids are
     * woven into the message by formatMessage and also sent as the attachnew JSON array, then
     * requestPost with the tid reloads the topic and broadcasts the new pid.
     */
    private void requestPostReply(ReplyDraft draft) {
        String tid = draft.getTid();
        String pid = draft.getPid();
        List<String> attachIds = handleSpans(draft);
        String message = draft.formatMessage(attachIds);
        String attachnew = getAttachmentParam(attachIds);

        Map<String, String> params = new HashMap<String, String>();
        params.put("tid", tid);
        params.put("message", message);
        // replyTo is added only for a reply aimed at a specific post; a reply to the topic itself
        // has no pid.
        if (pid != null) {
            params.put("replyTo", pid);
        }
        params.put("attachnew", attachnew);
        params.put("fromClient", Constants.FROM_CLIENT);

        String url = UriUtil.buildUri(ApiManager.getInstance().getPath(Path.KEY_REPLY_TOPIC))
                .toString();
        requestPost(tid, url, params);
    }

    /**
     * Posts a new topic with progress events around the uploads: 0% first, then a share for the
     * finished uploads, then a sent or failed status.
     */
    private void requestPostTopic(TopicDraft draft, boolean compress) {
        String subject = draft.getSubject();
        String fid = draft.getFid();
        String typeid = draft.getTypeId();

        // tid is null while sending; fid and typeid tell listeners which forum and type the topic
        // belongs to.
        postFakeStatus(POST_TOPIC, -1.0F, "0%", null, fid, typeid);
        // The progress sent next is worked out from how many entries came back, placeholders
        // included: 3 images give 3*100/4 = 75%, none gives 0%, and integer division never reaches
        // 100%.
        List<String> attachIds = handleSpans(draft);
        // the pictures are sent, the form is left: progress counts them as parts of the whole
        postFakeStatus(POST_TOPIC, -1.0F, attachIds.size() * 100 / (attachIds.size() + 1) + "%", null, fid, typeid);
        String message = draft.formatMessage(attachIds);
        String attachnew = getAttachmentParam(attachIds);

        Map<String, String> params = UriUtil.queryBuilder()
                .put("fid", fid)
                .put("subject", subject)
                .put("typeid", typeid)
                .put("message", message)
                .put("attachnew", attachnew)
                .put("fromClient", Constants.FROM_CLIENT)
                .build();

        String url = UriUtil.buildUri(ApiManager.getInstance().getPath(Path.KEY_NEW_TOPIC))
                .toString();
        // requestPost runs without a tid, so no topic reload or callback broadcast follows; its
        // BizResult, or null when it failed, becomes the -3.0 or -2.0 status.
        postFakeResult(POST_TOPIC, requestPost(url, params), fid, typeid);

        // The temporary files are deleted only when compress is true, whether or not the post
        // succeeded.
        if (compress) deleteTempImage(draft);
    }

    /**
     * Follows requestPostTopic's flow on the same new-topic endpoint, but publishes status under
     * "fetch_q_and_a_ask" with null fid and typeid, has no middle progress step and never deletes
     * image files.
     */
    private void requestAskQuestion(AskQuestionRequestParams question) {
        postFakeStatus("fetch_q_and_a_ask", -1.0F, "0%", null, null, null);
        List<String> attachIds = handleSpans(question);
        Map<String, String> params = UriUtil.queryBuilder()
                .put("fid", question.fid)
                .put("subject", question.getSubject())
                .put("message", question.formatMessage(attachIds))
                .put("attachnew", getAttachmentParam(attachIds))
                .put("fromClient", question.fromClient)
                .put("feedbackId", question.feedbackId)
                .put("special", question.special)
                .put("rewardprice", question.rewardprice)
                .build();

        String url = UriUtil.buildUri(ApiManager.getInstance().getPath(Path.KEY_NEW_TOPIC))
                .toString();
        postFakeResult("fetch_q_and_a_ask", requestPost(url, params), null, null);
    }

    /**
     * Tells the later screens' yellow bar (FakeProgressStrategy) how a topic or a question of the
     * given type is getting on: -1.0 sending with its progress, -3.0 sent with its tid, -2.0 failed.
     */
    private void postFakeStatus(String type, float status, String progress, String tid, String fid, String typeid) {
        // Every value travels as a string: a status of -1.0F becomes "-1.0", and null parameters
        // are added as they are.
        IntentResultEvent event = new IntentResultEvent("fake_status");
        event.addParam("status", String.valueOf(status));
        event.addParam("progress", progress);
        event.addParam("tid", tid);
        event.addParam("type", type);
        event.addParam("fid", fid);
        event.addParam("typeid", typeid);
        IntentMessageManager.getInstance().postMessage(event);
    }

    /**
     * A null result or one that is not a success counts as failed (-2.0); only a successful result
     * yields -3.0 together with its tid.
     */
    private void postFakeResult(String type, BizResult result, String fid, String typeid) {
        boolean sent = result != null && result.isSuccess();
        postFakeStatus(type, sent ? -3.0F : -2.0F, null, sent ? result.getTid() : null, fid, typeid);
    }

    /**
     * Removes the local file behind each image span; other span kinds are skipped.
     */
    private void deleteTempImage(PostDraft draft) {
        if (!draft.getSpans().isEmpty()) {
            List<Object> spans = draft.getSpans();
            for (int i = 0; i < spans.size(); i++) {
                Object span = spans.get(i);
                if (span instanceof UriImageSpan) {
                    UriImageSpan uriImageSpan = (UriImageSpan) span;
                    // The file is found from the span Uri's path; the exists check skips paths
                    // where no file is present.
                    File temp = new File(uriImageSpan.getUri().getPath());
                    if (temp.exists())
                        temp.delete();
                }
            }
        }
    }

    /**
     * One entry is added per image span, in span order, and a failed upload is logged and kept as
     * an empty placeholder rather than ending the loop. For example, with spans [image, text, image]
     * where the second image fails: index 0 adds its id, index 1 adds nothing, and index 2 adds "",
     * giving two entries. An upload that returns null adds a null entry.
     */
    private List<String> handleSpans(PostDraft draft) {
        List<String> attachIds = new ArrayList<>();
        // A null draft or span list gives an empty list, so the form still goes out with attachnew
        // "[]".
        if (draft != null && draft.getSpans() != null && !draft.getSpans().isEmpty()) {
            final List<Object> spans = draft.getSpans();
            for (int i = 0; i < spans.size(); i++) {
                Object span = spans.get(i);
                // The size before the upload tells the finally block whether this span produced an
                // entry.
                final int before = attachIds.size();
                try {
                    if (span instanceof UriImageSpan) {
                        UriImageSpan uriImageSpan = (UriImageSpan) span;
                        // A rejected upload shows a toast and throws IOException inside
                        // requestUploadAttachment; the catch blocks below only print, so the loop
                        // continues with the next span.
                        String attachId = requestUploadAttachment(uriImageSpan.getUri());
                        attachIds.add(attachId);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // keep an empty placeholder when an image span added no entry
                    if (span instanceof UriImageSpan && attachIds.size() == before) {
                        attachIds.add("");
                    }
                }
            }
        }
        return attachIds;
    }

    /**
     * Posts a new feedback, or first triggers a bug report and keeps the draft until it completes.
     *
     * @param draft the feedback draft
     * @param bugreport true if user need to include bugreport
     */
    private void prepareNewFeedback(FeedbackDraft draft, boolean bugreport) {
        // Without a bug report the feedback is posted at once on this thread.
        if (!bugreport) {
            requestNewFeedback(draft);
        } else {
            // A secret-code broadcast starts the bug report, and the draft is parked; the report's
            // completion comes back as a BUGREPORT_COMPLETE intent handled by sendPendingFeedback.
            Uri uri = new Uri.Builder().scheme("android_secret_code").authority("284").build();
            sendBroadcast(new Intent("android.provider.Telephony.SECRET_CODE", uri));
            PreferencesUtil.saveFeedbackDraft(this, draft);
        }
    }

    /**
     * Uploads in list order and stops at the first failure, whose exception reaches the caller;
     * uploads done before it stay on the server. A null id from one upload is kept as a null
     * entry.
     */
    private List<String> requestUploadAttachment(List<Uri> attaches) throws IOException, JSONException {
        ArrayList<String> attachIds = new ArrayList<>();
        for (Uri uri : attaches) {
            String attachId = requestUploadAttachment(uri);
            attachIds.add(attachId);
        }

        return attachIds;
    }

    /**
     * Sends one file to the upload endpoint and returns its attachment id. A null response parses
     * to null and returns null without a toast; a rejected upload shows the server's description
     * in a toast and throws, so callers can tell a rejection from no reply.
     */
    private String requestUploadAttachment(Uri att) throws IOException, JSONException {
        String url = UriUtil.buildUri(ApiManager.getInstance().getPath(Path.KEY_UPLOAD_FILE))
                .toString();
        // Blocking upload on the calling thread.
        String resp = HttpUtil.postAsFile(this, url, att);
        AttachmentResult result = new Gson().fromJson(resp, AttachmentResult.class);
        if (result == null) {
            return null;
        }

        if (!result.isSuccess()) {
            String desc = result.getDesc();
            showToast(getString(R.string.error_upload, desc));
            // The exception message is the same description the toast showed.
            throw new IOException(desc);
        }
        return result.getAid();
    }

    /**
     * Builds the feedback message from attachment ids, one formatted entry per id joined by CRLF:
     * ids a and b give formateAttachment(a) + "\r\n" + formateAttachment(b), and an empty list
     * gives "".
     */
    private String getAttachmentMessage(List<String> attachIds) {
        StringBuilder sb = new StringBuilder();
        for (String attachId : attachIds) {
            if (sb.length() > 0) {
                sb.append("\r\n");
            }
            sb.append(FormatUtil.formateAttachment(attachId));
        }
        return sb.toString();
    }

    /**
     * Serialises ids as a JSON array string in list order, e.g. "12" and "" become ["12",""]; an
     * empty list gives "[]".
     */
    private String getAttachmentParam(List<String> attachIds) {
        JSONArray array = new JSONArray();
        for (String attachId : attachIds) {
            array.put(attachId);
        }
        return array.toString();
    }

    /**
     * Uploads the feedback's images and optional bug report, then posts the form. Any upload or
     * JSON failure returns before posting, so a feedback is sent with all its files or not at all.
     */
    private void requestNewFeedback(FeedbackDraft opinion) {
        String message = null;
        String attachnew = null;
        List<String> attachIds = null;
        String options = opinion.getOptions();
        try {
            attachIds = new ArrayList<>();
            // attachIds starts empty, so a feedback with neither images nor a report still sends
            // attachnew "[]"; message stays null when there are no images.
            List<Uri> attachments = Arrays.asList(opinion.getAttachUris());
            if (attachments != null && attachments.size() > 0) {
                attachIds = requestUploadAttachment(attachments);
                message = getAttachmentMessage(attachIds);
            }
            // The report is uploaded after the images, so its id comes last; it appears in
            // attachnew and options but not in message, which was built before it.
            if (opinion.getBugreport() != null) {
                String logAttachId = requestUploadAttachment(opinion.getBugreport());
                // options must hold a JSON object string; the log id is stored under the string
                // form of FeedbackOption.LOG_FILE, replacing any value already there.
                JSONObject extra = new JSONObject(options);
                extra.put(String.valueOf(FeedbackOption.LOG_FILE), logAttachId);
                options = extra.toString();
                attachIds.add(logAttachId);
            }
            attachnew = getAttachmentParam(attachIds);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        Map<String, String> params = UriUtil.queryBuilder()
                .put("fid", opinion.getFid())
                .put("typeid", opinion.getTypeId())
                .put("subject", opinion.getSubject())
                .put("message", message)
                .put("attachnew", attachnew)
                .put("options", options)
                .build();
        String url = UriUtil.buildUri(ApiManager.getInstance().getPath(Path.KEY_NEW_FEEDBACK))
                .toString();
        // The result only drives the toast requestPost shows; nothing is retried.
        requestPost(url, params);
    }

    /**
     * Completes a feedback parked by prepareNewFeedback once the bug report exists. With no stored
     * draft the report is ignored; the stored draft is cleared either way.
     */
    private void sendPendingFeedback(Uri bugreportUri) {
        FeedbackDraft draft = PreferencesUtil.restoreFeedbackDraft(this);
        if (draft != null) {
            draft.setBugreport(bugreportUri);
            requestNewFeedback(draft);
        }
        PreferencesUtil.clearFeedbackDraft(this);
    }

    /**
     * Overload for posts that need no topic reload: topics, questions and feedback.
     */
    private BizResult requestPost(String url, Map<String, String> params) {
        return requestPost(null, url, params);
    }

    /**
     * Request to post topic, reply or feedback
     * @param tid target topic to refresh, non-null if requests to post reply
     * @param url url to post
     * @param params params to post
     * @return the server's answer, null when none could be read
     */
    private BizResult requestPost(String tid, String url, Map<String, String> params) {
        // Blocking POST on the worker thread. No response shows an HTTP error toast and returns
        // null; a body that is not valid JSON is passed to LogUtils.errorReport and returns null
        // without a toast; otherwise the parsed result is returned, null included.
        String resp = HttpUtil.postAsString(this, url, params);
        if (resp == null) {
            showToast(getResources().getString(R.string.post_fail, "HTTP ERROR"));
        } else {
            try {
                BizResult result = new Gson().fromJson(resp, BizResult.class);
                if (result != null) {
                    // Only replies pass a tid: the topic's posts are reloaded synchronously with
                    // start 0, limit 10 and reverse before the broadcast, whether or not the
                    // result reports success.
                    if (tid != null) {
                        requestTopicRefresh(tid, 0, 10, true);
                        // the later detail screens then show the reply (the new post's pid)
                        sendBroadcast(new Intent("miui.intent.action.SYNC_SERVICE_CALLBACK").putExtra("pid", result.getPid()));
                    }
                    // The server's description is shown for success and failure alike.
                    showToast(result.getDesc());
                }
                return result;
            } catch (JsonSyntaxException e) {
                LogUtils.errorReport(TAG, url.toString(), params, null, resp);
            }
        }
        return null;
    }

    /**
     * Both overloads post to mHandler, so they can be called from the worker thread or a Volley
     * listener; the toast appears later on the main thread.
     */
    private void showToast(final int string) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SyncService.this, string, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showToast(final String string) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SyncService.this, string, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fetches one message list of class clz and appends the parsed rows without deleting any, so
     * pages add up. This listener checks only for a null body, not an empty one.
     */
    private void fetchBaseMessage(String url, final Class<? extends BaseMessage> clz) {
        RequestQueue mQueue = ((BbsApplication)getApplicationContext()).getQueue();
        mQueue.add(new CookieRequest(url,
                BbsAccountManager.getInstance(this).getAccountCookie(),
                new Response.Listener<String>(){
                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            BaseMessage[] baseMessages = parseBaseMessage(response,clz);
                            saveBaseMessage(baseMessages);
                        }
                    }
                },null));
    }

    /**
     * Adds the page parameter to path before delegating; the mark-read methods use the URL form
     * directly, without a page.
     */
    private void fetchBaseMessage(String path, final Class<? extends BaseMessage> clz,String page) {
        Map<String,String> params = new HashMap<String,String>();
        params.put("page",page);
        String url = UriUtil.buildUri(path,params).toString();
        fetchBaseMessage(url,clz);
    }

    /**
     * Notifications are paged and filtered by type on the server; rows are appended like other
     * message pages.
     */
    private void fetchNotification(String page,String type) {
        Map<String,String> params = new HashMap<String,String>();
        params.put("page",page);
        params.put("type",type);
        String url = UriUtil.buildUri(ApiManager.getInstance().getPath(Path.KEY_NOTIFICATION_LIST),
                params).toString();
        fetchBaseMessage(url,Notification.class);
    }

    /**
     * Replaces a whole message table with the server's list. uri names the table to clear while
     * rows go to the first parsed message's table, so callers pass a uri that matches clz.
     */
    private void refetchBaseMessage(final Uri uri,final String path, final Class<? extends BaseMessage> clz) {
        // Read once so the same cookie map is both sent and logged on a parse failure.
        final Map<String,String> accountCookie = BbsAccountManager.getInstance(this).getAccountCookie();
        RequestQueue mQueue = ((BbsApplication)getApplicationContext()).getQueue();
        mQueue.add(new CookieRequest(UriUtil.buildUri(path,null).toString(),
                accountCookie,
                new Response.Listener<String>(){
            @Override
            public void onResponse(String response) {
                if (!TextUtils.isEmpty(response)) {
                    BaseMessage[] baseMessages = parseBaseMessage(response,clz);
                    // null means the body was not a JSON array: it is reported with its path and
                    // cookie and the table stays. An empty array also keeps the old rows; only a
                    // non-empty list deletes and refills.
                    if (baseMessages == null) {
                        LogUtils.errorReport(TAG,path,null,accountCookie,response);
                    } else if (baseMessages.length > 0) {
                        deleteBaseMessage(uri);
                        saveBaseMessage(baseMessages);
                    }
                }
            }
        },null));
    }

    private void deleteBaseMessage(Uri uri) {
        ContentResolver resolver = getContentResolver();
        resolver.delete(uri,null,null);
    }

    /**
     * Returns null when GsonUtil yields no JSON array; otherwise each element Gson fails to map is
     * skipped, so five elements with one bad gives four messages.
     */
    private BaseMessage[] parseBaseMessage(String json,Class<? extends BaseMessage> clz) {
        JsonArray resultObject = GsonUtil.getJsonArray(json);
        if (resultObject == null) {
            return null;
        }

        BaseMessage[] baseMessages = null;
        Gson gson = new Gson();
        List<BaseMessage> baseMessageList = new ArrayList<>();
        for (int i =0; i < resultObject.size() ; i++) {
            try {
                baseMessageList.add(gson.fromJson(resultObject.get(i), clz));
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }
        baseMessages = baseMessageList.toArray(new BaseMessage[baseMessageList.size()]);
        return baseMessages;
    }

    /**
     * All rows go into the first message's table; a null or empty array writes nothing.
     */
    private void saveBaseMessage(BaseMessage[] baseMessages) {
        if (baseMessages != null && baseMessages.length > 0) {
            ContentValues[] contentValueses = new ContentValues[baseMessages.length];
            ContentResolver resolver = getContentResolver();
            for (int i = 0; i < baseMessages.length; i++) {
                contentValueses[i] = baseMessages[i].toContentValues();
            }
            resolver.bulkInsert(baseMessages[0].getDbUri(),contentValueses);
        }
    }

    /**
     * Rows with new=1 and the given id; the caller closes the cursor.
     */
    private Cursor getUnreadPrivateConversation(String id) {
        ContentResolver resolver = getContentResolver();
        Cursor cursor = resolver.query(BbsProvider.sPCUri,null,"new=? and id=?",
                new String[]{String.valueOf(1),id},null);
        return cursor;
    }

    private Cursor getUnreadPublicMessage() {
        ContentResolver resolver = getContentResolver();
        Cursor cursor = resolver.query(BbsProvider.sPMUri,null,"new=?",
                new String[]{String.valueOf(1)},null);
        return cursor;
    }

    /**
     * Chooses unread notifications by group: notice covers post, pcomment and at; system covers
     * system and task. Any other type, null included, selects every notification row with no new
     * filter.
     */
    private Cursor getUnreadNotifications(String type) {
        ContentResolver resolver = getContentResolver();
        Cursor cursor = null;
        if ("notice".equals(type)) {
            cursor = resolver.query(BbsProvider.sNotifyUri,null,"new=? and (type=? or type=? or type=?)",
                    new String[]{String.valueOf(1),"post","pcomment","at"},null);
        } else if ("system".equals(type)) {
            cursor = resolver.query(BbsProvider.sNotifyUri,null,"new=? and (type=? or type=?)",
                    new String[]{String.valueOf(1),"system","task"},null);
        } else {
            cursor = resolver.query(BbsProvider.sNotifyUri,null,null,null,null);
        }
        return cursor;
    }

    /**
     * Marks unread conversation rows with this id as read on the server, one POST per row, then
     * queues a fetch of the conversation list. The fetch does not wait for the mark responses, and
     * its rows are appended.
     */
    private void changePrivateConversationStatus(String id) {
        Cursor cursor = getUnreadPrivateConversation(id);
        if (cursor != null) {
            int count = cursor.getCount();
            for (int i = 0; i < count; i++) {
                // A position that cannot be reached is skipped instead of being read.
                if (cursor.moveToPosition(i)) {
                    PrivateConversation privateConversation = new PrivateConversation(cursor);
                    changeBaseMessageStatus(privateConversation,UriUtil.buildUri(ApiManager.getInstance()
                            .getPath(Path.KEY_MARK_PM)));
                }
            }
            fetchBaseMessage(UriUtil.buildUri(ApiManager.getInstance().getPath(Path.KEY_PRIVATE_CONVERSATION_LIST)).toString(),
                    PrivateConversation.class);
            cursor.close();
        }
    }

    /**
     * Same as changePrivateConversationStatus for every unread public message, using the
     * group-message mark endpoint.
     */
    private void changePublicMessageStatus() {
        Cursor cursor = getUnreadPublicMessage();
        if (cursor != null) {
            int count = cursor.getCount();
            for (int i = 0; i < count; i++) {
                if (cursor.moveToPosition(i)) {
                    PublicMessage publicMessage = new PublicMessage(cursor);
                    changeBaseMessageStatus(publicMessage,UriUtil.buildUri(ApiManager.getInstance()
                            .getPath(Path.KEY_MARK_GROUPPM)));
                }
            }
            fetchBaseMessage(UriUtil.buildUri(ApiManager.getInstance().getPath(Path.KEY_PUBLIC_MESSAGE_LIST)).toString(),
                    PublicMessage.class);
            cursor.close();
        }
    }

    /**
     * Marks the chosen notifications as read; unlike the message variants it queues no list fetch
     * afterwards.
     */
    private void changeNotificationStatus(String type) {
        Cursor cursor = getUnreadNotifications(type);
        if (cursor != null) {
            int count = cursor.getCount();
            for (int i = 0; i < count; i++) {
                if (cursor.moveToPosition(i)) {
                    Notification notification = new Notification(cursor);
                    changeBaseMessageStatus(notification,UriUtil.buildUri(ApiManager.getInstance()
                            .getPath(Path.KEY_MARK_NOTIFICATION)));
                }
            }
            cursor.close();
        }
    }

    /**
     * Posts the id to the mark endpoint and, on a success response, sets new=0 on the row with
     * that id in the message's own table. A failed request or empty body leaves the row unread, so
     * a later mark call picks it up again.
     */
    private void changeBaseMessageStatus(final BaseMessage baseMessage, Uri uri) {
        final String id = baseMessage.getId();
        RequestQueue mQueue = ((BbsApplication)getApplicationContext()).getQueue();
        Map<String,String> cookies = BbsAccountManager.getInstance(this).getAccountCookie();
        mQueue.add(new CookieRequest(Request.Method.POST,uri.toString(),UriUtil.queryBuilder().put("id",id).build(),
                cookies,
                new Response.Listener<String>(){
                    @Override
                    public void onResponse(String response) {
                        if(!TextUtils.isEmpty(response)) {
                            try {
                                Gson gson = new Gson();
                                BaseResponse baseResponse =  gson.fromJson(response, BaseResponse.class);
                                if (baseResponse.isSuccess()) {
                                    ContentValues contentValues = new ContentValues();
                                    contentValues.put("new",0);
                                    getContentResolver().update(baseMessage.getDbUri(),contentValues,"id=?",
                                            new String[]{baseMessage.getId()});
                                }
                            } catch (JsonParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                })
        );
    }

    /**
     * Does nothing when no account is logged in. When the server answers, the reminder is shown if
     * it reports not checked in; when the request fails, the last check-in time stored locally
     * decides.
     */
    private void fetchCheckIn() {
        boolean isLogin = BbsAccountManager.getInstance(this).isLogin();
        if (isLogin) {
            RequestQueue mQueue = ((BbsApplication) getApplication()).getQueue();
            Map<String, String> mCookie = BbsAccountManager.getInstance(this).getAccountCookie();
            mQueue.add(new CookieRequest(UriUtil.buildUri(ApiManager.getInstance().getPath(Path.KEY_CHECK_INFO)).toString(),
                    mCookie,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                Gson gson = new Gson();
                                CheckInfo mCheckInfo = gson.fromJson(response, CheckInfo.class);
                                // A null parse result shows nothing.
                                if (mCheckInfo != null && !mCheckInfo.getChecked()) {
                                    showCheckInNotification();
                                }
                            } catch (JsonParseException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            long currentTime = System.currentTimeMillis();
                            // Default for a missing stored time: 24*60*60*1000 = 86,400,000 ms
                            // before now, which lies before today's midnight, so no stored
                            // check-in means the reminder is shown.
                            long yesterDayMorning = currentTime - 24 * 60 * 60 * 1000;

                            Calendar midNightDate = Calendar.getInstance();
                            midNightDate.set(Calendar.HOUR_OF_DAY, 0);
                            midNightDate.set(Calendar.MINUTE, 0);
                            midNightDate.set(Calendar.SECOND, 0);
                            Calendar latestCheckInDate = Calendar.getInstance();
                            latestCheckInDate.setTimeInMillis(PreferencesUtil.getLong(SyncService.this, "check_in_time", yesterDayMorning));
                            // Shown when the last check-in is not after today's 00:00:00; at
                            // 10:00, a check-in from 21:00 yesterday shows the reminder, one from
                            // 08:00 today does not.
                            if (!latestCheckInDate.after(midNightDate)) {
                                showCheckInNotification();
                            }
                        }
                    }
            ));
        }
    }

    /**
     * Builds a reminder that opens MySpaceActivity when tapped; the fixed id 1 means a repeated
     * reminder replaces the earlier one.
     */
    private void showCheckInNotification() {
        Intent resultIntent = new Intent(this, MySpaceActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every reminder reuse one PendingIntent.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        android.app.Notification.Builder mBuilder =
                new android.app.Notification.Builder(this)
                        .setSmallIcon(R.mipmap.ic_app)
                        .setContentTitle(getString(R.string.check_in_title))
                        .setContentText(getString(R.string.check_in_content));

        mBuilder.setContentIntent(resultPendingIntent);
        android.app.Notification mNotification = mBuilder.build();
        // Auto-cancel removes the reminder once it is tapped.
        mNotification.flags = android.app.Notification.FLAG_AUTO_CANCEL;

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotificationManager.notify(1, mNotification);
    }
}
