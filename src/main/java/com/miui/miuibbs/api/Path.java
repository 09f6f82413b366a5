/*
 * String keys for ApiManager.getPath, each written as prefix/NAME: Path1 or Path2 picks the
 * properties file, and NAME is the property whose value is the real path. The text after the slash
 * must match the property name exactly, so renaming a value here without changing the file makes
 * the lookup return null.
 */
package com.miui.miuibbs.api;

public class Path {
    /**
     * The constants from here to CHECK_IN_STATUS are final; most use the Path2 file, and the
     * CHECK_IN group uses the Path1 file.
     */
    public static final String FORUM_DISPLAY = "Path2/FORUM_DISPLAY_NATIVE";//论坛版块帖子列表
    public static final String FORUM_RECOMMEND = "Path2/FORUM_RECOMMEND";//论坛版块推荐列表
    public static final String REPORT = "Path2/REPORT";                //举报
    public static final String TAB_LIST = "Path2/TAB_LIST";            //标签页面
    public static final String IMAGE_SLIDE = "Path2/IMAGE_SLIDE";      //ImageSlide
    public static final String INDEX_RECOMMEND = "Path2/INDEX_RECOMMEND";    //首页推荐
    public static final String MY_POST = "Path2/MY_POST";               //发帖列表
    public static final String MY_FORUM = "Path2/MY_FORUM";            //关注的论坛
    public static final String MY_FAVORITE = "Path2/MY_FAVORITE";        //收藏
    public static final String MY_LIKE = "Path2/MY_LIKE";            //点赞
    public static final String CREDIT_MARKET = "Path2/CREDIT_MARKET";    //积分商城
    public static final String PRIZE = "Path2/PRIZE";    //积分奖品
    public static final String GET_MISSION_INFO = "Path2/GET_MISSION_INFO";    //获取任务信息
    public static final String CHANGE_MISSION_STATUS = "Path2/CHANGE_MISSION_STATUS";    //修改任务状态
    public static final String GET_MISSIONS = "Path2/GET_MISSIONS";    //获取任务列表信息
    public static final String RECORD_APP_ACTION = "Path2/RECORD_APP_ACTION";    //记录用户行为
    /**
     * These four read path1.properties even though they sit among Path2 keys; the prefix picks the
     * file, not the position in this class.
     */
    public static final String CHECK_IN_TODAY_RANK = "Path1/CHECK_IN_TODAY_RANK";//签到当天排行
    public static final String CHECK_IN_TOTAL_RANK = "Path1/CHECK_IN_TOTAL_RANK";//签到总排行
    public static final String CHECK_IN_MONTH_INFO = "Path1/CHECK_IN_MONTH_INFO";//签到月份信息
    public static final String CHECK_IN_STATUS = "Path1/CHECK_IN_STATUS";//签到状态


    /**
     * From here to KEY_TOPIC the fields are not final, so any assignment to one changes the key
     * every later caller passes to getPath. Up to KEY_FORUM_FILTER every key uses the Path1 file.
     */
    public static String KEY_FORUM_LIST = "Path1/FORUM_LIST";
    public static String KEY_FEEDBACK = "Path1/FEEDBACK";
    public static String KEY_FEEDBACK_OPTION = "Path1/FEEDBACK_OPTION";
    public static String KEY_NEW_FEEDBACK = "Path1/NEW_FEEDBACK";
    public static String KEY_TOPIC_TYPE = "Path1/TOPIC_TYPE";
    public static String KEY_POST_LIST = "Path1/POST_LIST";
    public static String KEY_USER_AVATAR = "Path1/USER_AVATAR";
    public static String KEY_REPLY_TOPIC = "Path1/REPLY_TOPIC";
    public static String KEY_NEW_TOPIC = "Path1/NEW_TOPIC";
    public static String KEY_UPLOAD_FILE = "Path1/UPLOAD_FILE";
    public static String KEY_SET_NICKNAME = "Path1/SET_NICKNAME";


    public static String KEY_USER = "Path1/USER";
    public static String KEY_PRIVATE_CONVERSATION_LIST = "Path1/PRIVATE_CONVERSATION_LIST";
    public static String KEY_PUBLIC_MESSAGE_LIST = "Path1/PUBLIC_MESSAGE_LIST";
    public static String KEY_PRIVATE_MESSAGE_LIST = "Path1/PRIVATE_MESSAGE_LIST";
    public static String KEY_NOTIFICATION_LIST = "Path1/NOTIFICATION_LIST";
    public static String KEY_SEND_PRIVATE_MESSAGE = "Path1/SEND_PRIVATE_MESSAGE";
    public static String KEY_CHECK_INFO = "Path1/CHECK_INFO";
    public static String KEY_CHECK_IN = "Path1/CHECK_IN";


    public static String KEY_MARK_NOTIFICATION = "Path1/MARK_NOTIFICATION";
    public static String KEY_MARK_PM = "Path1/MARK_PM";
    public static String KEY_MARK_GROUPPM = "Path1/MARK_GROUPPM";
    public static String KEY_SET_LIKE = "Path1/SET_LIKE";
    public static String KEY_SET_FAVORATE = "Path1/SET_FAVORATE";
    public static String KEY_GET_LIKE = "Path1/GET_LIKE";
    public static String KEY_GET_FAVORATE = "Path1/GET_FAVORATE";

    public static String KEY_SYNC_SUBSCRIBES = "Path1/SYNC_SUBSCRIBES";
    public static String KEY_GET_DEVICE = "Path1/GET_DEVICE";
    public static String KEY_FORUM_TREE = "Path1/FORUM_TREE";//论坛版块查询树
    public static String KEY_FORUM_FILTER = "Path1/FORUM_FILTER";//论坛版块过滤
    /**
     * From here the prefix switches to Path2, so these names must exist in path2.properties.
     */
    public static String KEY_VOTE_CHECK = "Path2/VOTE_CHECK";
    public static String KEY_VOTE_JOIN = "Path2/VOTE_JOIN";
    public static String KEY_AD = "Path2/AD";//获取广告信息
    public static String KEY_ON_SHARE = "Path2/ON_SHARE";  //记录用户分享操作
    public static String KEY_MY_INFO = "Path2/MY_INFO";    //获取个人信息
    public static String KEY_LOCATION_OPTIONS = "Path2/LOCATION_OPTIONS";
    public static String KEY_UPLOAD_AVATAR = "Path2/UPLOAD_AVATAR";
    public static String KEY_SEARCH = "Path2/SEARCH";
    public static String KEY_SEARCH_HOT = "Path2/SEARCH_HOT";
    public static String KEY_MAJOR_INDEX = "Path2/MAJOR_INDEX";
    /**
     * Separate from FORUM_DISPLAY above: this one names FORUM_DISPLAY, that one
     * FORUM_DISPLAY_NATIVE, both in the Path2 file.
     */
    public static String KEY_FORUM_DISPLAY = "Path2/FORUM_DISPLAY";
    public static String KEY_MAJOR_FORUM = "Path2/MAJOR_FORUM";
    public static String KEY_DOWNLOADING_PAGE = "Path2/DOWNLOADING_PAGE";
    public static String KEY_TOPIC = "Path2/TOPIC";//获取详情
    /**
     * From KEY_APP_CONFIG to the end the keys are final again.
     */
    public static final String KEY_APP_CONFIG = "Path2/APP_CONFIG";
    public static final String KEY_CIRCLE_DISPLAY = "Path2/CIRCLE_DISPLAY";
    public static final String KEY_CIRCLE_INDEX_BANNER = "Path2/CIRCLE_INDEX_BANNER";
    public static final String KEY_CIRCLE_LATEST_BANNER = "Path2/CIRCLE_LATEST_BANNER";
    public static final String KEY_CIRCLE_THREADS = "Path2/CIRCLE_THREADS";
    public static final String KEY_CIRCLE_NEWEST_THREADS = "Path2/CIRCLE_NEWEST_THREADS";
    public static final String KEY_CIRCLE_RECOMMEND = "Path2/CIRCLE_RECOMMEND";
    public static final String KEY_CIRCLE_TREE = "Path2/CIRCLE_TREE";
    public static final String KEY_FOLLOWING_CIRCLE = "Path2/FOLLOWING_CIRCLE";
    public static final String KEY_SORT_CIRCLE = "Path2/SORT_CIRCLE";
    public static final String KEY_MY_FOLLOWS = "Path2/MY_FOLLOWS";
    public static final String KEY_MEDAL_WALL = "Path2/MEDAL_WALL";
}
